/*
 * Minimal bean with public download_url and title fields plus matching accessors; both stay null
 * until set.
 */
package com.garmenix.android_teacher.t_model;

public class upgradeModel {

    public String getDownload_url() {
        return download_url;
    }

    public String getTitle() {
        return title;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String download_url;
    public String title;
}
