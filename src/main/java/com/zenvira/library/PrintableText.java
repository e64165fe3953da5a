/*
 * Tests whether a character, or every character of a string, is printable ASCII; an empty string
 * passes.
 */
package com.zenvira.library;

public class PrintableText {

	public static boolean isPrintableChar(char c) {
	    return (c >= '\u0020') && (c <= '\u007e');
	}
	
	public static boolean isPrintable(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!isPrintableChar(c)) return false;
		}
		return true;
	}	
	
}
