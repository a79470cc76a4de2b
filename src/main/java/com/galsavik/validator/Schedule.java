/*
 * Keeps running amount totals per record type in sums through bookkeep, and counts F3Z forms
 * through schedLevelChecks. Both keep static state that nothing here resets. schedLevelChecks is
 * called for each record and then with null to run the end-of-filing F3Z count check.
 */
package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;

import java.util.HashMap;
import java.util.Iterator;

public class Schedule
{
	public static final HashMap<String, Double> sums = new HashMap<String,Double>();
	static int f3zt = 0;
	static int f3zpcc = 0;
	static int f3zauth = 0;

	public static double getSums(String s) { return sums.containsKey(s) ? sums.get(s) : 0.0;
				}
	/**
	 * Adds every key starting with s, e.g. the prefix H4 covers both H4 and H4NF.
	 */
	public static double getPfx(String s)
	{	double d = 0;
		for(Iterator<String> it = sums.keySet().iterator(); it.hasNext();) {
			String s1 = it.next();
			if (s1.startsWith(s)) d += sums.get(s1);
		}
		return d;
	}
	//per-record F3Z and summary checks; a null record marks the end of the filing
	static public void schedLevelChecks(CSVtokenList dt)
	{
		if(dt==null) {
			// Once any F3Z form has been seen, a valid filing needs exactly one totals form, one
			// PCC form and at least one other F3Z form.
			if ((f3zt + f3zpcc + f3zauth) > 0  &&
				!(f3zt == 1 && f3zpcc == 1 && f3zauth >= 1)) Rule.formMsgWithN("Valid F3Z filing has 1 PCC, 1+ Auth & 1 Totals Form",4);

			return;
		}
		if (dt.isF3S()) {
			Form.printSummaryLinesF3S(dt);
		} else if (dt.isF3PS()) {
			Form.printSummaryLinesF3PS(dt);
		}
		if (dt.isF3ZT()) {
			f3zt++;
			if (f3zt > 1) Rule.formMsgWithN("Valid F3Z filing has 1 PCC, 1+ Auth & 1 Totals Form",4);
			return ;
		}
		if (dt.isF3Z()) {
			String sPCCName = dt.get(2);
			// A form whose field 3 equals field 7 counts as the PCC form.
			if (sPCCName.equals(dt.get(6)))
				f3zpcc++;
			else
				f3zauth++;
			if (f3zpcc>1) Rule.formMsgWithN("Valid F3Z filing has 1 PCC, 1+ Auth & 1 Totals Form",4);
			if (!(sPCCName.toUpperCase()).equals(Rule.coverForm.cmtName.toUpperCase()))
				Rule.formMsgWithN("F3Z Primary Committee Name Not Equal F3 Filer Name "+sPCCName + Rule.coverForm.cmtName ,4);
			if (!Rule.coverForm.coverage.startsWith(dt.get(3)))
				Rule.formMsgWithN("F3Z Coverage Date Not Equal F3 Coverage Date",4);
			if (!Rule.coverForm.coverage.endsWith(dt.get(4)))
				Rule.formMsgWithN("F3Z Coverage Date Not Equal F3 Coverage Date",4);
		}
	}

	static public void bookkeep(CSVtokenList dt)
	{
		int typeIdx = Record.getBasicRecordTypeIdx(dt.get(0));
		// H3 skips the main amount unless field 6 is AD. H4 and H6 also total field 22, and H3
		// totals field 10, under the key with NF appended.
		int skipMainAmount = (dt.get(0).equals("H3") ? !dt.get(5).equals("AD") : false) ? 1 : 0;
		int secondAmountFld = (dt.get(0).equals("H4") || dt.get(0).equals("H6")) ? 22 : (dt.get(0).equals("H3") ? 10 : -1);
		if (typeIdx<0) return;
		int amountFld = Record.amountLoc[typeIdx], memoFld = Record.memoLoc[typeIdx];
		if (memoFld==-1 || !dt.getI(memoFld-1).equals("X")) {
			double amount = 0.0, secondAmount = 0.0;
			String sName = dt.get(0).toUpperCase();
			// An amount that fails to parse contributes 0; each amount is parsed on its own.
			try {
				if (skipMainAmount==0) amount = Double.parseDouble(dt.getI(amountFld-1));
			}
			catch (NumberFormatException nfe) {}
			try {
				if(secondAmountFld>-1) secondAmount = Double.parseDouble(dt.getI(secondAmountFld-1));
			}
			catch (NumberFormatException nfe) {}
			if (sums.containsKey(sName)) amount +=sums.get(sName);
			sums.put(sName, Double.valueOf(amount));
			// Example: an H4 with amount 50 and field 22 of 25 adds 50 to H4 and 25 to H4NF; an
			// unparsable field 22 still writes H4NF, adding 0.
			if (secondAmountFld > -1) {
				if(sums.containsKey(sName + "NF")) secondAmount += sums.get(sName+"NF");
				sums.put(sName + "NF", Double.valueOf(secondAmount));
			}
		}
		return;
	}
}
