/*
 * Copies one raw contact's Data rows into a ContactStruct, one kind per public method, all through
 * addRows. addRows queries the Data table by raw contact id and MIME type and appends each result
 * row, with all its columns, to the contact's mDataRows. Rows are appended in the order the
 * getters are called, and VCardComposer writes a card's properties in that same row order.
 */
package com.lorvitro.vcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

/**
 * Reads one raw contact's Data rows of a kind into a ContactStruct.
 */
public final class ContactsQueryHelper {
	/**
	 * Two placeholders, filled by addRows in this order: the raw contact id first, then the MIME
	 * type.
	 */
	private static final String SELECTION = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";

	private ContactsQueryHelper() {
	}

	/**
	 * Nothing here checks for duplicates, so calling a getter twice for the same contact adds its
	 * rows twice.
	 */
	public static void getContactName(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, StructuredName.CONTENT_ITEM_TYPE, contact);
	}

	public static void getPhones(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, Phone.CONTENT_ITEM_TYPE, contact);
	}

	public static void getEmails(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, Email.CONTENT_ITEM_TYPE, contact);
	}

	public static void getIMs(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, Im.CONTENT_ITEM_TYPE, contact);
	}

	public static void getPostalAddress(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, StructuredPostal.CONTENT_ITEM_TYPE, contact);
	}

	public static void getOrgs(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, Organization.CONTENT_ITEM_TYPE, contact);
	}

	public static void getNotes(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, Note.CONTENT_ITEM_TYPE, contact);
	}

	public static void getNickNames(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, Nickname.CONTENT_ITEM_TYPE, contact);
	}

	public static void getWebSites(ContentResolver resolver, String rawContactId, ContactStruct contact) {
		addRows(resolver, rawContactId, Website.CONTENT_ITEM_TYPE, contact);
	}

	/**
	 * Gives no return value; the result is only the rows added to contact.mDataRows, and a contact
	 * with no rows of this kind is left as it was.
	 */
	private static void addRows(ContentResolver resolver, String rawContactId, String mimeType,
			ContactStruct contact) {
		// A null projection asks for every column the Data view has, so each copied row carries
		// more than the data columns ContactStruct itself sets.
		Cursor cursor = resolver.query(Data.CONTENT_URI, null, SELECTION, new String[] { rawContactId, mimeType },
				null);
		// A null cursor is treated as "no rows" and the contact is left unchanged.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				// Copies every column of the current cursor row into the new ContentValues under
				// its column name.
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				contact.mDataRows.add(row);
			}
		} finally {
			// Closed in finally, so the cursor is released even when copying a row throws.
			cursor.close();
		}
	}
}
