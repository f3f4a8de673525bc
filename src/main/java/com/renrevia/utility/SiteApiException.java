/*
 * Checked exception carrying a message, thrown by SiteApiClient when a call fails.
 */
package com.renrevia.utility;

public class SiteApiException extends Exception {

	private static final long serialVersionUID = -2623309261327298087L;

	public SiteApiException(String msg) {
		super(msg);
	}
}
