package com.lorvitro.vcard;

import java.util.List;

/**
 * Finds the charset a file's cards name in their CHARSET parameters, to read the file with.
 */
public class VCardSourceDetector implements VCardBuilder {
	private String mParamType;

	/**
	 * The first CHARSET value wins; later ones are ignored.
	 */
	private String mSpecifiedCharset;

	/**
	 * The first CHARSET the cards name, or null when they name none.
	 */
	public String getEstimatedCharset() {
		return mSpecifiedCharset;
	}

	public void start() {
	}

	public void end() {
	}

	public void startRecord(String type) {
	}

	public void endRecord() {
	}

	public void startProperty() {
	}

	public void endProperty() {
	}

	public void propertyGroup(String group) {
	}

	public void propertyName(String name) {
	}

	public void propertyParamType(String type) {
		// Remembered so that the values that follow know their parameter.
		mParamType = type;
	}

	public void propertyParamValue(String value) {
		// The parameter name is compared ignoring case.
		if (mSpecifiedCharset == null && "CHARSET".equalsIgnoreCase(mParamType)) {
			mSpecifiedCharset = value;
		}
	}

	public void propertyValues(List<String> values) {
	}
}
