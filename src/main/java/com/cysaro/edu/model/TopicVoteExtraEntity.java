/*
 * Models a vote topic: its text, a result flag and a list of options, each with a key, a shown
 * value and a count. constructFromJson sorts the options by key, ignoring case, so
 * getOptionValueList, getKVJSON and the lookups all see them in that order. voteForKey changes
 * counts only in memory, and toJson serializes the current counts.
 */
package com.cysaro.edu.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TopicVoteExtraEntity {
	public String                content;
	public int                   hasResult;
	public ArrayList<Option>     option = new ArrayList<Option>();
	public class Option implements Comparable<Option>{
		public String	optionval;
		public String	optionkey;
		public int		optioncount;
		@Override
		public int compareTo(Option another) {
			return optionkey.compareToIgnoreCase(another.optionkey);
		}
	}
	public String[] getOptionValueList(){
		ArrayList<String> optionValues = new ArrayList<String>();
		for(Option o:option){
			optionValues.add(o.optionval);
		}
		return optionValues.toArray(new String[option.size()]);
	}
	
	/**
	 * Returns the key of the last option whose value matches, or null when none matches.
	 */
	public String findOptionInKey(String value){
		String rtn = null;
		for(Option o:option){
			if(o.optionval.equals(value)){
				rtn = o.optionkey;
			}
		}
		return rtn;
	}
	/**
	 * Increments only the first option whose key matches. A result of false means no option has
	 * that key and nothing was changed.
	 */
	public boolean voteForKey(String key){
		boolean rtn = false;
		for(Option o:option){
			if(o.optionkey.equals(key)){
				o.optioncount ++;
				rtn = true;
				break;
			}
		}
		return rtn;
	}
	
	public static TopicVoteExtraEntity constructFromJson(String json) throws JsonConvertException {
		TopicVoteExtraEntity rtn = new TopicVoteExtraEntity();
		Gson gson = new Gson();
		try {
			rtn = gson.fromJson(json, rtn.getClass());
		} catch (Exception e) {
			rtn.content = json;
			throw new JsonConvertException("Invalid json format",json);
		}
		if (rtn != null) {
			Collections.sort(rtn.option);
		}
		return rtn;
	}
	public String toJson(){
		 Gson gson = new Gson();
		 return gson.toJson(this);
	 }
	
	/**
	 * Builds two parallel lists under optionkey and optionval, each ending with an extra "$"
	 * entry. For example, keys a and b become [a, b, $].
	 */
	public String getKVJSON(){
		HashMap<String,List<String>> op = new HashMap<String,List<String>>();
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for(Option o:option){
			keys.add(o.optionkey);
			values.add(o.optionval);
		}
		keys.add("$");
		values.add("$");
		op.put("optionkey",keys);
		op.put("optionval",values);
		Gson gson = new Gson();
		return gson.toJson(op);
	}
	
	/**
	 * Returns 0 for an empty option list, otherwise the highest count.
	 */
	public int getMaxOptionCount(){
		int rtn = 0;
		for(Option o : option){
			if(rtn<=o.optioncount){
				rtn = o.optioncount;
			}
		}
		return rtn;
	}
	
}
