/*
 * Wraps the text content of a message topic and reads and writes it as JSON with a default Gson.
 * Any parse failure is raised as JsonConvertException with the raw input, so no object is
 * returned.
 */
package com.cysaro.edu.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class TopicMsgExtraEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;

	public static TopicMsgExtraEntity constructFromJson(String json) throws JsonConvertException {
		TopicMsgExtraEntity rtn = new TopicMsgExtraEntity();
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
