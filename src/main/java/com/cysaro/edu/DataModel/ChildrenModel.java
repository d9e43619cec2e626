package com.cysaro.edu.DataModel;

import java.io.Serializable;

/**
 * 班级名单中的一个孩子及其红黄绿勋章数
 */
public class ChildrenModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String childId;
	private String childName;
	private String logoImgId;
	private String md5code;
	private int redcount;
	private int yellowcount;
	private int greencount;
	/**
	 * "1"为选中，"0"为未选中
	 */
	private String issel = "0";

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getLogoImgId() {
		return logoImgId;
	}

	public void setLogoImgId(String logoImgId) {
		this.logoImgId = logoImgId;
	}

	public void setMd5code(String md5code) {
		this.md5code = md5code;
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

	public String getIssel() {
		return issel;
	}

	public void setIssel(String issel) {
		this.issel = issel;
	}
}
