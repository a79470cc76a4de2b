/*
 * Runs the validator's checks through Filings.validate, one temporary filing per call, and
 * inspects the message lists Rule.errors keeps by level: 0 for summary lines, 4 for warnings, 8
 * for errors and 12 for format faults. Each validate call resets those lists and the per-filing
 * statics first, so every assertion tests only the filing from the most recent call. Filings are
 * built from the good F3X filing with set, or from empty records of full length with rec, with the
 * field numbers taken from the rule table.
 */
package com.galsavik.validator;

import static com.galsavik.validator.Filings.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The checks the jobs rest on, through processFECfile as main runs it. */
class RulesTest {

	static boolean has(int level, String text) {
		return count(level, text) > 0;
	}

	/**
	 * Counts the entries at that level that contain the text anywhere, so a test can check a field
	 * number and name without quoting the whole message.
	 */
	static long count(int level, String text) {
		return Rule.errors[level].stream().filter(s -> s.contains(text)).count();
	}

	@Test
	void hdrRecord() throws Exception {
		String[] g = good();
		// Dropping the HDR line leaves the cover record as the first line.
		validate(Arrays.copyOfRange(g, 1, g.length));
		assertTrue(has(8, "HDR record must be First in File"));
		// FED instead of FEC, format 7.0, and the letter A in the numeric amendment number field
		// each give their own error.
		validate("HDR,FED,7.0,TestSoft,1.0,,A,", g[1]);
		assertTrue(has(8, "Filing must be an 'FEC' Type of filing"));
		assertTrue(has(8, "Filing Format must be Version 8.0"));
		assertTrue(has(8, "Non-numeric data in Numeric Field"));
		// An amendment number of 2 without an ID of the original filing, and then that ID with
		// amendment number 0, each fail.
		validate("HDR,FEC,8.0,TestSoft,1.0,,2,", g[1]);
		assertTrue(has(8, "Amended filing must have an ID of the 'Original'"));
		validate("HDR,FEC,8.0,TestSoft,1.0,FEC-1,0,", g[1]);
		assertTrue(has(8, "Amended filing must have an 'Amendment Number'"));
	}

	@Test
	void coverRecord() throws Exception {
		String[] g = good();
		validate(HDR, g[2]);
		assertTrue(has(8, "'Cover' (eg. F3A, F3XN, ...) must be 2nd in File"));
		validate(HDR);
		assertTrue(has(8, "must be 2nd in File"));
		// A cover type without its N, A or T suffix is not recognized as a form.
		validate(HDR, set(g[1], 1, "F3X"));
		assertTrue(has(8, "Unrecognized Form Type / Record Ignored"));
		validate(HDR, set(g[1], 1, "F3XA"));
		assertTrue(has(8, "Header (HDR) inconsistent with Orig/Amend status"));
		// F3XA passes once the header carries the ID of the original and an amendment number.
		validate("HDR,FEC,8.0,TestSoft,1.0,FEC-1,1,", set(g[1], 1, "F3XA"));
		assertEquals(0, Rule.errors[8].size(), Rule.errors[8].toString());
	}

	@Test
	void scheduleNotOfTheFormAndSecondForm() throws Exception {
		String[] g = good();
		validate(g[0], g[1], g[2], set(g[1], 1, "F3XA"));
		assertTrue(has(8, "Multi-Form Filings are NOT Allowed"));
		String f1 = rec("F1N", 2, CMT, 4, "Friends of Pat");
		// TEXT may stand with any form, so the SA11AI record is the only one reported, because SA
		// records belong only to F3, F3X, F3P and F3L.
		validate(HDR, f1, g[2], rec("TEXT", 2, CMT, 3, "T1", 5, "F1N", 6, "A note"));
		assertEquals(1, count(8, "Schedule does not belong with Form F1N"));
		assertTrue(has(8, "SA11AI" + System.lineSeparator() + "        Fld# 1 Form Type: Schedule does not belong with Form F1N"));
		validate(HDR, g[1], rec("TESTFORM", 2, "1"));
		assertTrue(has(8, "TESTFORM" + System.lineSeparator() + "        Fld# 1 Form Type: Schedule does not belong with Form F3XN"));
	}

	@Test
	void requiredAndConditionalFields() throws Exception {
		String[] g = good();
		// Emptying the treasurer's last name is an error, while the empty committee city is only a
		// warning.
		validate(HDR, set(g[1], 17, "", 7, ""), set(g[2], 8, "", 13, "", 17, "", 24, ""),
				set(g[3], 6, "ORG", 7, "Acme Inc", 8, "", 24, ""));
		assertTrue(has(8, "Fld# 17 Treasurer: Last Name: is Required, but field is Empty"));
		assertTrue(has(4, "Fld# 7 Committee City: is Required, but field is Empty"));
		// X (COND:e) and X (COND-2-AND) hold for an individual over $200, not for an organization
		assertEquals(1, count(8, "Fld# 8 Contributor Last Name: Conditionally Required field is Empty"));
		assertEquals(1, count(4, "Fld# 24 Employer: Conditionally Required field is Empty"));
		assertTrue(has(4, "Fld# 13 Contributor Street 1: is Required, but field is Empty"));
		assertTrue(has(4, "Fld# 17 Contributor ZIP Code: is Required, but field is Empty"));
	}

	@Test
	void rangesAndConditionCodes() throws Exception {
		// A filled field 38 (an affiliated committee's ID) makes the section 6 range 38 to 51
		// non-empty, which requires its street; the person's last name in field 41 is required
		// only when fields 38 and 39 are empty, as the next filing shows with field 43 alone.
		validate(HDR, rec("F1N", 2, CMT, 38, "C00987651", 59, "Anytown"), rec("F1S", 2, CMT));
		assertTrue(has(4, "Fld# 52 7. Custodian: Last Name: Conditionally Required field is Empty"));
		assertFalse(has(4, "Fld# 98 "));
		assertTrue(has(4, "Fld# 46 6. Affiliated Cmtte/Person: Street 1: Conditionally Required field is Empty"));
		assertFalse(has(4, "Fld# 41 "));
		assertTrue(has(8, "Fld# 3 Joint Fundraiser Participant Committee Name: Additional information record (F1S) is incomplete"));
		validate(HDR, rec("F1N", 2, CMT, 43, "W"));
		assertTrue(has(4, "Fld# 41 6. Affiliated Person: Last Name: Conditionally Required field is Empty"));
		validate(HDR, rec("F5N", 2, "C90012340", 19, "Q1", 20, "24"));
		assertTrue(has(4, "Fld# 20 24-Hour/48-Hour Code = '24': Superfluous Data in field not used with this Filing"));
		validate(HDR, rec("F5N", 2, "C90012340"));
		assertTrue(has(4, "Fld# 19 Type of Report Code: Conditionally Required field is Empty"));
		String sc = rec("SC/10", 2, CMT, 3, "C1");
		// Under an F3X cover, field 17 of SC/10 is not required, because the condition applies
		// only when the filing type is F3 or F3P; the F3N cover that follows triggers the warning.
		validate(HDR, good()[1], sc);
		assertFalse(has(4, "Fld# 17 "));
		validate(HDR, rec("F3N", 2, CMT), sc);
		assertTrue(has(4, "SC/10 {}  Tran ID: C1" + System.lineSeparator() + "        Fld# 17 Election Type Code: Conditionally Required"));
	}

	@Test
	void typeCodes() throws Exception {
		String[] g = good();
		validate(HDR, set(g[1], 2, "C00123456"));
		// C00123456 fails the FEC ID format at level 12, whereas C00123455 passes.
		assertTrue(has(12, "ID# 'C00123456' NOT Correct FEC ID# Format"));
		// 20120230 fails the date pattern, 20120229 passes because 2012 is a leap year, and
		// 19000229 is rejected by the lookahead that excludes 1900.
		validate(HDR, g[1], set(g[2], 2, "C00987651", 5, "ZZ9", 6, "XYZ", 16, "XX", 17, "1234", 20, "20120230"),
				set(g[3], 3, "SA01", 20, "20120229"), set(g[3], 3, "sa03", 20, "19000229", 18, "P12"));
		assertTrue(has(8, "ID# 'C00987651' is not the Filer's FEC ID# of the Form"));
		assertTrue(has(8, "ZZ9 not a valid Back/Cross-Reference Schedule Name value"));
		assertTrue(has(8, "XYZ not a valid Entity Type Code value"));
		assertTrue(has(8, "XX not a valid Contributor State Code value"));
		// The ZIP code rule reports at level 4, so the four-digit 1234 gives only a warning.
		assertTrue(has(4, "1234 not a valid Contributor ZIP Code value"));
		assertTrue(has(8, "20120230 not a valid Date of Contribtion value"));
		assertFalse(has(8, "20120229"));
		assertTrue(has(8, "19000229 not a valid Date of Contribtion value"));
		assertTrue(has(8, "P12 not a valid Election Type Code value"));
		assertTrue(has(8, "Transaction ID 'SA01' is not unique within the filing"));
		assertTrue(has(8, "Transaction ID 'sa03' must be UPPER CASE"));
	}

	@Test
	void illegalCharactersAndExtraneousData() throws Exception {
		String[] g = good();
		// The message names the 1-based position and the CP1252 code of the é, the eighth
		// character of Anytown plus é; the two extra values after the last SA field are reported
		// at the position of the final one.
		validate(g[0], g[1], set(g[2], 15, "Anytown\u00e9"), g[3] + ",extra,more");
		assertTrue(has(12, "Illegal character(s) [at position:8 char:233]  found in text field - Anytown\u00e9"));
		assertTrue(has(12, "Fld# 47 SA = 'more': Extraneous data follows last field"));
	}

	@Test
	void f99TextBody() throws Exception {
		String f99 = rec("F99", 2, CMT, 3, "Friends", 4, "1 Main", 6, "Town", 7, "FL", 8, "33034", 9, "Smith", 10, "Pat", 14, "20120715");
		validate(HDR, f99, "[BEGINTEXT]", "Hello", "[ENDTEXT]");
		assertEquals(0, Rule.errors[8].size() + Rule.errors[4].size(), Rule.errors[8] + "" + Rule.errors[4]);
		// The text body comes without its brackets and runs to 20,001 characters, which sets off
		// all three checks.
		validate(HDR, f99, "Hello", "x".repeat(20001));
		assertTrue(has(8, "Filing must have [BEGINTEXT] followed by text"));
		assertTrue(has(8, "Body of text exceeds maximum of 20,000 characters"));
		assertTrue(has(4, "Text is NOT bracketed by [BEGINTEXT] & [ENDTEXT]"));
	}

	@Test
	void f3zRecords() throws Exception {
		String f3 = rec("F3N", 2, CMT, 3, "Friends of Pat", 16, "20120401", 17, "20120630");
		String pcc = rec("F3Z", 2, CMT, 3, "Friends of Pat", 4, "20120401", 5, "20120630", 6, CMT, 7, "Friends of Pat");
		String auth = set(pcc, 6, "C00987651", 7, "Other Cmte");
		// A primary committee record, an authorized one and an F3ZT totals record with blank
		// committee fields together form a complete set with no F3Z warnings.
		validate(HDR, f3, pcc, auth, set(pcc, 1, "F3ZT", 6, "", 7, ""));
		assertFalse(has(4, "F3Z"), Rule.errors[4].toString());
		// Leaving out the totals record, and changing the authorized record's name and start date,
		// gives one warning for each problem.
		validate(HDR, f3, pcc, set(auth, 3, "Someone Else", 4, "20120501"));
		assertTrue(has(4, "F3Z Primary Committee Name Not Equal F3 Filer Name"));
		assertTrue(has(4, "F3Z Coverage Date Not Equal F3 Coverage Date"));
		assertTrue(has(4, "Valid F3Z filing has 1 PCC, 1+ Auth & 1 Totals Form"));
	}

	@Test
	void summaryPage() throws Exception {
		String[] g = good();
		String out = validate(g);
		assertTrue(out.contains(" Line 6b, Col A: Cash on Hand at Beginning                              $1000.00"), out);
		assertTrue(out.contains(" Line 8, Col A: Cash on Hand at Close                                   $1500.00"), out);
		assertTrue(out.contains(" Line 31, Col A: Total Disbursements "), out);
		assertEquals(0, Rule.errors[4].size(), Rule.errors[4].toString());
		validate(g[0], set(g[1], 25, "1400.00"), g[2], g[3]);
		assertTrue(has(4, "Fld# 25 Line 6d, Col A: Subtotal (Line 6b + 6c): Subtotal     $1400.00  not supported by other lines"));
		// line 31 = 21c + 22-27 + 28d + 29, a range; line 24 is itemized on SE records
		validate(g[0], set(g[1], 53, "100.00", 66, "0.00"), g[2], g[3]);
		assertTrue(has(4, "Fld# 66 Line 31, Col A: Total Disbursements: Subtotal"));
		assertTrue(has(4, "Fld# 53 Line 24, Col A: Independent Expenditures: Amount 100.00 requires SE records, but none were filed"));
		validate(g[0], g[1], g[2]);
		assertTrue(has(4, "Subtotal      $500.00  not supported by SA11AI"));
		assertTrue(has(4, "$250.00  accumulated on SA11AI"));
		assertEquals(1, Rule.errors[4].size(), Rule.errors[4].toString());
		// The F3PS record is checked by its own formulas, and its column C lines appear among the
		// summary lines.
		out = validate(HDR, rec("F3PN", 2, CMT, 24, "100", 26, "100", 28, "100"), rec("F3PS", 2, CMT, 14, "50.00", 24, "0.00"));
		assertTrue(has(4, "F3PS" + System.lineSeparator() + "        Fld# 24 Line 22, Col C: Total Receipts: Subtotal"), out);
		assertTrue(out.contains(" Line 30, Col C: Total Disbursements"), out);
		validate(HDR, rec("F13N", 2, CMT, 14, "100", 15, "10", 16, "80"));
		assertTrue(has(4, "Fld# 16 Net Donations: Subtotal          $80  not supported by other lines"));
	}

	@Test
	void backReferences() throws Exception {
		String[] g = good();
		// SA02 and SA01 resolve, while NOPE and the account ID ACCT1 do not, since the filing has
		// no SI or SL record; T2's reference names a form in field 5, so no transaction ID is
		// looked up and exactly two warnings remain.
		validate(g[0], g[1], set(g[2], 4, "SA02", 5, "SA11AI"), set(g[3], 4, "NOPE"), set(g[3], 3, "SA03", 45, "ACCT1"),
				rec("TEXT", 2, CMT, 3, "T1", 4, "SA01", 5, "SA11AI"), rec("TEXT", 2, CMT, 3, "T2", 4, "X9", 5, "F3XN"));
		assertTrue(has(4, "SA11AI {Doe, Jane}  Tran ID: SA02" + System.lineSeparator()
				+ "        Fld# 4 Back/Cross-Reference Transaction ID: Reference 'NOPE' names no ID in this filing"));
		assertTrue(has(4, "Fld# 45 Database assigned value for Account: Reference 'ACCT1' names no ID in this filing"));
		assertEquals(2, count(4, "names no ID"));
	}

	@Test
	void messagesStopAt32000() throws Exception {
		String[] g = good();
		List<String> lines = new ArrayList<>(List.of(g[0], g[1]));
		// Each record has about eight bad fields, so 4100 records give more than 32,000 problems,
		// enough to pass the limit.
		for (int i = 0; i < 4100; i++)
			lines.add(set(g[2], 3, "SA" + i, 5, "ZZ9", 16, "XX", 18, "X", 20, "1", 21, "a", 22, "a", 43, "Y", 17, "1"));
		validate(lines.toArray(new String[0]));
		// The termination message appears exactly once, and the message lists stop growing just
		// past the limit.
		assertEquals(1, count(8, "Validation Terminated! Over 32,000 Problems Found!") + count(4, "Validation Terminated!"));
		assertTrue(Rule.errors[8].size() + Rule.errors[4].size() < 32010);
	}
}
