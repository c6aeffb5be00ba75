package com.inet.report.filechooser.keywords;

import javax.swing.JComboBox;

/**
 * An editable combo box for entering keywords, with access to the text of its editor.
 */
public class KeywordComboBox extends JComboBox<Object>
{

    /**
     * @return the text that the user has entered
     */
    public String getText()
    {
        // Reads the editor rather than the selected item, so text that is typed but not yet
        // committed is returned. A null item gives "".
        Object item = getEditor().getItem();
        return item == null ? "" : item.toString();
    }

    /**
     * Set the text of the editor.
     *
     * @param text the new text
     */
    public void setText( String text )
    {
        getEditor().setItem( text );
    }
}
