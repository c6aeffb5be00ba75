/*
 * Edits the indents and the line spacing of paragraphs. The selected texts and the selected text
 * or field parts are first mapped to their paragraphs. The inherited panel then reads the common
 * values through the getters and writes the changed ones through the setters.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;
import com.inet.report.FieldPart;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.util.ArrayList;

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
        // The indents are int properties shown in a unit of 20 of theirs: a stored 360 is shown as
        // 18.0, and a typed 18.0 is written back as Math.round(18.0 * 20) = 360.
        addField( Messages.getMsg( "ParagraphProperties.firstLineIndent" ), "FirstLineIndent", 20 );
        addField( Messages.getMsg( "ParagraphProperties.leftIndent" ), "LeftIndent", 20 );
        addField( Messages.getMsg( "ParagraphProperties.rightIndent" ), "RightIndent", 20 );
        // Line spacing is read and written as a double without scaling.
        addField( Messages.getMsg( "ParagraphProperties.lineSpacing" ), "LineSpacingRelative", double.class );
    }

    /**
     * The paragraphs of the selected texts and of the selected parts are edited.
     */
    @Override
    Object[] getTargets( Object[] selected )
    {
        // Duplicates are not removed: two selected parts of one paragraph add that paragraph
        // twice.
        ArrayList<Object> paragraphs = new ArrayList<Object>();
        for( Object object : selected ) {
            if( object instanceof Text ) {
                // A text with no paragraphs adds nothing.
                for( int i = 0; i < ( (Text)object ).getParagraphCount(); i++ ) {
                    paragraphs.add( ( (Text)object ).getParagraph( i ) );
                }
            } else if( object instanceof TextPart ) {
                paragraphs.add( ( (TextPart)object ).getParentParagraph() );
            } else if( object instanceof FieldPart ) {
                paragraphs.add( ( (FieldPart)object ).getParentParagraph() );
            } else {
                // Any other object is edited as it is.
                paragraphs.add( object );
            }
        }
        return paragraphs.toArray();
    }

    @Override
    public String help()
    {
        return "P_Paragraph";
    }
}
