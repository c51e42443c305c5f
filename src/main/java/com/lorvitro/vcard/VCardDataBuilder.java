package com.lorvitro.vcard;

import android.accounts.Account;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds one ContactStruct per card, decoding its values (QUOTED-PRINTABLE in the CHARSET the property
 * names), and hands it to the EntryHandlers.
 */
public class VCardDataBuilder implements VCardBuilder {
	private static final String DEFAULT_CHARSET = "UTF-8";

	private final String mSourceCharset;

	private final String mTargetCharset;

	private final Account mAccount;

	private final List<EntryHandler> mEntryHandlers = new ArrayList<EntryHandler>();

	private ContactStruct mCurrentContact;

	private String mPropertyName;

	private Map<String, Set<String>> mParams;

	private String mParamType;

	private List<String> mValues;

	/**
	 * @param sourceCharset
	 *            charset the parser read the data in; null means UTF-8
	 * @param targetCharset
	 *            charset of the values; null means UTF-8
	 * @param strictLineBreakParsing
	 *            not used: the parser takes CR, LF and CRLF as line breaks
	 * @param vcardType
	 *            a VCardConfig type; the generic types are read alike
	 * @param account
	 *            account of the contacts written, null for the phone's own
	 */
	public VCardDataBuilder(String sourceCharset, String targetCharset, boolean strictLineBreakParsing,
			int vcardType, Account account) {
		// Null means UTF-8 for both charsets.
		mSourceCharset = sourceCharset == null ? DEFAULT_CHARSET : sourceCharset;
		mTargetCharset = targetCharset == null ? DEFAULT_CHARSET : targetCharset;
		mAccount = account;
	}

	public void addEntryHandler(EntryHandler entryHandler) {
		mEntryHandlers.add(entryHandler);
	}

	public void start() {
		for (EntryHandler entryHandler : mEntryHandlers) {
			entryHandler.onParsingStart();
		}
	}

	public void end() {
		for (EntryHandler entryHandler : mEntryHandlers) {
			entryHandler.onParsingEnd();
		}
	}

	public void startRecord(String type) {
		mCurrentContact = new ContactStruct();
		// Each new contact is given the builder's account, null included.
		mCurrentContact.mAccount = mAccount;
	}

	public void endRecord() {
		// The same ContactStruct goes to every handler, in the order the handlers were added.
		for (EntryHandler entryHandler : mEntryHandlers) {
			entryHandler.onEntryCreated(mCurrentContact);
		}
	}

	public void startProperty() {
		mPropertyName = null;
		// New maps per property, so parameters and values never carry over from the property
		// before.
		mParams = new HashMap<String, Set<String>>();
		mValues = new ArrayList<String>();
	}

	public void endProperty() {
		Set<String> charsets = mParams.get("CHARSET");
		// Several CHARSET values are kept in case-insensitive order, so the alphabetically first
		// one is used.
		String charset = charsets == null ? mTargetCharset : charsets.iterator().next();
		Set<String> encodings = mParams.get("ENCODING");
		// The set ignores case, so "quoted-printable" also matches.
		boolean quotedPrintable = encodings != null && encodings.contains("QUOTED-PRINTABLE");
		List<String> values = new ArrayList<String>();
		for (String value : mValues) {
			// Each ';' part is decoded on its own.
			values.add(decode(value, quotedPrintable, charset));
		}
		mCurrentContact.addProperty(mPropertyName, mParams, values);
	}

	public void propertyGroup(String group) {
	}

	public void propertyName(String name) {
		mPropertyName = name;
	}

	public void propertyParamType(String type) {
		mParamType = type;
		if (!mParams.containsKey(type)) {
			// Case-insensitive set: values that differ only in case are kept once, and contains()
			// ignores case.
			mParams.put(type, new TreeSet<String>(String.CASE_INSENSITIVE_ORDER));
		}
	}

	public void propertyParamValue(String value) {
		// Needs propertyParamType to have been called earlier in the same property.
		mParams.get(mParamType).add(value);
	}

	public void propertyValues(List<String> values) {
		// Replaces the list startProperty set; the parser calls this once per property.
		mValues = values;
	}

	private String decode(String value, boolean quotedPrintable, String charset) {
		try {
			if (quotedPrintable) {
				// QUOTED-PRINTABLE bytes are read in the property's CHARSET, or in the target
				// charset when it names none.
				return new String(decodeQuotedPrintable(value, charset), charset);
			}
			if (!mSourceCharset.equalsIgnoreCase(mTargetCharset)) {
				// Re-reads the characters as bytes of the source charset in the target charset.
				// For example, with ISO-8859-1 and UTF-8, "Ã©" gives bytes C3 A9, read as "é".
				return new String(value.getBytes(mSourceCharset), mTargetCharset);
			}
		} catch (UnsupportedEncodingException e) {
			// the value as read
		}
		// Also reached when a charset name is unknown; the value stays as read.
		return value;
	}

	private static byte[] decodeQuotedPrintable(String value, String charset) throws UnsupportedEncodingException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// "=" with two hex digits becomes one byte: "=C3=A9" gives C3 A9. A trailing "=" or
			// "=G1" is copied as it is.
			if (c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
				bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				// Other characters are encoded in the same charset, so they join the decoded bytes
				// as one sequence.
				byte[] b = String.valueOf(c).getBytes(charset);
				bytes.write(b, 0, b.length);
			}
		}
		return bytes.toByteArray();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
