package com.galsavik.validator;

import com.galsavik.utils.CSVtokenList;

/**
* This interface outlines the methods implemented by Validator classes.
* The validator is generic; the <code>CSVtokenList</code> is passed in
* as the sequence of successfully tokenized lines in the input file. Please note
* that line 0 is the header line and line 1 is the first row of data. Implementers
* may wish to validate against the contents of other lines.
*/
public interface Validator {
	/**
	* Tests a candidate field's value and returns an integer. Both user
	* assigned and system assigned values are possible.
	*@param candidate candidate value for field
	*@param tokenList list of the tokenized input lines
	*@param lineNum the index number of the line of data
	*@return an integer indicating the success of the validation attempt; 0 means pass.
	*/
	public int validate(String candidate, CSVtokenList tokenList, 
		int lineNum);

	/**
	* If the validator fails, this method returns a template useful for constructing error
	* messages. The template is expected to provide a method for including relevant information:
	* line number, cell contents, etc. The <code>java.lang.String.format</code> method
	* is employed in a subsequent step to create the customized message.
	*/
	public String getErrMsgTemplate();

}
