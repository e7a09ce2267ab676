/*
 * Holds the preferences file name and key shared by the local notification code, plus a helper
 * that returns a copy of a JSON array without one index.
 */
package org.cocos2dx.util;

import org.json.JSONArray;

public class BsJsonUtil {
    public static String g_strPref = "alarm_pref";
    public static String g_localPushList = "localPushList";

    /**
     * Builds a new array that skips only index, so removing 1 from [a,b,c] gives [a,c]. An index
     * outside 0..length-1 returns a full copy, and an error partway returns what was copied so
     * far.
     */
    public static  JSONArray removeJSONArray(JSONArray jsonArray, int index)
    {
        JSONArray Njarray = new JSONArray();
        try
        {
            for(int i=0;i<jsonArray.length();i++)
            {
                if(i!=index)Njarray.put(jsonArray.get(i));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return Njarray;
    }
}
