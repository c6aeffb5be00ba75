package com.inet.designer.dialog.formulaeditor2.completion;

import java.util.ArrayList;

/**
 * Supplies completion items for the text typed before the caret; the popup calls it only with
 * non-empty input.
 */
public interface CompletionSource {

    /**
     * Generate list of {@link CompletionItem CompletionItems} that matches the given prefix.
     *
     * @param prefix is the prefix the results must match.
     * @return an array of {@link CompletionItem CompletionItems} that matches the prefix.
     */
    ArrayList<CompletionItem> getMatches(String prefix);
}
