package com.cysaro.edu.response.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增类请求（发帖、回复、上传、投票）的返回：s为"1"表示成功
 */
public class GenericAddResponse {
	private String s = "";
	private String m;
	private Date d;
	private String f;
	private String md5;
	private String kzm;
	private String t;

	/**
	 * 从不返回null；无法解析时s为空串
	 */
	public static GenericAddResponse construct(String json) {
		GenericAddResponse rtn = new GenericAddResponse();
		try {
			JSONObject obj = new JSONObject(json);
			rtn.s = obj.optString("s");
			rtn.m = obj.optString("m", null);
			rtn.f = obj.optString("f", null);
			rtn.md5 = obj.optString("md5", null);
			rtn.kzm = obj.optString("kzm", null);
			rtn.t = obj.optString("t", null);
			String d = obj.optString("d", null);
			if (d != null) {
				rtn.d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").parse(d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public String getS() {
		return s;
	}

	public String getM() {
		return m;
	}

	public Date getD() {
		return d;
	}

	public String getF() {
		return f;
	}

	public String getMd5() {
		return md5;
	}

	public String getKzm() {
		return kzm;
	}

	public String getT() {
		return t;
	}
}
