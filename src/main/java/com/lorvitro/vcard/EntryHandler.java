package com.lorvitro.vcard;

/**
 * Told by VCardDataBuilder of each contact it builds.
 */
public interface EntryHandler {
	void onParsingStart();

	/**
	 * Called once per card, at its END:VCARD, after all of its properties.
	 */
	void onEntryCreated(ContactStruct contactStruct);

	void onParsingEnd();
}
