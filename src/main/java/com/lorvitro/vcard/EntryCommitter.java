/*
 * Inserts each finished contact into the contacts provider as it arrives; the start and end
 * callbacks do nothing.
 */
package com.lorvitro.vcard;

import android.content.ContentResolver;

/**
 * Writes each contact read into the contacts provider.
 */
public class EntryCommitter implements EntryHandler {
	private final ContentResolver mContentResolver;

	public EntryCommitter(ContentResolver resolver) {
		mContentResolver = resolver;
	}

	public void onParsingStart() {
	}

	public void onEntryCreated(ContactStruct contactStruct) {
		// A contact with no data rows is skipped, so no raw contact is created empty.
		if (!contactStruct.isIgnorable()) {
			contactStruct.pushIntoContentResolver(mContentResolver);
		}
	}

	public void onParsingEnd() {
	}
}
