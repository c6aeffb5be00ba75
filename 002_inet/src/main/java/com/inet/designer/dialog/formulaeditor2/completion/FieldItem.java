package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.EditorContext;
import com.inet.designer.dialog.formulaeditor2.FieldFormatter;
import com.inet.designer.util.ReportUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Field;

import javax.swing.Icon;

/**
 * Representing a report field in the {@link CompletionPopup}
 */
public class FieldItem extends CompletionItem {

    /** the field that is represented by this entry */
    private Field field;

    private String description;

    /**
     * Creates a {@link FieldItem CompletionItem} for the given field.
     *
     * @param field is the field represented by this entry.
     * @param contextKind indicates the context where the field is used
     */
    public FieldItem( Field field, EditorContext.ContextKind contextKind ) {
        // The inserted text depends on the context kind, so the same field can give different text
        // in different editors.
        super( FieldFormatter.formatFieldReference( field, contextKind ) );
        description = ReportUtils.getFieldKindName( field.getType() );

        this.field = field;
    }

    @Override
    public Icon getIcon() {
        return DesignerIcons.getFieldValueIcon( field );
    }

    @Override
    public boolean matchesPrefix( String userInput ) {
        String text = getText().toLowerCase();
        // Unlike the base class, a null input throws here instead of returning false.
        String input = userInput.toLowerCase();

        // priority: starting with input is better than containing input
        // so we take everything that starts with 'userinput'.
        if( text.startsWith( input ) ) {
            return true;
        }

        // if it does not start with input, we check, if one part of the field
        // or alias matches the next given part of the field.
        String path = "";
        int i = field.getType();
        // Types 12 and 14 are tested by their raw values; type 14 is cast to DatabaseField below,
        // so that cast only holds while the numbering stays in line.
        if( i == 12 ) {
            // use the name of the referenced field
            path = field.getField().getName();
        } else if( i == 14 ) {
            // database field
            path = field.getName();
            DatabaseField df = (DatabaseField)field;
            if( df.hasColumnLabel() ) {
                // A labelled database column matches on the alias-qualified label and also on the
                // bare label, so typing the column label alone still finds it.
                path = df.getTableSource().getAlias() + "." + df.getColumnLabel();
                // columnLabels should always start with the user input.
                // Otherwise, they will be hidden from matches.
                if( df.getColumnLabel().toLowerCase().startsWith( input ) ) {
                    return true;
                }
            }
        } else {
            path = field.getName();
        }
        if( path.toLowerCase().startsWith( input ) ) {
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayText( boolean html ) {
        StringBuilder builder = new StringBuilder();
        if( html ) {
            builder.append( "<html><font color='#000000'> " );
            // Field text is html-encoded only in the html form, because field names can contain
            // characters that would break the markup.
            builder.append( DesignerApp.escapeXml( getText() ) );
        } else {
            builder.append( getText() );
        }

        if( html ) {
            builder.append( "</font><font color='#777777'> " );
        }

        if( description != null && description.length() > 0 ) {
            builder.append( " - " );
            builder.append( description );
        }

        if( html ) {
            builder.append( "</font> </html> " );
        }
        return builder.toString();
    }
}
