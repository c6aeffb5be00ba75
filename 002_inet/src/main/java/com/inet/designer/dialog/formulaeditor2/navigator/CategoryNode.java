/*
 * Tree node that groups formula items under one Kind, which child FormulaItemNode instances read
 * back through getCategory. It can be neither deleted nor renamed, shows the Kind's string form as
 * its tree label, and supplies neither icon nor name.
 */
package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.dialog.formulaeditor2.EditorItem.Kind;

import javax.swing.Icon;

public class CategoryNode extends BaseFormulaNode {

    private Kind category;

    public CategoryNode(Kind kind) {
        super();
        this.category = kind;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeletable() {

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRenamable() {

        return false;
    }

    public Kind getCategory() {

        return category;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        return category.toString();
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

}
