/*
 * Checked base exception with optional message, extended by the vCard line, support and version
 * exceptions.
 */
package com.lorvitro.vcard.Exception;

public class VCardException extends Exception {
	public VCardException() {
	}

	public VCardException(String msg) {
		super(msg);
	}
}
