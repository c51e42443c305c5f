package com.lorvitro.vcard.Exception;

/**
 * <P>
 * Thrown when the vCard is not in a supported vCard format.
 * </P>
 */
public class VCardNotSupportedException extends VCardException {
	/**
	 * Parent of VCardNestedException; catching this also covers nested vCards.
	 */
	public VCardNotSupportedException() {
	}

	public VCardNotSupportedException(String msg) {
		super(msg);
	}
}
