/*
 * Picks adult VOD items for six header slots. Index 0 collects every item flagged extra.carousel.
 * Indexes 1 to 5 each hold at most one item, for header numbers 2 to 6 listed in
 * extra.adult_headers, keeping the newest item per number. Channels, disabled items, non-adult
 * items and items without extra are skipped.
 */
package com.tordemex.adamantium.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelAdultHeaders {
    static List<List<JSONObject>> slots(List<JSONObject> movies) {
        List<List<JSONObject>> result=new ArrayList<>();
        for(int i=0;i<6;i++)result.add(new ArrayList<JSONObject>());
        for(JSONObject item:movies){
            if(item==null||item.optInt("enabled",1)==0||!PanelAdultCatalog.adult(item))continue;
            if("canales".equals(item.optString("kind")))continue;
            JSONObject extra=item.optJSONObject("extra");if(extra==null)continue;
            if(extra.optBoolean("carousel"))result.get(0).add(item);
            JSONArray numbers=extra.optJSONArray("adult_headers");if(numbers==null)continue;
            for(int j=0;j<numbers.length();j++){
                // Numbers outside 2..6 are ignored; number n fills index n-1, so [2,6] touches
                // indexes 1 and 5.
                int n=numbers.optInt(j,0);if(n<2||n>6)continue;
                List<JSONObject> slot=result.get(n-1);
                if(slot.isEmpty())slot.add(item);
                else if(newer(item,slot.get(0)))slot.set(0,item);
            }
        }
        return result;
    }
    /**
     * Compares numerically when both updated_at values are numbers and by string otherwise. On a
     * tie the smaller id wins: equal times with ids "a" and "b" favour "a".
     */
    static boolean newer(JSONObject candidate,JSONObject current){
        Object a=candidate.opt("updated_at"),b=current.opt("updated_at");int compare;
        if(a instanceof Number&&b instanceof Number){long x=((Number)a).longValue(),y=((Number)b).longValue();compare=x==y?0:x>y?1:-1;}
        else compare=candidate.optString("updated_at").compareTo(current.optString("updated_at"));
        return compare>0||compare==0&&candidate.optString("id").compareTo(current.optString("id"))<0;
    }
}
