/*
 * Builds the completion entry for one function signature. The constructor stores the function and
 * signature, then buildText replaces the initial text with a call template such as "name(p1, p2)".
 * That template is wrapped in "{fn ...}" for SQL scope. For each parameter it records a start/end
 * offset pair within that text. getDisplayText shows the template followed by the function's kind.
 */
package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction2;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaToken;

import java.util.ArrayList;

/**
 * Representing a Formula function signature in the {@link CompletionPopup}.
 */
public class FunctionItem extends CompletionItem {

    private FormulaFunction function;

    private FormulaFunction2 signature;

    /**
     * Creates the completion entry function signature.
     *
     * @param qf is the function this signature represents.
     * @param qfs is the signature this item represents.
     */
    public FunctionItem(FormulaFunction qf, FormulaFunction2 qfs) {
        // The text passed here is only temporary; buildText overwrites it at the end of the
        // constructor.
        super(qf.toString());

        function = qf;
        signature = qfs;

        setIcon(DesignerIcons.getIcon("function_16.png"));

        buildText();
    }

    private void buildText() {
        // x is the offset added by the SQL prefix, so parameter offsets still point into the final
        // text.
        int x = 0;
        int pos = 0;
        StringBuilder builder = new StringBuilder();

        if (signature.getScope() == FormulaConstants.FormulaScope.SQL) {
            builder.append("{fn ");
            x = x + 4;
        }

        ArrayList<FormulaToken> tokens = signature.getTokens();
        builder.append(function.getName());
        if (tokens.size() > 0) {
            builder.append("(");
            // The first parameter starts after the prefix, the name and "(". For example, an SQL
            // function "abs" with token "x" gives "{fn abs(x)}", with pos = 4 + 3 + 1 = 8 and the
            // point (8, 9).
            pos = x + (function.getName().length() + 1);
            for (int i = 0; i < tokens.size(); i++) {
                FormulaToken token = tokens.get(i);
                builder.append(token);
                addPoint( pos, pos + token.toString().length() );
                if (i < tokens.size() - 1) {
                    builder.append(", ");
                    // Advances past this token and the two characters of ", ", which are appended
                    // only between tokens.
                    pos = pos + token.toString().length() + 2;
                }
            }
            builder.append(")");
        }

        // function end
        if (signature.getScope() == FormulaConstants.FormulaScope.SQL) {
            builder.append("}");
        }

        setText( builder.toString() );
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

        builder.append( " - " );
        builder.append( function.getKind().toString() );

        if( html ) {
            builder.append( "</font> </html> " );
        }

        return builder.toString();
    }
}
