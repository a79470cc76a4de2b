/*
 * Holds the tokenized header record and exposes its fields through the public data list.
 */
package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;

public class HDR {
	public CSVtokenList data;

	public HDR(CSVtokenList tokens) {
		data = tokens;
	}
}
