package com.inet.designer;

import javax.swing.text.SimpleAttributeSet;

/**
 * An element editor whose text attributes (font, size, style, color, alignment) the tool bar of the Designer shows and
 * changes.
 */
public interface Editable {

    /**
     * Applies the given attributes to the edited text, to the selected part if text is selected.
     *
     * @param attributes the attributes to set
     */
    public void applyAttributes( SimpleAttributeSet attributes );

    /**
     * Merges the attributes of the edited text into the given set, e.g. to show them in the tool bar.
     *
     * @param attributes the attributes collected so far or null
     * @return the merged attributes
     */
    public SimpleAttributeSet collectAttributes( SimpleAttributeSet attributes );
}
