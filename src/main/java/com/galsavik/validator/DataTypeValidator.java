package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;

/**
 * Checks a field against a type code and a maximum length taken from a spec such as "A-15".
 */
public class DataTypeValidator implements Validator {
	String customMsgTemplate[] = { "", "%s not a Valid %s value", "exceeds maximum length of " };
	int nLastError = 0;
	String type = "";

	int maxlen = 0;

	// dataType has the form <type>-<maxlen>, eg. A-15
	public DataTypeValidator(String dataType) {
		// For "AMT-12", the parts are "AMT" and "12". Any code starting with N means digits only.
		// An unknown code is used as the regex itself.
		String fields[] = dataType.split("-");
		assert (fields.length == 2) : "Unknown type!" + dataType;
		if (fields.length >= 2) {
			type = (fields[0].equals("A")) ? "[\\p{Alpha}\\p{Punct}\\p{Space}]*" : // A
					(fields[0].startsWith("N")) ? "\\p{Digit}*" : // N
					(fields[0].equals("A/N")) ? ".*" : // A/N
					(fields[0].equals("AMT")) ? "[+-]?[0-9]*(\\.[0-9][0-9]?)?" : // AMT
					fields[0];
			// A length part that is not a number throws NumberFormatException from the
			// constructor.
			maxlen = Integer.parseInt(fields[1].trim());
		}

		// Appended once per instance, so template 2 reads, for example, "exceeds maximum length of
		// 15".
		customMsgTemplate[2] += maxlen;
	}

	public static boolean inrange(int x, int a, int b) {
		return x >= a && x <= b;
	}

	// illegal: control chars below 0x1c other than TAB, LF, VT and CR; 0x1d-0x1f;
	// DEL; 0x9d-0x9f; everything above 0xa8 except the soft hyphen 0xad.
	// returns the first illegal character, or 0 if none
	public static int isLegalChars(String mark) {
		char[] chars = mark.toCharArray();
		for (char ch : chars) {
			if ((ch < 0x1c && ch != 0x09 && ch != 0x0a && ch != 0x0b && ch != 0x0d)
						|| (inrange(ch, 0x1d, 0x1f) || ch == 0x7f || inrange(ch, 0x9d, 0x9f)
								|| ch > 0xa8 && ch != 0xad)) {
				return ch;
			}
		}

		return 0;
	}

	// same test as isLegalChars; returns the 1-based position of the first
	// illegal character, or 0 if none
	public static int isLegalCharsPos(String mark) {
		char[] chars = mark.toCharArray();
		int pos = 0;
		for (char ch : chars) {
			pos++;

			if ((ch < 0x1c && ch != 0x09 && ch != 0x0a && ch != 0x0b && ch != 0x0d)
						|| (inrange(ch, 0x1d, 0x1f) || ch == 0x7f || inrange(ch, 0x9d, 0x9f)
								|| ch > 0xa8 && ch != 0xad)) {
				return pos;
			}
		}

		return 0;
	}

	public static String offendingChar(String actual) {
		// Removes printable, whitespace and '-' characters, leaving only the characters that made
		// the value fail.
		return actual.replaceAll("[\\p{Graph}\\p{Space}-]*", "");
	}

	public int validate(String actual, CSVtokenList tokens, int i) {
		// nLastError is 0 when valid, 1 when the pattern fails, and 2 when too long. It selects
		// the message template, and the pattern is checked before the length.
		nLastError = (actual.matches(type)) ? (actual.length() <= maxlen) ? 0 : 2 : 1;
		return (nLastError > 0) ? 8 : 0;
	}

	public String getErrMsgTemplate() {
		return customMsgTemplate[nLastError];
	}
}
