package com.lorvitro.vcard.Exception;

/**
 * Thrown when the line which is considered to be in invalid format.
 */
public class VCardInvalidLineException extends VCardException {
	/**
	 * A VCardException, so generic vCard handlers also catch this.
	 */
	public VCardInvalidLineException() {
	}

	public VCardInvalidLineException(String msg) {
		super(msg);
	}
}
