/*
 * Two loading modes: the default load, or loading more.
 */
package com.weldelix.legalassistant.interfaces;

public enum LoaderType {
	TYPE_DEFAULT,
	TYPE_MORE
}
