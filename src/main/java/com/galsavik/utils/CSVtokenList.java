/*
 * Splits one delimited record into raw field strings and serves them two ways: in order through
 * nextToken, whose cursor only moves forward, or by index through get and getI, which ignore the
 * cursor. Returned fields are trimmed and lose one pair of surrounding double quotes, while the
 * stored array keeps the text as read. The isF3 checks classify the record by its first field.
 */
package com.galsavik.utils;

import com.galsavik.validator.Form;

public class CSVtokenList {
	String tokens[];
	int curpos = 0;

	public CSVtokenList(String msg) {
		// A limit of -1 keeps trailing empty fields, so "a,b," gives three tokens and size()
		// counts blank trailing columns.
		tokens = msg.split(",", -1);
	}

	public int size() {
		return tokens.length;
	}

	public CSVtokenList(String msg, String delim) {
		tokens = msg.split(delim, -1);
	}

	public int countTokens() {
		return tokens.length - curpos;
	}

	public boolean hasMoreElements() {
		return countTokens() > 0;
	}

	// strips one pair of surrounding double quotes, if present
	public static String unquote(String s) {
		if (s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		else
			return s;
	}

	/**
	 * A token that is quoted as read is unquoted and then trimmed; otherwise it is trimmed and
	 * then unquoted, so both "ab " in quotes and a space before "ab" yield ab.
	 */
	public String nextToken() {
		assert curpos < tokens.length : "Token length needs to be checked!";
		if (curpos < tokens.length) {
			// unquoting; the stored token is left as read
			String token = tokens[curpos++];
			if (token.startsWith("\"") && token.endsWith("\""))
				return token.substring(1, token.length() - 1).trim();

			return unquote(token.trim());
		} else
			return "";
	}

	public String toString() {
		String s = "";
		for (String token : tokens) {
			s += "," + token;
		}
		s = s.startsWith(",") ? s.substring(1) : s;
		return s;
	}

	public String getI(int pos) {
		return pos >= 0 && pos < tokens.length ? unquote((tokens[pos]).trim()) : "";
	}

	public String get(int pos) {
		assert pos >= 0 && pos < tokens.length : "Debug: out of bounds requested: " + pos + " :" + toString();
		return pos >= 0 && pos < tokens.length ? unquote((tokens[pos]).trim()) : "";
	}

	public boolean fieldcheck(int pos, String s) {
		// Position is 1-based here, so fieldcheck(1, "f3") compares the first field, ignoring
		// case.
		return get(pos - 1).equalsIgnoreCase(s);
	}

	public String tranid() {
		// transaction id is the third field of a valid schedule record
		return (Form.isValidSchedule(get(0))) ? get(2) : "";
	}

	public boolean isF3S() {
		return get(0).equals("F3S");
	}

	public boolean isF3PS() {
		return get(0).startsWith("F3PS");
	}

	public boolean isF3ZT() {
		return get(0).equals("F3ZT");
	}

	public boolean isF3Z() {
		return get(0).startsWith("F3Z");
	}

}
