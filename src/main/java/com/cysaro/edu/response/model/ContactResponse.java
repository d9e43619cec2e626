/*
 * Converts one contact-list entry from the server into a local ActiveAndroid model. getContact
 * decodes the Base64 truename once, then builds a ContactEntity when isperson is 1, or a
 * GroupEntity for any other value, and copies the matching fields into it. The rest of the type is
 * accessors for the parsed fields.
 */
package com.cysaro.edu.response.model;

import com.activeandroid.Model;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.GroupEntity;
import com.cysaro.util.Base64;
import com.cysaro.util.PinyinUtil;

public class ContactResponse {

    /**
     * 联系人id
     */
    private String username;

    /**
     * 联系人真实姓名
     */
    private String truename;

    private String logoimg;

    private int isperson;

    /**
     * 电话
     */
    private String telno;

    private String groupType;

    private String groupid;

    private String md5code;

    private String attribute;

    /**
     * 家长姓名
     */
    private String parentname;

    private String parentid;

    /**
     * Each call returns a new, unsaved model. Both branches return it as Model, so callers must
     * check its runtime type or cast it.
     */
    public Model getContact() {
        String trueName = Base64.decodeToDefaultString(truename);
        Model rtn;
        // Only the exact value 1 selects a person; 0, 2 or any other value yields a group.
        if (isperson == 1) {
            // ismycontact is set to 1 for every person built here. The pinyin spelling is built
            // from the decoded name followed directly by parentname, so for name A and parent B it
            // is the full spell of AB.
            rtn = new ContactEntity();
            ((ContactEntity) rtn).contactId = username;
            ((ContactEntity) rtn).name = trueName;
            ((ContactEntity) rtn).head = logoimg;
            ((ContactEntity) rtn).ismycontact = 1;
            ((ContactEntity) rtn).telno = telno;
            ((ContactEntity) rtn).md5Code = md5code;
            ((ContactEntity) rtn).groupType = groupType;
            ((ContactEntity) rtn).groupId = groupid;
            ((ContactEntity) rtn).parentid = parentid;
            ((ContactEntity) rtn).parentname = parentname;
            ((ContactEntity) rtn).namepinin = PinyinUtil.getFullSpell(trueName + parentname);
        } else {
            // A group keeps only username as groupId, the decoded name, the head image, attribute
            // and groupType; telno, md5code, groupid and the parent fields are not copied.
            rtn = new GroupEntity();
            ((GroupEntity) rtn).groupId = username;
            ((GroupEntity) rtn).name = trueName;
            ((GroupEntity) rtn).head = logoimg;
            ((GroupEntity) rtn).attribute = attribute;
            ((GroupEntity) rtn).groupType = groupType;
        }
        return rtn;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getMd5code() {
        return md5code;
    }

    public void setMd5code(String md5code) {
        this.md5code = md5code;
    }

    public String getTelno() {
        return telno;
    }

    public void setTelno(String telno) {
        this.telno = telno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getLogoimg() {
        return logoimg;
    }

    public void setLogoimg(String logoimg) {
        this.logoimg = logoimg;
    }

    public double getIsperson() {
        return isperson;
    }

    public void setIsperson(int isperson) {
        this.isperson = isperson;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getParentname() {
        return parentname;
    }

    public void setParentname(String parentname) {
        this.parentname = parentname;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

}
