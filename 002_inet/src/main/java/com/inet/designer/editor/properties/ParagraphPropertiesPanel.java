package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for the indents and the line spacing of the selected paragraphs.
 */
public class ParagraphPropertiesPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public ParagraphPropertiesPanel()
    {
        super( Messages.getMsg( "ParagraphProperties.title" ) );
        addField( Messages.getMsg( "ParagraphProperties.firstLineIndent" ), "FirstLineIndent", int.class );
        addField( Messages.getMsg( "ParagraphProperties.leftIndent" ), "LeftIndent", int.class );
        addField( Messages.getMsg( "ParagraphProperties.rightIndent" ), "RightIndent", int.class );
        addField( Messages.getMsg( "ParagraphProperties.lineSpacing" ), "LineSpacingRelative", double.class );
    }

    @Override
    public String help()
    {
        return "P_Paragraph";
    }
}
