/*
 * Fans each VCardBuilder callback out to every builder in the collection, in its iteration order,
 * so one parser can feed several builders at once. A builder that throws stops the builders after
 * it from getting that callback.
 */
package com.lorvitro.vcard;

import java.util.Collection;
import java.util.List;

/**
 * Passes every callback on to each of its builders.
 */
public class VCardBuilderCollection implements VCardBuilder {
	/**
	 * Kept as given, not copied, so builders added to or removed from the collection later change
	 * who receives later callbacks.
	 */
	private final Collection<VCardBuilder> mBuilders;

	public VCardBuilderCollection(Collection<VCardBuilder> builders) {
		mBuilders = builders;
	}

	public void start() {
		for (VCardBuilder builder : mBuilders) {
			builder.start();
		}
	}

	public void end() {
		for (VCardBuilder builder : mBuilders) {
			builder.end();
		}
	}

	public void startRecord(String type) {
		for (VCardBuilder builder : mBuilders) {
			builder.startRecord(type);
		}
	}

	public void endRecord() {
		for (VCardBuilder builder : mBuilders) {
			builder.endRecord();
		}
	}

	public void startProperty() {
		for (VCardBuilder builder : mBuilders) {
			builder.startProperty();
		}
	}

	public void endProperty() {
		for (VCardBuilder builder : mBuilders) {
			builder.endProperty();
		}
	}

	public void propertyGroup(String group) {
		for (VCardBuilder builder : mBuilders) {
			builder.propertyGroup(group);
		}
	}

	public void propertyName(String name) {
		for (VCardBuilder builder : mBuilders) {
			builder.propertyName(name);
		}
	}

	public void propertyParamType(String type) {
		for (VCardBuilder builder : mBuilders) {
			builder.propertyParamType(type);
		}
	}

	public void propertyParamValue(String value) {
		for (VCardBuilder builder : mBuilders) {
			builder.propertyParamValue(value);
		}
	}

	/**
	 * Every builder gets the same List instance, so a builder that changes it changes what the
	 * builders after it see.
	 */
	public void propertyValues(List<String> values) {
		for (VCardBuilder builder : mBuilders) {
			builder.propertyValues(values);
		}
	}
}
