/*
 * Holds process-wide option flags set by main, a one-time limit flag, and the message records
 * gathered during validation for the optional .MS2 and .MS3 files. setMs2Data collects records
 * only when one of those outputs is on, and generateMSFiles writes them next to the .MSG report
 * once validation is done.
 */
package com.galsavik.apps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.TreeSet;
import java.util.Vector;

public class Globals {

	public static boolean ms2 = false;
	public static boolean ms3 = false;
	public static boolean unixReturn = false;
	public static boolean previousVersion = false;
	public static boolean runCobol = false;
	public static int maxErrors = 32000;  // upper limit of 32,000 errors
	public static String maxErrorsMsg = ".  Validation Terminated! Over 32,000 Problems Found!";
	public static boolean bMaxErrorsReached = false;
	static Vector<ms2Info> ms2Data = new Vector<ms2Info>();
	static TreeSet<String> tranIDs = new TreeSet<String>();
	
	/**
	 * Returns false on the first call and sets the flag, then true on every later call.
	 */
	public static boolean maxErrorsReached() {
		if (!bMaxErrorsReached) {
			bMaxErrorsReached = true;
			return false;
		}
		else return true;
	}
	
	public static void setMs2Data(String form, String transId, String name, String column, String fld, int rule, String msg) {
		if (!(Globals.ms2 || Globals.ms3)) return;
		ms2Data.add(new ms2Info(form, transId, name, column, fld, rule, msg));
	}

	static String quote(String in) {
		
		return "\"" + in + "\"";
	}
	
	static String quoteTabbed(String in) {
		
		// Newlines become tabs so each message stays on one CSV line.
		return quote(in).replaceAll("\n", "\t");
	}
	
	static String quoteUnbraced(String in) {
		
		// A name wrapped in braces is written without them, so {ABC} is written as "ABC".
		return (in.startsWith("{") && in.endsWith("}")) ? quote(in.substring(1,in.length()-1)) : quote(in);
	}
	
	public static void generateMSFiles(String whereToWriteMsg) {
		
		if (!(Globals.ms2 || Globals.ms3)) return;
		
		String whereToWrite = whereToWriteMsg;
        
		// Strips a .msg suffix in any case, so out.MSG yields out.MS2 and out.MS3.
		if (whereToWriteMsg.substring(Math.max(0, whereToWriteMsg.length() - 4),whereToWriteMsg.length()).compareToIgnoreCase(".msg") == 0)
			whereToWrite = whereToWriteMsg.substring(0,whereToWriteMsg.length() - 4);
       
		File fileMS2 = new File(whereToWrite+ ".MS2");
		File fileMS3 = new File(whereToWrite+ ".MS3");
		// A null stream is skipped when the try closes its resources.
		try (PrintStream ps2 = ms2 ? new PrintStream(new FileOutputStream(fileMS2)) : null;
			PrintStream ps3 = ms3 ? new PrintStream(new FileOutputStream(fileMS3)) : null) {
			
			for (ms2Info x : ms2Data) {
				if (ms2 && ps2 != null) ps2.printf("%s,%s,%s,%s,%s,%s,%s\n",quote(x.formName),quote(x.tranID),quoteUnbraced(x.name),x.column,quote(x.fldName),x.level+"",quoteTabbed(x.finalMsg));
				// tranIDs is static and compared in upper case, so each non-blank transaction ID
				// is written to .MS3 only once, even across calls.
				if (ms3 && ps3 != null && x.tranID.trim().length() > 0 && tranIDs.add(x.tranID.toUpperCase())) {
					ps3.printf("%s,%s\n",x.formName,x.tranID);
				}
			}
		} catch (Exception e) {
			System.out.println("------------> Error writing to the auxiliary message MS[2|3] file: " + e.getMessage());
		}
	}
	static class ms2Info {

		String formName,tranID,name,column,fldName,finalMsg;
		int level;

		ms2Info(String formName,String tranID,String name,String column,String fldName,int level,String finalMsg){
			this.formName=formName;this.tranID=tranID;this.name=name;this.column=column;this.fldName=fldName;this.level=level;this.finalMsg=finalMsg;
		}

	}
		
}
