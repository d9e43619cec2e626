/*
 * Holds a homework topic's content, counts and comments, converted to and from JSON with a default
 * Gson. Malformed input is reported as JsonConvertException carrying the raw string.
 */
package com.cysaro.edu.model;

import com.google.gson.Gson;

public class TopicZuoYeExtraEntity {
	public String content;
	
	public String counts;
	public String comments;

	public static TopicZuoYeExtraEntity constructFromJson(String json) throws JsonConvertException {
		TopicZuoYeExtraEntity rtn = new TopicZuoYeExtraEntity();
		Gson gson = new Gson();
		try {
			rtn = gson.fromJson(json, rtn.getClass());
		} catch (Exception e) {
			rtn.content = json;
			throw new JsonConvertException("Invalid json format",json);
		}
		return rtn;
	}
	public String toJson(){
		 Gson gson = new Gson();
		 return gson.toJson(this);
	 }
}
