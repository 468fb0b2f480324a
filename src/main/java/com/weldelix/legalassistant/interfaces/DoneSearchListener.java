/*
 * One-method callback signalling that a search finished, carrying no result.
 */
package com.weldelix.legalassistant.interfaces;

public interface DoneSearchListener {
	public void doneSearch();
}
