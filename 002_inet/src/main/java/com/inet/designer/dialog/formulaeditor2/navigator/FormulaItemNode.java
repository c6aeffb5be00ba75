/*
 * Wraps one EditorItem as a node of the formula navigator tree and derives everything it shows
 * from that item. The constructor decides once whether the node may be renamed or deleted. For
 * user functions, the constructor also runs verify, logging a ReportException without stopping
 * construction. toString appends the owning area, and for sections the section name, to items of
 * single-section areas with property formulas. getIcon chooses an icon from the item's kind,
 * backing field and value type, and getCategory reads the enclosing CategoryNode.
 */
package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.EditorItem.Kind;
import com.inet.designer.dialog.formulaeditor2.FieldBackedItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.Area;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.formula.userfunctions.UserFunction;

import javax.swing.Icon;

public class FormulaItemNode extends BaseFormulaNode {

    private EditorItem formula;

    private boolean deletable = true;

    private boolean renamable = true;

    /**
     * @param formula the formula item shown by this node
     */
    public FormulaItemNode(EditorItem formula) {
        super();
        this.formula = formula;
        // The isEditable flag of the item decides whether the node can be renamed.
        renamable = this.formula.isEditable();
        // Selection and property formulas cannot be deleted.
        if (this.formula.getKind() == Kind.SELECTIONFORMULA || this.formula.getKind() == Kind.PROPERTYFORMULA) {
            deletable = false;
        }
        // A verification failure is only logged, so a node is still built for a user function that
        // does not verify.
        if (this.formula instanceof UserFunctionItem) {
            try {
                ((UserFunctionItem)this.formula).getFunction().verify();
            } catch (ReportException e) {
                DesignerLog.logError(e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeletable() {
        return deletable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRenamable() {
        return renamable;
    }

    public EditorItem getFormula() {
        return formula;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String name = formula.getName();
        // A section-level item gets area and section names only when its parent area holds exactly
        // one section and the area itself has property formulas; for example, name "suppress"
        // gives "suppress (<area name> - <section name>)".
        if (formula.getComponent() instanceof Section) {
            Section section = (Section)formula.getComponent();
            Area parent = (Area)section.getParent();
            if (parent.getSectionCount() == 1 && parent.getPropertyFormulas().size() > 0) {
                try {
                    return name + " (" + DesignerUtils.getAreaName(parent) + " - " + section.getSectionNameByNumber(section.indexOf()) + ")";
                } catch (ReportException e) {
                    // If the section name lookup fails, the literal "a" is used as section name,
                    // so the label is still produced.
                    return name + " (" + DesignerUtils.getAreaName(parent) + " - a)";
                }
            }
        }
        // For an area-level item, the area name is appended only when the area has one section and
        // that section, not the area, has property formulas.
        if (formula.getComponent() instanceof Area) {
            Area area = (Area)formula.getComponent();
            if (area.getSectionCount() == 1 && area.getSection(0).getPropertyFormulas().size() > 0) {
                return name + " (" + DesignerUtils.getAreaName(area) + ")";
            }
        }
        // Every other item, including those in areas with several sections, shows its bare name.
        return name;
    }

    /**
     * Returns the category of the parent category node.
     * 
     * @return the category, or <code>null</code> if the parent is no category node
     */
    public Kind getCategory() {
        if (getParent() instanceof CategoryNode) {
            return ((CategoryNode)getParent()).getCategory();
        }
        return null;
    }

    @Override
    public Icon getIcon() {
        if (formula instanceof FieldBackedItem) {
            // Property formulas take their icon from the value type alone, before the backing
            // field is looked at.
            if (formula.getKind() == Kind.PROPERTYFORMULA) {
                return DesignerIcons.getTypeIcon(formula.getValueType());
            }
            Field field = ((FieldBackedItem)formula).getBackingField();
            // A field with type code 13 is cast to FormulaField; formula types 1 and 2 get fixed
            // icons, and other formula types fall through to the value-type choice below.
            if (field.getType() == 13) {
                FormulaField field1 = (FormulaField)field;
                if (field1.getFormulaType() == 1) {
                    return DesignerIcons.getIcon("rsf_16.png");
                } else if (field1.getFormulaType() == 2) {
                    return DesignerIcons.getIcon("gsf_16.png");
                }
            }
            int valueType = formula.getValueType();
            // A value type of -1 takes the icon from the backing field; any other value type
            // selects the matching type icon.
            if (valueType == -1) {
                return DesignerIcons.getFieldIcon(field);
            } else {
                return DesignerIcons.getTypeIcon(valueType);
            }
        }

        // Items of kind FUNCTION are cast to UserFunctionItem here; an item matching neither
        // branch gets no icon.
        if (formula.getKind() == Kind.FUNCTION) {
            return DesignerIcons.getUserFunctionIcon((UserFunction)((UserFunctionItem)formula).getModel());
        }

        return null;
    }

    @Override
    public String getName() {
        return formula.getName();
    }

}
