/*
 * Turns one function template into insertable text and records where each parameter sits in it.
 * buildText writes the function name and its parameters in parentheses, wrapped in "{fn ...}" for
 * SQL syntax, and stores a start and end offset for each parameter through addPosition.
 * toDisplayString shows that text followed by the function's category.
 */
package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaPart;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaSyntax;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaTemplate;

import java.util.ArrayList;

/**
 * A class to present a function item in the suggestion list. It contains a reference to the source and a formatted
 * description.
 */
public class FunctionItem extends CompletionItem {

    private FormulaFunction function;

    private FormulaTemplate template;

    /**
     * The constructor of a function item.
     * 
     * @param function A pointer to the FormulaFunction element that the item present.
     * @param template The template of the FormulaFunction, {@link FormulaTemplate}.
     */
    public FunctionItem( FormulaFunction function, FormulaTemplate template )
    {
        super( function.toString() );
        this.function = function;
        this.template = template;
        setIcon( DesignerIcons.loadIcon( "function_16.png" ) );
        // Replaces the plain function name passed to the superclass constructor with the full call
        // text.
        buildText();
    }

    private void buildText()
    {
        FormulaPart cur;

        // count holds the length of the SQL prefix "{fn ", which shifts every parameter offset by
        // 4.
        int count = 0, orgStart = 0;
        StringBuilder sb = new StringBuilder();
        if( template.getSyntax() == FormulaSyntax.Kind.SQL )
        {
            sb.append( "{fn " );
            count += 4;
        }
        ArrayList<FormulaPart> elements = template.getElements();
        sb.append( function.getName() );
        // With no elements neither parentheses nor positions are written, so the text is just the
        // name.
        if( elements.size() > 0 )
        {
            sb.append( "(" );
            // Offsets follow the text being built, e.g. Left with parameters str and length gives
            // "Left(str, length)" with positions (5,8) and (10,16); in SQL form "{fn " moves both
            // by 4 to (9,12) and (14,20).
            orgStart = count + function.getName().length() + 1;
            for( int i = 0; i < elements.size(); i++ )
            {
                cur = elements.get( i );
                sb.append( cur );
                addPosition( orgStart, orgStart + cur.toString().length() );
                if( i < elements.size() - 1 )
                {
                    sb.append( ", " );
                    // The separator ", " is two characters long, hence the +2 to reach the start
                    // of the next parameter.
                    orgStart += cur.toString().length() + 2;
                }
            }
            sb.append( ")" );
        }
        if( template.getSyntax() == FormulaSyntax.Kind.SQL )
        {
            sb.append( "}" );
        }
        setText( sb.toString() );
    }

    @Override
    public String toDisplayString( boolean html )
    {
        StringBuilder sb = new StringBuilder();
        if( html )
        {
            sb.append( "<html><font color='#000000'> " );
        }
        sb.append( getText() );
        if( html )
        {
            sb.append( "</font><font color='#777777'> " );
        }
        // Unlike the other item kinds, the category is appended without checking it for emptiness.
        sb.append( " - " );
        sb.append( function.getCategory().toString() );
        if( html )
        {
            sb.append( "</font> </html> " );
        }
        return sb.toString();
    }
}
