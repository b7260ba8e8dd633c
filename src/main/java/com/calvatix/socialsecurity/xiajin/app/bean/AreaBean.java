/*
 * Describes one area as AreaService returns it: its id, display name, level text and parent id.
 * The no-argument constructor leaves every field null, while the four-argument one sets all of
 * them. parentId has no getter.
 */
package com.calvatix.socialsecurity.xiajin.app.bean;

/**
 * An area (省, 市 or 县 in groupType) under its parent area.
 */
public class AreaBean {
    private Long id;
    private String groupName;
    private String groupType;
    private Long parentId;

    public AreaBean() {
    }

    public AreaBean(Long id, String groupName, String groupType, Long parentId) {
        this.id = id;
        this.groupName = groupName;
        this.groupType = groupType;
        this.parentId = parentId;
    }

    public Long getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }
}
