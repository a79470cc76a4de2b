/*
 * Checks a field value against a fixed set of allowed strings, optionally ignoring case and
 * capping the length. Each constructor records its options and then calls makeSet to build a
 * sorted set. validate applies the length limit first and then tests membership. It records which
 * test failed, so getErrMsgTemplate, called after validate, returns the matching template.
 */
package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;
import com.galsavik.utils.UtilityFunctions;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
* Validates a list of values (regular or "ignore case").
*/
public class SetValidator implements Validator {
  /**
   * Allowed values. In ignore-case mode it holds upper-cased copies, so lookups compare upper case
   * with upper case.
   */
  Set<String> univ;

  String customMsgTemplate="%s not a valid %s value";
  static String maxLenMsgTemplate="exceeds maximum length of ";
  boolean ignorecase=false;
  /**
   * Set on each validate call and read by getErrMsgTemplate, so the template always reflects the
   * most recent validation.
   */
  boolean bMaxLenFailed=false;
  int errLevel = 8;
  /**
   * Zero also disables the check, since validate requires maxLength > 0.
   */
  int maxLength=-1; // indicates no maxLength set

  public SetValidator(String[] choicesArr) {
    makeSet(choicesArr);
  }
  public SetValidator(String[] choicesArr,int errLevel ) {
    this.errLevel = errLevel;
    makeSet(choicesArr);
  }
  public SetValidator(String[] choicesArr,int errLevel, int maxLength ) {
    this.maxLength = maxLength; 
    this.errLevel = errLevel;
    makeSet(choicesArr);
  }

  public SetValidator(String [] choicesArr, String template, boolean ignoreCase) {
    // ignorecase must be set before makeSet, or the choices would be stored unconverted and
    // mixed-case input would miss.
    this.ignorecase = ignoreCase;
    makeSet(choicesArr);
    this.customMsgTemplate = template;
  }
  public SetValidator(String [] choicesArr, String template, boolean ignoreCase, int errLevel) {
    this.errLevel = errLevel;
    this.ignorecase = ignoreCase;
    makeSet(choicesArr);
    this.customMsgTemplate = template;
  }
  public SetValidator(String [] choicesArr, String template, boolean ignoreCase, int errLevel, int maxLength) {
    this.maxLength = maxLength; 
    this.errLevel = errLevel;
    this.ignorecase = ignoreCase;
    makeSet(choicesArr);
    this.customMsgTemplate = template;
  }

  public SetValidator(String [] choicesArr, String template) {
    makeSet(choicesArr);
    this.customMsgTemplate = template;
  }
  public SetValidator(String [] choicesArr, String template, int errLevel) {
    this.errLevel = errLevel;
    makeSet(choicesArr);
    this.customMsgTemplate = template;
  }
  public SetValidator(String [] choicesArr, String template, int errLevel, int maxLength) {
    this.maxLength = maxLength; 
    this.errLevel = errLevel;
    makeSet(choicesArr);
    this.customMsgTemplate = template;
  }

  // this is the only common routine
  public void makeSet(String[] choicesArr ) {
    // Builds a new set, so a later call replaces the earlier choices rather than adding to them.
    univ = new TreeSet<String>();
    for (String s:choicesArr) {
      univ.add(this.ignorecase ? s.toUpperCase() : s);
    }
  }

  public int validate( String inputStr, CSVtokenList tokenList, int cellNum) {
    int returnVal;
    // Example: with maxLength 3, "ABCD" has length 4 > 3, so the result is 8 and the flag becomes
    // true. A passing length resets the flag to false.
    if ( (bMaxLenFailed = (maxLength > 0 && inputStr.length() > maxLength)) ) {
      returnVal = 8;
    } else {
      // Example: with ignore case, choices {"yes"} are stored as "YES". Input "Yes" becomes "YES"
      // and is found, giving 0; a value not found gives errLevel.
      returnVal = ( univ.contains( ignorecase ? inputStr.toUpperCase() : inputStr)) ? 
        0 : errLevel;
    }
    return returnVal;
  }


  @Override 
  public String getErrMsgTemplate() {
    return this.bMaxLenFailed ? maxLenMsgTemplate + UtilityFunctions.pad(this.maxLength,4) : this.customMsgTemplate;
  }

  public Vector<String> runFinalTest() {
    return null;
  }
}
