package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaKeyword;
import com.inet.designer.i18n.Messages;

/**
 * Representing a formula base constant in the {@link CompletionPopup}. This
 * class doesn't need to be described in a parent object. All its needed
 * information are given in his constructor.
 *
 */
public class ConstantItem extends CompletionItem {

    private FormulaEntry expression;

    private String description;

    /**
     * Default constructor.
     *
     * @param formulaConstants the designing element this entry represents
     */
    public ConstantItem( FormulaKeyword formulaConstants ) {
        super( formulaConstants.toString() );
        // getText is overridden to read from this entry, so the text passed to super is not what
        // gets shown or matched.
        this.expression = formulaConstants;
        description = Messages.getString( "FormulaEditor.Constant" );

        setIcon( DesignerIcons.getIcon( "constant_16.png" ) );
    }

    /**
     * Adds no behaviour of its own; matching stays the inherited case-insensitive prefix test.
     */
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

        // The separator is written only when there is a description, so no empty " - " appears
        // when the message lookup returns nothing.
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
        // Read from the keyword every time, so a later setText in the base class would not change
        // what is shown.
        return expression.toString();
    }

}
