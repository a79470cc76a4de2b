/*
 * Represents a record as a list of fields pulled on demand from a StringTokenizer. It also maps
 * record labels to basic record types, whose index selects entries in the parallel position tables
 * namesLoc, amountLoc and memoLoc.
 */
package com.galsavik.validator;

import java.util.ArrayList;
import java.util.StringTokenizer;

// record whose fields are read lazily from a tokenizer
public class Record extends ArrayList<String> {
	public StringTokenizer data;

	public Record(StringTokenizer st) {
		data = st;
	}

	/**
	 * Pulls and caches tokens until index pos exists, so each token is read once and size()
	 * reflects only the tokens pulled so far. Past the last token it returns an empty string when
	 * assertions are disabled.
	 */
	public String get(int pos) {
		while (this.size() <= pos && data.hasMoreTokens()) {
			this.add(data.nextToken());
		}
		if (this.size() > pos)
			return super.get(pos);
		else {
			assert false : "Record size is less than expected by get!";
			return "";
		}
	}

	/**
	 * Labels are matched by prefix in array order, so longer types such as F3PS, F3P31 and SC1
	 * must come before F3P, F3 and SC. Reordering changes which type matches and misaligns the
	 * three position tables.
	 */
	public static final String[] basicRecordTypes =
	// index order corresponds with namesLoc/amountLoc/memoLoc entries
	new String[] { "HDR",
			"F105",
			"F10",
			"F132", "F133", "F13",
			"F1M", "F1S", "F1", "F2S", "F24", "F2", "F3X",
			"F3PS",
			"F3P31",
			"F3P",
			"F3S",
			"F3L",
			"F3Z",
			"F3", "F4", "F56", "F57", "F5", "F65", "F6",
			"F76", "F7",
			"F82", "F83", "F8",
			"F99",
			"F91", "F92", "F93", "F94", "F9",
			"SA", "SB", "SC1", "SC2", "SC", "SD", "SE", "SF",
			"SL",
			"H1", "H2", "H3", "H4", "H5", "H6", "SI",
			"TEXT",
			"TESTFORM" };

	// field position per record type; -1 means none
	public static final int namesLoc[] = new int[] { -1, -1, -1, 7, 7, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, 6, 5, -1, 5, -1, 13, -1, 5, 5, -1, -1, 4, 7, 7, 7, -1, 7, 7, 5,
			5, 6, 5, 7, 17, 4, 3, 4, 5, 7, 4, 7, 5, 6, -1 };

	// field position per record type; -1 means none
	public static final int amountLoc[] = new int[] { -1, -1, -1, 19, 19, -1, -1, -1, -1, -1, -1, -1, -1, -1, 19, -1, -1,
			-1, -1, -1, -1, 18, 19, -1, 18, -1, 8, -1, 17, 17, -1, -1, -1, 19, 21, -1, -1,
			21, 21, -1, -1, 21, 20, 21, 29, -1, -1, -1, 9, 21, 6,
			21, -1, -1, -1 };

	// field position per record type; -1 means none
	public static final int memoLoc[] = new int[] { -1, -1, -1, 21, 21, -1, -1, -1, -1, -1, -1, -1, -1, -1, 22, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 21, -1, -1, 43,
			42, -1, -1, 37, 19, 42, 43, -1, -1, -1, 9, 32, 6, 30, -1, -1, -1 };

	public static String toBasicRecordType(String reclab) {
		// Comparison is case-insensitive: "sa11ai" gives SA, and an unmatched label comes back
		// uppercased.
		String upc = reclab.toUpperCase();
		for (String string : basicRecordTypes) {
			if (upc.startsWith(string))
				return string;
		}
		return upc;
	}

	/**
	 * Returns the position of the first prefix match, for example the F3PS index for F3PS1, or -1
	 * when nothing matches.
	 */
	public static int getBasicRecordTypeIdx(String reclab) {
		int idx = 0;
		String upc = reclab.toUpperCase();
		for (String string : basicRecordTypes) {
			if (upc.startsWith(string))
				return idx;
			idx++;
		}
		return -1;
	}
}
