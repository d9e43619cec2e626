/*
 * Checked exception that keeps only the message; formatContent is not stored.
 */
package com.cysaro.edu.model;

public class JsonConvertException extends Exception {


	public JsonConvertException(String message, String formatContent) {
		super(message);
	}

}
