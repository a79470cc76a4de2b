package com.galsavik.validator;

import com.galsavik.apps.Globals;
import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Builds the message lines, holds the validators of the rule table's type codes (column 4) and
 * condition codes (column 5), resolves back references after the last record, and clears the
 * per-filing state between files.
 */
public class ValidatorFunctions {

	/** Transaction IDs (A4) and SI/SL account IDs (A24) seen in the filing. */
	static Set<String> tranIDs = new TreeSet<String>();
	static Set<String> accountIDs = new TreeSet<String>();
	/** Back references (A5, A5CheckSchedule, A24.B): the ID set, ID, form, name, tran ID, field. */
	static Vector<Object[]> backRefs = new Vector<Object[]>();

	/** The level of a value, given its record and 1-based field number; 0 means valid. */
	interface Check {
		int level(String value, CSVtokenList dt, int pos);
	}

	static Validator check(final String template, final Check c) {
		return new Validator() {
			public int validate(String value, CSVtokenList dt, int pos) {
				return c.level(value, dt, pos);
			}

			public String getErrMsgTemplate() {
				return template;
			}
		};
	}

	static String[] codes(String list) {
		return list.split(",");
	}

	// records a reference to be resolved against ids once the whole filing has been read
	static int backRef(Set<String> ids, String id, CSVtokenList dt, int pos) {
		backRefs.add(new Object[] { ids, id, dt.get(0), Rule.identify(dt), dt.tranid(), pos });
		return 0;
	}

	/**
	 * Validators for the type codes that are not of the form type-length (A/N-30, AMT-12, ...).
	 */
	public static Map<String, Validator> types = new HashMap<String, Validator>();
	static {
		String v = "%s not a valid %s value";
		String report = "12C,12G,12P,12R,12S,30D,30G,30R,30S,Q1,Q2,Q3,YE,TER";
		String monthly = ",M2,M3,M4,M5,M6,M7,M8,M9,M10,M11,M12,MYE";
		String entity = "CAN,CCM,COM,IND,ORG,PAC,PTY";
		String d31 = "(0[13578]|1[02])(0[1-9]|[12][0-9]|3[01])", d30 = "(0[469]|11)(0[1-9]|[12][0-9]|30)";
		String email = "[^@;\\s]+@[^@;\\s]+\\.[^@;\\s]+";

		types.put("A1", new FECIDValidator(""));
		types.put("A1-C3", new FECIDValidator("C3"));
		types.put("A1-C7", new FECIDValidator("C7"));
		types.put("A1-C9", new FECIDValidator("C9"));
		// an F3ZT totals record leaves the authorized committee blank
		types.put("A1.1", new V_AND(check(FECIDValidator.msgSup, (s, dt, i) -> dt.isF3ZT() ? 4 : 0),
				new DataTypeValidator("A/N-200")));
		types.put("A2", new RegExValidator("[HSP][0-9A-Z]{8}", "ID# '%s' NOT Correct FEC Candidate ID# Format"));
		types.put("A3", check("ID# '%s' is not the Filer's FEC ID# of the Form",
				(s, dt, i) -> s.equalsIgnoreCase(Form.cmtID) ? 0 : 8));
		types.put("A4", new V_AND(check("Transaction ID '%s' is not unique within the filing",
				(s, dt, i) -> tranIDs.add(s) ? 0 : 8),
				check("Transaction ID '%s' must be UPPER CASE", (s, dt, i) -> s.equals(s.toUpperCase()) ? 0 : 8)));
		types.put("A5", check("", (s, dt, i) -> backRef(tranIDs, s, dt, i)));
		// only a reference to a schedule (field 5 not a form) carries a transaction ID
		types.put("A5CheckSchedule", check("", (s, dt, i) -> dt.get(4).startsWith("F") ? 0 : backRef(tranIDs, s, dt, i)));
		types.put("Ash", new RegExValidator("(?i)(" + String.join("|", Record.basicRecordTypes) + ").*", v));
		types.put("A6-F3", new SetValidator(codes(report), v));
		types.put("A6-F3X", new SetValidator(codes(report + monthly), v));
		types.put("A6-F3P", new SetValidator(codes(report + monthly), v));
		types.put("A6-F3L", new SetValidator(codes(report + monthly), v));
		types.put("A6-F4", new SetValidator(codes("60D,Q1,Q2,Q3,YE,TER"), v));
		types.put("A6-F5", new SetValidator(codes("Q1,Q2,Q3,Q4,YE"), v));
		types.put("A6-F7", new SetValidator(codes(report), v));
		types.put("A6-13", new SetValidator(codes("90D,90S"), v));
		types.put("A6-F24", new SetValidator(codes("24,48"), v));
		types.put("A7", new SetValidator(codes(entity), v, 4));
		types.put("A7e", new SetValidator(codes(entity), v, 8));
		types.put("A9.5", new SetValidator(codes("AK,AL,AR,AS,AZ,CA,CO,CT,DC,DE,FL,GA,GU,HI,IA,ID,IL,IN,KS,KY,LA,MA,MD,ME,"
				+ "MI,MN,MO,MP,MS,MT,NC,ND,NE,NH,NJ,NM,NV,NY,OH,OK,OR,PA,PR,RI,SC,SD,TN,TX,UT,VA,VI,VT,WA,WI,WV,WY,"
				+ "AA,AE,AP,ZZ"), v));
		types.put("A9.6", new RegExValidator("[0-9]{5}([0-9]{4})?", v, 4, 9));
		types.put("A9.7", new RegExValidator("[0-9]{10}", v));
		types.put("A10", new SetValidator(codes("X"), v));
		types.put("A11", new SetValidator(codes("Y,N"), v));
		types.put("A12-F1", new SetValidator(codes("A,B,C,D,E,F,G,H"), v));
		types.put("A12-F1M", new SetValidator(codes("X,N"), v));
		types.put("A12-F4", new SetValidator(codes("A,H,O"), v));
		types.put("A13", new RegExValidator("(19|20)[0-9]{2}(" + d31 + "|" + d30 + "|02(0[1-9]|1[0-9]|2[0-8]))"
				+ "|(?!1900)(19|20)([02468][048]|[13579][26])0229", v));
		types.put("A13.1", new RegExValidator("(19|20)[0-9]{2}", v));
		types.put("A13-19", new SetValidator(codes("13A,13B,19A,19B,13"), v));
		types.put("A14.2", new SetValidator(codes("H,S,P"), v));
		types.put("A14.3", new RegExValidator("[0-9]{2}", v));
		types.put("A15.1", new SetValidator(codes("ACE,AIC,AIP,AMP,APF,BDY,CIT,CMD,CMP,COM,CON,CRV,CSP,CST,DC,DCG,DEM,"
				+ "DFL,DGR,FED,FLP,FRE,GRE,GWP,HRP,IAP,ICD,IDE,IDP,IGD,IGR,IND,IP,JCN,JUS,LAB,LBL,LBR,LBU,LFT,LIB,LRU,"
				+ "MTP,NA,NAP,NDP,NJC,NLP,NNE,NOP,NPA,NPP,OE,OTH,PAF,PCH,PFD,PFP,PG,POP,PPD,PPY,PRI,PRO,PSL,REF,REP,"
				+ "RES,RTL,SEP,SLP,SOC,SUS,SWP,TEA,THD,TWR,TX,UC,UN,UNI,UNK,USP,UST,VET,W,WTP"), v));
		types.put("A15.2", new SetValidator(codes("NAT,STA,SUB"), v));
		types.put("A16", new SetValidator(codes("C,T,L,M,V,W"), v));
		types.put("A17", new SetValidator(codes("ORG,AFF,JFR,LPS"), v));
		types.put("A18", new RegExValidator("[CGPRSEO](19|20)[0-9]{2}", v));
		types.put("A19", new DataTypeValidator("AMT-12"));
		types.put("A19.2", new RegExValidator("0?\\.[0-9]+|[01](\\.0*)?", v));
		types.put("A20.1", new RegExValidator("00[1-9]|01[0-2]|10[1-7]", v));
		types.put("A21", new SetValidator(codes("S,O"), v));
		types.put("A22", new SetValidator(codes("IND,UNO,QNC,CLQ,OTH"), v));
		types.put("A23", new SetValidator(codes("MSI,MSM,MST"), v));
		types.put("A24", check("Account ID '%s' is not unique within the filing", (s, dt, i) -> accountIDs.add(s) ? 0 : 8));
		types.put("A24-48", new SetValidator(codes("24,48"), v));
		types.put("A24.B", check("", (s, dt, i) -> backRef(accountIDs, s, dt, i)));
		types.put("H3AC", new SetValidator(codes("AD,GV,DF,DC,EA,PC"), v));
		types.put("emails", new RegExValidator(email + "(;" + email + ")*", v));
	}

	/**
	 * The validator of a condition code of the required column; it returns the level at which an
	 * empty field is reported (a trailing e: error, else warning). null for any other text.
	 */
	public static Validator getValidator(String sCond) {
		String req = RequiredValidator.customMsgTemplate[1], cond = RequiredValidator.customMsgTemplate[2];
		switch (sCond) {
		case "AST1": case "A9.6req": case "A18req":
			return check(req, (s, dt, i) -> 4);
		case "AST1e": case "A9.6": case "A18reqe":
			return check(req, (s, dt, i) -> 8);
		case "A18req+F3+F3P":
			return check(cond, (s, dt, i) -> Form.toBasicFormType(Form.filingType).matches("F3P?") ? 4 : 0);
		// F1 section 6: fields 38 to 51 describe an affiliated committee or person
		case "AF1cond":
			return check(cond, (s, dt, i) -> RequiredValidator.isFieldRangeEmpty(dt, 38, 14) ? 0 : 4);
		// the person's name, where no affiliated committee (fields 38, 39) is named
		case "AF1condC":
			return check(cond, (s, dt, i) -> !RequiredValidator.isFieldRangeEmpty(dt, 38, 14)
					&& RequiredValidator.isFieldRangeEmpty(dt, 38, 2) ? 4 : 0);
		default:
			return null;
		}
	}

	public static String msg(String form, String name, String column, String fldName, String value, String template, int level) {
		return msg(form, name, column, fldName, value, template, level, "");
	}

	/**
	 * Fills the template's %s with the value, then the field name, hands the parts to the .MS2/.MS3
	 * data (levels above 8 given as 8) and returns the line for the .MSG.
	 */
	public static String msg(String form, String name, String column, String fldName, String value, String template, int level, String tranId) {
		String text = template.matches("(?s).*%[0-9]*s.*") ? String.format(template, value, fldName) : template;
		Globals.setMs2Data(form, tranId, name, column, fldName, Math.min(level, 8), text);
		return String.format("%-8s%s%s%s%n        Fld# %s %s%s: %s", level >= 8 ? "ERROR" : "WARNING", form,
				name.equals("") ? "" : " " + name, tranId.equals("") ? "" : "  Tran ID: " + tranId, column, fldName,
				text.contains(value) ? "" : " = '" + value + "'", text);
	}

	/** Reports each back reference that names no ID seen in the filing. */
	public static void runFinalBackRefTest() {
		for (Object[] r : backRefs) {
			if (((Set<?>) r[0]).contains(r[1])) continue;
			String form = (String) r[2];
			int pos = (Integer) r[5];
			Rule.errors[4].add(msg(form, (String) r[3], "" + pos, RuleBook.formFldName(Record.toBasicRecordType(form), pos),
					(String) r[1], "Reference '%s' names no ID in this filing", 4, (String) r[4]));
		}
	}

	/** Clears every per-filing static, so that the next file of a batch starts clean. */
	public static void resetStaticObjects() {
		tranIDs.clear();
		accountIDs.clear();
		backRefs.clear();
		Schedule.sums.clear();
		Schedule.f3zt = Schedule.f3zpcc = Schedule.f3zauth = 0;
		Form.filingType = "";
		Form.cmtID = "";
		Form.cmtName = "";
		Form.coverage = null;
		Rule.rptNum = "";
		Rule.rptID = "";
		Rule.softwareVer = "";
		Rule.coverForm = null;
		UtilityFunctions.globCurrentForm = "";
		RuleBook.maxErrLevel = 0;
		Globals.bMaxErrorsReached = false;
	}
}
