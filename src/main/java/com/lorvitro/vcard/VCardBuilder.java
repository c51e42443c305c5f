package com.lorvitro.vcard;

import java.util.List;

/**
 * Receives what the parser reads, in this order: start(), then per card startRecord(), per property
 * startProperty(), propertyGroup() (when it has one), propertyName(), propertyParamType() with its
 * propertyParamValue()s, propertyValues(), endProperty(); then endRecord(); at the end end().
 */
public interface VCardBuilder {
	/**
	 * Called once per parse, even when the data holds no card.
	 */
	void start();

	void end();

	void startRecord(String type);

	void endRecord();

	void startProperty();

	void endProperty();

	/**
	 * Not called for a property without a "group." prefix.
	 */
	void propertyGroup(String group);

	void propertyName(String name);

	/**
	 * For a parameter without '=', the parser passes "ENCODING" or "TYPE" here and the bare word
	 * as its one value.
	 */
	void propertyParamType(String type);

	void propertyParamValue(String value);

	/**
	 * The value split at its ';' separators, still in the property's ENCODING.
	 */
	void propertyValues(List<String> values);
}
