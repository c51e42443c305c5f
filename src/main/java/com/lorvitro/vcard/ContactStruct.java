package com.lorvitro.vcard;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One contact: its name, phones, e-mails, IMs, postal addresses, organisations, notes, nicknames and
 * web sites, kept as rows of ContactsContract.Data (each with its MIMETYPE and data columns).
 * ContactsQueryHelper fills it from the provider, VCardDataBuilder from a card.
 */
public class ContactStruct {
	/** vCard TYPE parameters of Phone.TYPE_* (index); "" for types written without one. */
	static final String[] PHONE_TYPES = { "", "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX", "PAGER", "", "",
			"CAR", "", "ISDN", "", "FAX", "", "", "", "WORK;CELL", "WORK;PAGER", "", "MSG" };

	/** vCard TYPE parameters of Email.TYPE_*. */
	static final String[] EMAIL_TYPES = { "", "HOME", "WORK", "", "CELL" };

	/** vCard TYPE parameters of StructuredPostal.TYPE_*. */
	static final String[] POSTAL_TYPES = { "", "HOME", "WORK", "" };

	/** vCard properties of Im.PROTOCOL_* (index). */
	static final List<String> IM_PROPERTIES = Arrays.asList("X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME",
			"X-QQ", "X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING");

	/** StructuredName columns in the order of the N property. */
	static final String[] NAME_COLUMNS = { StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME,
			StructuredName.MIDDLE_NAME, StructuredName.PREFIX, StructuredName.SUFFIX };

	/** StructuredPostal columns in the order of the ADR property. */
	static final String[] POSTAL_COLUMNS = { StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD,
			StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE,
			StructuredPostal.COUNTRY };

	final List<ContentValues> mDataRows = new ArrayList<ContentValues>();

	/** Account of the raw contact written, null for the phone's own. */
	Account mAccount;

	public ContactStruct() {
	}

	/**
	 * True when the contact holds no data at all.
	 */
	public boolean isIgnorable() {
		return mDataRows.isEmpty();
	}

	/**
	 * Writes the contact: a RawContacts row, then its Data rows.
	 */
	void pushIntoContentResolver(ContentResolver resolver) {
		ContentValues rawContact = new ContentValues();
		rawContact.put(RawContacts.ACCOUNT_NAME, mAccount == null ? null : mAccount.name);
		rawContact.put(RawContacts.ACCOUNT_TYPE, mAccount == null ? null : mAccount.type);
		// Copies keep RAW_CONTACT_ID out of mDataRows, so the same rows can be written again under
		// another raw contact.
		long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, rawContact));
		ContentValues[] rows = new ContentValues[mDataRows.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new ContentValues(mDataRows.get(i));
			rows[i].put(Data.RAW_CONTACT_ID, rawContactId);
		}
		resolver.bulkInsert(Data.CONTENT_URI, rows);
	}

	/**
	 * Adds one property of a card.
	 * 
	 * @param name
	 *            property name, upper case
	 * @param params
	 *            parameter values by parameter name (TYPE, CHARSET ...)
	 * @param values
	 *            the decoded value, split at its ';'
	 */
	void addProperty(String name, Map<String, Set<String>> params, List<String> values) {
		// Empty parts count as nothing. For example "N:;;;;" joins to ";;;;", which is empty once
		// the ';' are removed, so the property is dropped.
		String value = TextUtils.join(";", values).trim();
		if (value.replace(";", "").length() == 0) {
			return;
		}
		// Without a TYPE parameter the set is empty, so putType falls back to the given other
		// type.
		Set<String> types = params.containsKey("TYPE") ? params.get("TYPE") : Collections.<String> emptySet();
		ContentValues row;
		if (name.equals("N")) {
			// Passing a null column makes N reuse the last name row, so N and FN fill one row
			// whichever comes first. A later N overwrites the earlier one.
			row = row(StructuredName.CONTENT_ITEM_TYPE, null);
			// Only as many columns as there are parts are filled; parts past the fifth are
			// ignored.
			for (int i = 0; i < NAME_COLUMNS.length && i < values.size(); i++) {
				put(row, NAME_COLUMNS[i], values.get(i));
			}
		} else if (name.equals("FN")) {
			put(row(StructuredName.CONTENT_ITEM_TYPE, null), StructuredName.DISPLAY_NAME, value);
		} else if (name.equals("TEL")) {
			row = newRow(Phone.CONTENT_ITEM_TYPE);
			put(row, Phone.NUMBER, value);
			putType(row, PHONE_TYPES, types, Phone.TYPE_OTHER);
		} else if (name.equals("EMAIL")) {
			row = newRow(Email.CONTENT_ITEM_TYPE);
			put(row, Email.ADDRESS, value);
			putType(row, EMAIL_TYPES, types, Email.TYPE_OTHER);
		} else if (name.equals("ADR")) {
			row = newRow(StructuredPostal.CONTENT_ITEM_TYPE);
			for (int i = 0; i < POSTAL_COLUMNS.length && i < values.size(); i++) {
				put(row, POSTAL_COLUMNS[i], values.get(i));
			}
			putType(row, POSTAL_TYPES, types, StructuredPostal.TYPE_OTHER);
		} else if (name.equals("ORG")) {
			row = row(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY);
			// values is never empty here, because value was not. For example "Acme;Sales;East"
			// gives COMPANY "Acme" and DEPARTMENT "Sales;East".
			put(row, Organization.COMPANY, values.get(0));
			put(row, Organization.DEPARTMENT, TextUtils.join(";", values.subList(1, values.size())));
		} else if (name.equals("TITLE")) {
			// TITLE joins the last organisation row that has no title yet, else it gets a new row.
			put(row(Organization.CONTENT_ITEM_TYPE, Organization.TITLE), Organization.TITLE, value);
		} else if (name.equals("NOTE")) {
			put(newRow(Note.CONTENT_ITEM_TYPE), Note.NOTE, value);
		} else if (name.equals("NICKNAME") || name.equals("X-NICKNAME")) {
			put(newRow(Nickname.CONTENT_ITEM_TYPE), Nickname.NAME, value);
		} else if (name.equals("URL")) {
			put(newRow(Website.CONTENT_ITEM_TYPE), Website.URL, value);
		} else if (IM_PROPERTIES.contains(name)) {
			row = newRow(Im.CONTENT_ITEM_TYPE);
			put(row, Im.DATA, value);
			// The protocol is the position in IM_PROPERTIES, for example X-SKYPE-USERNAME gives 3.
			row.put(Im.PROTOCOL, IM_PROPERTIES.indexOf(name));
		}
	}

	private ContentValues newRow(String mimeType) {
		ContentValues row = new ContentValues();
		row.put(Data.MIMETYPE, mimeType);
		// The row joins the list at once, even if no value column is set later.
		mDataRows.add(row);
		return row;
	}

	/**
	 * The last row of this kind when it has no value for the column (or column is null), else a new
	 * row; so N and FN share a name row, and TITLE goes with its ORG.
	 */
	private ContentValues row(String mimeType, String column) {
		for (int i = mDataRows.size() - 1; i >= 0; i--) {
			ContentValues row = mDataRows.get(i);
			if (mimeType.equals(row.getAsString(Data.MIMETYPE))) {
				return column == null || !row.containsKey(column) ? row : newRow(mimeType);
			}
		}
		return newRow(mimeType);
	}

	private static void put(ContentValues row, String column, String value) {
		// Blank values are skipped; other values are stored trimmed.
		if (value != null && value.trim().length() > 0) {
			row.put(column, value.trim());
		}
	}

	/**
	 * Sets TYPE (data2 in every kind) from the table entry whose parameters the card names most of; a
	 * card's "X-label" gives TYPE_CUSTOM with that LABEL; PREF marks the row primary.
	 */
	private static void putType(ContentValues row, String[] table, Set<String> types, int otherType) {
		int type = -1;
		int matched = 0;
		// Index 0 is never chosen, and empty entries are skipped. Only a strictly larger match
		// replaces an earlier one. For example, {WORK, CELL} first matches CELL (2, one
		// parameter); WORK (3) ties and is skipped; WORK;CELL (17, two parameters) wins. Matching
		// is case-sensitive against the upper-case table.
		for (int i = 1; i < table.length; i++) {
			List<String> params = Arrays.asList(table[i].split(";"));
			if (table[i].length() > 0 && params.size() > matched && types.containsAll(params)) {
				type = i;
				matched = params.size();
			}
		}
		for (String t : types) {
			// An X- type counts only when no table entry matched. The first one wins, and
			// "X-Assistant" gives LABEL "Assistant".
			if (type < 0 && t.toUpperCase(Locale.US).startsWith("X-")) {
				type = Phone.TYPE_CUSTOM;
				row.put(Phone.LABEL, t.substring(2));
			}
		}
		// The Phone column names and TYPE_CUSTOM are used for every kind, since ContactsContract
		// keeps TYPE in data2, LABEL in data3 and TYPE_CUSTOM as 0 in all of them.
		row.put(Phone.TYPE, type < 0 ? otherType : type);
		// PREF is matched case-sensitively.
		if (types.contains("PREF")) {
			row.put(Data.IS_PRIMARY, 1);
		}
	}
}
