package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaLiteral;
import com.inet.designer.i18n.Messages;

/**
 * Representing a reserved SQL word in the {@link CompletionPopup}. This
 * class doesn't need to be described in a parent object. All its needed
 * information are given in his constructor.
 *
 */
public class SqlReservedItem extends CompletionItem {

    private FormulaEntry keyword;

    private String description;

    /**
     * Default constructor.
     *
     * @param formulaConstants the designing element this entry represents
     */
    public SqlReservedItem( FormulaLiteral formulaConstants ) {
        super( formulaConstants.toString() );
        this.keyword = formulaConstants;
        // The same icon as constants is used; the description is what tells them apart.
        description = Messages.getString( "FormulaEditor.SQLReserved" );

        setIcon( DesignerIcons.getIcon( "constant_16.png" ) );
    }

    @Override
    public boolean matchesPrefix( String userInput ) {
        return super.matchesPrefix( userInput );
    }

    @Override
    public String getDisplayText( boolean html ) {
        StringBuilder builder = new StringBuilder();

        if( html ) {
            builder.append( "<html><font color='#000000'> " );
        }

        builder.append( getText() );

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

    /**
     * @return the text
     */
    @Override
    public String getText() {
        // Read from the wrapped literal on every call, so the text always mirrors that literal.
        return keyword.toString();
    }

}
