/*
 * Turns a ContactStruct into the text of one vCard 2.1 card by walking its Data rows in order and
 * writing one or two properties per row. Each property is written plain, with ';' escaped, unless
 * one of its values holds a control character, non-ASCII or a backslash; then the whole property
 * is written in UTF-8 QUOTED-PRINTABLE. mHasContent records whether the last card got any
 * property, for callers of hasContent().
 */
package com.lorvitro.vcard;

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

import com.lorvitro.vcard.Exception.VCardException;

import java.nio.charset.StandardCharsets;

/**
 * Writes a ContactStruct as one vCard 2.1 card. Values that are not plain printable ASCII are written
 * in UTF-8, QUOTED-PRINTABLE.
 */
public class VCardComposer {
	/**
	 * The only version number createVCard accepts; any other throws VCardException before anything
	 * is written.
	 */
	public static final int VERSION_VCARD21_INT = 1;

	private static final String CRLF = "\r\n";

	/** Length of a QUOTED-PRINTABLE line before its soft line break. */
	private static final int QP_LINE_LENGTH = 74;

	/**
	 * Reset at the start of each createVCard and set only by appendProperty, so it describes the
	 * last card alone.
	 */
	private boolean mHasContent;

	public VCardComposer() {
	}

	/**
	 * @param vcardVersion
	 *            VERSION_VCARD21_INT, the one version written
	 * @return the card, from BEGIN:VCARD to END:VCARD and its line break
	 */
	public String createVCard(ContactStruct contact, int vcardVersion) throws VCardException {
		if (vcardVersion != VERSION_VCARD21_INT) {
			throw new VCardException("Only vCard 2.1 is written, not version " + vcardVersion);
		}
		mHasContent = false;
		StringBuilder card = new StringBuilder("BEGIN:VCARD" + CRLF + "VERSION:2.1" + CRLF);
		// Rows of an unknown MIME type write nothing; name rows give N and FN, organisation rows
		// ORG and TITLE.
		for (ContentValues row : contact.mDataRows) {
			appendRow(card, row);
		}
		return card.append("END:VCARD").append(CRLF).toString();
	}

	/**
	 * False when the last card created holds no property besides its version.
	 */
	public boolean hasContent() {
		return mHasContent;
	}

	private void appendRow(StringBuilder card, ContentValues row) {
		String mimeType = row.getAsString(Data.MIMETYPE);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// N values go family;given;middle;prefix;suffix, the order of NAME_COLUMNS.
			appendProperty(card, "N", get(row, ContactStruct.NAME_COLUMNS));
			appendProperty(card, "FN", row.getAsString(StructuredName.DISPLAY_NAME));
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
			appendProperty(card, "TEL" + typeParams(row, ContactStruct.PHONE_TYPES), row.getAsString(Phone.NUMBER));
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			appendProperty(card, "EMAIL" + typeParams(row, ContactStruct.EMAIL_TYPES),
					row.getAsString(Email.ADDRESS));
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
			String[] address = get(row, ContactStruct.POSTAL_COLUMNS);
			// When all seven structured columns are blank, the formatted address goes into the
			// street slot, giving "ADR:;;Main St 1;;;;"; if that is blank too, no ADR line is
			// written.
			if (isEmpty(address)) {
				address[2] = row.getAsString(StructuredPostal.FORMATTED_ADDRESS);
			}
			appendProperty(card, "ADR" + typeParams(row, ContactStruct.POSTAL_TYPES), address);
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			appendProperty(card, "ORG", get(row, Organization.COMPANY, Organization.DEPARTMENT));
			appendProperty(card, "TITLE", row.getAsString(Organization.TITLE));
		} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
			appendProperty(card, "NOTE", row.getAsString(Note.NOTE));
		} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
			appendProperty(card, "X-NICKNAME", row.getAsString(Nickname.NAME));
		} else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
			appendProperty(card, "URL", row.getAsString(Website.URL));
		} else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
			Integer protocol = row.getAsInteger(Im.PROTOCOL);
			// Protocol is an index into IM_PROPERTIES, e.g. 1 writes X-MSN; a missing, negative or
			// too-large protocol drops the row.
			if (protocol != null && protocol >= 0 && protocol < ContactStruct.IM_PROPERTIES.size()) {
				appendProperty(card, ContactStruct.IM_PROPERTIES.get(protocol), row.getAsString(Im.DATA));
			}
		}
	}

	/**
	 * ";TYPE params" of the row's TYPE (data2 in every kind), ";X-label" for a custom one, ";PREF" for
	 * the primary row.
	 */
	private static String typeParams(ContentValues row, String[] table) {
		// Example: phone TYPE 4 is "WORK;FAX" in the table, and IS_PRIMARY 1 adds PREF, giving
		// ";WORK;FAX;PREF"; TYPE 7 has "" there and gives no type parameter.
		Integer type = row.getAsInteger(Phone.TYPE);
		String label = row.getAsString(Phone.LABEL);
		Integer primary = row.getAsInteger(Data.IS_PRIMARY);
		String params = "";
		// The custom case is checked first; a custom TYPE without a label falls through to the
		// table, whose first entry is "", so no type parameter is written.
		if (type != null && type == Phone.TYPE_CUSTOM && label != null && label.length() > 0) {
			params = ";X-" + label;
		} else if (type != null && type > 0 && type < table.length && table[type].length() > 0) {
			params = ";" + table[type];
		}
		return primary != null && primary != 0 ? params + ";PREF" : params;
	}

	/**
	 * Appends "header:value;value..." unless every value is empty.
	 */
	private void appendProperty(StringBuilder card, String header, String... values) {
		// Nothing is appended and mHasContent is left alone when all values are null or blank.
		if (isEmpty(values)) {
			return;
		}
		boolean quotedPrintable = false;
		for (String value : values) {
			// One value that needs encoding makes the whole property quoted-printable, so all its
			// parts share the single ENCODING parameter.
			quotedPrintable |= value != null && needsQuotedPrintable(value);
		}
		card.append(header);
		if (quotedPrintable) {
			card.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE");
		}
		card.append(':');
		for (int i = 0; i < values.length; i++) {
			String value = values[i] == null ? "" : values[i];
			card.append(i == 0 ? "" : ";");
			// Plain values escape ';' as "\;" so it is not read as a separator; encoded values
			// turn ';' into "=3B" instead. Null values become empty parts, keeping their place.
			card.append(quotedPrintable ? encodeQuotedPrintable(value) : value.replace(";", "\\;"));
		}
		card.append(CRLF);
		mHasContent = true;
	}

	private static boolean needsQuotedPrintable(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Control characters (tab, CR and LF among them), anything past '~' and the backslash
			// all force quoted-printable.
			if (c < 0x20 || c > 0x7e || c == '\\') {
				return true;
			}
		}
		return false;
	}

	/**
	 * UTF-8 bytes, all but the printable ASCII ones (and space, '=', ';', '\') as "=XX", with soft line
	 * breaks ("=" CRLF).
	 */
	private static String encodeQuotedPrintable(String value) {
		StringBuilder encoded = new StringBuilder();
		int lineLength = 0;
		// Works on UTF-8 bytes, so "é" (C3 A9) becomes "=C3=A9"; space is encoded as "=20" because
		// only bytes above 0x20 stay literal.
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			String piece = c > 0x20 && c < 0x7f && c != '=' && c != ';' && c != '\\' ? String.valueOf((char) c)
					: String.format("=%02X", c);
			// The break comes before a piece that would pass 74 characters, so an "=XX" group is
			// never split across lines.
			if (lineLength + piece.length() > QP_LINE_LENGTH) {
				encoded.append('=').append(CRLF);
				lineLength = 0;
			}
			encoded.append(piece);
			lineLength += piece.length();
		}
		return encoded.toString();
	}

	/**
	 * Missing columns give null entries in place, which keeps each value at its position in the
	 * property.
	 */
	private static String[] get(ContentValues row, String... columns) {
		String[] values = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			values[i] = row.getAsString(columns[i]);
		}
		return values;
	}

	/**
	 * Null and whitespace-only values count as empty, and so does a call with no values at all.
	 */
	private static boolean isEmpty(String... values) {
		for (String value : values) {
			if (value != null && value.trim().length() > 0) {
				return false;
			}
		}
		return true;
	}
}
