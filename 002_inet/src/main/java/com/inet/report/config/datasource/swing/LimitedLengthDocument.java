package com.inet.report.config.datasource.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document model that limits the number of characters 
 * that can be entered in a textfield by the user. 
 *
 */
public class LimitedLengthDocument extends PlainDocument {
	private final int maxLength;
	  
	/**
	 * create a LimitedLengthDocument with the maxLen as maxlength
	 * @param maxLen the maximum number of characters
	 */
	public LimitedLengthDocument(int maxLen) {
	  super();
	  maxLength = maxLen;
	}
	
	/**
	 * Inserts only up to the limit and beeps on overflow. E.g. limit 10, length 8, inserting
	 * "abcd" stores "ab" and beeps. A full field only beeps.
	 */
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
	  int currentLen = getLength();
	  
	  if ((currentLen + str.length()) <= maxLength) {
	    super.insertString(offset, str, a);
	  } else {
	    if (currentLen < maxLength) {
	      super.insertString(offset, str.substring(0, maxLength - currentLen), a);
	    }
	    Toolkit.getDefaultToolkit().beep(); // beep at user
	  }
	}
}
