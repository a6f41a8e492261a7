package com.garmenix.android_teacher.Activity;

/**
 * -1 until the launcher (MainActivity) has started; BaseActivity sends a restored screen back to it.
 */
public class AppStatusManager {

    /**
     * Made once per process; getInstance always returns this one object.
     */
    private static final AppStatusManager instance = new AppStatusManager();
    /**
     * Starts at -1 on every process start, so a screen restored into a new process still reads -1.
     */
    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
