/*
 * Response base with a public code and message. getKey and getCode both return code.
 */
package com.weldelix.legalassistant.modles;

public class ModelUtil {
	public int code;
    public String message;

	public final int getKey() {
        return code;
    }
	public final int getCode() {
		return code;
	}
	public final String getMessage() {
		return message;
	}
}
