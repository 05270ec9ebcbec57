/*
 * Holds screen name constants. MainActivity reports MAIN as its screen name.
 */
package com.selravo.xylophone.utils;

public class ScreenNames {

	public static final String MAIN = "Main";
	public static final String LIST_FILES = "ListFiles";

}
