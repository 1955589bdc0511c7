package com.welvelin.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: gives code without a Context (stickers, drawables, Remember) the app's context
 * and resources, and keeps the activities that are alive so a screen can be closed from elsewhere.
 */
public class App extends Application {

    private static App instance;
    /**
     * Activities between onCreate and onDestroy, in the order they were created.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    /**
     * Finishes every live activity of the given class, e.g. an editor left open under the screen
     * that is about to open a new one.
     */
    public static void finishActivity(Class<?> cls) {
        // A copy, because finishing can reach onActivityDestroyed while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
