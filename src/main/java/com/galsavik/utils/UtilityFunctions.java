/*
 * Holds settings shared across the program as static fields: file locations, the compound-key
 * separator, display descriptions of field formats, and the banner and help text. Small stateless
 * helpers pad numbers, join arrays, test membership and blankness, parse integers leniently, build
 * and split compound keys, and compare amounts with a tolerance. The non-final fields can be
 * reassigned at run time, and every caller sees the change.
 */
package com.galsavik.utils;

import java.io.InputStream;
import java.util.Properties;

public class UtilityFunctions {

	/** Compound key separator */
	public static char compoundKey = '~';

	/** comma alternative in container file */
	public static char commaAlt = '(';
	/** location of FEC rule spreadsheet */
	public static String ruleFileXls = "data/rulebase.xls";
	/**
	 * Mutable static paths and the current-form name are shared by all users of this class.
	 */
	public static String ruleFile = "data/rulebase.csv";
	public static String dtaFile = "data/FECNAME6.DTA";
	public static String globCurrentForm = "";

	// -------- constants
	public static final String checkBox = "X = Yes";
	/**
	 * Format descriptions kept as display text, not as patterns; the ellipses are literal
	 * characters, not expanded lists.
	 */
	public static final String uss = "AK,AL, ..., ZZ";
	public static final String dist = "01, ..., 99";
	public static final String reportCode = "12C,..., TER";
	public static final String electionCode = "C,G,P,R,S,E[YYYY]";
	public static final String yyyymmdd = "YYYYMMDD";
	public static final String alphanum = "A/N";
	public static final String alpha = "A";
	public static final String num = "NUM";
	public static final String amt = "AMT";
	public static final int curDebugLevel = 9;

	// -------- version data stuff
	public static final String version = "8.0.1.5";
	public static final String ANT_BUILD_NUMBER_FILE = "fecval.build.number";
	/**
	 * Built once at class load, with the version constant joined into the first line; the empty
	 * element is a blank line.
	 */
	public static final String[] banner = { " FEC File Validator            Version " + version, "",
			" Developed for the Federal Election Commission ",
			" by  Example Software Group. Copyright 2012 All rights reserved" };

	/**
	 * Short value lists suited to isOneOf, which compares exactly, so case and surrounding spaces
	 * matter.
	 */
	public static final String[] reportType = { "12C", "TER" };
	public static final String[] usscodes = { "AK", "AL", "ZZ" };

	/**
	 * One element per output line: empty strings are blank lines and tabs indent the text.
	 */
	public static String[] help = {
			"The JAVA version of FECCheck may be call programmatically or run from command line. ", "", "USAGE / SYNTAX",

			"\tjava -jar FECCheck.jar [OPTION] [[DRIVE:][\\path\\]inputfilename[.FEC]] [[DRIVE:][\\path\\]outputfilename.msg]",
			"", "DESCRIPTION",
			"\tMinimum JAVA requirement for FECCheck.jar is JAVA5 or higher and available at: http://www.java.com/en/download   ",
			"",
			"\tFECCheck displays the number of warnings and errors that are encountered.  Messages are written to the output '.MSG'",
			"\tfile on the same drive/directory as the input '.FEC' file.", "",
			"\tA second parameter specifying an alternative location and name of the Message file may be given. If specified, the Message",
			"\tfile will be directed to the drive/path specified in the second parameter.", "",
			"\tThe '.MSG' output file will not be overwritten. Should the '.MSG' file exist, the output is redirected to standard ",
			"\toutput (console) with the following line:", "",
			"\t'Message file [[drive:][\\path\\]outputfilename.msg] already exists; using standard output!'",
			"",
			"\tAlong with the message file, FECCheck exits with one of three status codes:",
			"", "\t\tExit Status\tDescription",
			"\t\t   >   0\t Failed validation with errors (where value is equivalent to number of errors). ",
			"\t\t        \t NOTE: Warnings may exist, but exit status will be equivalent to errors only.",
			"\t\t   ==  0\t Successful validation with no errors or warnings.",
			"\t\t   <   0\t Successful validation with warnings only (where value is equivalent to number of warnings as negative number).",
			"",
			"\tNormally FECCheck will list 32,000 error or warning messages (if there are any).  Should this maximum error/warning count ",
			"\tbe attained during the validation process, FECCheck will terminate with 'Validation Terminated! - Over 32,000 Problems Found!'",
			"\tand the appropriate exit status code to that point.  Errors will not be accepted by the FEC. Warning messages should not occur,",
			"\thowever, filings with messages (none of which are considered errors) may be conditionally accepted by the FEC. ",
			"", "",
			"\tThe '-m' option/switch is used to indicate if an '.MS2' file is to be created along with the '.MSG' file. The '.MS2' file",
			"\tcontains the same information that is written to the formatted '.MSG' file, but as comma-delimited CSV text file. ",
			"", "\tThe layout of the comma-delimited '.MS2' file is: ", "\t\t1) Form Name (eg. SA111, SB17, ...); ",
			"\t\t2) Tran_ID of an Itemization in a Schedule; ",
			"\t\t3) Identifying Name of an Itemization in a Schedule; ",
			"\t\t4) Column # {refer to .xlsx spreadsheet} of Field in Error; ",
			"\t\t5) Descriptive name of the Field in Error; ",
			"\t\t6) Error Level (04 or 08); and  ", "\t\t   (NOTE: Error levels have been reduced to Error [8] or Warnings [4])",
			"\t\t7) Error Message. ", "",
			"\tThe '-t' option/switch is used to request that FECCheck create an '.MS3' file along with the '.MSG' file. This third message",
			"\tfile lists the schedules & Tran_IDs of itemizations that are found to have errors. It can be used by vendor software to ",
			"\thighlight the transactions that have something that is causing a validation error.", "", "OPTIONS",
			"",
			"\t-v\tUse exclusively to obtain version information.",
			"\t-b\tUse exclusively in conjunction with '-v' to obtain build information (eg. -vb)",
			"\t-h\tDisplays help/usage information.",
			"\t-m\tGenerates an additional output message file, but as comma-delimited CSV text file with an extension of '.MS2'.",
			"\t-t\tGenerates an additional text file listing the schedules and their respective transaction IDs that are found to have errors.",
			"\t-u\tReturns an exit status usable to UNIX.",
			"",
			"\t\tExit     \tExit\tDescription",
			"\t\tStatus   \tStatus",
			"\t\t(Windows)\t(Unix)",
			"\t\t   257   \t  1  \t Failed validation with errors. ",
			"\t\t         \t     \t NOTE: Warnings may exist, but exit status reflects errors only.",
			"\t\t   256   \t  0  \t Successful validation with no errors or warnings.",
			"\t\t   255   \t 255 \t Successful validation with warnings only.",
			"",
			"",
			"EXAMPLES",
			"",
			"\tDisplay FECCheck version/build to determine latest build:",
			"\t\tjava -jar FECCheck.jar -v"
			, "\tDisplay FECCheck usage information:",
			"\t\tjava -jar FECCheck.jar -h"
			,
			"\tValidate F3P-Test.fec file allowing FECCheck to generate message output file in same directory as input file:",
			"\t\tjava -jar FECCheck.jar D:\\ValidationTEST\\F3P-Test.fec"
			,
			"\tValidate F3P-Test.fec file specifying different output filename and path:",
			"\t\tjava -jar FECCheck.jar D:\\ValidationTEST\\F3P-Test.fec D:\\ValidationOutputTest\\ValidTest.msg"
			,
			"\tInclude CSV message file in same directory as formatted output '.MSG' file for F3P-Test.fec file:",
			"\t\tjava -jar FECCheck.jar -m D:\\ValidationTEST\\F3P-Test.fec D:\\ValidationOutputTest\\ValidTest.msg"
			,
			"\tInclude CSV error file in same directory as formatted output '.MSG' file for F3P-Test.fec file:",
			"\t\tjava -jar FECCheck.jar -t D:\\ValidationTEST\\F3P-Test.fec D:\\ValidationOutputTest\\ValidTest.msg",
			"\tValidate with Unix compatible exit status codes:",
			"\t\tjava -jar FECCheck.jar -u D:\\ValidationTEST\\F3P-Test.fec" };

	/**
	 * Loads the classpath resource named by ANT_BUILD_NUMBER_FILE and appends its build.number
	 * value to "Build:". A missing resource gives a null stream that makes Properties.load throw,
	 * so the result becomes "error" and the file name is logged to standard error; a file without
	 * the key yields "Build:null".
	 */
	public static String getBuildString() {
		String res = "Build:";

		Properties props = new Properties();
		try (InputStream in = UtilityFunctions.class.getClassLoader().getResourceAsStream(ANT_BUILD_NUMBER_FILE)) {
			props.load(in);
			res += props.getProperty ("build.number");
		} catch (Exception e) {
			System.err.println("Error in reading build number file: " + ANT_BUILD_NUMBER_FILE);
			res = "error";
		}
		return res;
	}

	/**
	 * Places the separator only between elements: {"a","b","c"} with ";" gives a;b;c, and an empty
	 * array gives an empty string.
	 */
	public static String arrayToString(String[] a, String separator) {
		StringBuffer result = new StringBuffer();
		if (a.length > 0) {
			result.append(a[0]);
			for (int i = 1; i < a.length; i++) {
				result.append(separator);
				result.append(a[i]);
			}
		}
		return result.toString();
	}

	// left-pads with '0' up to n characters
	public static String pad(String num, int n) {
		String res = num;

		// Strings already n or more characters long come back unchanged; pad("7", 3) loops twice
		// and gives 007.
		int p = n - res.length();
		while (p-- > 0)
			res = "0" + res;
		return res;
	}

	/**
	 * Builds a format such as %03d from n, so pad(7, 3) gives 007 and pad(-7, 3) gives -07,
	 * because the sign counts toward the width.
	 */
	public static String pad(int num, int n) {
		return String.format("%0" + Integer.toString(n) + "d", num);
	}

	// helper function.
	public static boolean isOneOf(String val, String[] array) {
		// Linear scan using equals; an empty array gives false.
		for (int i = 0; i < array.length; i++) {
			if (val.equals(array[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any text Integer.parseInt rejects, including null, blanks, decimals such as 1.5 or values
	 * beyond int range, becomes 0, so a result of 0 does not show whether the input was "0" or
	 * unparsable.
	 */
	public static int toInt(String s) {
		int val = 0;
		try {
			val = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			val = 0;
		}
		return val;

	}

	public static boolean isValidPhone(String val) {
		return true;
	}

	public static boolean isValidEmail(String val) {
		return true;
	}

	/**
	 * Only null, the empty string and runs of plain spaces count as blank; a tab or any other
	 * whitespace makes the string non-blank.
	 */
	public static boolean isBlankString(String val) {
		if (val != null) {
			// entered string is empty or contains spaces only
			return val.equals("") || val.matches("[ ]+");
		} else {
			return true;
		}
	}

	/**
	 * Only three names are recognized: reportType accepts M1 or M2, PGI accepts P or G, and
	 * ReportSubtype1 checks its two values only when formtype is F3. Any other name, or
	 * ReportSubtype1 with another form, gives false.
	 */
	public static boolean belongs(String name, String val, String formtype) {
		if (name.equals("reportType")) {
			if (!((val.equals("M1")) || (val.equals("M2")))) {
				return false;
			} else
				return true;
		} else if (name.equals("PGI")) {
			if (!((val.equals("P")) || (val.equals("G")))) {
				return false;
			} else
				return true;
		} else if (name.equals("ReportSubtype1") && formtype.equals("F3")) {
			if (!((val.equals("F3Subtype1Val1")) || (val.equals("F3Subtype1Val2")))) {
				return false;
			} else
				return true;
		} else
			return false;
	}

	// Compound key
	public static String compound(String key1, String key2) {
		// compound("SA", "123") gives SA~123.
		return key1 + compoundKey + key2;
	}

	// uncompound key
	public static String[] uncompound(String key) {
		// The separator char is used as a one-character regular expression, which matches
		// literally for '~' but not for a regex metacharacter. Trailing empty parts are dropped,
		// so uncompound("A~") returns just {"A"}, and keys that contain extra separators split
		// into more than two parts.
		return key.split(compoundKey + "");
	}

	public static boolean equal_amount(double d1, double d2) {
		// Amounts within 0.0001 of each other count as equal, which absorbs floating-point
		// rounding: 10.00 and 10.00005 match, but 10.00 and 10.01 do not.
		if (Math.abs(d1 - d2) < 0.0001) {
			return true;
		} else {
			return false;
		}
	}

}
