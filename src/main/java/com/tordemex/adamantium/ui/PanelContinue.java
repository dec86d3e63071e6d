/*
 * Keeps a continue-watching list by saving playback checkpoints in shared preferences: every save
 * writes a per-episode "resume_v2:id:episode" entry and, unless playback finished, a per-title
 * "continue_v2:id" entry holding the latest checkpoint. Saves come from two feeds: Watch, a
 * main-thread runnable bound to an activity launched with the native-VOD extra, and the native*
 * hooks, which read a host player holder by reflection. rows() reads the per-title entries back
 * for the section list, and open and rewrite turn a tap inside that section into an intent that
 * resumes the saved title. Writes go through permitted, which drops disabled, channel, adult or
 * removed items, and the readers rows and resumeIntent apply it as well. install must run once
 * with the Application so lifecycle callbacks schedule, pause and discard Watch instances.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelContinue {
   /**
    * Category key that marks the section; isKey and section compare intent extras against it.
    */
   static final String CATEGORY="adm_category:continuar:Seguir+viendo";
   /**
    * Set on the first install call so later calls register no second set of lifecycle callbacks.
    */
   private static boolean installed;
   /**
    * Watch runnables are posted here, so they run on the main thread alongside the lifecycle
    * callbacks that reschedule or cancel them.
    */
   static final Handler main=new Handler(Looper.getMainLooper());
   /**
    * At most one Watch per activity; weak keys let an activity that is collected drop out of the
    * map.
    */
   static final WeakHashMap<Activity,Watch> watches=new WeakHashMap<Activity,Watch>();
   /**
    * Per holder, the elapsedRealtime in ms of the last save nativeTick let through.
    */
   private static final WeakHashMap<Object,Long> nativeWrites=new WeakHashMap<Object,Long>();

   public static boolean isKey(String x){ return CATEGORY.equals(x); }
   /**
    * Returns the section's id and label pair for the key, and null for any other string.
    */
   public static String[] parse(String x){ return isKey(x)?new String[]{"continuar","Seguir viendo"}:null; }

   // Invokes a declared method by reflection, walking up the class hierarchy.
   private static Object call(Object x,String name,Class[] types,Object... args) throws Exception {
      // A null target fails here, and every caller catches the exception and skips its save or
      // resume.
      if(x==null) throw new IllegalArgumentException("Missing player");
      // getDeclaredMethod sees only methods declared on one class, so the loop climbs superclasses
      // until a match; setAccessible lets private methods be invoked.
      Class type=x.getClass();
      while(type!=null){
         try {
            Method method=type.getDeclaredMethod(name,types);
            method.setAccessible(true);
            return method.invoke(x,args);
         } catch(NoSuchMethodException ignored){ type=type.getSuperclass(); }
      }
      // Reached once the search passes Object with no match.
      throw new NoSuchMethodException(name);
   }

   /**
    * Null or non-numeric reflection results count as 0, which store then treats as no position.
    */
   private static long number(Object x){ return x instanceof Number?((Number)x).longValue():0L; }
   /**
    * Returns null for text that does not parse, which covers the empty default used when a
    * preference key is absent.
    */
   private static JSONObject json(String x){ try { return new JSONObject(x); } catch(Exception e){ return null; } }
   /**
    * Deep copy through a string round trip, so edits never touch the source; null gives an empty
    * object.
    */
   private static JSONObject copy(JSONObject x){ return x==null?new JSONObject():json(x.toString()); }

   private static SharedPreferences prefs(Context context){
      return PanelDetailPreferences.prefs(context);
   }

   /**
    * For example id "42" and episode "movie" give "resume_v2:42:movie".
    */
   private static String resumeKey(String id,String episode){ return "resume_v2:"+id+":"+episode; }

   private static JSONObject checkpoint(Context context,String id,String episode){
      return json(prefs(context).getString(resumeKey(id,episode),""));
   }

   /**
    * Native entries also try the "vod:" prefixed id, so id "42" falls back to "vod:42".
    */
   private static JSONObject current(String id,boolean vod){
      JSONObject item=PanelAdultCatalog.item(id);
      if(item==null&&vod) item=PanelAdultCatalog.item("vod:"+id);
      return item;
   }

   /**
    * Non-native entries must still exist in the live catalog; native ones fall back to their
    * stored snapshot. The chosen item must then have enabled not 0 (missing counts as 1), not be
    * of kind "canales", not be adult and not be removed by catalog sync.
    */
   private static boolean permitted(JSONObject entry){
      JSONObject stored=entry.optJSONObject("item");
      if(stored==null) return false;
      String id=entry.optString("id");
      boolean vod=entry.optBoolean("native");
      JSONObject live=current(id,vod);
      if(!vod&&live==null) return false;
      JSONObject item=live==null?stored:live;
      return item.optInt("enabled",1)!=0&&!"canales".equals(item.optString("kind"))&&!PanelAdultCatalog.adult(item)&&!PanelCatalogSync.removed(new Identity(id));
   }

   /**
    * Frozen copy of the display fields kept inside each saved entry, so rows and permitted still
    * have data if the catalog later changes.
    */
   private static JSONObject snapshot(JSONObject item,String id) throws Exception {
      JSONObject copy=new JSONObject();
      copy.put("id",id);
      for(String field:new String[]{"kind","title","poster_url","logo_url","category","source","rating"}) copy.put(field,item.opt(field));
      copy.put("enabled",item.optInt("enabled",1));
      copy.put("adult",PanelAdultCatalog.adult(item));
      return copy;
   }

   /**
    * Ignores negative positions, zero positions unless completed, and entries that fail permitted;
    * any exception abandons the write silently.
    */
   private static void store(SharedPreferences defaults,JSONObject identity,long position,long duration,boolean completed,boolean immediate){
      try {
         if(position<0L||(!completed&&position==0L)||!permitted(identity)) return;
         String id=identity.optString("id"),episode=identity.optString("episode","movie");
         // A finished checkpoint is stored with position 0 so resuming starts from the beginning.
         boolean finished=PanelResumePolicy.completed(position,duration,completed);
         // The saved entry keeps everything in the identity (id, episode, native flag, snapshot
         // and native launch fields) plus position, duration and the wall-clock update time rows
         // sorts by.
         JSONObject saved=copy(identity).put("position",finished?0L:position).put("duration",duration).put("updated",System.currentTimeMillis());
         SharedPreferences.Editor editor=defaults.edit().putString(resumeKey(id,episode),saved.toString());
         if(finished){
            // Only drop the title's continue entry when it points at this same episode, so
            // finishing an older episode leaves a newer episode's entry in place.
            JSONObject origin=json(defaults.getString("continue_v2:"+id,""));
            if(origin!=null&&episode.equals(origin.optString("episode"))) editor.remove("continue_v2:"+id);
         } else editor.putString("continue_v2:"+id,saved.toString());
         // commit writes synchronously, used for pause, stop and completion; periodic ticks use
         // the asynchronous apply.
         if(immediate) editor.commit(); else editor.apply();
      } catch(Exception ignored){}
   }

   /**
    * Returns an empty list when no bridge context is set; entries that throw while being built are
    * skipped.
    */
   public static ArrayList<JSONObject> rows(String search){
      ArrayList<JSONObject> result=new ArrayList<JSONObject>();
      Context context=PanelBridge.context;
      if(context==null) return result;
      ArrayList<JSONObject> values=new ArrayList<JSONObject>();
      String filter=PanelCatalog.normalized(search);
      // Only string values under the continue prefix count; other preference types with that
      // prefix are ignored.
      for(Map.Entry<String,?> entry:prefs(context).getAll().entrySet()) if(entry.getKey().startsWith("continue_v2:")&&entry.getValue() instanceof String){
         JSONObject value=json((String)entry.getValue());
         // Entries the resume policy maps to 0 are left out, as are ones permitted rejects.
         if(value!=null&&PanelResumePolicy.resume(value.optLong("position"),value.optLong("duration"))>0L&&permitted(value)) values.add(value);
      }
      // Most recently updated first.
      java.util.Collections.sort(values,new Comparator<JSONObject>(){ public int compare(JSONObject a,JSONObject b){ long ta=a.optLong("updated"),tb=b.optLong("updated"); return ta==tb?0:ta>tb?-1:1; } });
      for(JSONObject value:values) try {
         String id=value.optString("id");
         // Display data prefers the live catalog item and uses the stored snapshot only when the
         // catalog has none.
         JSONObject stored=current(id,value.optBoolean("native"));
         if(stored==null) stored=value.optJSONObject("item");
         JSONObject item=copy(stored);
         item.put("id",id);
         // An empty filter keeps every row; otherwise the normalized title must contain the
         // normalized search text.
         if(!filter.isEmpty()&&!PanelCatalog.normalized(item.optString("title")).contains(filter)) continue;
         // continue_position carries the raw saved position, not the policy-adjusted resume value.
         item.put("continue_position",value.optLong("position"));
         result.add(item);
      } catch(Exception ignored){}
      return result;
   }

   /**
    * Launches the category activity by class name with the section key; section() later recognises
    * that activity by this extra.
    */
   public static void openSection(Activity activity){
      if(!PanelAccess.guardPlayback()) return;
      Intent intent=new Intent();
      intent.setClassName(activity,"com.tordemex.adamantium.ui.PanelCategoryActivity");
      intent.putExtra("category",CATEGORY);
      activity.startActivity(intent);
   }

   /**
    * True only when the context resolves to an activity whose launch intent carries the section
    * key as its category.
    */
   static boolean section(Context context){
      Activity activity=PanelHomePolish.activity(context);
      return activity!=null&&activity.getIntent()!=null&&isKey(activity.getIntent().getStringExtra("category"));
   }

   /**
    * Returns false outside the section so the caller handles the tap normally; inside it returns
    * true even when only the unavailable toast is shown.
    */
   public static boolean open(Context context,String id){
      if(!section(context)) return false;
      Intent intent=resumeIntent(context,id,null);
      if(intent!=null) context.startActivity(intent); else Toast.makeText(context,"El contenido ya no está disponible.",Toast.LENGTH_SHORT).show();
      return true;
   }

   /**
    * A null result means leave the original intent untouched; explicitly flagged play intents,
    * taps outside the section and targets other than the two player classes all pass through.
    */
   public static Intent rewrite(Context context,Intent original){
      if(original==null||original.getComponent()==null||original.getBooleanExtra("adamantium_explicit_play",false)||!section(context)) return null;
      String name=original.getComponent().getClassName();
      if(!name.equals("com.vod.ui.activity.VodDetailsActivity")&&!name.equals("com.tordemex.adamantium.ui.PanelPlayerActivity")) return null;
      String id=original.getStringExtra("extra_content_id");
      // The details activity passes extra_content_id, while the fallback reads a plain id extra.
      if(id==null) id=original.getStringExtra("id");
      return resumeIntent(context,id,original);
   }

   /**
    * Returns null when the title has no continue entry, fails permitted, fails the playback guard
    * or has no usable stream.
    */
   private static Intent resumeIntent(Context context,String id,Intent hostIntent){
      if(id==null||!PanelAccess.guardPlayback()) return null;
      SharedPreferences defaults=prefs(context);
      JSONObject entry=json(defaults.getString("continue_v2:"+id,""));
      if(entry==null||!permitted(entry)) return null;
      if(entry.optBoolean("native")){
         // Copying the host intent keeps its extras, and the stored launch fields then overwrite
         // the ones the details screen reads.
         Intent intent=hostIntent==null?new Intent():new Intent(hostIntent);
         intent.setClassName(context,"com.vod.ui.activity.VodDetailsActivity");
         intent.putExtra("extra_content_id",id);
         intent.putExtra("extra_type",entry.optString("type","1"));
         intent.putExtra("extra_play_type",entry.optString("play_type","1"));
         intent.putExtra("extra_column_id",entry.optInt("column",0));
         intent.putExtra("extra_restrict",false);
         intent.putExtra("adamantium_continue_native",true);
         intent.putExtra("adamantium_continue_index",entry.optInt("index",0));
         return intent;
      }
      // Non-native entries replay through this package's player, starting from the catalog item's
      // main stream and title.
      JSONObject item=current(id,false);
      if(item==null) return null;
      String stream=item.optString("stream_url");
      String title=item.optString("title");
      if(entry.optString("episode").startsWith("episode:")||entry.optString("episode").startsWith("url:")){
         JSONArray episodes=item.optJSONArray("episodes");
         if(episodes!=null) for(int i=0;i<episodes.length();i++){
            JSONObject candidate=episodes.optJSONObject(i);
            if(candidate!=null&&episodeKey(candidate,i).equals(entry.optString("episode"))){
               stream=candidate.optString("url");
               // For example season 2 episode 5 gives "Title · T2 E5"; a missing episode number
               // uses the array position plus one.
               title=title+" · T"+candidate.optInt("season",1)+" E"+candidate.optInt("episode",i+1);
               break;
            }
         }
      }
      // Streams that fail the bridge's http check produce no intent.
      if(!PanelBridge.http(stream)) return null;
      return PanelNativePlayer.intent(context,id,stream,title);
   }

   /**
    * Missing numbers default to season 1 and the array position plus one, so the third element
    * with no fields becomes season 1 episode 3.
    */
   private static String episodeKey(JSONObject episode,int index){
      return PanelResumePolicy.episode(episode.optInt("season",1),episode.optInt("episode",index+1));
   }

   private static String hash(String value){
      try {
         MessageDigest digest=MessageDigest.getInstance("SHA-256");
         StringBuilder result=new StringBuilder();
         // b&255 gives the unsigned byte, so the 32-byte digest becomes 64 lowercase hex
         // characters.
         for(byte b:digest.digest(value.getBytes("UTF-8"))) result.append(String.format(Locale.US,"%02x",b&255));
         return result.toString();
      } catch(Exception ignored){ return Integer.toHexString(value.hashCode()); }
   }

   /**
    * Only native-VOD intents for non-channel, non-adult catalog items are tagged; others come back
    * unchanged.
    */
   public static Intent decorate(Intent original){
      if(original==null||!original.getBooleanExtra("adamantium_native_vod",false)) return original;
      JSONObject item=current(original.getStringExtra("adamantium_content_id"),false);
      if(item==null||"canales".equals(item.optString("kind"))||PanelAdultCatalog.adult(item)) return original;
      // Items without episodes are keyed as "movie"; a series episode whose URL matches a listed
      // entry gets its season and episode key.
      String url=original.getDataString(),episode="movie";
      JSONArray episodes=item.optJSONArray("episodes");
      if(episodes!=null&&episodes.length()>0){
         // Unknown episode URLs fall back to a hash-based key.
         episode="url:"+hash(url==null?"":url);
         for(int i=0;i<episodes.length();i++){
            JSONObject candidate=episodes.optJSONObject(i);
            if(candidate!=null&&candidate.optString("url").equals(url)){ episode=episodeKey(candidate,i); break; }
         }
      }
      // putExtra edits and returns the same intent object.
      return original.putExtra("adamantium_resume_episode",episode);
   }

   /**
    * Only activities launched with the native-VOD extra get a Watch; the Watch constructor throws
    * for unsuitable items and the catch leaves none registered.
    */
   public static void ready(Activity activity){
      if(activity==null||activity.getIntent()==null||!activity.getIntent().getBooleanExtra("adamantium_native_vod",false)) return;
      try {
         Watch previous=watches.remove(activity);
         // The replaced Watch is stopped and unscheduled so two runnables never poll the same
         // activity.
         if(previous!=null){ previous.stopped=true; main.removeCallbacks(previous); }
         Watch watch=new Watch(activity);
         watches.put(activity,watch);
         // Seeks to the saved checkpoint at once, then starts the 2-second save loop.
         watch.seek();
         main.postDelayed(watch,2000L);
      } catch(Exception ignored){}
   }

   /**
    * Pausing saves with commit so the position survives the process being killed.
    */
   public static void paused(Activity activity){ Watch watch=watches.get(activity); if(watch!=null) watch.save(true); }

   public static void complete(Activity activity){
      Watch watch=watches.get(activity);
      // Marking ended stops later saves and runs; the completion store goes through even with
      // position 0 because completed is true.
      if(watch!=null){ watch.ended=true; main.removeCallbacks(watch); store(watch.preferences,watch.record,0L,0L,true,true); }
   }

   public static void install(Application application){
      if(installed) return; installed=true;
      application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){
         public void onActivityCreated(Activity activity,Bundle state){}
         public void onActivityStarted(Activity activity){}
         public void onActivityResumed(final Activity activity){
            // Posted to the decor view so the section's empty-state text is replaced after the
            // activity's own resume work.
            if(section(activity)) activity.getWindow().getDecorView().post(new Runnable(){ public void run(){
               Object view=PanelBridge.get(activity,"empty"); if(view instanceof TextView) ((TextView)view).setText("Aquí aparecerán las películas y series que dejes a medias.");
            }});
            // Removing first avoids two pending runs when resume follows a pause that left one
            // queued.
            Watch watch=watches.get(activity); if(watch!=null&&!watch.ended){ main.removeCallbacks(watch); main.postDelayed(watch,2000L); }
         }
         // Polling stops while paused and restarts in onActivityResumed.
         public void onActivityPaused(Activity activity){ paused(activity); Watch watch=watches.get(activity); if(watch!=null) main.removeCallbacks(watch); }
         public void onActivityStopped(Activity activity){}
         public void onActivitySaveInstanceState(Activity activity,Bundle state){ paused(activity); }
         // Stopping and unscheduling here ends polling for an activity that is going away.
         public void onActivityDestroyed(Activity activity){ Watch watch=watches.remove(activity); if(watch!=null){ watch.stopped=true; main.removeCallbacks(watch); } }
      });
   }

   /**
    * The host's programId identifies the episode, for example programId "7" gives "native:7".
    */
   private static String nativeEpisode(Object holder){ return "native:"+PanelBridge.string(holder,"programId"); }

   public static void nativeTick(Object holder,long position){
      Long last=nativeWrites.get(holder); long now=SystemClock.elapsedRealtime();
      // Throttles to one save per holder every 2000 ms; ticks at 0, 1500 and 2100 ms save at 0 and
      // 2100 only, and a holder's first tick always saves.
      if(last!=null&&now-last<2000L) return;
      nativeWrites.put(holder,now);
      nativeSave(holder,position,false,false);
   }

   public static void nativeStopped(Object holder,boolean completed){
      // Reads the final position from the holder's video view and saves with commit; any
      // reflection failure skips the save.
      try { nativeSave(holder,number(call(PanelBridge.get(holder,"videoView"),"getCurrentProgress",new Class[0])),completed,true); } catch(Exception ignored){}
   }

   private static void nativeSave(Object holder,long position,boolean completed,boolean immediate){
      try {
         Object item=PanelBridge.get(holder,"asset"),player=PanelBridge.get(holder,"videoView");
         Context context=(Context)call(holder,"getContext",new Class[0]);
         if(context==null||item==null) return;
         String id=PanelBridge.string(item,"contentId");
         // Adult host items and items without a content id are never recorded.
         if(id.isEmpty()||PanelAdultCatalog.adultObject(item)) return;
         JSONObject stored=copy(PanelBridge.metadata(item));
         stored.put("id",id).put("source","original").put("enabled",1);
         stored.put("title",PanelBridge.first(item,"name","alias"));
         // Kind is taken from metadata when present, otherwise programType "1" means peliculas and
         // anything else series.
         if(stored.optString("kind").isEmpty()) stored.put("kind","1".equals(PanelBridge.string(item,"programType"))?"peliculas":"series");
         stored.put("adult",PanelAdultCatalog.adultObject(item));
         if(stored.optString("poster_url").isEmpty()) stored.put("poster_url",PanelBridge.poster(item));
         JSONObject identity=new JSONObject().put("id",id).put("episode",nativeEpisode(holder)).put("native",true).put("item",snapshot(stored,id));
         // These host launch fields are what resumeIntent and nativeSelection read back later.
         identity.put("type",PanelBridge.string(holder,"contentType")).put("play_type",PanelBridge.string(holder,"playType")).put("column",number(PanelBridge.get(holder,"columnId"))).put("index",number(PanelBridge.get(holder,"episodeIndex")));
         store(prefs(context),identity,position,number(call(player,"getDuration",new Class[0])),completed,immediate);
      } catch(Exception ignored){}
   }

   // Applies the saved position (or the host's record time) to the host player before it starts.
   public static boolean nativeResume(Object activity,Object plan){
      try {
         Object controller=PanelBridge.get(activity,"playerController"),program=PanelBridge.get(activity,"program");
         Context context=(Context)call(controller,"getContext",new Class[0]);
         // Trailers return false, leaving the host's normal start path.
         if(context==null||Boolean.TRUE.equals(call(controller,"isTrailer",new Class[0]))) return false;
         Object item=PanelBridge.get(controller,"asset");
         if(PanelAdultCatalog.adultObject(item)) return false;
         String id=PanelBridge.first(item,"contentId");
         // Falls back to the controller's contentId string when the item has no contentId.
         JSONObject entry=checkpoint(context,id.isEmpty()?PanelBridge.string(controller,"contentId"):id,nativeEpisode(controller));
         // Without a checkpoint the host plan's record time is used, or 0 when there is no plan.
         long position=entry==null?number(plan==null?null:call(plan,"getRecordTime",new Class[0])):PanelResumePolicy.resume(entry.optLong("position"),entry.optLong("duration"));
         // Turning off autoResume keeps the host from applying its own resume over this position.
         PanelBridge.set(controller,"autoResume",false);
         // Clamped because the field is an int; 3000000000 ms becomes 2147483647.
         PanelBridge.set(controller,"startPosition",(int)Math.min(Integer.MAX_VALUE,position));
         call(program,"setStart",new Class[]{long.class},position);
         // The Program class is loaded by name to match the controller's play signature; returning
         // true tells the caller playback already started.
         call(controller,"play",new Class[]{Class.forName("com.titan.ranger.bean.Program")},program);
         return true;
      } catch(Exception ignored){ return false; }
   }

   /**
    * Preselects the saved episode index for native entries with a positive position.
    */
   public static void nativeSelection(Activity activity,Object item){
      try {
         if(PanelAdultCatalog.adultObject(item)) return;
         String id=PanelBridge.string(item,"contentId");
         JSONObject entry=json(prefs(activity).getString("continue_v2:"+id,""));
         if(entry==null||!entry.optBoolean("native")||entry.optLong("position")<=0L) return;
         Object list=PanelBridge.get(item,"simpleProgramList");
         int index=entry.optInt("index",0);
         // The index is range-checked only when the program list is a List; otherwise any
         // non-negative index is set.
         if(index>=0&&(!(list instanceof List)||index<((List)list).size())) PanelBridge.set(activity,"selectedEpisode",index);
      } catch(Exception ignored){}
   }

   /**
    * Wraps a content id for the catalog sync removal check.
    */
   static final class Identity {
      final String contentId;
      Identity(String value){ contentId=value; }
   }

   static final class Watch implements Runnable {
      final WeakReference<Activity> activity;
      final SharedPreferences preferences;
      final JSONObject record;
      /**
       * Username at creation; saving and polling stop once the logged-in user differs.
       */
      final String account;
      /**
       * target is the resume position to seek to, cleared after the first accepted save; seekAt is
       * when the seek happened in elapsedRealtime.
       */
      long target,seekAt;
      /**
       * stopped is set when the Watch is replaced or its activity destroyed, ended after
       * completion.
       */
      boolean stopped,ended;

      Watch(Activity value) throws Exception {
         activity=new WeakReference<Activity>(value);
         preferences=prefs(value);
         account=PanelAccess.username();
         Intent intent=decorate(value.getIntent());
         String id=intent.getStringExtra("adamantium_content_id");
         String episode=intent.getStringExtra("adamantium_resume_episode");
         JSONObject item=current(id,false);
         // Throwing here is how ready declines channels, adult items and ids missing from the
         // catalog.
         if(item==null||"canales".equals(item.optString("kind"))||PanelAdultCatalog.adult(item)) throw new IllegalArgumentException("Not general VOD");
         if(episode==null) episode="movie";
         // record is the identity passed to store on every save.
         record=new JSONObject().put("id",id).put("episode",episode).put("native",false).put("item",snapshot(item,id));
         JSONObject entry=checkpoint(value,id,episode);
         target=entry==null?0L:PanelResumePolicy.resume(entry.optLong("position"),entry.optLong("duration"));
      }

      /**
       * Returns null once the activity is collected, which makes the reflective calls fail and the
       * save skip.
       */
      Object player(){ Activity value=activity.get(); return value==null?null:value.findViewById(PanelHomePolish.id(value,"mIvvPlayer")); }

      void seek(){
         try {
            Object player=player();
            if(target>0L){
               // The player's seekTo takes an int, so long positions are clamped.
               PanelContinue.call(player,"seekTo",new Class[]{int.class},(int)Math.min(Integer.MAX_VALUE,target));
               seekAt=SystemClock.elapsedRealtime();
            }
         } catch(Exception ignored){}
      }

      void save(boolean immediate){
         if(ended||!account.equals(PanelAccess.username())) return;
         try {
            Object player=player();
            long position=PanelContinue.number(PanelContinue.call(player,"getCurrentPosition",new Class[0]));
            long duration=PanelContinue.number(PanelContinue.call(player,"getDuration",new Class[0]));
            long now=SystemClock.elapsedRealtime();
            // Don't overwrite the checkpoint while the initial seek is still catching up.
            if(target>0L&&position<target-2500L&&now-seekAt<15000L) return;
            // After the first accepted save the guard never fires again; with target 600000 ms,
            // positions below 597500 are skipped for 15 seconds after the seek.
            target=0L;
            store(preferences,record,position,duration,false,immediate);
         } catch(Exception ignored){}
      }

      public void run(){
         Activity value=activity.get();
         // Rescheduling ends once the Watch is stopped or ended, the activity is gone or
         // finishing, or the account changed.
         if(stopped||ended||value==null||value.isFinishing()||!account.equals(PanelAccess.username())) return;
         save(false);
         main.postDelayed(this,2000L);
      }
   }
}
