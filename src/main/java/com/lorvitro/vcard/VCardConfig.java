package com.lorvitro.vcard;

/**
 * The vCard types known to the import (values of osc009_config_import_vcard_type).
 */
public class VCardConfig {
	public static final int VCARD_TYPE_V21_GENERIC = 0;

	public static final int VCARD_TYPE_V30_GENERIC = 1;

	/**
	 * 2.1 generic is the type used for any string other than "v30_generic".
	 */
	public static final int VCARD_TYPE_DEFAULT = VCARD_TYPE_V21_GENERIC;

	/**
	 * "v21_generic" and "v30_generic" give their types; "default" and any other string the default type.
	 */
	public static int getVCardTypeFromString(String vcardTypeString) {
		// Case is ignored. A null string gives the default type.
		if ("v30_generic".equalsIgnoreCase(vcardTypeString)) {
			return VCARD_TYPE_V30_GENERIC;
		}
		return VCARD_TYPE_DEFAULT;
	}

	public static boolean showPerformanceLog() {
		// Always false.
		return false;
	}
}
