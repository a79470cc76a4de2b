package com.galsavik.validator;

import com.galsavik.apps.FECValidator;
import com.galsavik.utils.UtilityFunctions;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/** Builds filings from the rule table and validates them in this JVM, as main does. */
public class Filings {
	public static final String HDR = "HDR,FEC,8.0,TestSoft,1.0,,,";
	public static final String CMT = "C00123455";

	/** The good F3X filing: HDR, cover, two SA11AI records (SA01, SA02) of $250. */
	public static String[] good() throws Exception {
		return Files.readAllLines(Path.of(Filings.class.getResource("/good.fec").toURI())).toArray(new String[0]);
	}

	/** A record of its type's full length: the record type, then field number and value pairs. */
	public static String rec(String recordType, Object... fieldValues) {
		String type = Record.toBasicRecordType(recordType);
		int n = 0;
		for (String t : XLSFormatAsObject.rows)
			if (t.startsWith(type + "`")) n = Math.max(n, UtilityFunctions.toInt(t.split("`")[1]) - 1);
		String[] f = new String[n];
		Arrays.fill(f, "");
		f[0] = recordType;
		return set(String.join(",", f), fieldValues);
	}

	/** The record with the given fields (1-based) replaced. */
	public static String set(String record, Object... fieldValues) {
		String[] f = record.split(",", -1);
		for (int i = 0; i < fieldValues.length; i += 2) f[(Integer) fieldValues[i] - 1] = (String) fieldValues[i + 1];
		return String.join(",", f);
	}

	/** Validates the lines as one filing and returns its errors, warnings and summary lines. */
	public static String validate(String... lines) throws Exception {
		if (RuleBook.rules.isEmpty()) FECValidator.rulebook.loadRuleMapFromJavaObject();
		Rule.resetErrors();
		ValidatorFunctions.resetStaticObjects();
		Path f = Files.createTempFile("filing", ".fec");
		Files.write(f, List.of(lines), Charset.forName("CP1252"));
		FECValidator.processFECfile(f.toString());
		Files.delete(f);
		return String.join("\n", Rule.errors[8]) + "\n" + String.join("\n", Rule.errors[4]) + "\n" + String.join("\n", Rule.errors[0]);
	}
}
