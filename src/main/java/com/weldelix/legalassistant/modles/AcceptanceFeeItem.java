/*
 * Holds one fee entry: a type, its content text and a list of FormularItem bands. toString prints
 * all three.
 */
package com.weldelix.legalassistant.modles;

import java.util.ArrayList;

public class AcceptanceFeeItem {
	public String type;
	public String content;
	public ArrayList<FormularItem> formular;

	@Override
	public String toString() {
		return "AcceptanceFeeItem{" +
				"type='" + type + '\'' +
				", content='" + content + '\'' +
				", formular=" + formular +
				'}';
	}
}
