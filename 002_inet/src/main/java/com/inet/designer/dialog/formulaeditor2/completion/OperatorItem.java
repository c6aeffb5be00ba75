/*
 * Builds the completion entry for one operator signature. buildText joins the signature's tokens
 * with single spaces. It skips a leading parameter, the operand that stands before the operator.
 * It records start/end offsets only for parameter tokens. For tokens [a, +, b], where a and b are
 * parameters, the text becomes "+ b" with the single point (2, 3). The popup displays the
 * operator's label instead of this text.
 */
package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction2;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperator;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaParameter;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaToken;

import java.util.ArrayList;

/**
 * Representing a formula operator signature in the {@link CompletionPopup}.
 *
 */
public class OperatorItem extends CompletionItem {

    private FormulaOperator operator;

    private FormulaFunction2 signature;

    /**
     * Default constructor.
     *
     * @param qo the operator to represent
     */
    public OperatorItem(FormulaOperator qo, FormulaFunction2 qfs) {
        super(qo.toString());

        setIcon( DesignerIcons.getIcon( "operator_16.png" ) );

        operator = qo;
        signature = qfs;
        buildText();
    }

    private void buildText() {
        int pos = 0;
        StringBuilder builder = new StringBuilder();
        ArrayList<FormulaToken> tokens = signature.getTokens();
        for (int i = 0; i < tokens.size(); i++) {
            FormulaToken token = tokens.get(i);
            // the first parameter of operators won't show in label
            if( token instanceof FormulaParameter && i==0 ) {
                continue;
            }

            builder.append(token);
            int endPs = pos + token.toString().length();
            if (token instanceof FormulaParameter) {
                addPoint( pos, endPs );
            }
            if (i < tokens.size() - 1) {
                builder.append(" ");
                // Moves pos past the token and its following space; the last token gets no
                // trailing space.
                pos = pos + token.toString().length() + 1;
            }
        }

        setText(builder.toString());
    }

    @Override
    public String getDisplayText( boolean html ) {
        // The html flag is ignored, so the label is shown the same whether the row is selected or
        // not.
        return operator.getLabel();
    }
}
