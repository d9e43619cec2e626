/*
 * Turns JSON text from the server into lists of child records for the badge screens. Two methods
 * read a bare array of child objects: one stamps a group id on each, and the other also reads
 * unread counts. The third reads an object whose "list" array holds title and id pairs. Text that
 * is not valid JSON of the expected shape yields null rather than an empty list, while a bad
 * element is logged and dropped.
 */
package com.cysaro.util;

import com.cysaro.edu.response.model.ChildrenBadgeResponse;
import com.cysaro.edu.response.model.ChildrenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenUtil {
	/**
	 * Each element must carry u, t, i, rc, yc, gc and md5code; getString throws when any is
	 * missing, so that element is skipped and the loop goes on. A count that is not numeric throws
	 * NumberFormatException, which this catch does not take, so it leaves the method.
	 */
	public static List<ChildrenResponse> getChildrenResponseList(String jsonstr,
			String groupId) {
		JSONArray childinfos = null;
		List<ChildrenResponse> childrenlist = new ArrayList<ChildrenResponse>();
		try {
			childinfos = new JSONArray(jsonstr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		for (int i = 0; i < childinfos.length(); i++) {
			ChildrenResponse resp = new ChildrenResponse();
			try {
				JSONObject obj = (JSONObject) childinfos.get(i);
				String username = obj.getString("u");
				resp.setUsername(username);
				String truename = obj.getString("t");
				// The t value passes through Base64.decodeToDefaultString before it is stored.
				resp.setTrueName(Base64.decodeToDefaultString(truename));
				String logoImgId = obj.getString("i");
				resp.setLogoImgId(logoImgId);
				// The caller's groupId is copied onto every child, as it is not read from the
				// elements.
				resp.setGroupId(groupId);
				String redcount = obj.getString("rc");
				if (redcount != null)
					resp.setRedcount(Integer.parseInt(redcount));
				String yellowcount = obj.getString("yc");
				if (yellowcount != null)
					resp.setYellowcount(Integer.parseInt(yellowcount));
				String greencount = obj.getString("gc");
				if (greencount != null)
					resp.setGreencount(Integer.parseInt(greencount));
				String md5code = obj.getString("md5code");
				resp.setMd5code(md5code);
				childrenlist.add(resp);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return childrenlist;
	}

	/**
	 * 根据返回的json字符串，生成近期表扬栏中的信息（教师用）
	 * 
	 * @param rtnString
	 * @return
	 */
	public static List<ChildrenBadgeResponse> getChildrenList(String rtnString) {
		JSONObject obj = null;
		JSONArray array = null;
		try {
			obj = new JSONObject(rtnString);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		try {
			// A missing "list" key also returns null, the same result as unparseable text.
			array = obj.getJSONArray("list");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		List<ChildrenBadgeResponse> childrenlst = new ArrayList<ChildrenBadgeResponse>();
		// An empty array skips the loop and returns the empty list, not null.
		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				ChildrenBadgeResponse resp = new ChildrenBadgeResponse();
				JSONObject item = (JSONObject) array.opt(i);
				// t and i are read in separate try blocks, so an item lacking one still gets the
				// other and is still added.
				try {
					String title = item.getString("t");
					resp.setT(title);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String id = item.getString("i");
					resp.setI(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				childrenlst.add(resp);
			}
			return childrenlst;
		} else {
			return childrenlst;
		}
	}

	/**
	 * 根据返回的json字符串，生成老师所有学生的列表（家长用）
	 * 
	 * @param rtnString
	 * @return
	 */
	public static List<ChildrenResponse> getParentChildrenResponseList(
			String rtnString) {
		JSONArray childinfos = null;
		List<ChildrenResponse> childrenlist = new ArrayList<ChildrenResponse>();
		try {
			childinfos = new JSONArray(rtnString);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		// Same per-element rules as getChildrenResponseList, except no group id is set and the
		// unread counts runc, yunc and gunc are also required.
		for (int i = 0; i < childinfos.length(); i++) {
			ChildrenResponse resp = new ChildrenResponse();
			try {
				JSONObject obj = (JSONObject) childinfos.get(i);
				String username = obj.getString("u");
				resp.setUsername(username);
				String truename = obj.getString("t");
				resp.setTrueName(Base64.decodeToDefaultString(truename));
				String logoImgId = obj.getString("i");
				resp.setLogoImgId(logoImgId);
				String redcount = obj.getString("rc");
				if (redcount != null)
					resp.setRedcount(Integer.parseInt(redcount));
				String yellowcount = obj.getString("yc");
				if (yellowcount != null)
					resp.setYellowcount(Integer.parseInt(yellowcount));
				String greencount = obj.getString("gc");
				if (greencount != null)
					resp.setGreencount(Integer.parseInt(greencount));
				String unreadredcount = obj.getString("runc");
				resp.setUnreadredcount(Integer.parseInt(unreadredcount));
				String unreadyellowcount = obj.getString("yunc");
				resp.setUnreadyellowcount(Integer.parseInt(unreadyellowcount));
				String unreadgreencount = obj.getString("gunc");
				resp.setUnreadgreencount(Integer.parseInt(unreadgreencount));
				String md5code = obj.getString("md5code");
				resp.setMd5code(md5code);
				childrenlist.add(resp);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return childrenlist;
	}
}
