/*
 * Tracks open activities in a static list that screens add to and remove from, so one screen can
 * finish every open screen of a given class.
 */
package com.quadetia.themestore.manager;

import android.app.Activity;

import java.util.ArrayList;

/** The app's open activities, so one screen can close another. */
public class ActivityManager {
    private static ArrayList<Activity> sActivities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    public static void finishActivity(Class<?> cls) {
        for (Activity a : new ArrayList<Activity>(sActivities)) {
            // Exact class match: subclasses are not finished.
            if (a.getClass() == cls) {
                a.finish();
            }
        }
    }
}
