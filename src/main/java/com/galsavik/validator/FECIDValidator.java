/*
 * Checks that a field holds a committee ID made of C and eight digits, enforces the prefix chosen
 * by the constructor argument, and verifies the last digit as a check digit. validate returns a
 * severity and stores the value and a message that getErrMsgTemplate formats, so getErrMsgTemplate
 * must be called after validate. The message field is static, so all instances share it.
 */
package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;

import java.util.Vector;

public class FECIDValidator implements Validator {
	protected static String msgAll = "ID# '%s' NOT Correct FEC ID# Format";
	protected static String msgReqF7 = "C7 committees only file F7 reports";
	protected static String msgReqC7 = "An FEC 'C7xxxxxxx' ID must be used to file Form 7";
	protected static String msgReqC9 = "An FEC 'C9xxxxxxx' ID must be used to file Form 5";
	protected static String msgReqC3 = "An FEC 'C3xxxxxxx' ID must be used to file Form 9";
	protected static String msgSup = "Superfluous Data in field not used with this Filing";

	protected static String msg = msgAll;// default

	protected String pfxC = "";
	protected String curval = "";

	public FECIDValidator(String prefix) {
		pfxC = prefix;
	}

	// return: 0 on valid, 4 on warning, 8 or 12 on error
	public int validate(String actual, CSVtokenList tokens, int pos) {
		// The message is reset on each call, so a message left by an earlier failure does not
		// carry over.
		msg = msgAll;
		curval = actual;
		String id = actual.toUpperCase();
		// first pattern
		if (!id.matches("C[0-9]{8}+")) {

			return 12;
		} else if (
		(id.equalsIgnoreCase("C30000000")) ||
		(id.equalsIgnoreCase("C70000000")) ||
		(id.equalsIgnoreCase("C90000000")) ||
		((pfxC.equals("C3") || pfxC.equals("C9")) && id.equalsIgnoreCase("C00000000"))) {
			// OK
			return 0;

		} else if (pfxC.equals("") && id.startsWith("C7") && Form.isForm(tokens.get(0))) {
			msg = msgReqF7;
			return 8;
		} else if (pfxC.equalsIgnoreCase("C7") && !id.startsWith("C7")) {
			msg = msgReqC7;
			return 8;
		} else if (pfxC.equalsIgnoreCase("C9") && !id.startsWith("C9")) {
			msg = msgReqC9;
			return 8;
		} else if (pfxC.equalsIgnoreCase("C3") && !id.startsWith("C3")) {
			msg = msgReqC3;
			return 8;
		}
		else {
			// compute check digit
			int ck = ((id.charAt(1) - 48) * 1000 + (id.charAt(3) - 48) * 100 + (id.charAt(5) - 48) * 10 + (id.charAt(7) - 48)) * 2;
			ck = ck % 10 + ck / 10 % 10 + ck / 100 % 10 + ck / 1000 % 10 + ck / 10000 % 10 + (id.charAt(2) - 48) + (id.charAt(4) - 48)
					+ (id.charAt(6) - 48);
			ck = 10 - (ck - ck / 10 * 10);
			ck = (ck == 10) ? 0 : ck;
			if ((id.charAt(8) - 48) != ck) {
				return 8;
			} else {
				{
					// A correct ID on an F3ZT record still draws a warning of 4.
					if (tokens.get(0).equals("F3ZT")) {
						// field not used with this Filing
						msg = msgSup;
						return 4;
					}
					return 0;
				}
			}
		}
	}

	// format error message as necessary depending on type.
	public String getErrMsgTemplate() {
		return String.format(msg, curval);
	}

	public Vector<String> runFinalTest() {
		return null;
	}

}
