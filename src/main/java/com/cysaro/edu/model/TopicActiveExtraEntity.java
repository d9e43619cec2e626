/*
 * Holds the details of an activity topic and converts them to and from JSON with Gson. The date is
 * written and read as month, day and 24-hour time with Chinese month and day markers, so no year
 * is kept.
 */
package com.cysaro.edu.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

public class TopicActiveExtraEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String            description;
	public Date              date;
	public String            addr;
	public String            content;
	public String            people;
	public String            duration;
	public String            sub1;
	public String            sub2;
	public int               hasResult;

	public static TopicActiveExtraEntity constructFromJson(String json) throws JsonConvertException {
		TopicActiveExtraEntity rtn = new TopicActiveExtraEntity();
		Gson gson = new GsonBuilder().setDateFormat("MM月dd日HH:mm").create();
		try {
			rtn = gson.fromJson(json, rtn.getClass());
		} catch (Exception e) {
			// Any Gson failure, including a date that does not fit the pattern, is reported as
			// JsonConvertException carrying the raw input.
			throw new JsonConvertException("Invalid json format",json);
		}
		return rtn;
	}
	public String toJson(){
		 Gson gson = new GsonBuilder().setDateFormat("MM月dd日HH:mm").create();
		 return gson.toJson(this);
	 }
}
