/*
 * Holds the same data as the Base64 badge response, but t is the plain tag name. Both converters
 * look up an existing record by i, fall back to a new one, and write i, t and the given flag onto
 * it. Equality and hashing use t alone.
 */
package com.cysaro.edu.response.model;

import com.cysaro.edu.dao.ChildrenEvaluateDao;
import com.cysaro.edu.model.ChildReadBadgeRecord;
import com.cysaro.edu.model.ChildrenEvaluateEntity;

import java.io.Serializable;

public class ChildrenResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer frequency;

    private String t;

    private String i;

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    /**
     * The entity found by the lookup is modified in place but not saved here.
     */
    public ChildrenEvaluateEntity getChildrenEvaluateEntity(String flag) {
        ChildrenEvaluateEntity rtn = ChildrenEvaluateDao.queryChildrenEvaluateEntityById(i);
        if (rtn == null) {
            rtn = new ChildrenEvaluateEntity();
        }
        rtn.evaluateId = i;
        rtn.name = t;
        rtn.flag = flag;
        return rtn;
    }

    public ChildReadBadgeRecord getChildrenBadgeRecord(String flag) {
        ChildReadBadgeRecord rtn = ChildrenEvaluateDao.queryChildBadgeRecordById(i);
        if (rtn == null) {
            rtn = new ChildReadBadgeRecord();
        }
        rtn.fileId = i;
        rtn.name = t;
        rtn.flag = flag;
        return rtn;
    }

    @Override
    public boolean equals(Object o) {
        boolean rtn;
        if (this == o) {
            rtn = true;
        } else if (o != null && o.getClass() == ChildrenResp.class) {
            ChildrenResp resp = (ChildrenResp) o;
            // The other object's t must be non-null, and hashCode below needs this one's t to be
            // non-null. Objects that differ only in i or frequency compare equal.
            rtn = resp.getT().equals(t);
        } else {
            rtn = false;
        }
        return rtn;
    }

    @Override
    public int hashCode() {
        return t.hashCode();
    }
}
