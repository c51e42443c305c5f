package com.lorvitro.vcard;

/**
 * Reads vCard 3.0 cards: folded lines lose their first white space, and values escape '\', ',', ';'
 * and line breaks ("\n").
 */
public class VCardParser_V30 extends VCardParser_V21 {
	public VCardParser_V30() {
		// Has no detector to pass.
		super(null);
	}

	@Override
	protected String getVersion() {
		return "3.0";
	}

	@Override
	protected String unfold(String continuation) {
		// Drops exactly the one space or tab that marked the fold.
		return continuation.substring(1);
	}

	@Override
	protected String unescape(char c) {
		switch (c) {
		// Both "\n" and "\N" stand for a line break.
		case 'n':
		case 'N':
			return "\n";
		case '\\':
		case ',':
		case ';':
			return String.valueOf(c);
		default:
			return null;
		}
	}
}
