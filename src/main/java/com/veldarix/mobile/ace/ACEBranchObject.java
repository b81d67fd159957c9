/*
 * Holds a branch string, a macid string and a remote event status. The status is a boxed Integer,
 * so it stays null until it is set, unlike the int field of the same name in ACECallObject.
 */
package com.veldarix.mobile.ace;

public class ACEBranchObject {
    private String branch;
    private String macid;
    private Integer remoteEventStatus;

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getMacid() {
        return macid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public Integer getRemoteEventStatus() {
        return remoteEventStatus;
    }

    public void setRemoteEventStatus(Integer remoteEventStatus) {
        this.remoteEventStatus = remoteEventStatus;
    }
}
