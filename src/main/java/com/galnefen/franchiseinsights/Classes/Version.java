package com.galnefen.franchiseinsights.Classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Minimum-version check. Reports through VersionClassCallback exactly once, with data or with
 * false and null.
 */
public class Version {
    public interface VersionClassCallback extends ActivityClass.activityCallback {
        void perform(Boolean success, JSONObject data);
    }

    /**
     * Posts the installed version name and code with platform "android" to getversion. The server
     * answers {"results":{"status":"success"|"failed"}}, "failed" meaning the app is too old.
     */
    public static void getVersion (final Context context, final VersionClassCallback classCallback) {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            // versionCode rather than getLongVersionCode, which needs API 28 (minSdk is 23).
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String version = versionName;
        final String version_code = String.valueOf(versionCode);

        Map<String, String> params = new HashMap<String, String>();
        params.put("version", version);
        params.put("version_code", version_code);
        params.put("platform", "android");
        Config.post(context, "getversion", params, classCallback);
    }
}
