/*
 * Plain bean for update details, with no logic of its own. String fields hold times, links, title,
 * message and class id; int fields hold version, is_force and best_new.
 */
package com.garmenix.android_teacher.t_model;

public class KMUpdateModel {

    /**
     * Accessor names keep their underscores, so bean-based mappers see properties such as
     * create_time and download_url rather than camel-case names.
     */
    private String create_time;
    private String download_url;
    private String media_download_url;
    private String title;
    private String update_msg;
    private int version;
    /**
     * is_force and best_new are stored as ints, not booleans, so callers test them against
     * numbers.
     */
    private int is_force;
    private String class_id;
    private int best_new;

    public int getBest_new() {
        return best_new;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getIs_force() {
        return is_force;
    }

    public String getMedia_download_url() {
        return media_download_url;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdate_msg() {
        return update_msg;
    }

    public int getVersion() {
        return version;
    }

    public void setBest_new(int best_new) {
        this.best_new = best_new;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setIs_force(int is_force) {
        this.is_force = is_force;
    }

    public void setMedia_download_url(String media_download_url) {
        this.media_download_url = media_download_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_msg(String update_msg) {
        this.update_msg = update_msg;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
