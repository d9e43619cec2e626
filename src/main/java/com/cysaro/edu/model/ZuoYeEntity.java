package com.cysaro.edu.model;

/**
 * 作业内容
 */
public class ZuoYeEntity {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
