/*
 * A checked exception that carries only the message passed to Exception.
 */
package com.cysaro.edu.network;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String string) {
		super(string);
	}

}
