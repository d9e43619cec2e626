package com.cysaro.edu.response.model;

/**
 * GSon mapped entity class：个人资料，除logoimg、p、md5Code外均为Base64编码
 */
public class PersonDetailResponse {
	private String ctruename;
	private String logoimg;
	private String describe;
	private String grade;
	private String sname;
	private String p;
	private String md5Code;
	private String clss;
	private String status;
	private String gender;

	public String getCtruename() {
		return ctruename;
	}

	public String getLogoimg() {
		return logoimg;
	}

	public String getDescribe() {
		return describe;
	}

	public String getGrade() {
		return grade;
	}

	public String getSname() {
		return sname;
	}

	public String getP() {
		return p;
	}

	public String getMd5Code() {
		return md5Code;
	}

	public String getClss() {
		return clss;
	}

	public String getStatus() {
		return status;
	}

	public String getGender() {
		return gender;
	}
}
