/*
 * Static helpers for an Android app. Two methods ask the PackageManager which activities of this
 * app's own package match an intent. Two build lowercase hexadecimal SHA-1 digests, one of them of
 * a string with the current time appended. Two convert org.json objects and arrays recursively
 * into plain Maps and Lists. The methods share no state and can be called in any order.
 */
package com.galratix.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    /**
     * intentに一致するActivityのうち、指定クラスが自アプリに定義されているか判定する。
     * @return 定義されている場合はtrue
     */
    public static boolean isDefinedSpecifiedActivityInManifest(Context context, Intent intent, Class<? extends Activity> cls) {
        boolean ret = false;
        if (context == null || intent == null || cls == null) {
            return ret;
        }
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // GET_RESOLVED_FILTER asks for the matching intent filter in each result. Results from
        // other apps are dropped by the package check below.
        List<ResolveInfo> resList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (resList == null) {
            return ret;
        }

        for (ResolveInfo res : resList) {
            if (res == null) {
                continue;
            }
            String filterPackageName = null;

            ActivityInfo info = res.activityInfo;
            if (info != null) {
                filterPackageName = info.applicationInfo.packageName;
            }

            // When activityInfo is null, filterPackageName stays null and equals returns false. So
            // info.name is only read for a non-null info from this package.
            if (packageName.equals(filterPackageName)) {
                // Compares the fully qualified class name, e.g. com.example.MainActivity, with the
                // activity name from the manifest, and stops at the first match.
                if (cls.getName().equals(info.name)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * intentに一致するActivityのうち、自アプリに定義されているものを取得する。
     * @return Activity名のリスト
     */
    public static List<String> getSpecifiedActivityInManifest(Context context, Intent intent) {

        // Returns an empty list, never null, for null arguments or when nothing matches.
        List<String> ret = new ArrayList<String>();
        if (context == null || intent == null) {
            return ret;
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        List<ResolveInfo> resList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        if (resList != null) {
            for (ResolveInfo res : resList) {
                if (res == null) {
                    continue;
                }
                String filterPackageName = null;

                ActivityInfo info = res.activityInfo;
                if (info != null) {
                    filterPackageName = info.applicationInfo.packageName;
                }

                if (packageName.equals(filterPackageName)) {
                    // info.name is the fully qualified activity class name.
                    ret.add(info.name);
                }
            }
        }

        return ret;
    }

    @SuppressLint("SimpleDateFormat")
    public static String createUserHash(String sesId) {
        Date date = new Date();
        // kk is the hour of the day from 1 to 24, so the hour after midnight prints as 24, not 00.
        // The result is 14 digits in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");

        // The timestamp has one-second resolution, so the same sesId gives the same hash only
        // within the same second.
        String sesIdDate = sesId + sdf.format(date);
        String userHash = "";
        try {
            userHash = getHash(sesIdDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userHash;
    }

    public static String getHash(String src) {
        MessageDigest algorithm;
        String result = "";
        try {
            algorithm = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so non-ASCII input depends on that
            // charset. A null src throws NullPointerException.
            algorithm.update(src.getBytes());
            byte[] bytesHash = algorithm.digest();

            // Each signed byte widens to an int. Adding 256 to negative values maps -128..-1 to
            // 128..255, e.g. -1 becomes 255 and prints as ff.
            for (int n : bytesHash) {
                if (n < 0) {
                    n += 256;
                }

                // Values under 16 get a leading zero so every byte takes exactly two characters,
                // e.g. 10 prints as 0a. The 20-byte SHA-1 digest therefore gives 40 characters.
                if (n < 16) {
                    result += "0" + Integer.toString(n, 16);
                } else {
                    result += Integer.toString(n, 16);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, the empty string is returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * JSONをMAPに変換
     */
    public static Map<String, Object> convertJsonToMap(JSONObject json) throws JSONException {

        Map<String, Object> map = new HashMap<String, Object>();

        // Nested objects and arrays are converted recursively, so the result holds no JSONObject
        // or JSONArray. JSONObject.NULL values are kept as they are. Key order is not preserved,
        // because the result is a HashMap.
        for (Iterator<String> keys = json.keys(); keys.hasNext();){
            String key = keys.next();
            Object value = json.get(key);

            if (value instanceof JSONObject) {
                value = convertJsonToMap((JSONObject)value);
            }
            else if (value instanceof JSONArray) {
                value = convertJsonArrayToList((JSONArray)value);
            }

            map.put(key, value);
        }
        return map;
    }

    /**
     * JSONArrayをListに変換
     */
    public static List<Object> convertJsonArrayToList(JSONArray jsonArray)throws JSONException {

        List<Object> list = new ArrayList<Object>();

        // Element order is kept. Each nested value is converted the same way as in
        // convertJsonToMap.
        for(int i = 0; i < jsonArray.length(); i++) {

            Object value = jsonArray.get(i);

            if (value instanceof JSONObject) {
                value = convertJsonToMap((JSONObject)value);
            }
            else if (value instanceof JSONArray) {
                value = convertJsonArrayToList((JSONArray)value);
            }

            list.add(value);
        }

        return list;
    }
}
