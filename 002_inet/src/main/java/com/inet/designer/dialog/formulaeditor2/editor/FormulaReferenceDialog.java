/*
 * Shows a modal dialog with a caller-built tree of report parts (reports, subreports, sections,
 * areas, elements and formulas) on the left and a read-only formula pane on the right. Selecting a
 * formula node previews it. If that node also has an Engine ancestor, the formula is passed to the
 * callback and OK is enabled. OK (action command "Show") and Cancel both report to the caller's
 * ActionListener; a double click on an eligible node presses OK, and Escape in the tree disposes
 * the dialog. The title and header texts depend on whether the dialog lists found references or
 * text search results.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.navigator.NavigatorLabels;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Area;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.PropertyConstants;
import com.inet.report.Section;
import com.inet.report.Subreport;
import com.inet.swing.LaF;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FormulaReferenceDialog extends JDialog {

    /**
     * Used only through notifyFieldSelected, to hand over each eligible formula chosen in the
     * tree.
     */
    private final FormulaEditorActions callback;

    /**
     * Renders each node from its user object rather than from the node's toString. It picks an
     * icon and label by the object's type, then colors formulas black and every other node gray.
     */
    private DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer() {


        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object uo = node.getUserObject();

            String name = null;
            Icon icon = null;

            // Type checks run in order and the first match wins, and Subreport is tested before
            // the general Element branch. A user object matching none of the checks leaves both
            // name and icon null. Any exception while reading names shows its message as the label
            // and is logged, instead of breaking tree painting.
            try {
                if (uo instanceof Engine) {
                    icon = DesignerIcons.getIcon("subreport_16.png");
                    name = ((Engine)uo).getReportTitle();
                } else if (uo instanceof FormulaField) {
                    FormulaField formula = (FormulaField)uo;
                    // Formulas of type 3 get a translated label from getFormulaDisplayName. All
                    // others show as @ plus their name, so a formula named total appears as
                    // @total.
                    if (formula.getFormulaType() == 3) {
                        name = getFormulaDisplayName(formula);
                    } else {
                        name = "@" + formula.getName();
                    }
                    icon = DesignerIcons.getIcon("f_formula_16.png");
                } else if (uo instanceof Section) {
                    icon = DesignerIcons.getIcon("section.gif");
                    Section section = (Section)uo;
                    name = section.getSectionNameByNumber(section.indexOf());
                } else if (uo instanceof Area) {
                    icon = DesignerIcons.getAreaIcon((Area)uo);
                    name = DesignerUtils.getAreaName((Area)uo);
                } else if (uo instanceof Subreport) {
                    icon = DesignerIcons.getIcon("subreport_16.png");
                    Subreport sub = (Subreport)uo;
                    name = Messages.getMsg("Subreport") + " " + sub.getEngine().getReportTitle();
                } else if (uo instanceof Element) {
                    final Element element = (Element)uo;
                    icon = DesignerIcons.getElementIcon(element);

                    // For element type codes 36 and 48, the element is cast to FieldElement and
                    // labelled with its field's display name. Other elements use their generic
                    // element name.
                    if (element.getType() == 36 || element.getType() == 48) {
                        name = DesignerUtils.getFieldDisplayName(((FieldElement)element).getField());
                    } else {
                        name = ReportUtils.getElementName(element);
                    }
                }
            } catch (Exception e) {
                name = e.getMessage();
                DesignerLog.logError(e);
            }

            // The superclass is given the computed name instead of the node, so selection colors
            // and focus come from the default renderer, while text, icon and foreground are set
            // here.
            final JLabel comp = (JLabel)super.getTreeCellRendererComponent(tree, name, sel, expanded, leaf, row, hasFocus);

            if (uo instanceof FormulaField) {
                comp.setForeground(Color.BLACK);
            } else {
                comp.setForeground(Color.GRAY);
            }
            comp.setIcon(icon);
            return comp;
        }


        // Returns no leaf icon; each row's icon comes from the setIcon call above, which replaces
        // whatever the superclass chose.
        public Icon getLeafIcon() {
            return null;
        }
    };

    /**
     * Bound to Escape in the tree's input map; it closes the dialog directly, without going
     * through the caller's ActionListener.
     */
    private Action cancelAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };


    public FormulaReferenceDialog(FormulaEditor formulaEditor, ActionListener al, DefaultMutableTreeNode top, FormulaField field, FormulaEditorActions callback, boolean findReference, FormulaField selField) {
        // The dialog is modal and owned by the frame that contains the editor's text pane.
        super(JOptionPane.getFrameForComponent(formulaEditor.getTextPane()), Messages.getMsg(findReference?"FormulaEditor.findReferences":"FormulaEditor.TextSearch"), true);
        this.callback = callback;
        final FormulaEditorPane fep = new FormulaEditorPane(formulaEditor.getContext());
        fep.setEditable(false);
        JButton cancel = LaF.BUTTONFACTORY.createPlainButton(Messages.getMsg("Cancel"));
        cancel.addActionListener(al);
        final JButton showButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getMsg("OK"));
        showButton.setActionCommand("Show");
        showButton.addActionListener(al);
        // OK starts disabled and is enabled only by the selection listener once an eligible
        // formula is selected. As the default button it is also pressed by Enter.
        showButton.setEnabled(false);
        getRootPane().setDefaultButton(showButton);

        DefaultTreeModel treeModel;
        treeModel = new DefaultTreeModel(top);

        final JTree tree = new JTree(treeModel);
        tree.getSelectionModel().setSelectionMode
                (TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setVisibleRowCount(-1);
        tree.setCellRenderer(cellRenderer);
        // getRowCount grows as rows expand, so this loop also reaches rows revealed by earlier
        // expansions and opens the whole tree from the top down.
        for (int i = 0; i <= tree.getRowCount(); i++) {
            tree.expandRow(i);
        }

        // The initial selection is made before the selection listener is added. A found selField
        // is selected later through invokeLater, after the listener exists, so it fills the
        // preview and can notify the callback. Otherwise row 0, which is still the visible root at
        // this point, is selected without triggering the listener.
        if (selField != null) {
            TreePath selectedPath = findPath(top, selField);

            if (selectedPath != null) {
                final TreePath fselectedPath = selectedPath;
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        tree.setSelectionPath(fselectedPath);
                        tree.scrollPathToVisible(fselectedPath);
                    }
                });
            } else {
                tree.setSelectionRow(0);
            }
        } else {
            tree.setSelectionRow(0);
        }

        // The root is hidden only after expansion and the initial selection, so the caller's top
        // node never appears as a row.
        tree.setRootVisible(false);

        tree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent arg0) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) arg0.getPath().getLastPathComponent();
                // Only FormulaField nodes can enable OK; any other node clears the preview.
                boolean enabled = node.getUserObject() instanceof FormulaField;
                if (enabled) {
                    FormulaField formula = (FormulaField)node.getUserObject();
                    fep.setEnabled(true);
                    fep.setFormula(new FormulaFieldItem(formula));

                    // only formulas that belong to a report (engine) can be shown
                    DefaultMutableTreeNode parent = node;
                    // Walks up from the node to its nearest ancestor holding an Engine. parent
                    // ends as null when no such ancestor exists.
                    while (parent != null) {
                        parent = (DefaultMutableTreeNode)parent.getParent();
                        if (parent == null || parent.getUserObject() instanceof Engine) {
                            break;
                        }
                    }
                    if (parent != null) {
                        notifyFieldSelected(formula);
                    } else {
                        // Without an Engine ancestor the formula is still previewed, but OK stays
                        // disabled and the callback is not told.
                        enabled = false;
                    }
                } else {
                    fep.setEnabled(false);
                    fep.setText("");
                }
                // The button is only touched when its state actually changes.
                if (enabled != showButton.isEnabled()) {
                    showButton.setEnabled(enabled);
                }
            }
        });

        tree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click acts only while OK is enabled, that is, on a formula node that
                // has an Engine ancestor.
                if (showButton.isEnabled() && e.getClickCount() == 2) {
                    showButton.doClick();
                }
            }

        });


        JScrollPane treeView = new JScrollPane(tree);
        treeView.setPreferredSize(new Dimension(150, 80));

        // Escape is bound on the tree's own input map, so it closes the dialog only while the tree
        // has focus.
        tree.getActionMap().put("cancel", cancelAction);
        tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(showButton);
        panel.add(Box.createRigidArea(new Dimension(10, 0)));
        panel.add(cancel);

        JPanel contentPanel = (JPanel)getContentPane();
        // One column fills the width. The split pane takes the first row and all spare height; the
        // button bar takes the second row at its preferred height.
        double[][] size = {{TableLayout.FILL}, {TableLayout.FILL, TableLayout.PREFERRED}};
        TableLayout layout = new TableLayout(size);
        layout.setHGap(5);
        layout.setVGap(5);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(treeView);
        splitPane.setRightComponent(new JScrollPane(fep));
        contentPanel.setLayout(new BorderLayout());
        JPanel content = new JPanel(layout);
        content.setLayout(layout);
        content.add(splitPane, "0,0");
        content.add(panel, "0,1");
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Both branches build the same north panel and icon; only the message keys for title and
        // description differ.
        if (findReference) {
            contentPanel.add(LaF.createNorthPanel(Messages.getMsg("FormulaEditor.findReferences"), Messages.getMsg("FormulaEditor.findReferences.found"),
                    DesignerIcons.getIcon("large/formual_search.png")), BorderLayout.NORTH);
        } else {
            contentPanel.add(LaF.createNorthPanel(Messages.getMsg("FormulaEditor.TextSearch"), Messages.getMsg("FormulaEditor.TextSearch.found"),
                    DesignerIcons.getIcon("large/formual_search.png")), BorderLayout.NORTH);
        }

        contentPanel.add(content, BorderLayout.CENTER);
        setResizable(true);
        // The initial size is derived from the tree's preferred width: 150 * 4 = 600 wide and 600
        // / 1.62, about 370, high.
        int width = treeView.getPreferredSize().width * 4;
        setSize(new Dimension(width, (int)(width / 1.62)));
        setLocationRelativeTo(formulaEditor.getTextPane());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The divider is placed at a third of the split pane's width, leaving two thirds for the
        // formula preview.
        splitPane.setDividerLocation(0.33);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private TreePath findPath(DefaultMutableTreeNode root, FormulaField field) {
        Enumeration enumeration = root.depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode aktNode = (DefaultMutableTreeNode)enumeration.nextElement();
            if (aktNode.getUserObject() == field) {
                return new TreePath(aktNode.getPath());
            }
        }
        return null;
    }


    private void notifyFieldSelected(FormulaField field) {
        callback.setFormulaField(field);
    }

    /**
     * Get the name for an unnamed formula
     */
    private String getFormulaDisplayName(FormulaField formula) {
        // Types 1 and 2 map to the fixed record selection and group selection labels.
        if (formula.getFormulaType() == 1) {
            return Messages.getMsg("Record_Selection");
        }
        if (formula.getFormulaType() == 2) {
            return Messages.getMsg("Group_selection_formula");
        }
        if (formula.getFormulaType() == 3) {
            String name = formula.getName();
            String translatedName = NavigatorLabels.getLabel(name);
            // A label returned as the very same string object counts as untranslated. The
            // formula's property type is then looked up, and that type's string name is translated
            // instead. This is skipped when the type is 0 or when its string form is just the
            // number itself.
            if (translatedName == name) {
                int fieldType = PropertyConstants.getPropertyType(formula);
                if (fieldType != 0) {
                    String str = PropertyConstants.propertyTypeToString(fieldType);
                    if (!Integer.toString(fieldType).equals(str)) {
                        translatedName = NavigatorLabels.getLabel(str);
                    }
                }
            }
            return translatedName;
        } else {
            return formula.getName();
        }
    }
}
