/*
 * Classifies panel JSON items and native channel or content objects as adult or general, and
 * filters or splits the lists the app shows to match. Native channels passed to remember,
 * rememberNative and rememberAdultCategory are kept in shared synchronized maps, and each change
 * bumps nativeEpoch. prepareChannels merges those channels with the panel's additions and
 * overrides into a cached ChannelSnapshot of sorted general and adult lists, and cachedChannels
 * hands out copies of it. Local items are found through an id index that is rebuilt whenever
 * PanelBridge.additions or PanelBridge.overrides becomes a different array. Adult VOD rows are
 * built only while unlocked, are cached by array identity and by a content signature, and general
 * results are cleaned recursively through reflection.
 */
package com.tordemex.adamantium.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelAdultCatalog {
    /**
     * Native channel objects keyed by channelCode, in insertion order; writers lock on this map,
     * and the same lock also covers the nativeRestrictions, nativeAdultCategory and nativeEpoch
     * updates.
     */
    static final Map<String,Object> nativeChannels = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Restricted flag per channelCode, written only by authoritative rememberNative calls; TRUE
     * makes adultObject report adult and keeps the channel when rememberAdultCategory prunes.
     */
    static final Map<String,Boolean> nativeRestrictions = Collections.synchronizedMap(new HashMap<>());
    /**
     * Channel codes from the latest adult category listing, replaced as a whole by
     * rememberAdultCategory.
     */
    static final Set<String> nativeAdultCategory = Collections.synchronizedSet(new HashSet<>());
    /**
     * Maps item id, and "live:" or "vod:" plus extra.native_id, to the JSON item; only valid for
     * the arrays held in indexed and indexedOverrides.
     */
    static final Map<String,JSONObject> index = new HashMap<>();
    /**
     * indexed and indexedOverrides record which arrays the index was built from; builtAdded and
     * builtOverrides record which arrays builtRows came from.
     */
    static JSONArray indexed, indexedOverrides, builtAdded, builtOverrides;
    static ArrayList builtRows;
    static String builtSignature = "";
    /**
     * Serializes prepareChannels, so only one snapshot rebuild runs at a time.
     */
    private static final Object channelBuildLock = new Object();
    /**
     * Volatile, so cachedChannels can read the latest snapshot without taking a lock.
     */
    static volatile ChannelSnapshot channelSnapshot;
    /**
     * Incremented whenever native channel records change; a snapshot stamped with an older epoch
     * gets rebuilt.
     */
    static long nativeEpoch;

    /**
     * Holds the inputs a build used (array identities and epoch) beside its results, so
     * prepareChannels can tell whether a rebuild is needed.
     */
    static final class ChannelSnapshot {
        final JSONArray added;
        final JSONArray overrides;
        final long epoch;
        final ArrayList general;
        final ArrayList adult;
        ChannelSnapshot(JSONArray added, JSONArray overrides, long epoch, ArrayList general, ArrayList adult) {
            this.added = added; this.overrides = overrides; this.epoch = epoch;
            this.general = general; this.adult = adult;
        }
    }

    /**
     * Order of precedence: extra.adult wins, then a top-level adult, then items from source
     * "original" count as adult only with rating "1"; for example
     * {"adult":"0","extra":{"adult":true}} is adult.
     */
    public static boolean adult(JSONObject item) {
        if (item == null) return false;
        JSONObject extra = item.optJSONObject("extra");
        if (extra != null && extra.has("adult")) return bool(extra.opt("adult"));
        if (item.has("adult")) return bool(item.opt("adult"));
        return "original".equals(item.optString("source")) && "1".equals(item.optString("rating"));
    }
    static boolean bool(Object o) {
        // Accepts Boolean.TRUE, "1" or "true" in any case; null becomes "null" and is false.
        return Boolean.TRUE.equals(o)||"1".equals(String.valueOf(o))||"true".equalsIgnoreCase(String.valueOf(o));
    }
    static synchronized JSONObject item(String id) {
        if (id == null || id.length() == 0) return null;
        // Staleness is checked by reference, not content, so an array edited in place is not
        // re-indexed.
        if (indexed != PanelBridge.additions || indexedOverrides != PanelBridge.overrides) {
            index.clear();
            indexed = PanelBridge.additions; indexedOverrides = PanelBridge.overrides;
            // Overrides are indexed before additions, so when a key appears in both, the
            // addition's entry replaces the override's.
            JSONArray[] arrays = new JSONArray[]{indexedOverrides, indexed};
            for (JSONArray array : arrays) if (array != null) for (int i=0;i<array.length();i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) continue;
                index.put(item.optString("id"), item);
                JSONObject extra = item.optJSONObject("extra");
                if (extra != null && !extra.optString("native_id").isEmpty()) {
                    // Channel items ("canales") are keyed "live:" + native_id and all other kinds
                    // "vod:" + native_id.
                    index.put(("canales".equals(item.optString("kind")) ? "live:" : "vod:") + extra.optString("native_id"), item);
                }
            }
        }
        return index.get(id);
    }
    public static boolean adultObject(Object source) {
        if (source == null) return false;
        if (source instanceof JSONObject) return adult((JSONObject)source);
        String code = PanelBridge.first(source,"channelCode","contentId");
        // The bare code is tried first, then a prefixed key, with "vod:" when the object has no
        // channelCode and "live:" otherwise.
        JSONObject local = item(code); if (local == null) local = item((PanelBridge.string(source,"channelCode").isEmpty()?"vod:":"live:") + code);
        if (local != null) {
            JSONObject extra = local.optJSONObject("extra");
            // Because && binds tighter than ||, a local item is final when the code starts with
            // "adm_" or the item has an explicit extra.adult; otherwise a local adult verdict can
            // only add to the native checks below.
            if (code.startsWith("adm_") || extra != null && extra.has("adult")) return adult(local);
            if (adult(local)) return true;
        }
        if (code.startsWith("adm_")) return false;
        // Membership in the adult category or a remembered restricted flag marks the channel adult
        // even if its own restricted field says otherwise.
        if (nativeAdultCategory.contains(code) || Boolean.TRUE.equals(nativeRestrictions.get(code))) return true;
        return "1".equals(PanelBridge.string(source,"restricted"));
    }
    public static void applyClassification(Object channel, JSONObject item) {
        if (item == null) return;
        JSONObject extra = item.optJSONObject("extra");
        // Original-source items without an explicit extra.adult leave the channel's native
        // restricted value untouched.
        if (!"original".equals(item.optString("source")) || extra != null && extra.has("adult"))
            PanelBridge.set(channel,"restricted",adult(item)?"1":"0");
    }
    /**
     * Favorites and continue-watching keys go to their own handlers and non-adult categories to
     * the legacy path; for an "adultos" key, parsed[1] must equal the item's label, and the title
     * must contain the normalized query unless that query is empty.
     */
    public static ArrayList<JSONObject> categoryItems(String k, String query) {
        if (PanelChannelFavorites.parse(k) != null) return PanelChannelFavorites.rows(query);
        if (PanelContinue.isKey(k)) return PanelContinue.rows(query);
        String[] parsed = PanelCategoryData.parse(k);
        if (parsed == null || !"adultos".equals(parsed[0])) return PanelCategoryData.itemsLegacy(k,query);
        ArrayList<JSONObject> out=new ArrayList<>();
        String needle=PanelCatalog.normalized(query);
        for (JSONObject item : movies()) if (parsed[1].equals(PanelCategoryData.label(item)) && (needle.isEmpty() || PanelCatalog.normalized(item.optString("title")).contains(needle))) out.add(item);
        return out;
    }
    public static Object favorites(Object fragment, Object original) {
        Object page = PanelMyList.favoritesLegacy(fragment,original);
        Object v = PanelBridge.get(page,"favoriteList");
        // Only favorites whose classification matches the fragment's isRestricted flag are kept,
        // and adult ones also need the unlock.
        boolean adult = Boolean.TRUE.equals(PanelBridge.get(fragment,"isRestricted"));
        if (v instanceof List) {
            ArrayList out=new ArrayList();
            for(Object x:(List)v) if(adultObject(x)==adult&&(!adult||PanelAdultUi.unlocked())) out.add(x);
            PanelBridge.set(page,"favoriteList",out);
        }
        return page;
    }
    public static List history(List input) {
        // History always drops adult rows, whatever the unlock state.
        List source = PanelMyList.historyLegacy(input);
        ArrayList out=new ArrayList();
        for (Object row : source) {
            Object content;
            // Rows expose their content through a no-arg method "getAlbum". If that call fails, the row
            // itself is classified instead.
            try { content = row.getClass().getMethod("getAlbum").invoke(row); }
            catch(Exception e) { content=row; }
            if (!adultObject(content)) out.add(row);
        }
        return out;
    }
    public static boolean visibleGeneral(JSONObject item) {
        // A missing "enabled" counts as 1, i.e. enabled.
        return item != null && item.optInt("enabled",1) != 0 && !adult(item);
    }
    public static List general(List items) {
        ArrayList out=new ArrayList();
        if (items == null) return out;
        for (Object item : items) if (!adultObject(item) && !PanelCatalogSync.removed(item)) out.add(item);
        return out;
    }
    /**
     * Non-authoritative, so only object identities are recorded and restricted flags are left
     * alone.
     */
    static void remember(List items) { rememberNative(items,false); }
    /**
     * A change means a flag differing from the stored one (absent counts as different) or a
     * different object instance for a code; the epoch rises once per call, and the UI is notified
     * outside the lock.
     */
    static void rememberNative(List items,boolean authoritative) {
        if(items==null) return;
        boolean changed=false;
        synchronized(nativeChannels){
            for(Object channel:items){
                String code=PanelBridge.first(channel,"channelCode");
                if(code.isEmpty()||code.startsWith("adm_")) continue;
                if(authoritative){
                    Boolean adult="1".equals(PanelBridge.string(channel,"restricted"));
                    if(!adult.equals(nativeRestrictions.put(code,adult))) changed=true;
                }
                if(nativeChannels.get(code)!=channel){ nativeChannels.put(code,channel); changed=true; }
            }
            if(changed) nativeEpoch++;
        }
        if(changed) PanelAdultUi.nativeChannelsChanged();
    }
    /**
     * Previous category members missing from the new listing are dropped from nativeChannels
     * unless flagged restricted; the epoch rises and the UI is notified on every call, even with
     * identical input.
     */
    static void rememberAdultCategory(List items) {
        if(items==null) return;
        Set<String> incoming = new HashSet<>();
        for(Object channel:items){
            String code=PanelBridge.first(channel,"channelCode");
            if(!code.isEmpty()&&!code.startsWith("adm_")) incoming.add(code);
        }
        synchronized(nativeChannels){
            for(String code:new HashSet<>(nativeAdultCategory))
                if(!incoming.contains(code)&&!Boolean.TRUE.equals(nativeRestrictions.get(code)))
                    nativeChannels.remove(code);
            nativeAdultCategory.clear(); nativeAdultCategory.addAll(incoming);
            nativeEpoch++;
        }
        remember(items);
        PanelAdultUi.nativeChannelsChanged();
    }
    public static ArrayList cachedChannels(boolean adult){
        ChannelSnapshot snapshot=channelSnapshot;
        // Callers get a copy and may modify it; before the first build the result is an empty
        // list.
        return snapshot==null?new ArrayList<>():new ArrayList<>(adult?snapshot.adult:snapshot.general);
    }
    static void prepareChannels(){
        synchronized(channelBuildLock){
            JSONArray added=PanelBridge.additions, local=PanelBridge.overrides;
            long epoch; ArrayList native_list;
            synchronized(nativeChannels){
                epoch=nativeEpoch; native_list=new ArrayList(nativeChannels.values());
            }
            ChannelSnapshot old=channelSnapshot;
            // Reuses the snapshot only if both arrays are the same instances and no native change
            // has happened since.
            if(old!=null&&old.added==added&&old.overrides==local&&old.epoch==epoch) return;
            ArrayList general=new ArrayList(),adult=new ArrayList();
            Set<String> seen=new HashSet<>();
            for(Object channel:native_list){
                if(PanelCatalogSync.removed(channel)) continue;
                String code=PanelBridge.first(channel,"channelCode");
                // The first object for a code wins; the seen set is shared with the additions
                // loop, so an addition whose id equals a native code is skipped.
                if(!seen.add(code)) continue;
                JSONObject local_item=item("live:"+code);
                if(local_item!=null){
                    // A local override with enabled 0 hides the native channel entirely.
                    if(local_item.optInt("enabled",1)==0) continue;
                    applyClassification(channel,local_item);
                }
                boolean isAdult=adultObject(channel);
                // The final verdict is written back, so later checks of restricted on this object
                // agree with the list it is in.
                PanelBridge.set(channel,"restricted",isAdult?"1":"0");
                (isAdult?adult:general).add(channel);
            }
            for(int i=0;i<added.length();i++){
                JSONObject item=added.optJSONObject(i);
                if(item==null||item.optInt("enabled",1)==0||!"canales".equals(item.optString("kind"))||!seen.add(item.optString("id"))) continue;
                // An addition that fails to convert into a channel is left out, and the rest still
                // build.
                try{(adult(item)?adult:general).add(channel(item));}
                catch(Exception ignored){}
            }
            sort(general); sort(adult);
            channelSnapshot=new ChannelSnapshot(added,local,epoch,general,adult);
        }
    }
    /**
     * Builds JSON shaped like a native Channel and converts it through PanelBridge.nativeObject;
     * stream_url serves both as url and as the single live address's playCode, and one poster
     * fills every image field.
     */
    static Object channel(JSONObject item) throws Exception {
        String name=item.optString("title"), poster=PanelBridge.imageUrl(item,true), code=item.optString("id");
        JSONObject o=new JSONObject();
        o.put("channelCode",code).put("name",name).put("alias",item.optString("category")).put("tags",item.optString("genre"));
        o.put("restricted",adult(item)?"1":"0").put("url",item.optString("stream_url")).put("channelNumber",1);
        o.put("posterUrl",poster).put("showPosterUrl",poster).put("showIconUrl",poster).put("showChannelName",name);
        o.put("posterList",PanelBridge.channelPosters(name,poster)).put("supportBusiness","1").put("supportVideoType","1").put("quality","1");
        JSONObject live=new JSONObject().put("playCode",item.optString("stream_url")).put("AVFormat","").put("cdnType","0").put("quality","1").put("tag","").put("license","");
        o.put("liveAddressList",new JSONArray().put(live));
        return PanelBridge.nativeObject(o,"com.request.result.Channel");
    }
    public static List merge(List list, String category, String query) throws Exception {
        // Non-channel categories use the legacy merge and then drop adult and removed entries.
        if (!"canales".equals(category)) return general(PanelBridge.mergeLegacy(list,category,query));
        remember(list);
        boolean grouped=false, onlyAdult=true;
        if (list != null) for (Object c : list) {
            if (PanelBridge.first(c,"channelCode").startsWith("adm_")) continue;
            grouped=true;
            if (!adultObject(c)) onlyAdult=false;
        }
        // onlyAdult is true only when at least one non-"adm_" entry exists and every such entry is
        // adult, which is taken to be an adult category listing.
        onlyAdult=grouped&&onlyAdult;
        String needle = query==null?"":query.toLowerCase(Locale.ROOT);
        // The query check is case-insensitive through the lowercasing; "canales xxx" and "18+"
        // match, while "adultosos" does not because (?!\w) rejects a trailing word character.
        if (onlyAdult||needle.matches(".*\\b(adultos?|adults?|xxx|18\\+)(?!\\w).*")) return new ArrayList();
        ArrayList out=new ArrayList();
        Set<String> seen=new HashSet<>();
        // Native entries come first and the first entry for a code wins; additions with a seen id
        // are skipped after them.
        if(list!=null)for(Object o:list) if(!adultObject(o)&&!PanelCatalogSync.removed(o)&&seen.add(PanelBridge.first(o,"channelCode"))) out.add(o);
        JSONArray additions=PanelBridge.additions;
        for(int i=0;i<additions.length();i++){
            JSONObject item=additions.optJSONObject(i);
            if(!visibleGeneral(item)||!"canales".equals(item.optString("kind"))||!seen.add(item.optString("id"))) continue;
            out.add(channel(item));
        }
        sort(out);
        return out;
    }
    /**
     * Orders by the value PanelBridge.first gives for name or showChannelName, ignoring case.
     */
    static void sort(List list){Collections.sort(list,new Comparator<Object>(){public int compare(Object a,Object b){
        return PanelBridge.first(a,"name","showChannelName").compareToIgnoreCase(PanelBridge.first(b,"name","showChannelName"));}});}
    static ArrayList channels(boolean adult){prepareChannels();return cachedChannels(adult);}
    /**
     * The input is always remembered first; in live mode with the unlock it returns the adult
     * snapshot, or the adult entries of the input when that snapshot is empty, and otherwise the
     * general entries of the input.
     */
    public static ArrayList homeList(ArrayList input){remember(input);return PanelAdultUi.liveMode()&&PanelAdultUi.unlocked()?(cachedChannels(true).isEmpty()?new ArrayList(adultList(input)):cachedChannels(true)):new ArrayList(general(input));}
    public static List playbackList(List input){remember(input);return PanelAdultUi.liveMode()&&PanelAdultUi.unlocked()?(cachedChannels(true).isEmpty()?adultList(input):cachedChannels(true)):general(input);}
    static List adultList(List input){ArrayList out=new ArrayList();if(input!=null)for(Object o:input)if(adultObject(o)&&!PanelCatalogSync.removed(o))out.add(o);return out;}
    /**
     * Channel items are never eligible here; "adultos" needs an adult item and the unlock, and any
     * other category needs a non-adult item that PanelCatalog.eligibleGeneral accepts.
     */
    public static boolean eligible(JSONObject item,String category){
        if(item==null||item.optInt("enabled",1)==0||"canales".equals(item.optString("kind")))return false;
        return "adultos".equals(category)?adult(item)&&PanelAdultUi.unlocked():!adult(item)&&PanelCatalog.eligibleGeneral(item,category);
    }
    /**
     * Empty while locked; additions are scanned before overrides and the first id wins, the
     * opposite precedence from the item() index.
     */
    static ArrayList<JSONObject> movies() {
        ArrayList<JSONObject> out=new ArrayList<>(); Set<String> seen=new HashSet<>(); if(!PanelAdultUi.unlocked()) return out;
        JSONArray[] arrays = new JSONArray[]{PanelBridge.additions,PanelBridge.overrides};
        for (JSONArray arr : arrays) for (int i=0;i<arr.length();i++) {
            JSONObject item = arr.optJSONObject(i);
            if (eligible(item,"adultos") && seen.add(item.optString("id"))) out.add(item);
        }
        return out;
    }
    /**
     * The canonical form of the current movie list lets adultRows spot unchanged content after the
     * arrays are replaced.
     */
    static String movieSignature() {
        JSONArray arr=new JSONArray(); for(JSONObject item:movies()) arr.put(item);
        return PanelNavigationPolicy.canonical(arr);
    }
    static ArrayList adultRows() throws Exception {
        if(!PanelAdultUi.unlocked()) return new ArrayList();
        // Cache level one: the same array instances reuse the rows directly.
        if(builtRows!=null&&builtAdded==PanelBridge.additions&&builtOverrides==PanelBridge.overrides)return builtRows;
        // Cache level two: a matching signature adopts the new array references and reuses the
        // rows without rebuilding.
        String sig=movieSignature(); if(builtRows!=null&&sig.equals(builtSignature)){builtAdded=PanelBridge.additions;builtOverrides=PanelBridge.overrides;return builtRows;}
        ArrayList rows=new ArrayList(); LinkedHashMap<String,List> by=new LinkedHashMap<>(); List<JSONObject> all=movies();
        // Items are grouped by label in first-seen order through the LinkedHashMap.
        List<List<JSONObject>> headers=PanelAdultHeaders.slots(all);
        for(JSONObject item:all){
            String c=PanelCategoryData.label(item); List list=by.get(c); if(list==null){list=new ArrayList();by.put(c,list);}
            Object asset=PanelCatalog.dto(PanelCatalog.data(item,false),"AssetList");
            PanelBridge.set(asset,"mShowName",item.optString("title"));
            PanelBridge.set(asset,"mIconPosterUrl",PanelArtwork.poster(item));
            list.add(asset);
        }
        ArrayList available=new ArrayList(); boolean any=false;
        for(int i=0;i<headers.size();i++){
            ArrayList contents=new ArrayList();
            for(JSONObject item:headers.get(i))contents.add(PanelCatalog.dto(PanelCatalog.data(item,true),"ContentList"));
            any|=!contents.isEmpty();
            Object r=PanelCatalog.recommendation(null,contents);
            // Slots are numbered from 1, so slot 0 becomes "Encabezado 1" with code
            // "adm_adult_header_1".
            PanelBridge.set(r,"scheduleName","Encabezado "+(i+1));
            PanelBridge.set(r,"recommendCode","adm_adult_header_"+(i+1));
            available.add(r);
        }
        // The header row appears when any slot has content, and it then includes every slot, empty
        // ones as well.
        if(any)rows.add(PanelCatalog.row(3,available,null,null));
        for(Map.Entry<String,List> e:by.entrySet())rows.add(PanelCatalog.group("adultos",e.getKey(),e.getValue()));
        builtRows=rows; builtSignature=sig; builtAdded=PanelBridge.additions; builtOverrides=PanelBridge.overrides;
        return rows;
    }
    public static ArrayList display(Object result) {
        // A result tagged "adamantium_adult_vod" already carries its prebuilt rows in field items and
        // is not filtered.
        if ("adamantium_adult_vod".equals(PanelBridge.string(result,"columnCode"))) {
            Object items = PanelBridge.get(result,"items");
            return items instanceof ArrayList ? (ArrayList)items : new ArrayList();
        }
        // Every non-adult result goes through clean before it is returned.
        ArrayList rows = PanelCatalog.displayGeneral(result);
        clean(rows, new IdentityHashMap<Object, Boolean>(), 0); return rows;
    }
    // Recursively strips adult and removed entries from list fields of native result objects.
    static void clean(Object o, IdentityHashMap<Object,Boolean> seen, int depth) {
        // Stops beyond depth 9 and at any object already visited by identity, which also ends
        // cycles.
        if(o==null||depth>9||seen.put(o,Boolean.TRUE)!=null)return;
        if(o instanceof List){for(Object x:new ArrayList((List)o))clean(x,seen,depth+1);return;}
        // Only objects whose class is named under com.request.result. or home. are searched;
        // top-level list elements are visited but the list itself is not filtered.
        String name=o.getClass().getName(); if(!name.startsWith("com.request.result.")&&!name.startsWith("home."))return;
        for(Field f:o.getClass().getDeclaredFields()) try{
            // Static fields are skipped, and an exception on one field is swallowed so the
            // remaining fields are still processed.
            if(Modifier.isStatic(f.getModifiers()))continue;f.setAccessible(true);Object v=f.get(o);
            // Each list field is replaced by a new ArrayList holding only the entries that are
            // neither adult nor removed by the panel. Dropped entries are not descended into.
            if(v instanceof List){ArrayList filtered=new ArrayList();for(Object x:(List)v){if(!adultObject(x)&&!PanelCatalogSync.removed(x)){filtered.add(x);clean(x,seen,depth+1);}}f.set(o,filtered);}
        }catch(Exception ignored){}
    }
    public static ArrayList<JSONObject> myRows(Context context,boolean history,boolean adult){
        ArrayList<JSONObject> first=PanelMyList.rowsLegacy(context,history,adult), out=new ArrayList<>();
        // History merges the adult and non-adult legacy rows before filtering; favorites read only
        // the requested set.
        if(history)first.addAll(PanelMyList.rowsLegacy(context,history,!adult));
        // Keeps items matching the requested classification, adult ones only with the unlock, and
        // the first occurrence of each id.
        Set<String> seen=new HashSet<>();for(JSONObject item:first)if(adult(item)==adult&&(!adult||PanelAdultUi.unlocked())&&seen.add(item.optString("id")))out.add(item);
        SharedPreferences prefs=PanelDetailPreferences.prefs(context);String prefix=history?"history:":"favorite_time:";
        // Newest first by the stored number under prefix+id, where a missing or non-numeric value
        // counts as 0; for example history:a=200 puts a ahead of history:b=100, and equal times
        // fall back to title order ignoring case.
        Collections.sort(out,new Comparator<JSONObject>(){public int compare(JSONObject a,JSONObject b){Object av=prefs.getAll().get(prefix+a.optString("id")),bv=prefs.getAll().get(prefix+b.optString("id"));long ax=av instanceof Number?((Number)av).longValue():0,bx=bv instanceof Number?((Number)bv).longValue():0;return ax==bx?a.optString("title").compareToIgnoreCase(b.optString("title")):ax>bx?-1:1;}});
        return out;
    }
}
