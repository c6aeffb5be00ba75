package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstant;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaSymbol;
import com.inet.designer.i18n.LanguageMessages;

/**
 * A class to present a constant item in the suggestion list. It contains a reference to the source and a short
 * description.
 */
public class ConstantItem extends CompletionItem {

    /**
     * getText reads from this symbol each time, so the text passed to the superclass constructor
     * is never used for display or matching.
     */
    private FormulaSymbol source;

    private String category;

    /**
     * The constructor of a constant item.
     * 
     * @param element A pointer to the FormulaConstant element that the item present.
     */
    public ConstantItem( FormulaConstant element )
    {
        super( element.toString() );
        source = element;
        // The category is looked up once, when the item is built, so a later change of locale does
        // not show on existing items.
        category = LanguageMessages.getMessage( "FormulaEditor.Constant" );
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
            // HTML is only used for unselected rows, where the renderer asks for it; the grey font
            // sets the category apart from the constant.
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
        // This overrides the stored text, so setText has no visible effect on a constant item.
        return source.toString();
    }

}
