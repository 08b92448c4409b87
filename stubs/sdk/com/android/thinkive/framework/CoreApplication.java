/*
 * Working replacement of the thinkive framework's CoreApplication: the Application base that keeps
 * the stack of started activities (clearActivityStack finishes them all) and gives the framework's
 * HTTP classes their context. It also gives all HTTP of this process one cookie store, so the
 * server knows the user by its session.
 */
package com.android.thinkive.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

public class CoreApplication extends Application {

    private static CoreApplication instance;

    private final List<Activity> activityStack = new ArrayList<Activity>();

    public static CoreApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // HttpURLConnection (Volley's HurlStack) sends and keeps cookies through the default handler.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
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
        });
    }

    /**
     * Finishes every activity still on the stack.
     */
    public void clearActivityStack() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
