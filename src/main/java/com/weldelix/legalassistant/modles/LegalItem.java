/*
 * Plain pair of a legal id and its title.
 */
package com.weldelix.legalassistant.modles;

public class LegalItem {
	public String legalId;
	public String title;
}
