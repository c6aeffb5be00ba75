package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaReserved;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaSymbol;
import com.inet.designer.i18n.LanguageMessages;

/**
 * A class to present a reserved SQL word in the suggestion list. It contains a reference to the source and a short
 * description.
 */
public class SqlReservedItem extends CompletionItem {

    /**
     * getText reads from this keyword each time, so the text stored at construction is not used.
     */
    private FormulaSymbol keyword;

    private String category;

    /**
     * The constructor of a reserved SQL word item.
     * 
     * @param element A pointer to the FormulaReserved element that the item present.
     */
    public SqlReservedItem( FormulaReserved element )
    {
        super( element.toString() );
        keyword = element;
        // The category is looked up once, when the item is built, in the current locale.
        category = LanguageMessages.getMessage( "FormulaEditor.SQLReserved" );
        // Uses the constant icon; there is no separate icon for reserved words.
        setIcon( DesignerIcons.loadIcon( "constant_16.png" ) );
    }

    @Override
    public boolean matches( String str )
    {
        return super.matches( str );
    }

    @Override
    public String toDisplayString( boolean html )
    {
        StringBuilder sb = new StringBuilder();
        if( html )
        {
            // HTML is only asked for unselected rows; the grey font sets the category apart from
            // the keyword.
            sb.append( "<html><font color='#000000'> " );
        }
        sb.append( getText() );
        if( html )
        {
            sb.append( "</font><font color='#777777'> " );
        }
        if( category != null && category.length() > 0 )
        {
            sb.append( " - " );
            sb.append( category );
        }
        if( html )
        {
            sb.append( "</font> </html> " );
        }
        return sb.toString();

    }

    @Override
    public String getText()
    {
        return keyword.toString();
    }

}
