/*
 * Holds one rulebase row and checks record fields against it, collecting messages in the static
 * errors lists indexed by severity level. The constructor picks a data type validator and, for a
 * non-blank required column, a RequiredValidator; chain links rules that share a record type and
 * field number. validate runs the character, required and type checks on one value, and the static
 * methods check the HDR record, subtotals and form-level conditions. errors, rptID, rptNum and
 * softwareVer are shared static state, so resetErrors must run before a new set of messages is
 * collected.
 */
package com.galsavik.validator;

import com.galsavik.apps.Globals;
import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Vector;

public class Rule implements Serializable {
	/**
	 * Sized 17 so a level can index it directly; only the slots that resetErrors fills can be
	 * used.
	 */
	public static Vector<String>errors[] = new Vector[17];
	public Rule nextRuleInChain = null;
	public static Form coverForm = new Form();
	public static String softwareVer = "";
	public static String rptNum = "";
	public static String rptID = "";
	public String recordType, fldType, fldNum, fldName, fldRequired;
	Validator vT = null;	//Validator Type
	RequiredValidator req = null;
	int iFldNum = 0;

	static {
		resetErrors();
	}

	public static void resetErrors() {
		errors[0] = new Vector<String>();
		errors[4] = new Vector<String>();
		errors[8] = new Vector<String>();
		errors[12] = errors[8]; //levels 12 and 16 share the level-8 list
		errors[16] = errors[8];
	}
	/**
	 * Reads only static state, so every Rule gives the same count; level-0 messages are left out.
	 */
	public int totalErrors() {
		return errors[4].size() + errors[8].size();
	}
	public Rule(String[] ss)
	{
		assert ss.length >= 5: "Rulebase has less than 5 columns" 
				+ UtilityFunctions.arrayToString(ss,",");

		recordType	= ss[0];
		fldNum		= ss[1]; iFldNum = UtilityFunctions.toInt(fldNum);
		fldName		= ss[2];
		fldType		= ss[3];
		fldRequired	= ss[4];

		// A blank type that is not in ValidatorFunctions.types leaves vT null, which skips the
		// character and type checks.
		if (vT==null) vT = ValidatorFunctions.types.get(fldType);
		if (vT==null && !fldType.trim().equals("")) vT = new DataTypeValidator(fldType);
		if (fldRequired.trim().length()>0) req = new RequiredValidator(fldRequired, ss, iFldNum);

		assert (vT != null) : "Unknown validator type!" 
			+ UtilityFunctions.arrayToString(ss,",");     
	}

	/**
	 * idx is 1-based. The field at idx is used when non-empty; otherwise the next two are joined,
	 * e.g. empty, Smith, John gives {Smith, John}. Text over 90 characters is cut and ends with
	 * ....
	 */
	public static String namefmt(CSVtokenList dt, int idx) {
		if (idx <=0 ) return "";
		String s0 = dt.get(idx-1);
		String s1 = dt.get(idx);
		String s2 = dt.get(idx+1);
		String s = (s0.length()>0) ? s0 : (s1 + ((s1.length()>0 && s2.length()>0) ? ", " : "") + s2);
		if (s.length()>90) s = s.substring(0,90)+"...";
		return "{" + s + "}";
	}
	public static String identify(CSVtokenList dt) {
		String s = dt.get(0);
		// matches needs the whole value to match, so only SI and SL reach this branch.
		if (s.matches("^S[IL]")) return (s.equals("SL")) ? "{Levin}" : "{NON-FEDERAL}";
		int iSub = Record.getBasicRecordTypeIdx(s);
		if (iSub > 0) return namefmt(dt, Record.namesLoc[iSub]);
		return "";
	}

	//checks one field value: legal characters, the required condition, then the data type;
	//errors are recorded in errors[level] and the data type level is returned
	public int validate(String value, CSVtokenList dt) {
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		String s = "";
		// Illegal characters give one level-12 message and skip the required and type checks.
		if (vT != null && (n2 = DataTypeValidator.isLegalChars(value)) != 0) {
			n3 = DataTypeValidator.isLegalCharsPos(value);
			errors[12].add(ValidatorFunctions.msg(dt.get(0),identify(dt),fldNum,fldName,value,
				"Illegal character(s) [at position:"+n3+" char:"+n2+"]  found in text field - %s" ,12,dt.get(2)));
			return 12;
		}
		boolean b = true;
		if (req != null) {
			n3 = req.validate(dt);
			if (n3 > 0) s = req.getErrMsgTemplate();
			// b is true when the field's own state fits the failure: empty for a plain rule,
			// filled for a redundancy check. Without it, a required level adds no message.
			b = (req.isRedundancyCheck()) ? !value.equals("") : value.equals("");
		}

		if (b && n3 > 0) {
			// While totalErrors is at most Globals.maxErrors, the message is added plainly. Past
			// that, it carries Globals.maxErrorsMsg and is added only while
			// Globals.maxErrorsReached() returns false.
			if (this.totalErrors() <= Globals.maxErrors) errors[n3].add(ValidatorFunctions.msg(dt.get(0),identify(dt),fldNum,fldName,value,s,n3,dt.tranid()));
			else if (this.totalErrors() > Globals.maxErrors && !Globals.maxErrorsReached())
				errors[n3].add(ValidatorFunctions.msg(dt.get(0),identify(dt),fldNum,fldName,value,s+Globals.maxErrorsMsg,n3,dt.tranid()));
		}

// data type check, only for non-empty values
		if (!value.equals("") && vT != null) {
			n4 = vT.validate(value,dt, iFldNum); 
			if (n4 != 0) s = vT.getErrMsgTemplate();
		}
		// A negative type level counts by its magnitude, and only this level is returned, never
		// the required one.
		n4 = Math.abs(n4);
		if (n4 > 0)  {
			if (this.totalErrors() <= Globals.maxErrors) errors[n4].add(ValidatorFunctions.msg(dt.get(0),identify(dt),fldNum,fldName,value,s,n4,dt.tranid()));
			else if (this.totalErrors() > Globals.maxErrors && !Globals.maxErrorsReached())
				errors[n4].add(ValidatorFunctions.msg(dt.get(0),identify(dt),fldNum,fldName,value,s+Globals.maxErrorsMsg,n4,dt.tranid()));
		}
		return n4 ;
	}
	static String aMsg  = "Subtotal %12s  not supported by other lines";
	static String aMsg2 = "Subtotal %12s  not supported by %s\n              FYI --> %12s  accumulated on %s";
	static public void arithmeticCheck(CSVtokenList dt, int fldInvolved, double t) {	
		double d = 0.0;
		// A value that fails to parse leaves d at 0, so no warning follows; only non-empty values
		// are printed.
		String s = dt.getI(fldInvolved-1);
		try {
			d = Double.parseDouble(s) - t;
		}
		catch (NumberFormatException nfe) {
		   if (s.length()>0)
		   System.out.println("ArithmeticCheck:Error in " + fldInvolved + " with value: "+dt.get(fldInvolved-1)
			+ "\nThe record for the above is: " + dt.toString());
		}
		// Example: a value of 100.00 with t 99.99 gives d 0.01, which is over the 0.001 tolerance,
		// so a level-4 warning is added.
		if (Math.abs(d)>0.001) errors[4].add(ValidatorFunctions.msg(dt.get(0),"","" + fldInvolved,
			RuleBook.formFldName(Record.toBasicRecordType(dt.get(0)),fldInvolved),"$"+dt.get(fldInvolved-1),aMsg,4));
	}
	static public void supportingScheduleCheck(CSVtokenList dt, int fldInvolved, double t, String sMsgNickname) {	
		double d = 0.0;
		String s = dt.getI(fldInvolved-1);
		try {
			d = Double.parseDouble(s) - t;
		}
		catch (NumberFormatException nfe) {
		   if (s.length()>0)
		   System.out.println("ArithmeticCheck:Error in " + fldInvolved + " with value: "+dt.get(fldInvolved-1)
			+ "\nThe record for the above is: " + dt.toString());
		}
		if (Math.abs(d)>0.001) {
			// t is shown with two decimals, e.g. 1234.5 as $1234.50.
			String ss = String.format(aMsg2, "$"+s,sMsgNickname,"$"+new DecimalFormat("0.00").format(t), sMsgNickname);
			errors[4].add(ValidatorFunctions.msg((Form.filingType),"","" + fldInvolved,
				RuleBook.formFldName(fldInvolved), dt.get(fldInvolved-1),ss,4));
		}
	}
	public static void formMsg(String s,int n) { errors[n].add(ValidatorFunctions.msg(Form.filingType==""?"HDR":Form.filingType,"","1","Form Type","",s,n)); }
	public static void formMsgWithN(String s,int n) {
		errors[n].add(ValidatorFunctions.msg(Form.filingType==""?"HDR":Form.filingType,"{"+coverForm.cmtName+"}","0","Form Type","",s,n)); }
/**
	Validates the HDR record and keeps the report ID, number and software version
*/
	public static boolean validateHDR(CSVtokenList fields) {
		// Tokens are read in a fixed order: record type, EF type, version, software name and
		// version, report ID, report number.
		int n= 0; String s= fields.nextToken();
		if (!"HDR".equals(s)) {
			errors[16].add(ValidatorFunctions.msg("HDR","","1","Form Type",s, "HDR record must be First in File",16));
			// Only a missing HDR start returns false; later problems are recorded and true is
			// still returned.
			return false;
		}
		s= fields.nextToken();
		if (!s.equals("FEC")) errors[16].add(ValidatorFunctions.msg("HDR","","2","EF Type",s, "Filing must be an 'FEC' Type of filing",16));
		s= fields.nextToken();
		if (!s.equals("8.0") && !(Globals.previousVersion && s.equals("6.4")))
                        errors[16].add(ValidatorFunctions.msg("HDR","","3","FEC Version#",s, "Filing Format must be Version 8.0",16));
		String softwareName = fields.nextToken();
		String softwareVersion = fields.nextToken();
		rptID = fields.nextToken();
		rptNum = fields.nextToken();
		// Zero to three digits pass, so an empty number is accepted. A number other than zeros
		// needs an ID, and a zero or empty number needs an empty ID.
		if (!rptNum.matches("[0-9]?[0-9]?[0-9]?"))
                        errors[8].add(ValidatorFunctions.msg("HDR","","6","Rpt Number", rptNum, "Non-numeric data in Numeric Field",8));
		if (!rptNum.matches("0*") && rptID.equals(""))
                        errors[16].add(ValidatorFunctions.msg("HDR","","7","Rpt ID", rptID, "Amended filing must have an ID of the 'Original'",16));
		if (rptNum.matches("0*") && !rptID.equals(""))
                        errors[16].add(ValidatorFunctions.msg("HDR","","7","Rpt Number", rptID, "Amended filing must have an 'Amendment Number'",16));
		softwareVer = softwareName + " / Ver# " + softwareVersion;
		return true;
	}
	/**
	 * Appends r after the last rule, so rules keep file order.
	 */
	public static Rule chain(Rule root, Rule r) {
		if (root==null) return r;
		Rule q, p = root;
		for (q=root; q!=null; q=q.nextRuleInChain) p = q;
		p.nextRuleInChain = r;
		return root;
	}
	public static boolean validateReport(CSVtokenList fields) {
		return false;
	}
}
