package com.garmenix.android_teacher.t_model.teaching;

public class VoteItem {
    private int type;
    private String content;
    private String title;
    private int order;
    private int state;

    //返回内容
    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public int getState() {
        return state;
    }

    //设置内容
    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void onNoteChanged(String note){}

    public void setTitle(String title) {
        this.title = title;
    }

    public void onHintChanged(String hint){}

    public void onLabelChanged(String label){}

    public void setOrder(int order) {
        this.order = order;
    }

    public void setState(int state) {
        this.state = state;
    }
}
