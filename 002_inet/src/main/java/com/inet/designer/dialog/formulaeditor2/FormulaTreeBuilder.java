/*
 * Collects every formula a report holds into a Swing tree whose node user objects are the report
 * objects themselves. The engine sits at the root, followed by its formula fields, then areas,
 * sections and elements with their property formulas, then each subreport as a recursively built
 * subtree. A branch is only attached when it ends up with children, and an element only when it
 * has property formulas, so the tree shows just the places that carry formulas. Report exceptions
 * pass straight to the caller.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.Area;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabBody;
import com.inet.report.CrossTabBodyCell;
import com.inet.report.CrossTabHeader;
import com.inet.report.CrossTabHeaderList;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Text;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class FormulaTreeBuilder {

    public static DefaultMutableTreeNode buildFormulaTree(Engine engine) throws ReportException {
        DefaultMutableTreeNode fTree = new DefaultMutableTreeNode(engine);

        Fields reportFields = engine.getFields();
        for (int i = 0; i < reportFields.getFormulaFieldsCount(); i++) {
            final FormulaField field = reportFields.getFormulaField(i);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(field);
            fTree.add(node);
        }

        // Areas come after the formula fields; subreports come last.
        addAreaNodes(engine, fTree);
        for (int i = 0; i < engine.getSubReportCount(); i++) {
            DefaultMutableTreeNode subTree = buildFormulaTree(engine.getSubReport(i));
            // A subreport is dropped unless it has formula fields or areas that hold formulas.
            if (subTree.getChildCount() > 0) {
                fTree.add(subTree);
            }
        }

        return fTree;
    }

    private static void addAreaNodes(Engine engine, DefaultMutableTreeNode fTree) throws ReportException {
        int areas = engine.getAreaCount();
        int[] areaSeq;
        if (engine.isSubEngine()) {
            // A sub engine gets two more slots than getAreaCount reports; a slot whose area is
            // null is skipped below.
            areaSeq = new int[areas + 2];
        } else {
            areaSeq = new int[areas];
        }
        // hd is the middle slot and hd2 the number of header and footer pairs. For 7 slots, hd is
        // 3 and hd2 is 1, giving the order 0, 1, 5, 2, 6, 3, 4. For 9 slots the order is 0, 1, 5,
        // 7, 2, 6, 8, 3, 4.
        int hd = areaSeq.length / 2;
        int hd2 = (areaSeq.length - 5) / 2;
        // area indices in display order; group header and footer areas start at index 5 and alternate
        areaSeq[0] = 0;
        areaSeq[1] = 1;
        areaSeq[hd] = 2;
        areaSeq[areaSeq.length - 2] = 3;
        areaSeq[areaSeq.length - 1] = 4;
        for (int i = 1; i <= hd2; i++) {
            areaSeq[1 + i] = 3 + i * 2;
            areaSeq[hd + i] = 3 + i * 2 + 1;
        }
        for (int i = 0; i < areaSeq.length; i++) {
            Area area = engine.getArea(areaSeq[i]);
            if (area == null) {
                continue;
            }
            DefaultMutableTreeNode areaNode = new DefaultMutableTreeNode(area);
            // An area's own property formulas come before its sections.
            List propertyFormulas = area.getPropertyFormulas();
            for (int j = 0; j < propertyFormulas.size(); j++) {
                areaNode.add(new DefaultMutableTreeNode(propertyFormulas.get(j)));
            }
            addSectionNodes(area, areaNode);
            if (areaNode.getChildCount() > 0) {
                fTree.add(areaNode);
            }
        }
    }

    /**
     * Each section node holds the section's property formulas followed by its element nodes, and
     * is dropped when both are empty.
     */
    private static void addSectionNodes(Area area, DefaultMutableTreeNode areaNode) throws ReportException {
        for (int j = 0; j < area.getSectionCount(); j++) {
            Section section = area.getSection(j);
            DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(section);
            List propertyFormulas = section.getPropertyFormulas();
            for (int k = 0; k < propertyFormulas.size(); k++) {
                sectionNode.add(new DefaultMutableTreeNode(propertyFormulas.get(k)));
            }
            addElementNodes(section, sectionNode);
            if (sectionNode.getChildCount() > 0) {
                areaNode.add(sectionNode);
            }
        }
    }

    private static void addElementNodes(Section section, DefaultMutableTreeNode sectionNode) throws ReportException {
        final Element[] elements = section.getElements();
        for (int k = 0; k < elements.length; k++) {
            Element element = elements[k];
            // A crosstab gets one node that gathers its own formulas plus those of its row
            // headers, column headers and body cell fields, each part as its own child element
            // node.
            if (element instanceof CrossTab) {
                DefaultMutableTreeNode crosstabNode = new DefaultMutableTreeNode(element);
                CrossTab crosstab = (CrossTab)element;
                // Passing crosstabNode makes the crosstab's own formulas land directly in it, and
                // addPropertyNodes then already attaches it to the section.
                addPropertyNodes(element, crosstabNode, sectionNode);
                CrossTabHeaderList headers = crosstab.getRows();
                for (int i = 0; i < headers.size(); i++) {
                    CrossTabHeader h = headers.get(i);
                    Text text = h.getText();
                    FieldElement fe = h.getFieldElement();
                    if (text != null) {
                        addPropertyNodes(text, null, crosstabNode);
                    }
                    if (fe != null) {
                        addPropertyNodes(fe, null, crosstabNode);
                    }
                }
                headers = crosstab.getColumns();
                for (int i = 0; i < headers.size(); i++) {
                    CrossTabHeader h = headers.get(i);
                    Text text = h.getText();
                    FieldElement fe = h.getFieldElement();
                    if (text != null) {
                        addPropertyNodes(text, null, crosstabNode);
                    }
                    if (fe != null) {
                        addPropertyNodes(fe, null, crosstabNode);
                    }
                }
                CrossTabBody body = crosstab.getBody();
                for (int i = 0; i < body.getCellCount(); i++) {
                    CrossTabBodyCell cell = body.getCell(i);
                    for (int j = 0; j < cell.getFieldElementCount(); j++) {
                        FieldElement fe = cell.getFieldElement(j);
                        addPropertyNodes(fe, null, crosstabNode);
                    }
                }
                // The parent check avoids attaching the crosstab node a second time when its own
                // formulas already attached it.
                if (crosstabNode.getChildCount() > 0 && crosstabNode.getParent() == null) {
                    sectionNode.add(crosstabNode);
                }
            } else {
                addPropertyNodes(element, null, sectionNode);
            }
        }
    }

    /**
     * Adds nothing when the element has no property formulas. With a null elementNode, a new node
     * is created for the element. Either way the node is attached to the given parent, which for
     * crosstab parts is the crosstab node rather than a section.
     */
    private static void addPropertyNodes(Element element, DefaultMutableTreeNode elementNode,
                                         DefaultMutableTreeNode sectionNode) {
        List propertyFormulas = element.getPropertyFormulas();
        if (propertyFormulas.size() > 0) {
            if (elementNode == null) {
                elementNode = new DefaultMutableTreeNode(element);
            }
            for (int l = 0; l < propertyFormulas.size(); l++) {
                elementNode.add(new DefaultMutableTreeNode(propertyFormulas.get(l)));
            }
            sectionNode.add(elementNode);
        }
    }
}
