/*
 * One payment row in the agent info, exposing only the member's ID number and name.
 */
package com.calvatix.socialsecurity.xiajin.app.bean;

/**
 * A payment the agent made for a member.
 */
public class PayRecord {
    private String idNumber;
    private String userName;

    public String getIdNumber() {
        return idNumber;
    }

    public String getUserName() {
        return userName;
    }
}
