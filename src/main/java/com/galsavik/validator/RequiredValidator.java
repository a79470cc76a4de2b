/*
 * Turns a rule's required-column text into a severity level (4 warning, 8 error) and, for
 * conditional forms, into a test on other fields of the record. validate returns the level only
 * when that test holds. If ValidatorFunctions.getValidator knows the whole text, validate and
 * getErrMsgTemplate delegate to that validator and nothing else is parsed. Rule pairs the result
 * with an emptiness test on the field itself, and isRedundancyCheck inverts that test.
 */
package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;

/**
 * Interprets the "required" column of a rule (X (warning), X (error), X (COND...), Rng, RngN)
 * and evaluates it against a record during data validation.
 */
public class RequiredValidator
{
	/**
	 * Indexed by msgIdx or by the fallback in getErrMsgTemplate; entry 0 is the empty message used
	 * for level 0.
	 */
	static public String[] customMsgTemplate = {"", "is Required, but field is Empty",
		"Conditionally Required field is Empty", "Superfluous Data in field not used with this Filing",
		"Select only one checkbox among this group", "Additional information record (F1S) is incomplete"};
	public static final String xWarning = "X (warning)";
	public static final String xError = "X (error)";
	public static final String xCond = "X (COND" ;
	public static final String xRng = "Rng" ;
	public static final String xRngN = "RngN" ;

	int level;
	int condType = 0;	//0 = plain level, 1 = single pattern, 2 = AND, 4 = OR,
				//5/6 = field groups of 8/9 must not be empty,
				//7 = Rng (range not empty), 8 = RngN (range empty)
	int checkfield1 = 0;
	int checkfield2 = 0;
	int checkfield3 = 0;
	int checkfield4 = 0;
	String checkpat1 = "";
	String checkpat2 = "";
	String checkpat3 = "";
	String checkpat4 = "";
	String sCond = "";
	Validator validator = null;
	int fieldIdx = 0;
	int msgIdx = 0;

	public RequiredValidator(String sCond, String[] ss, int idx)
	{
		this.fieldIdx = idx;
		this.sCond = sCond;
		this.validator = ValidatorFunctions.getValidator(sCond);
		if (this.validator != null) return;
		if (sCond.equals(xWarning)) level = 4;
		else if (sCond.startsWith(xCond)) {
			condType = 1;
			if (sCond.startsWith("X (CONDs")) msgIdx = 3;
			else if (sCond.startsWith("X (CONDm")) msgIdx = 4;
			// Only a trailing :e) makes a conditional rule an error; CONDs and CONDm also pick
			// templates 3 and 4.
			level = (sCond.endsWith(":e)")) ? 8 : 4;
		}
		else if (sCond.equals(xError)) level = 8;
		else if (sCond.startsWith(xRngN)) {
			level = sCond.endsWith(".e") ? 8 : 4;
			condType = 8;
		}
		else if (sCond.startsWith(xRng)) {
			level = sCond.endsWith(".e") ? 8 : 4;
			condType = 7;
		}
		else level = 0;
		// Columns are parsed as doubles and truncated, so 12.0 means field 12. The AND, OR, OFF
		// and OFFID suffixes then override condType, and Rng forms read checkfield2 as the
		// exclusive end of the range.
		try { if (condType>0) {		//condition arguments start at column 10
				assert ss.length >= 10: "Expected values for conditions!" +
					UtilityFunctions.arrayToString(ss,",");
				if (ss.length >= 10) {
					checkfield1 = (int)Double.parseDouble(ss[9]);
					checkpat1 = (ss.length==10) ? "" : ss[10];
					if (sCond.endsWith("-2-AND)")) {
						checkfield2 = (int)Double.parseDouble(ss[11]);
						checkpat2 = ss[12]; condType = 2;
					}
					if (sCond.endsWith("-4-OR)")) {
						checkfield2 = (int)Double.parseDouble(ss[11]);
						checkpat2 = ss[12];
						checkfield3 = (int)Double.parseDouble(ss[13]);
						checkpat3 = ss[14];
						checkfield4 = (int)Double.parseDouble(ss[15]);
						checkpat4 = ss[16]; condType = 4;
					}
					if (sCond.endsWith("-OFF)")) {
						checkfield2 = (int)Double.parseDouble(ss[11]);
						condType = 5;
					}
					if (sCond.endsWith("-OFFID)")) {
						checkfield2 = (int)Double.parseDouble(ss[11]);
						condType = 6;
					}
					if (sCond.startsWith(xRng)) checkfield2 = (int)Double.parseDouble(ss[11]);
				}
			}
		} catch(Exception ve) {
			// Any parse or index failure ends up here; fields set before it keep their values, and
			// the rule still runs with them.
			String s = ""; for(int i=0; i<ss.length; i++)s += "  " + ss[i];
			System.out.println("Problem with condition = " + s);
		}
	}
	/**
	 * For these rules, Rule reports a filled field instead of an empty one.
	 */
	public boolean isRedundancyCheck()
	{
		return (msgIdx==3 || msgIdx==4);
	}
	/**
	 * fldIdx is 1-based, so fields fldIdx to fldIdx+len-1 are checked; a len of 0 or less returns
	 * true.
	 */
	public static boolean isFieldRangeEmpty(CSVtokenList dt, int fldIdx, int len)
	{	for(int i= fldIdx; i<fldIdx+len; i++) {
			if (!dt.get(i-1).equals("")) return false;
		}
		return true;
	}
	public static int isFieldRangeEmptyN(CSVtokenList dt, int fldIdx, int len)
	{	for(int i= fldIdx; i<fldIdx+len; i++) {
			if (!dt.get(i-1).equals("")) return i;
		}
		return -1;
	}
	public int validate(CSVtokenList dt)
	{	if (this.validator != null) return this.validator.validate("",dt, this.fieldIdx);
		// Example: Rng with checkfield1 5 and checkfield2 9 checks fields 5 to 8 and returns level
		// only if one of them holds data.
		if (condType>0) {
			boolean bTF = dt.get(checkfield1 - 1).matches(checkpat1);
			if (condType==2) bTF = bTF && dt.get(checkfield2 - 1).matches(checkpat2);
			else if (condType==4) bTF = bTF || 
				dt.get(checkfield2 - 1).matches(checkpat2) ||
				dt.get(checkfield3 - 1).matches(checkpat3) ||
				dt.get(checkfield4 - 1).matches(checkpat4);
			else if (condType==5) bTF = !isFieldRangeEmpty(dt,checkfield2, 8);
			else if (condType==6) bTF = !isFieldRangeEmpty(dt,checkfield2, 9);
			else if (condType==7) bTF = !isFieldRangeEmpty(dt,checkfield1, checkfield2 - checkfield1);
			else if (condType==8) bTF = isFieldRangeEmpty(dt,checkfield1, checkfield2 - checkfield1);
			return (bTF) ? level : 0;
		}
		else return level;
	}
	public String getErrMsgTemplate() {
		// Example: X (error) has level 8, condType 0 and msgIdx 0, so index 1 is used; a COND rule
		// without msgIdx uses 2.
		return (condType==8) ? customMsgTemplate[5] : 
			((this.validator != null) ? this.validator.getErrMsgTemplate() : customMsgTemplate[(msgIdx>0?msgIdx:(level>0? (condType>0?2:1) : 0))]);
	}
}
