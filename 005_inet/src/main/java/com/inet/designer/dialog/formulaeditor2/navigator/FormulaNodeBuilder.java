package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.reportbrowser.ReportTreeBuilder;
import com.inet.report.FormulaField;
import com.inet.report.ReportComponent;

import java.util.List;

/**
 * Creates the formula tree for in the browser. Here we add the property
 * formulas of each component as nodes.
 */
public class FormulaNodeBuilder extends ReportTreeBuilder {

    @Override
    protected BaseFormulaNode createNode(ReportComponent obj) {
        // Each property formula of the component becomes a child item node, linked back to the
        // component so NavigationTree can place it under this node.
        BaseFormulaNode node = super.createNode(obj);

        List formulas = obj.getPropertyFormulas();
        // A component without property formulas keeps only the node built by the base class.
        if (formulas != null) {
            for (FormulaField f : (List<FormulaField>)formulas) {
                FormulaFieldItem item = new FormulaFieldItem(f);
                item.setComponent(obj);
                node.add(new FormulaItemNode(item));
            }
        }
        return node;

    }

}
