package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperator;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperatorSymbol;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaPart;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaTemplate;

import java.util.ArrayList;

/**
 * A class to present an Operator item in the suggestion list. It contains a reference to the source and a formatted
 * description.
 */
public class OperatorItem extends CompletionItem {

    private FormulaOperator operator;

    private FormulaTemplate template;

    /**
     * The constructor of the operator item.
     * 
     * @param operator A pointer to the FormulaOperator element that the item present.
     * @param template The template of the FormulaOperator, {@link FormulaTemplate}.
     */
    public OperatorItem( FormulaOperator operator, FormulaTemplate template )
    {
        // buildText replaces this text with the template joined by single spaces.
        super( operator.toString() );
        setIcon( DesignerIcons.loadIcon( "operator_16.png" ) );
        this.operator = operator;
        this.template = template;
        buildText();
    }

    /**
     * A leading operator symbol is skipped. For the template [x, +, y] the text is "x + y" with
     * the operator range 2..3. Only operator symbols get ranges.
     */
    private void buildText()
    {
        FormulaPart cur;
        int orgStart = 0, count = 0;
        StringBuilder sb = new StringBuilder();

        ArrayList<FormulaPart> elements = template.getElements();
        for( int i = 0; i < elements.size(); i++ )
        {
            cur = elements.get( i );
            if( cur instanceof FormulaOperatorSymbol && i == 0 )
            {
                // With a skipped first element, orgStart stays 0, so the ranges still count from
                // the start of the text.
                continue;
            }
            sb.append( cur );

            count = orgStart + cur.toString().length();
            if( cur instanceof FormulaOperatorSymbol )
            {
                addPosition( orgStart, count );
            }

            if( i < elements.size() - 1 )
            {
                sb.append( " " );
                orgStart += cur.toString().length() + 1;
            }
        }
        setText( sb.toString() );
    }

    @Override
    public String toDisplayString( boolean html )
    {
        // The html flag is ignored, so operator rows are never coloured.
        return operator.getDisplayText();
    }
}
