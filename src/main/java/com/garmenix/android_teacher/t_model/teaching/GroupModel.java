package com.garmenix.android_teacher.t_model.teaching;

/**
 * A statistics tab: one label (setName / setGroupName, read by getName / getContent) and a group id
 * (setValue sets the same id, "0" for the whole class).
 */
public class GroupModel {
    /**
     * One field behind setName, setGroupName, getName and getContent.
     */
    private String name;
    /**
     * Behind both setValue and setGroupId; the last call wins.
     */
    private String groupId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupName(String groupName) {
        this.name = groupName;
    }

    public String getContent() {
        return name;
    }

    public void setValue(String value) {
        this.groupId = value;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
