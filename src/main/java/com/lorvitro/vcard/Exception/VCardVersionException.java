/*
 * Checked subclass of VCardException with an optional message and no extra state.
 */
package com.lorvitro.vcard.Exception;

public class VCardVersionException extends VCardException {
	public VCardVersionException() {
	}

	public VCardVersionException(String msg) {
		super(msg);
	}
}
