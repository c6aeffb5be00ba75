package com.inet.designer.editor.properties.bean;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Cell editor for boolean bean properties: a check box.
 */
public class BooleanCellEditor extends DefaultCellEditor
{

    /**
     * Creates the editor.
     */
    public BooleanCellEditor()
    {
        // With a check box, DefaultCellEditor reports the selected state as a Boolean when editing
        // stops.
        super( new JCheckBox() );
        ( (JCheckBox)getComponent() ).setHorizontalAlignment( SwingConstants.LEFT );
    }
}
