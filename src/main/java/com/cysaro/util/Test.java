/*
 * Standalone main that only prints a fixed string to standard output.
 */
package com.cysaro.util;

public class Test {

	public static void main(String[] args) {
		System.out.println("rrrrrrrr");
	}
}
