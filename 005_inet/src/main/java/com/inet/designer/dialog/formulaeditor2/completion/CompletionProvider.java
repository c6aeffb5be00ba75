package com.inet.designer.dialog.formulaeditor2.completion;

import java.util.ArrayList;

/**
 * A CompletionProvider has the task, to create a suggestion list out of the given string.
 */
public interface CompletionProvider {

    /**
     * Use the given string to create a suggestion list. The string can be anything, but mostly it contains
     * a part of a word that is closed to the curser position.
     * 
     * @param string A string that is used build the suggestion list.
     * @return An instance of an ArrayList which contains the suggestions.
     */
    public ArrayList<CompletionItem> findMatches( String string );
}
