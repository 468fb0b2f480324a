/*
 * Response base with a code and a message, readable only through final getters.
 */
package com.weldelix.legalassistant.modles;

public class BaseModel {
	int code;
	String message;

	public final int getCode() {
		return code;
	}
	public final String getMessage() {
		return message;
	}
}
