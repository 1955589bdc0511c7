/*
 * Stand-in for the Umeng share SDK, a third-party sign-in service that cannot be reached here.
 * getPlatformInfo signs in at once: on the main thread it calls onStart and then onComplete with a
 * fixed profile for the platform asked for (openid such as "weixin-standin-user", a name, an
 * avatar URL and location keys), so the app's own login path runs with it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    // The action code passed to the listener for "get user info".
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String name = platform.name().toLowerCase();
                Map<String, String> data = new HashMap<>();
                data.put("openid", name + "-standin-user");
                data.put("name", "Stand-in " + name + " user");
                data.put("profile_image_url", "");
                data.put("country", "");
                data.put("province", "");
                data.put("city", "");
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** No sign-in screen is opened, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
