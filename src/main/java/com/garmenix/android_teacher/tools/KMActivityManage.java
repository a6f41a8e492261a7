/*
 * Keeps a synchronized list of live activities in the order they were added, so the last one added
 * is the current one. Entries can be finished one at a time, or all at once except the task root.
 */
package com.garmenix.android_teacher.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the open BaseActivity screens.
 */
public class KMActivityManage {

    private static final KMActivityManage instance = new KMActivityManage();
    private final List<Activity> activities = new ArrayList<>();
    private boolean activityActive;

    public static KMActivityManage getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * The entry is removed before the finish check, so the list stays correct even when the
     * activity is already finishing and finish is skipped.
     */
    public synchronized void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every tracked screen above the task's first one (the connect screen). */
    public synchronized void toFirstActivity() {
        // The loop walks a copy, so entries can be removed from the real list inside it without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isTaskRoot()) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public void setActivity_Active_Status(boolean active) {
        activityActive = active;
    }
}
