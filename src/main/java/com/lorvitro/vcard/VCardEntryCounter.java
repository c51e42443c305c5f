/*
 * Counts cards by bumping a counter at each endRecord the parser sends; every other builder
 * callback does nothing, so getCount gives the total once parse returns.
 */
package com.lorvitro.vcard;

import java.util.List;

/**
 * Counts the cards the parser reads.
 */
public class VCardEntryCounter implements VCardBuilder {
	private int mCount;

	public int getCount() {
		return mCount;
	}

	public void start() {
	}

	public void end() {
	}

	public void startRecord(String type) {
	}

	public void endRecord() {
		// Only cards that reach END:VCARD are counted.
		mCount++;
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
	}

	public void propertyParamValue(String value) {
	}

	public void propertyValues(List<String> values) {
	}
}
