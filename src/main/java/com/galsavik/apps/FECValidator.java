/*
 * Validates an FEC filing file and writes a report, either for one file named on the command line
 * or for many files in batch. main reads one option argument and loads the shared static rulebook.
 * It then runs processFECfile, outputFormattedResults and the optional .MS2/.MS3 writer, and exits
 * with a code built from the error and warning counts. processFECfile treats the first non-blank
 * line as the header and the second as the cover form. Each later line is a schedule record whose
 * columns go one by one to the rulebook. Results build up in static state on Rule, Form and
 * ValidatorFunctions, so batch mode must reset that state between files.
 */
package com.galsavik.apps;

import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;
import com.galsavik.validator.Form;
import com.galsavik.validator.Record;
import com.galsavik.validator.Rule;
import com.galsavik.validator.RuleBook;
import com.galsavik.validator.RulebookFileLoader;
import com.galsavik.validator.Schedule;
import com.galsavik.validator.ValidatorFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 *   FECValidator is the main application class to validate FEC filings.  In
 *   normal mode, a single file is validated and the results are output to a
 *   .MSG file.  Batchmode is also available, which processes entire groups of
 *   files, sorting them based upon their results.
 */
public class FECValidator {

  /**
   * The rulebook object contains the validation rules.
   */
  public static RuleBook rulebook = new RuleBook();

  /**
   * Set from Rule.errors[8] and Rule.errors[4] by outputFormattedResults; main reads them
   * afterwards for the exit code, so they stay zero if output never ran.
   */
  public static int nErrors=0, nWarnings=0;

  /**
   * Processes a FEC file line by line, checking for errors and then making an
   * entry in the proper error group.
   * @throws IOException
   */
  public static void processFECfile(String sFileName)
      throws FileNotFoundException, IOException
  {
    String sLine;

    // Comma by default; replaced below only when the header line contains the 0x1C file separator,
    // and the choice then applies to every line of the file.
    String separator = ",";

    // set the initial state
    CSVtokenList cmdTokens;
    // Set to 1 once an F99 filing reaches its body lines; while set, lines with fewer than two
    // fields count as free text instead of being reported as unrecognized.
    int insideBody=0;
    // nLineCtr counts the non-blank lines handled so far (0 is the header, 1 the cover); textLen
    // sums the lengths of F99 body lines, markers included, for the 20,000 character limit.
    int nLineCtr = 0, textLen = 0;
    // Holds the latest F99 body line so the end-of-file check can see whether the text closed with
    // [ENDTEXT].
    String lastTextString = "";

    // Counts records after the cover that had at least two fields; checkIfScheduleRequired
    // receives it once the whole file is read.
    int schedCounter = 0;

    // open the input stream
    BufferedReader csvFile = new BufferedReader(
          new InputStreamReader( new FileInputStream(sFileName), "CP1252"));

    // read each line & process
    while ((sLine = csvFile.readLine()) != null) {

      // Blank lines are skipped before nLineCtr moves, so they never take the header or cover
      // position.
      if (UtilityFunctions.isBlankString(sLine)) continue;
      
      // Only lines after the cover take part, because Form.filingType is set from the cover line
      // further down.
      if (nLineCtr > 1) {
            
         if (Form.toBasicFormType(Form.filingType).equals("F99")) {
          
           if (!(insideBody==1)) insideBody=1;
          
           // For F99 the first line after the cover must be [BEGINTEXT], ignoring case and
           // surrounding spaces; when it is, the marker itself still falls into the else branch
           // and adds 11 to textLen.
           if (nLineCtr==2 && !(sLine.trim().toUpperCase().equals("[BEGINTEXT]"))) {       // check for proper "[BEGINTEXT]" marker following F99 cover line
              Rule.formMsg("Filing must have [BEGINTEXT] followed by text",16);
           }
           else {
              textLen += sLine.length();
              lastTextString = sLine;
           }       
        }
      }
      
      // if the first line contains a file separator character (0x1C), use it as the field separator
      if (nLineCtr==0) {
        // 28 is the 0x1C file separator character; it is looked for only in the header line.
        if ( sLine.indexOf(28) != -1 ) 
             separator = Character.toString('\u001c');
        else separator = ",";
      }
      
      cmdTokens = new CSVtokenList(sLine,separator);

      if (nLineCtr == 0)      { Rule.validateHDR(cmdTokens); }            // Validate header record

      else {
            // check for invalid form type; the minimum safety test is to have atleast 2 fields    
            if (cmdTokens.countTokens() < 2 && insideBody==0) { Rule.formMsg("Unrecognized Form Type / Record Ignored", 16); continue; }
                
            // Lines with fewer than two fields get here only inside an F99 body, and then skip all
            // record handling.
            if (cmdTokens.countTokens() >= 2) {
                
               // Consumes the record type, so the column loop below starts on the second field.
               String recordType = cmdTokens.nextToken();
               String bRecordType = Record.toBasicRecordType(recordType);

                if (nLineCtr == 1) {                                         // Validate cover record

                    // Stored before the checks below so later lines and the F99 handling can test
                    // the filing type.
                    Form.filingType=recordType;

                    if (Form.toBasicFormType(recordType).equals("")) 
                         Rule.formMsg("'Cover' (eg. F3A, F3XN, ...) must be 2nd in File", 16);
                    else if (!Form.isFormCompleteWithANT(recordType))
                         Rule.formMsg("Unrecognized Form Type / Record Ignored", 16);
                    
                    UtilityFunctions.globCurrentForm = Form.toBasicFormType(recordType);
                    
                    Rule.coverForm = new Form(UtilityFunctions.globCurrentForm,new CSVtokenList(sLine,separator));

                    // check HDR type against original / amendment indication from form type
                    Rule.validateReport(cmdTokens);
                    
                    // "0*" matches an empty or all-zero report number. An amendment (type ending
                    // in A) needs a non-zero number and a non-empty ID, while an original needs
                    // both blank. For example, F3XA with rptNum "000" makes rptNumAndIDDiffer true
                    // and raises the message.
                    boolean rptNumAndIDDiffer   = ((!Rule.rptNum.matches("0*")     && !Rule.rptID.equals(""))   ? false : true);
                    boolean rptNumAndIDSimilar  = ((Rule.rptNum.matches("0*")      && Rule.rptID.equals("")) ? false : true);
                    
                    if ((recordType.endsWith("A") && rptNumAndIDDiffer) || 
                        (!recordType.endsWith("A") && rptNumAndIDSimilar)) 
                                Rule.formMsg("Header (HDR) inconsistent with Orig/Amend status",16);

                    Rule.coverForm.printSummaryLines();

                } else {                                                      // Make entry on schedule
  
                     // check if this is a multi-form doc
                     String baseFormType = Form.toBasicFormType(recordType);
                     // A later line whose basic record type equals the cover's basic form type
                     // means a second form in the same file.
                     if (!baseFormType.equals("") && bRecordType.equals(baseFormType)) 
                            Rule.formMsg("Multi-Form Filings are NOT Allowed", 12);
                     
                     // Bookkeeping and schedule checks run before the unrecognized-record test
                     // below, so they also see records that are rejected there.
                     Schedule.bookkeep(cmdTokens);

                     Schedule.schedLevelChecks(cmdTokens);

                     schedCounter++;
                }

                // An empty basic type means the record name is unknown; the line is dropped before
                // any column rule runs, and, as with the short-line skip above, nLineCtr is left
                // unchanged.
                if (bRecordType.equals(""))  // trap invalid form / schedule names
                    { Rule.formMsg("Unrecognized Form Type / Record Ignored", 16);
                      continue; }

                // select the appropriate action based on column, flags and value provided
                String recTypeAndColumn;
                // nColCntr is pre-incremented, so the first key looked up is the basic record type
                // compounded with 2, matching the second field.
                int nColCntr = 1; boolean firstColumn = true;

                do {
                    recTypeAndColumn=UtilityFunctions.compound(bRecordType, Integer.toString(++nColCntr) );
       
                    // The loop stops only when the line has no fields left and the rulebook has no
                    // rule for the next column, so rules for columns past the end of a short line
                    // still reach eval.
                    if (!cmdTokens.hasMoreElements() && !rulebook.doesKeyExist(recTypeAndColumn)) break;
      
                    // Runs once per record, on its first column, and skips TEXT records; a
                    // schedule not allowed for the current form is added straight to
                    // Rule.errors[16].
                    if (nLineCtr>1 && firstColumn && !(recordType.equalsIgnoreCase("TEXT")))  {                                              // early check for valid schedule
                    
                       if (!Form.isValidSchedule(recordType, Form.toBasicFormType(UtilityFunctions.globCurrentForm)))        
                         Rule.errors[16].add(ValidatorFunctions.msg(recordType,"","1","Form Type","","Schedule does not belong with Form "+Form.filingType,16));
                       firstColumn=false;   
                   } 

                    rulebook.eval( recTypeAndColumn, cmdTokens.nextToken(), cmdTokens);
                
  
                } while (true);
            } 
          }  // end else nLineCtr == 0
          
          nLineCtr++;

    }   // end while read file


    // Fewer than two counted lines means the file ended before any cover record.
    if (nLineCtr<2) Rule.formMsg("'Cover' (eg. F3A, F3XN, ...) must be 2nd in File", 16);

    csvFile.close();

    // if the cover form is null (for example, there were no formats other than header which really shouldn't be the case but here for completeness), then just quit
    if (Rule.coverForm == null) return;
        
    // F99 checks that need the whole body: total length, and the closing marker on the last
    // non-blank line.
    if (Form.toBasicFormType(Form.filingType).equals("F99")) {
    
        if (textLen>20000) Rule.formMsg("Body of text exceeds maximum of 20,000 characters",16);
    
        if (!(lastTextString.trim().toUpperCase().equals("[ENDTEXT]"))) Rule.formMsg("Text is NOT bracketed by [BEGINTEXT] & [ENDTEXT]",4);
    }
     
    // check that the appropriate supporting schedules were filed
    Rule.coverForm.doSupportingScheduleCheck(); 
 
    // schedCounter includes records later rejected as unrecognized, since it is incremented before
    // that test.
    Rule.coverForm.checkIfScheduleRequired(schedCounter);  // now we can check for missing schedules; we don't meed a null schedule to trigger
    
    // this may be repetitive but we still do it again so that we'll pick up and checks it missed since we didn't have a schedule.
    Schedule.schedLevelChecks(null);
  
    ValidatorFunctions.runFinalBackRefTest();
     
 }

  /**
   * Writes the report by pointing System.out at the target file and printing through it, then
   * restores the saved stream; both return paths close the file first. Only errors decide pass or
   * fail, and Rule.errors[0] is listed as summary totals.
   */
  static void outputFormattedResults(String fileName) throws FileNotFoundException
  {
    // change the target stream from the console to a file
    File fileFEC = new File(fileName);
    PrintStream ps = System.out;                  // save the current sink
    
    PrintStream fos = new PrintStream(new FileOutputStream(fileFEC));
    System.setOut(fos);                           // change our sink to the specified file
    
    nErrors = Rule.errors[8].size();
    nWarnings = Rule.errors[4].size();

    for (String s : UtilityFunctions.banner) System.out.println(s);

    System.out.println("\n\n=== Identification Section =====================================================\n");

    System.out.println(" Committee ID:    " + Form.cmtID);
    System.out.println(" Committee Name:  " + Form.cmtName);
    System.out.println(" Filing Type:     " + Form.filingType);
    // Coverage containing a hyphen is labelled as a from/through range, otherwise as a single
    // filing date; F99 filings print neither.
    if ((Form.coverage != null) && !Form.toBasicFormType(UtilityFunctions.globCurrentForm).equals("F99")) 
         System.out.println((Form.coverage.contains("-") ? " From/Through:    " : " Filing Date:     ") + Form.coverage);
    System.out.println("\n Software/Ver#:   " + Rule.softwareVer  + "\n");

    // print out results
    System.out.println("\n=== Results Section ============================================================");
    // A file with warnings but no errors still passes, with an alert line giving the warning
    // count.
    if (nErrors > 0) {
        System.out.println("\n>>>---->  FEC data file FAILED validation!  <----<<<");
        System.out.println("\n          Number of Errors Found:      "   + UtilityFunctions.pad(nErrors, 5));
        System.out.println("          Number of Warning Messages:  " + UtilityFunctions.pad(nWarnings, 5));
        System.out.println("\n  (Please correct all Errors before filing report)\n");
    } else {
        System.out.println("\n>>>---->  FEC data file PASSED validation!  <----<<<");
        if (nWarnings > 0) {
            System.out.println("\nAlert: " + UtilityFunctions.pad(nWarnings, 5) + " warnings and/or potential missing information encountered");
        }
    }

    if (Rule.errors[0].size() > 0) {
        System.out.println("\n=== Summary Page Totals Section ================================================\n");
        for (String s : Rule.errors[0]) System.out.println(s);
    }

    // With no errors or warnings the report ends after the summary totals and skips the messages
    // section.
    if ((nErrors + nWarnings) == 0) {
        fos.flush();
        fos.close();
        System.setOut(ps);
        return;
    }

    System.out.println("\n\n=== Errors & Warnings Section ==================================================");
    System.out.println("\nValidation Errors & Warnings");
    System.out.println("--------------------------------------------------------------------------------");
    
    System.out.println("\n\nERROR Messages...\n");

    if (nErrors==0)
     System.out.println("             No Errors\n");

    for (String s : Rule.errors[8]) System.out.println(s);

    System.out.println("\nWARNING Messages...\n");
    if (nWarnings==0)
       System.out.println("No warnings.\n");

    for (String s : Rule.errors[4]) System.out.println(s);

    fos.flush();
    fos.close();
    
    System.setOut(ps);                             // set's back to the old sink
  }


    /**
     * @param args fec_file [msg_file]
     */
    public static void main(String[] args) {
       String inputFileName;
       String opts = "";

       if ( args.length < 1 ) {
          System.out.println("Please enter the fully qualified FEC file name to validate!");
          return;
       }
       // Only the first argument is read as options; it is rotated to the end so the other
       // arguments shift down by one, e.g. -lw *.fec in/ ok/ bad/ becomes *.fec in/ ok/ bad/ -lw.
       if (args[0].startsWith("-")) {
           opts=args[0];
           int i=0;
           for (; i<(args.length-1); i++) {
               args[i] = args[i+1];
           }
           args[i] = opts;
       }

       inputFileName = args[0];
       // -v prints the version, plus the build string if b is also given, and exits before any
       // file is read.
       if (opts.contains("v")) {
           String msg = UtilityFunctions.version;
           if (opts.contains("b")) {
               msg += " " + UtilityFunctions.getBuildString();
           }
           System.out.println(msg);
           System.exit(0);
       }
       if (opts.contains("p")) {
           Globals.previousVersion=true;
       }
       if (opts.contains("h")) {
           for (String s : UtilityFunctions.banner) System.out.println(s);
           System.out.println("");
           System.out.println("");
           System.out.println("");
           for (String s : UtilityFunctions.help) System.out.println(" " + s);
           System.exit(0);
       }

       // Letters in the option argument switch features on: m and t the .MS2 and .MS3 files, u the
       // Unix exit codes, c the external check.
       Globals.ms2 = opts.contains("m");
       Globals.ms3 = opts.contains("t");
       Globals.unixReturn = opts.contains("u");
       Globals.runCobol = opts.contains("c");

   // Batch mode needs l and more than four arguments, because the rotated option string takes the
   // last slot; w picks a wildcard pattern, f a list file, and with neither it returns without
   // processing.
   if (opts.contains("l") && args.length>4) {
        System.out.println("Entering batchmode.");  
        try {
            if (opts.contains("w")) FECValidator.batchProcessPattern(args[0], args[1], args[2], args[3]);
            else if (opts.contains("f")) FECValidator.batchProcessReadListFromFile(args[0], args[1], args[2], args[3]);
        } catch (IOException e) {
            System.out.println("Fatal I/O Error: " + e.getMessage() +
                "\n" + e.getStackTrace());
        }
        return;
    }
      int bLocationError = 0;
      try {
        // load the rulemap into memory from a CSV or Excel file if requested, else via a java ruleset object
        if (opts.contains("s")) rulebook.loadRuleMapFromCSV(UtilityFunctions.ruleFile);
        else if (opts.contains("x")) {
            try {
                // Probing for the loader class first lets a build without it print an unsupported
                // message instead of failing.
                Class.forName("com.galsavik.validator.RulebookFileLoader");
                RulebookFileLoader.loadRuleMapFromExcel(UtilityFunctions.ruleFileXls);
            } catch (ClassNotFoundException cnfe) {
                System.out.println("FECCheck: -x not supported.");
            }
        }
        else rulebook.loadRuleMapFromJavaObject();

        // From here on a missing file is reported as the input/output file rather than a system
        // file.
        bLocationError=1;

        // Process the file
        processFECfile(args[0]);

        // Output the errors to a file
        String whereToWriteMsg;
        // A second argument not starting with - names the message file; otherwise the name is
        // derived from the input name.
        if (args.length >= 2 && !args[1].startsWith("-")) {
           whereToWriteMsg=args[1];
        }
        else {
            // Math.max guards names shorter than four characters; report.fec becomes report.MSG,
            // while report.txt becomes report.txt.MSG.
            String inputSuffix = inputFileName.substring(Math.max(0, inputFileName.length() - 4),inputFileName.length());
            if (inputSuffix.compareToIgnoreCase(".fec") == 0)
              whereToWriteMsg = inputFileName.substring(0,inputFileName.length() - 4) + ".MSG";
            else whereToWriteMsg = inputFileName + ".MSG";
        }

        outputFormattedResults(whereToWriteMsg);
        Globals.generateMSFiles(whereToWriteMsg);

      } catch (FileNotFoundException f) {
        System.out.println("The " + (bLocationError!=0 ? "input/output" : "system") + " file was not found in the location or does not have sufficient privileges.");
      } catch (IOException ioe) {
        System.out.println("A general error occured while processing input.");
      }

      if (Globals.runCobol) runCobolCheck(args[0],args[0]+".MSG");

      // A positive code is the error count; otherwise the warning count is negated, so 0 errors
      // and 3 warnings exit with -3.
      int retVal = nErrors > 0 ? nErrors : -nWarnings;

      // With u the code collapses to 257, 256 or 255, which a Unix shell sees as 1, 0 and 255
      // since only the low eight bits are kept.
      if (Globals.unixReturn) retVal  = retVal > 0 ? 257 : retVal == 0 ? 256 : 255;

      System.exit(retVal);
}

   /**
    * Runs an external checker on the input file and a message file path, waits for it to finish,
    * then echoes that message file to the console; any I/O failure is reported as the option not
    * being supported.
    */
   public static void runCobolCheck(String args0, String args1)
   {

              try {
                    Process process =
                    Runtime.getRuntime().exec("Z:\\j2ee-app-root\\FECValidator\\test\\FECheck6\\FECheck6.exe \""+args0+"\" \""+args1+"\"");

                    try {
                            process.waitFor();
                    } catch(InterruptedException e) {
                    System.out.println("COBOL program Interrupted!");
                    }

                    BufferedReader in = new BufferedReader(new FileReader(args1));
                    System.out.println("Here is the standard output of the command:\n");

                    String s = null;
                    while ((s = in.readLine()) != null) System.out.println(s);
                    in.close();

               } catch (IOException e) {
                System.out.println("-c option is not supported");
              }
    }


   /**
    * BatchProcess runs FECheck at batchmode filing all of the files individually
    * in the target directory.
    */
   static void batchProcessPattern(String filePattern, String sourcePath, String successPath, String errorPath) throws IOException {
      File path = new File(sourcePath);
      // Only names in sourcePath matching the wildcard are taken; listFiles gives null if the
      // directory can't be listed, which turns into FileNotFoundException after the prompt.
      File[] files = path.listFiles(new WildCardFileFilter(filePattern));
      System.out.println("Batchmode Parameters Pattern:" + filePattern + " InputDir:" + sourcePath + " SuccessDir:" + successPath + " FailDir:" + errorPath);
      System.out.println("Press 1 to continue...");
      // System.in.read returns a single byte, so any reply other than 1 cancels the batch.
      if (System.in.read() != '1') return;
      if (files == null) throw new FileNotFoundException(sourcePath);

      batchProcess(files, sourcePath, successPath, errorPath);
      return;
  }

   static void batchProcessReadListFromFile(String listFileName, String sourcePath, String successPath, String errorPath) throws IOException {
      String currLine = null;
      BufferedReader fileListFile = new BufferedReader(new FileReader(listFileName));

      System.out.println("Batchmode Parameters FileListFile:" + listFileName + " InputDir:" + sourcePath + " SuccessDir:" + successPath + " FailDir:" + errorPath);
      System.out.println("Press 1 to continue...");
      if (System.in.read() != '1') { fileListFile.close(); return; }

      ArrayList<File> fileList = new ArrayList<File>();
      while ((currLine = fileListFile.readLine()) != null) {
    	  // Each listed name is joined to sourcePath by plain concatenation, so sourcePath must
    	  // end with a path separator.
    	  fileList.add(new File(sourcePath + currLine));
      }
      fileListFile.close();
      File[] files = fileList.toArray(new File[0]);

      batchProcess(files, sourcePath, successPath, errorPath);
      return;
   }

   /**
    * Loads the rulebook once from the Java rule object, then validates each file. Each file is
    * graded by the highest non-empty group among Rule.errors 16, 12, 8 and 4. Its report goes to
    * errorPath when the grade is above 4 and to successPath otherwise, and a path given as - turns
    * off output for that outcome.
    */
   static void batchProcess(File[] files, String sourcePath, String successPath, String errorPath) throws IOException {
      PrintStream sysOut = System.out;

      rulebook.loadRuleMapFromJavaObject();

      for (File f : files) {
          // Reset each pass so progress lines go to the console stream saved before the loop.
          System.setOut(sysOut);
          System.out.println("Processing " + f.getName());

          processFECfile(sourcePath + f.getName());

          // A file with messages only in Rule.errors[4] gets grade 4 and counts as a success; any
          // message in Rule.errors[8] or higher makes it a failure.
          int overallGrade = (Rule.errors[16].size() > 0) ?
                                  16 :
                                  Rule.errors[12].size() > 0 ?
                                        12 :
                                  Rule.errors[8].size() > 0 ?
                                        8 :
                                  Rule.errors[4].size() > 0 ? 
                                        4 : 0;
          
          if (overallGrade > 4 && !errorPath.equals("-")) {  // Output the errors to a file
              String whereMsg = errorPath + f.getName() + ".MSG";
              
              System.out.println("Failed Output to: " + whereMsg);
              outputFormattedResults(whereMsg);
              if (Globals.runCobol) runCobolCheck(sourcePath+f.getName(),errorPath+f.getName()+".cobol.MSG");
          }                                 
          if (overallGrade <= 4 && !successPath.equals("-")) {  // Output the errors to a file
              String whereMsg = successPath + f.getName() + ".MSG";

              System.out.println("Successful Output to: " + whereMsg);
              outputFormattedResults(whereMsg);
              if (Globals.runCobol) runCobolCheck(sourcePath + f.getName(),successPath + f.getName() + ".cobol.MSG");
          }

          // Clears the static error lists and validator state so the next file starts empty;
          // without this, results would pile up across files.
          Rule.resetErrors();
          ValidatorFunctions.resetStaticObjects();
       }
      return;
   }
   
   public static class WildCardFileFilter implements FileFilter {
    private String _pattern;
    public WildCardFileFilter(String pattern) {
      // Turns the wildcard into an anchored regex: * becomes .* and ? one character, so *.fec
      // becomes ^.*.fec$ and the whole name must match.
      _pattern = pattern.replace("*", ".*").replace("?", ".");
      _pattern = "^" + _pattern + "$"; 
    }
    public boolean accept(File file) {
      return Pattern.compile(_pattern).matcher(file.getName()).find();
    }
  }
}
