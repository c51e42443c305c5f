package com.lorvitro.vcard.Exception;

/**
 * Thrown when the line which is considered to be in invalid comment line.
 */
public class VCardInvalidCommentLineException extends VCardInvalidLineException {
	/**
	 * A VCardInvalidLineException, so handlers for invalid lines catch it too.
	 */
	public VCardInvalidCommentLineException() {
	}

	public VCardInvalidCommentLineException(String msg) {
		super(msg);
	}
}
