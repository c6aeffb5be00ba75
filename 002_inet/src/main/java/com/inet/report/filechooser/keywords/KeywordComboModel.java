/*
 * Keeps every keyword once in insertion order and shows in the combo only those that start with a
 * given text, ignoring case.
 */
package com.inet.report.filechooser.keywords;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class KeywordComboModel extends DefaultComboBoxModel {

    private Vector<String> keywords = new Vector<>();

    public KeywordComboModel() {
        filterKeywords("");
    }

    public void addKeyword(String keyword) {
        if(!keywords.contains( keyword ))
            keywords.add( keyword );
        filterKeywords("");
    }

    /**
     * Example: with "Report", "review" and "Sales" and the text "re", the list becomes "Report",
     * "review"; empty text shows all.
     */
    public void filterKeywords(String str) {
        removeAllElements();
        for( String keyword : keywords ) {
            if( keyword.toLowerCase().startsWith( str.toLowerCase() ) ) {
                insertElementAt( keyword, getSize() );
            }
        }
    }
}
