package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;

public class RegExValidator implements Validator {
	String customMsgTemplate = "%s not a valid %s value";
	static String maxLenMsgTemplate = "exceeds maximum length of ";
	String pat;
	// level returned when the pattern does not match
	int level = 8;
	boolean bMaxLenFailed = false;
	/**
	 * A value of 0 or less turns the length check off.
	 */
	int maxLength = -1;

	public RegExValidator(String pattern, String msg) {
		pat = pattern;
		customMsgTemplate = msg;
	}

	public RegExValidator(String pattern, String msg, int errLevel) {
		level = errLevel;
		pat = pattern;
		customMsgTemplate = msg;
	}

	public RegExValidator(String pattern, String msg, int errLevel, int maxlen) {
		maxLength = maxlen;
		level = errLevel;
		pat = pattern;
		customMsgTemplate = msg;
	}

	public RegExValidator(String pattern) {
		pat = pattern;
	}

	// return: 0 on valid, 8 when too long, otherwise level on mismatch
	public int validate(String actual, CSVtokenList tokens, int pos) {
		// The length is tested first, and too long is always level 8 whatever level is set. The
		// pattern must match the whole value. bMaxLenFailed is recorded for getErrMsgTemplate.
		return (bMaxLenFailed = (maxLength > 0 && actual.length() > maxLength)) ? 8 : (actual.matches(pat)) ? 0 : level;

	}

	// format error message as necessary depending on type.
	public String getErrMsgTemplate() {
		// The length is padded to 4 digits, for example "exceeds maximum length of 0009" for 9.
		return (bMaxLenFailed) ? maxLenMsgTemplate + UtilityFunctions.pad(maxLength, 4)
				: customMsgTemplate;
	}
}
