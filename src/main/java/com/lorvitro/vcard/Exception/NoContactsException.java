/*
 * Checked exception type with an optional message; both constructors only delegate to Exception.
 */
package com.lorvitro.vcard.Exception;

public class NoContactsException extends Exception {
	public NoContactsException() {
	}

	public NoContactsException(String msg) {
		super(msg);
	}
}
