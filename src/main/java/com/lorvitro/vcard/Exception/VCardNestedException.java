package com.lorvitro.vcard.Exception;

/**
 * Thrown when the vCard is considered to be nested, which is not supported.
 */
public class VCardNestedException extends VCardNotSupportedException {
	/**
	 * A VCardNotSupportedException, so handlers for unsupported formats catch it too.
	 */
	public VCardNestedException() {
	}

	public VCardNestedException(String msg) {
		super(msg);
	}
}
