/*
 * Combines two validators so a value passes only when both pass. v2 runs only if v1 returns 0, and
 * the saved v1 result decides which error template is reported.
 */
package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;

/**
* Validates using logical AND
*/
public class V_AND implements Validator {
  Validator v1, v2;
  int l1 = 0;

  public V_AND(Validator v1, Validator v2) {
    this.v1 = v1;
    this.v2 = v2;
  }

  public int validate(String inputStr, CSVtokenList tokenList, int cellNum ) {
    l1 = this.v1.validate(inputStr,tokenList, cellNum);
    if (l1 == 0)
      return this.v2.validate(inputStr,tokenList, cellNum);
    return l1;
  }

  @Override
  public String getErrMsgTemplate() {
    return l1 == 0? v2.getErrMsgTemplate() : v1.getErrMsgTemplate();
  }
}
