package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * RuleBook loads the field rules, keyed by record type and field number;
 * rules sharing a key are chained.
 */
public class RuleBook {
	/**
	 * Keyed by compound(record type, field number). Each value is the head of a rule chain.
	 */
	public static Map<String, Rule> rules = new HashMap<String, Rule>();
	public static Map<String,String> fieldNames = new HashMap<String, String>();
	public static int maxErrLevel = 0;

	public void loadRuleMapFromJavaObject() {
		for (String sLine: XLSFormatAsObject.rows) {
			// The -1 limit keeps trailing empty columns, so column positions such as ss[10] stay
			// fixed.
			String[] ss = sLine.split("`",-1);
			if (ss.length<5) continue;
			String s = UtilityFunctions.compound(ss[0],ss[1]);
			Rule r = rules.get(s);
			r = Rule.chain(r,new Rule(ss));
			rules.put(s,r);
		}
	}
	public void loadRuleMapFromCSV(String fName) throws FileNotFoundException, IOException {
		String sLine;
		BufferedReader readerCSV = new BufferedReader(new FileReader(dataFile(fName)));
		while ((sLine = readerCSV.readLine()) != null) {
			String[] ss = sLine.split("`",-1);
			if (ss.length<5) continue;
			String s = UtilityFunctions.compound(ss[0],ss[1]);
			Rule r = rules.get(s);
			r = Rule.chain(r,new Rule(ss));
			rules.put(s,r);
		}
		readerCSV.close();
	}

	/** The path of a data file: next to the jar, or in the class directory. */
	static String dataFile(String fName) {
		String path = RuleBook.class.getProtectionDomain().getCodeSource().getLocation().getPath();

		// Inside a jar the file is looked up in the jar's directory; otherwise in the class
		// directory.
		if (path.endsWith(".jar")) path = path.substring(0, path.lastIndexOf("/"));
		if (!path.endsWith("/")) path += "/";
		path += fName;
		System.out.println(path);
		// URLDecoder turns escapes such as %20 into spaces, and also turns '+' into a space.
		return URLDecoder.decode(path); //decode URL escapes such as spaces
	}

	public boolean doesKeyExist(String s) {
		return rules.get(s)!=null;
	}
/** Runs every rule chained under the key against the value and returns the level of the last one.
* A key without rules is reported as extraneous data and 0 is returned.
*/
	public int eval(String sKey, String sVal, CSVtokenList dt)
	{	Rule rule = rules.get(sKey);
		int level = 0;
		if (rule != null) do { 
			level = rule.validate(sVal, dt);
			// maxErrLevel is static and keeps the highest level seen across all evaluations; it is
			// not reset here.
			maxErrLevel = (maxErrLevel < level) ? level : maxErrLevel;
		} while((rule = rule.nextRuleInChain) != null);
		else {
			Rule.errors[12].add(ValidatorFunctions.msg(dt.get(0),Rule.identify(dt),UtilityFunctions.uncompound(sKey)[1],
					UtilityFunctions.uncompound(sKey)[0],sVal,"Extraneous data follows last field",12));
			// rule is null on this branch, so with assertions enabled this throws after the
			// message is recorded.
			assert (rule != null) : "Looking for "+sKey+"in "+dt.toString();
		}
		// Returns the level of the last rule in the chain, not the highest one.
		return level;
	}
	static String  formFldName(int i) { return formFldName(UtilityFunctions.globCurrentForm,i); }
	static String formFldName(String sRecordType,int i) {
		String s = UtilityFunctions.compound(sRecordType,i+"");
		Rule r = rules.get(s);
		return (r!=null) ? r.fldName : "";
	}
}
