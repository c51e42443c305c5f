package com.lorvitro.vcard;

import com.lorvitro.vcard.Exception.VCardException;
import com.lorvitro.vcard.Exception.VCardNestedException;
import com.lorvitro.vcard.Exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1 cards and tells a VCardBuilder what they hold. The cards end at the first line
 * outside a card that is not BEGIN:VCARD (the backup file ends with a line holding its number of
 * cards).
 */
public class VCardParser_V21 {
	private static final String DEFAULT_CHARSET = "UTF-8";

	/** Parameters that 2.1 allows without "ENCODING=". */
	private static final List<String> ENCODINGS = Arrays.asList("7BIT", "8BIT", "QUOTED-PRINTABLE", "BASE64", "B");

	private BufferedReader mReader;

	/**
	 * One line of look-ahead: peekLine fills it and readLine empties it.
	 */
	private String mNextLine;

	/**
	 * Checked only between cards. A card already started is read to its end.
	 */
	private boolean mCanceled;

	/**
	 * @param detector
	 *            detector of an earlier pass over the data, may be null (nested cards are not read
	 *            whatever it found)
	 */
	public VCardParser_V21(VCardSourceDetector detector) {
	}

	/**
	 * @param charset
	 *            charset of the data; null means UTF-8
	 * @throws VCardVersionException
	 *             when a card is of another version
	 * @throws VCardNestedException
	 *             when a card holds a card
	 */
	public void parse(InputStream is, String charset, VCardBuilder builder, boolean canceled) throws IOException,
			VCardException {
		// Never cleared: after cancel(), or a true argument, this parser reads no further cards.
		mCanceled |= canceled;
		mReader = new BufferedReader(new InputStreamReader(is, charset == null ? DEFAULT_CHARSET : charset));
		// start() and end() bracket every parse, even one that reads no card. end() is skipped
		// when a card throws.
		builder.start();
		String line;
		while (!mCanceled && (line = readLine()) != null) {
			// Drops byte order marks and surrounding white space. Blank lines between cards are
			// skipped.
			line = line.replace("\uFEFF", "").trim();
			if (line.length() == 0) {
				continue;
			}
			// The first other line ends the data, as described for the line holding the number of
			// cards.
			if (!line.equalsIgnoreCase("BEGIN:VCARD")) {
				break;
			}
			parseRecord(builder);
		}
		builder.end();
	}

	public void cancel() {
		mCanceled = true;
	}

	protected String getVersion() {
		return "2.1";
	}

	/**
	 * A folded line's continuation, as it joins the line before (2.1 keeps its leading white space).
	 */
	protected String unfold(String continuation) {
		return continuation;
	}

	/**
	 * What "\c" in a value stands for, null when it is no escape (2.1 escapes only ';').
	 */
	protected String unescape(char c) {
		return c == ';' ? ";" : null;
	}

	private void parseRecord(VCardBuilder builder) throws IOException, VCardException {
		builder.startRecord("VCARD");
		String line;
		// readProperty throws at the end of the data, so a card without END:VCARD fails instead of
		// ending quietly.
		while (!(line = readProperty()).equalsIgnoreCase("END:VCARD")) {
			if (line.equalsIgnoreCase("BEGIN:VCARD")) {
				throw new VCardNestedException("Nested vCard is not supported.");
			}
			parseProperty(line, builder);
		}
		builder.endRecord();
	}

	/**
	 * "[group.]name[;param[=value[,value]]...]:value[;value]...". Lines without ':' are skipped.
	 */
	private void parseProperty(String line, VCardBuilder builder) throws VCardException {
		// The first ':' ends the header. Later colons stay part of the value.
		int colon = line.indexOf(':');
		if (colon < 0) {
			return;
		}
		String[] header = line.substring(0, colon).split(";");
		String value = line.substring(colon + 1);
		String name = header[0].trim();
		int dot = name.indexOf('.');
		// The trimmed value must equal getVersion() exactly. The check comes before startProperty,
		// so the builder sees nothing of a rejected card's VERSION.
		if (name.equalsIgnoreCase("VERSION") && !value.trim().equals(getVersion())) {
			throw new VCardVersionException("Not a vCard " + getVersion() + ": version " + value);
		}
		builder.startProperty();
		// "item1.TEL" gives group "item1" and name "TEL".
		if (dot >= 0) {
			builder.propertyGroup(name.substring(0, dot));
		}
		// Upper-cased with Locale.US so that the default locale's case rules (such as Turkish
		// dotless i) do not change names.
		builder.propertyName(name.substring(dot + 1).toUpperCase(Locale.US));
		for (int i = 1; i < header.length; i++) {
			String param = header[i].trim();
			int equals = param.indexOf('=');
			if (equals >= 0) {
				builder.propertyParamType(param.substring(0, equals).trim().toUpperCase(Locale.US));
			} else {
				// "QUOTED-PRINTABLE" alone becomes ENCODING=QUOTED-PRINTABLE, and "HOME" alone
				// becomes TYPE=HOME.
				builder.propertyParamType(ENCODINGS.contains(param.toUpperCase(Locale.US)) ? "ENCODING" : "TYPE");
			}
			// Without '=', equals is -1 and the whole word is the value. "TYPE=HOME,WORK" gives
			// HOME and WORK.
			for (String paramValue : param.substring(equals + 1).split(",")) {
				builder.propertyParamValue(paramValue.trim());
			}
		}
		builder.propertyValues(splitValue(value));
		builder.endProperty();
	}

	/**
	 * Splits a value at its unescaped ';' and resolves its escapes.
	 */
	private List<String> splitValue(String value) {
		List<String> values = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A '\' at the end, or before a character that is no escape, is kept as a character.
			String unescaped = c == '\\' && i + 1 < value.length() ? unescape(value.charAt(i + 1)) : null;
			if (unescaped != null) {
				current.append(unescaped);
				i++;
			} else if (c == ';') {
				values.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		// There is always at least one value: "" gives [""], and "a;" gives ["a", ""].
		values.add(current.toString());
		return values;
	}

	/**
	 * Reads one property with the lines that continue it: QUOTED-PRINTABLE soft line breaks, folded
	 * lines (starting with white space) and the following lines of 2.1 BASE64 data (up to a blank line).
	 */
	private String readProperty() throws IOException, VCardException {
		String line = readLine();
		if (line == null) {
			throw new VCardException("Expected \"END:VCARD\" did not come.");
		}
		int colon = line.indexOf(':');
		// Only the header is searched for encodings, upper-cased, so a value's text cannot trigger
		// them.
		String header = colon < 0 ? "" : line.substring(0, colon).toUpperCase(Locale.US);
		if (header.contains("QUOTED-PRINTABLE")) {
			String next;
			// Each trailing '=' is dropped and the next line joined as it is. End of data stops
			// the joining.
			while (line.endsWith("=") && (next = readLine()) != null) {
				line = line.substring(0, line.length() - 1) + next;
			}
			return line.trim();
		}
		// 2.1 BASE64 data runs on lines without ':' until a blank line.
		boolean base64 = header.contains("BASE64") || header.contains("ENCODING=B");
		StringBuilder property = new StringBuilder(line);
		String next;
		// A blank line ends the property. Peeking leaves the next property's line unread.
		while ((next = peekLine()) != null && next.length() > 0) {
			if (next.charAt(0) == ' ' || next.charAt(0) == '\t') {
				property.append(unfold(readLine()));
			} else if (base64 && next.indexOf(':') < 0) {
				property.append(readLine().trim());
			} else {
				break;
			}
		}
		return property.toString().trim();
	}

	private String readLine() throws IOException {
		String line = peekLine();
		mNextLine = null;
		return line;
	}

	private String peekLine() throws IOException {
		if (mNextLine == null) {
			mNextLine = mReader.readLine();
		}
		return mNextLine;
	}
}
