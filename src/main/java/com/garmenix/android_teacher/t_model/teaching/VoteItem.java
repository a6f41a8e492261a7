/*
 * Plain data holder shared by vote views and roster views. The five vote fields double as roster
 * fields, so writing through one accessor changes what its alias returns. name, classId and
 * signTag are the only roster-only fields.
 */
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

    /**
     * onNoteChanged, onHintChanged and onLabelChanged do nothing here; the class is not final, so
     * a subclass can override them.
     */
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

    // Roster fields. The views read the student id as title, the group id as content and the
    // round 1/2/3 scores as type/order/state, so those fields hold them.
    private String name;
    private String classId;
    private String signTag;

    public String getStudentId() { return title; }

    /**
     * For example, setStudentId("s1") followed by getTitle() returns "s1", and setTitle later
     * replaces the student id.
     */
    public void setStudentId(String studentId) { this.title = studentId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getGroupId() { return content; }

    public void setGroupId(String groupId) { this.content = groupId; }

    public void setClassId(String classId) { this.classId = classId; }

    public void setSignTag(String signTag) { this.signTag = signTag; }

    public int getFirstScore() { return type; }

    /**
     * Scores share the int fields, so setFirstScore(5) makes getType() return 5, and the second
     * and third scores map to order and state in the same way.
     */
    public void setFirstScore(int score) { this.type = score; }

    public int getSecondScore() { return order; }

    public void setSecondScore(int score) { this.order = score; }

    public int getThirdScore() { return state; }

    public void setThirdScore(int score) { this.state = score; }
}
