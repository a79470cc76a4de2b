package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cover form of a filing: its type, the schedules that may stand with it, the values the
 * Identification Section prints, and the checks of its summary page.
 */
public class Form {

	public static String filingType = "";
	public static String cmtID = "";
	public static String cmtName = "";
	public static String coverage = null;

	/** The suffixes each form's type may carry, as the table's Form Type rows give them. */
	static final Map<String, String> suffixes = new HashMap<String, String>();
	/** The forms each schedule or secondary record may stand in. */
	static final Map<String, String> schedules = new HashMap<String, String>();
	/** The summary-page lines that are the total of their itemized records: form, field, record type. */
	static final String[][] itemized = { { "F3X", "30", "SA11AI" }, { "F3X", "42", "H3" }, { "F3X", "43", "H5" },
			{ "F3X", "47", "H4" }, { "F3X", "48", "H4NF" }, { "F3X", "53", "SE" }, { "F3X", "54", "SF" },
			{ "F3X", "62", "H6" }, { "F3X", "63", "H6NF" }, { "F3", "33", "SA11AI" }, { "F3P", "35", "SA17A" } };
	/** Line labels ("F3X~6b~Col A") and the field that holds each line. */
	static final Map<String, Integer> lines = new HashMap<String, Integer>();
	/** Formula fields ("F3X~25") and their terms: a signed field number each. */
	static final Map<String, int[]> formulas = new HashMap<String, int[]>();

	static {
		for (String s : "F1:NA F1M:NA F2:NA F24:NA F3:NAT F3X:NAT F3P:NAT F3L:NA F4:NAT F5:NAT F6:NA F7:NAT F9:NA F13:NA F99:".split(" "))
			suffixes.put(s.split(":", -1)[0], s.split(":", -1)[1]);
		String loans = "F3 F3X F3P", party = "F3X";
		String[][] sched = { { "SA", "F3 F3X F3P F3L" }, { "SB", "F3 F3X F3P F3L" }, { "F1S", "F1" }, { "F2S", "F2" },
				{ "F3S", "F3" }, { "F3Z", "F3" }, { "F3PS", "F3P" }, { "F3P31", "F3P" }, { "F56", "F5" }, { "F57", "F5" },
				{ "F65", "F6" }, { "F76", "F7" }, { "F91", "F9" }, { "F92", "F9" }, { "F93", "F9" }, { "F94", "F9" },
				{ "F132", "F13" }, { "F133", "F13" }, { "SC", loans }, { "SC1", loans }, { "SC2", loans }, { "SD", loans },
				{ "SE", party }, { "SF", party }, { "H1", party }, { "H2", party }, { "H3", party }, { "H4", party },
				{ "H5", party }, { "H6", party }, { "SI", party }, { "SL", party } };
		for (String[] s : sched) schedules.put(s[0], s[1]);

		Pattern label = Pattern.compile("Line ([0-9]+[a-z.]*)(, (Col [A-C]))?:");
		for (String t : XLSFormatAsObject.rows) {
			String[] ss = t.split("`", -1);
			Matcher m = label.matcher(ss.length > 2 ? ss[2] : "");
			if (m.lookingAt()) lines.put(ss[0] + "~" + m.group(1).replace(".", "") + "~" + (m.group(3) == null ? "" : m.group(3)),
					UtilityFunctions.toInt(ss[1]));
		}
		// F13 names its lines 5 and 6 by title only
		lines.put("F13~5~", 14);
		lines.put("F13~6~", 15);
		for (String t : XLSFormatAsObject.rows) {
			String[] ss = t.split("`", -1);
			if (ss.length > 7 && ss[7].trim().startsWith("=")) {
				Matcher m = label.matcher(ss[2]);
				int[] terms = terms(ss[0], m.lookingAt() && m.group(3) != null ? m.group(3) : "", ss[7]);
				if (terms != null) formulas.put(UtilityFunctions.compound(ss[0], ss[1]), terms);
			}
		}
	}

	/**
	 * The terms of a formula such as "= 6b + 6c", "= 17e Col B - 28d Col B" or "= 21c + 22-27"
	 * (a range); null when a term names no line.
	 */
	static int[] terms(String recordType, String col, String formula) {
		String f = formula.trim().substring(1).split(" or ")[0].replaceAll("[()]", "").trim();
		Matcher m = Pattern.compile("\\G\\s*([+-]?)\\s*([0-9]+[a-z]*)(-([0-9]+))?(\\s+(Col [A-C]))?\\s*").matcher(f);
		List<Integer> fields = new ArrayList<Integer>();
		int end = 0;
		while (end < f.length() && m.find()) {
			end = m.end();
			String l = m.group(2), c = (m.group(6) == null) ? col : m.group(6);
			int to = (m.group(4) == null) ? 0 : UtilityFunctions.toInt(m.group(4));
			do {
				Integer fld = lines.get(recordType + "~" + l + "~" + c);
				if (fld == null) fld = lines.get(recordType + "~" + l + "~");
				if (fld == null) fld = lines.get(recordType + "~" + l + "~Col A");
				if (fld == null) return null;
				fields.add(m.group(1).equals("-") ? -fld : fld);
				l = "" + (UtilityFunctions.toInt(l) + 1);
			} while (UtilityFunctions.toInt(l) <= to);
		}
		return (end < f.length() || fields.isEmpty()) ? null : fields.stream().mapToInt(Integer::intValue).toArray();
	}

	String basic = "";
	CSVtokenList cover = null;

	public Form() {
	}

	public Form(String basicFormType, CSVtokenList cover) {
		this.basic = basicFormType;
		this.cover = cover;
		cmtID = cover.get(1);
		cmtName = cover.getI(field("(?i)[^-]* Name") - 1);
		int from = field("(?i).*(coverage from|beginning coverage).*");
		coverage = (from > 0) ? cover.getI(from - 1) + "-" + cover.getI(field("(?i).*(coverage through|ending coverage).*") - 1)
				: cover.getI(field("(?i).*(signature date|date submitted|date signed).*") - 1);
	}

	/** The number of the cover's first field whose name in the table matches, or 0. */
	int field(String pattern) {
		for (int i = 2; i <= cover.size(); i++)
			if (RuleBook.formFldName(basic, i).matches(pattern)) return i;
		return 0;
	}

	static double amount(CSVtokenList dt, int fld) {
		try {
			return Double.parseDouble(dt.getI(fld - 1));
		} catch (NumberFormatException nfe) {
			return 0.0;
		}
	}

	/**
	 * Adds the record's cash on hand, total receipts and disbursements lines to the Summary Page
	 * Totals Section, and checks each line that the table gives a formula.
	 */
	static void summarize(String recordType, CSVtokenList dt) {
		for (int i = 2; i <= dt.size(); i++) {
			Rule r = RuleBook.rules.get(UtilityFunctions.compound(recordType, "" + i));
			if (r != null && r.fldType.startsWith("AMT") && !r.fldName.contains("Col B")
					&& r.fldName.matches("(?i).*(cash on hand|total receipts|total disbursements|total donations).*"))
				Rule.errors[0].add(String.format(" %-64s %14s", r.fldName.trim(), "$" + dt.getI(i - 1)));
			int[] terms = formulas.get(UtilityFunctions.compound(recordType, "" + i));
			if (terms == null) continue;
			double t = 0.0;
			for (int term : terms) t += Math.signum(term) * amount(dt, Math.abs(term));
			Rule.arithmeticCheck(dt, i, t);
		}
	}

	public void printSummaryLines() {
		summarize(basic, cover);
	}

	public static void printSummaryLinesF3S(CSVtokenList dt) {
		summarize("F3S", dt);
	}

	public static void printSummaryLinesF3PS(CSVtokenList dt) {
		summarize("F3PS", dt);
	}

	/** Compares each itemized line of the summary page with the total of its filed records. */
	public void doSupportingScheduleCheck() {
		for (String[] l : itemized)
			if (l[0].equals(basic) && Schedule.sums.containsKey(l[2]))
				Rule.supportingScheduleCheck(cover, UtilityFunctions.toInt(l[1]), Schedule.getSums(l[2]), l[2]);
	}

	/** Warns of each itemized line with an amount but no record of that line filed. */
	public void checkIfScheduleRequired(int schedCounter) {
		for (String[] l : itemized) {
			int fld = UtilityFunctions.toInt(l[1]);
			if (l[0].equals(basic) && !Schedule.sums.containsKey(l[2]) && amount(cover, fld) != 0)
				Rule.errors[4].add(ValidatorFunctions.msg(filingType, "", l[1], RuleBook.formFldName(fld), cover.getI(fld - 1),
						"Amount %s requires " + l[2] + " records, but none were filed", 4));
		}
	}

	/** The form type of a cover record (F3XN gives F3X), or "" for any other record. */
	public static String toBasicFormType(String recordType) {
		String s = Record.toBasicRecordType(recordType);
		return suffixes.containsKey(s) ? s : "";
	}

	public static boolean isForm(String recordType) {
		return !toBasicFormType(recordType).equals("");
	}

	public static boolean isFormCompleteWithANT(String recordType) {
		String basic = toBasicFormType(recordType);
		if (basic.equals("")) return false;
		String suffix = recordType.substring(basic.length()).toUpperCase();
		return (suffix.length() == 1) ? suffixes.get(basic).contains(suffix) : suffix.equals("") && suffixes.get(basic).equals("");
	}

	/** TEXT stands in every filing; other records in the forms that carry them. */
	public static boolean isValidSchedule(String recordType, String basicFormType) {
		String s = Record.toBasicRecordType(recordType);
		return s.equals("TEXT") || (schedules.containsKey(s) && (" " + schedules.get(s) + " ").contains(" " + basicFormType + " "));
	}

	/** The record is one whose third field is its transaction ID. */
	public static boolean isValidSchedule(String recordType) {
		return RuleBook.formFldName(Record.toBasicRecordType(recordType), 3).equals("Transaction ID");
	}
}
