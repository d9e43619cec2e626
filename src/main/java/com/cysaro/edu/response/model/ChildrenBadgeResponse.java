/*
 * Holds one badge entry received from the server, with its tag name t carried Base64-encoded and
 * its id in i, and turns it into local records. Both converters look up an existing row by i
 * through ChildrenEvaluateDao, or create a fresh object when the lookup yields null. They then
 * overwrite the id, the decoded name and the caller's flag. Equality and hashing both use the
 * decoded t alone, so the two stay consistent in hash-based collections.
 */
package com.cysaro.edu.response.model;

import com.cysaro.edu.dao.ChildrenEvaluateDao;
import com.cysaro.edu.model.ChildReadBadgeRecord;
import com.cysaro.edu.model.ChildrenEvaluateEntity;
import com.cysaro.util.Base64;

import java.io.Serializable;

public class ChildrenBadgeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m;

    private String isawer;

    private String f;

    private Integer frequency;

    /**
     * 标签名称
     */
    private String t;

    /**
     * 标签id
     */
    private String i;

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getIsawer() {
        return isawer;
    }

    public void setIsawer(String isawer) {
        this.isawer = isawer;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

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
     * Returns the stored evaluation for id i, changed in place, or a new one when none is found;
     * the returned entity is not saved here.
     */
    public ChildrenEvaluateEntity getChildrenEvaluateEntity(String flag) {
        ChildrenEvaluateEntity rtn = ChildrenEvaluateDao.queryChildrenEvaluateEntityById(i);
        if (rtn == null) {
            rtn = new ChildrenEvaluateEntity();
        }
        rtn.evaluateId = i;
        rtn.name = Base64.decodeToDefaultString(t);
        rtn.flag = flag;
        return rtn;
    }

    /**
     * Uses the same lookup-or-create steps as getChildrenEvaluateEntity, but through
     * queryChildBadgeRecordById, and writes i into fileId.
     */
    public ChildReadBadgeRecord getChildrenBadgeRecord(String flag) {
        ChildReadBadgeRecord rtn = ChildrenEvaluateDao.queryChildBadgeRecordById(i);
        if (rtn == null) {
            rtn = new ChildReadBadgeRecord();
        }
        rtn.fileId = i;
        rtn.name = Base64.decodeToDefaultString(t);
        rtn.flag = flag;
        return rtn;
    }

    @Override
    public boolean equals(Object o) {
        boolean rtn;
        if (this == o) {
            rtn = true;
        } else if (o != null && o.getClass() == ChildrenBadgeResponse.class) {
            ChildrenBadgeResponse resp = (ChildrenBadgeResponse) o;
            // Only the decoded tag name is compared, so two responses with different ids i but the
            // same name are equal; added to one HashSet, they collapse into a single entry.
            rtn = Base64.decodeToDefaultString(resp.getT()).equals(Base64.decodeToDefaultString(t));
        } else {
            rtn = false;
        }
        return rtn;
    }

    @Override
    public int hashCode() {
        return Base64.decodeToDefaultString(t).hashCode();
    }
}
