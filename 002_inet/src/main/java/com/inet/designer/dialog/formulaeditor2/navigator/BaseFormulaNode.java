/*
 * Common base for the formula navigator's Swing tree nodes; each subclass also fulfils
 * NavigatorNode and must supply an icon and a name.
 */
package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.dialog.formulaeditor2.FormulaNavigatorPanel.NavigatorNode;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class BaseFormulaNode extends DefaultMutableTreeNode implements NavigatorNode {

    public abstract Icon getIcon();

    public abstract String getName();
}
