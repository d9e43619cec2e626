/*
 * Carries one child's profile and counts of red, yellow and green items, total and unread, as
 * received from the server, and maps it onto a local ChildrenDetailEntity. getChildren reuses the
 * detail row found by username, or a new entity when the lookup yields null. It copies every field
 * across, so values already held locally are replaced by this response's values.
 */
package com.cysaro.edu.response.model;

import com.cysaro.edu.dao.ChildrenDetailDAO;
import com.cysaro.edu.model.ChildrenDetailEntity;

import java.io.Serializable;

public class ChildrenResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String md5code;

    private String groupId;

    private String username;

    private String trueName;

    private String logoImgId;

    /**
     * All six counts are primitives, so an instance whose setters were never called reports 0
     * rather than null.
     */
    private int    redcount;

    private int    yellowcount;

    private int    greencount;

    private int    unreadredcount;

    private int    unreadyellowcount;

    private int    unreadgreencount;

    public String getMd5code() {
        return md5code;
    }

    public void setMd5code(String md5code) {
        this.md5code = md5code;
    }

    public int getUnreadredcount() {
        return unreadredcount;
    }

    public void setUnreadredcount(int unreadredcount) {
        this.unreadredcount = unreadredcount;
    }

    public int getUnreadgreencount() {
        return unreadgreencount;
    }

    public void setUnreadgreencount(int unreadgreencount) {
        this.unreadgreencount = unreadgreencount;
    }

    public int getUnreadyellowcount() {
        return unreadyellowcount;
    }

    public void setUnreadyellowcount(int unreadyellowcount) {
        this.unreadyellowcount = unreadyellowcount;
    }

    public int getRedcount() {
        return redcount;
    }

    public void setRedcount(int redcount) {
        this.redcount = redcount;
    }

    public int getYellowcount() {
        return yellowcount;
    }

    public void setYellowcount(int yellowcount) {
        this.yellowcount = yellowcount;
    }

    public int getGreencount() {
        return greencount;
    }

    public void setGreencount(int greencount) {
        this.greencount = greencount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getLogoImgId() {
        return logoImgId;
    }

    public void setLogoImgId(String logoImgId) {
        this.logoImgId = logoImgId;
    }

    public ChildrenDetailEntity getChildren() {
        // The lookup passes the literal 1 together with username, and its result is cast to
        // ChildrenDetailEntity; the entity is then updated in place and not saved here.
        ChildrenDetailEntity rtn = (ChildrenDetailEntity) ChildrenDetailDAO.queryChildrenDetailByUid(1, username);
        if (rtn == null) {
            rtn = new ChildrenDetailEntity();
        }
        // username becomes contactId, trueName becomes name and logoImgId becomes head; the counts
        // copy one to one, so a local count is overwritten even when this response carries 0.
        rtn.contactId = username;
        rtn.name = trueName;
        rtn.head = logoImgId;
        rtn.groupId = groupId;
        rtn.redcount = redcount;
        rtn.yellowcount = yellowcount;
        rtn.greencount = greencount;
        rtn.unreadredcount = unreadredcount;
        rtn.unreadyellowcount = unreadyellowcount;
        rtn.unreadgreencount = unreadgreencount;
        rtn.md5Code = md5code;
        return rtn;
    }

}
