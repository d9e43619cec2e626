/*
 * Converts JSON text from the server into typed lists and maps. Most methods build a Gson with the
 * date pattern yyyy-MM-dd HH:mm:ss.SS, deserialize into a List of one concrete response class, and
 * cast the result to whatever List<T> the caller asks for, so a mismatched T only fails later when
 * elements are used. Any parse error yields null, except in getGroupResponseList, which reads
 * fields by hand with org.json and returns a list in every case.
 */
package com.cysaro.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cysaro.edu.response.model.BadgeContactResponse;
import com.cysaro.edu.response.model.BadgeResponse;
import com.cysaro.edu.response.model.ChildrenBadgeResponse;
import com.cysaro.edu.response.model.ClassGroupResponse;
import com.cysaro.edu.response.model.ContactResponse;
import com.cysaro.edu.response.model.GroupResponse;
import com.cysaro.edu.response.model.MessageResponse;
import com.cysaro.edu.response.model.TopicResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {

	@SuppressWarnings("unchecked")
	public static <T> List<T> getTopicResponseList(String json) {
		// A new Gson is built on every call, with the same date pattern as the other methods so
		// date fields parse alike.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		List<T> retList = null;
		try {
			retList = (List<T>) gson.fromJson(json,
					new TypeToken<List<TopicResponse>>() {
					}.getType());
		} catch (Exception e) {
		}
		return retList;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getMessageResponseList(String json) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		List<T> retList = null;
		try {
			retList = (List<T>) gson.fromJson(json,
					new TypeToken<List<MessageResponse>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getBadgeContactResponseList(String json) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		List<T> retList = null;
		try {
			retList = (List<T>) gson.fromJson(json,
					new TypeToken<List<BadgeContactResponse>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}
	
	
	@SuppressWarnings("unchecked")
	public static <T> List<T> getContactResponseList(String json) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		List<T> retList = null;
		try {
			retList = (List<T>) gson.fromJson(json,
					new TypeToken<List<ContactResponse>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * Each element needs username, truename, amount and attribute; amount must arrive as a JSON
	 * integer, since a string or decimal fails the Integer cast.
	 */
	public static List<GroupResponse> getGroupResponseList(String json) {
		List<GroupResponse> grouplist = new ArrayList<GroupResponse>();
		try {
			JSONArray jsonarray = new JSONArray(json);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = (JSONObject) jsonarray.get(i);
				String username = (String) obj.get("username");
				String truename = (String) obj.get("truename");
				int amount = (Integer) obj.get("amount");
				String attribute = obj.getString("attribute");
				GroupResponse gr = new GroupResponse();
				gr.setUsername(username);
				gr.setTruename(truename);
				gr.setAmount(amount);
				gr.setAttribute(attribute);
				grouplist.add(gr);
			}

			return grouplist;
		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
		}
		return grouplist;
	}

	public static <T> List<T> getClassGroupResponseList(String json) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		List<T> retList = null;
		try {
			retList = (List<T>) gson.fromJson(json,
					new TypeToken<List<ClassGroupResponse>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	public static <T> List<T> getBadgeResponseList(String json) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		List<T> retList = null;
		try {
			retList = (List<T>) gson.fromJson(json,
					new TypeToken<List<BadgeResponse>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * 根据返回的String字符串生成一个List(ChildrenBadgeResponse)
	 * 
	 * @param rtnString
	 * @return
	 */
	public static <T> List<T> getChildrenBadgeList(String rtnString) {
		// Uses a plain Gson with no date pattern, unlike the other list methods.
		Gson gson = new Gson();
		List<T> retList = null;
		try {
			retList = (List<T>) gson.fromJson(rtnString,
					new TypeToken<List<ChildrenBadgeResponse>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * 将json字符串返回的Map转换为HashMap
	 * 
	 * @param rtnString
	 * @return
	 */
	public static HashMap getHashMap(String rtnString) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		HashMap hm = null;
		try {
			// With a raw HashMap, Gson picks value types itself: JSON numbers come back as Double
			// and nested objects as maps.
			hm = gson.fromJson(rtnString,
					new TypeToken<HashMap>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap> getListOfMap(String rtnString) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SS")
				.create();
		ArrayList<HashMap> hm = null;
		try {
			// Each array element becomes one raw HashMap under the same typing rules as
			// getHashMap; a top-level value that is not an array makes Gson throw, so null is
			// returned.
			hm = (ArrayList<HashMap>) gson.fromJson(rtnString,
					new TypeToken<ArrayList<HashMap>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hm;
	}
}
