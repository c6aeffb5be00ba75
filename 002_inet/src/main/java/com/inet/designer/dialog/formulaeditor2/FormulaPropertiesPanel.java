/*
 * Shows the description and parameters of the user function behind an EditorItem. Typing in the
 * description area writes straight through into the function, while the parameter table is
 * read-only. Both are filled by refreshParameters, which does nothing for editors that are not
 * UserFunctionItem. Property changes named formula (for FUNCTION editors only) and value trigger a
 * refresh. The constructor does not register as a property listener; only setEditor does, moving
 * the registration from the old editor to the new one.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.core.OS;
import com.inet.report.formula.userfunctions.UserFunction;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

public class FormulaPropertiesPanel extends JPanel implements PropertyChangeListener {

    private JLabel descriptionLabel = new JLabel(Messages.getMsg("FormulaEditor.Description"));

    private JLabel parameterLabel = new JLabel(Messages.getMsg("FormulaEditor.Parameter"));

    private String[] columnNames = {Messages.getMsg("FormulaEditor.Name"), Messages.getMsg("FormulaEditor.Type")};

    private JTextArea descriptionArea;

    private JPanel parameterPanel;

    private JTable parameterTable;

    private EditorItem editor;

    private TableLayoutPanel layoutPanel;

    public FormulaPropertiesPanel(EditorItem source) {
        editor = source;
        buildUi();

        refreshParameters();
    }

    private void buildUi() {
        setLayout(new BorderLayout());

        descriptionArea = new JTextArea();
        descriptionArea.setName("FormulaPropertiesDescriptionText");
        descriptionArea.setRows(7);

        JScrollPane areaScroller = new JScrollPane(descriptionArea);
        // Fixes the scroller's minimum and preferred sizes to what the seven-row area asks for
        // now, so later text does not change its size.
        areaScroller.setMinimumSize(areaScroller.getMinimumSize());
        areaScroller.setPreferredSize(areaScroller.getPreferredSize());

        // Every edit is written straight into the user function's description. This listener
        // only stores the text when the editor is a UserFunctionItem.
        descriptionArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (editor instanceof UserFunctionItem) {
                    ((UserFunctionItem)editor).getFunction().setDescription(descriptionArea.getText());
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (editor instanceof UserFunctionItem) {
                    ((UserFunctionItem)editor).getFunction().setDescription(descriptionArea.getText());
                }
            }
        });
        // Both the model and the table refuse editing. The models built later in refreshParameters
        // are plain DefaultTableModels, so the table override is what keeps them read-only.
        DefaultTableModel model = new DefaultTableModel(columnNames, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

        };
        parameterTable = new JTable(model) {

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        parameterTable.setName("FormulaPropertiesParameterTable");
        parameterTable.setShowVerticalLines(false);
        parameterTable.setShowHorizontalLines(false);
        parameterTable.setCellSelectionEnabled(false);
        parameterTable.setFocusable(false);
        parameterTable.getTableHeader().setReorderingAllowed(false);

        parameterPanel = new JPanel();
        parameterPanel.setLayout(new BorderLayout());

        // The table is not inside a scroll pane, which would show its header on its own, so the
        // header is added above it by hand.
        parameterPanel.add(parameterTable.getTableHeader(), BorderLayout.NORTH);
        parameterPanel.add(parameterTable, BorderLayout.CENTER);

        // The label column takes the wider preferred width of the two labels.
        int labelWidth = maxPreferredWidth(descriptionLabel, parameterLabel);

        // -1 fills the remaining space, -2 uses the preferred size
        double[][] layoutSize = {{5, labelWidth, -1.0, 5}, {5, -2.0, -2.0, -2.0, -2.0}};

        layoutPanel = new TableLayoutPanel(layoutSize);
        layoutPanel.setHorizontalGap(5);
        layoutPanel.setVerticalGap(5);
        layoutPanel.add(descriptionLabel, "1,1,l,t");
        layoutPanel.add(areaScroller, "2,1,f,c");

        layoutPanel.add(parameterLabel, "1,2,l,t");
        layoutPanel.add(parameterPanel, "2,2,f,c");

        JPanel wrapPanel = new JPanel(new BorderLayout());
        wrapPanel.add(layoutPanel, BorderLayout.CENTER);
        add(wrapPanel, BorderLayout.CENTER);

        if (OS.isMac()) {
            wrapPanel.setOpaque(false);
            layoutPanel.setOpaque(false);
            setOpaque(false);
        }
    }

    /**
     * item must not be null, since the listener is added to it without a check.
     */
    public void setEditor(EditorItem item) {
        if (editor != null) {
            editor.removePropertyChangeListener(this);
        }
        editor = item;
        editor.addPropertyChangeListener(this);

        refreshParameters();
    }

    /**
     * Largest preferred width among the components; with no arguments the result stays
     * Integer.MIN_VALUE.
     */
    private int maxPreferredWidth(JComponent... components) {
        int w = Integer.MIN_VALUE;
        for (int i = 0; i < components.length; i++) {
            w = Math.max(w, components[i].getPreferredSize().width);
        }
        return w;
    }

    /**
     * Builds a new model each time instead of clearing rows; for example, two parameters give a 2
     * by 2 array of name and type name. Other editor kinds keep whatever text and rows were shown
     * before.
     */
    private void refreshParameters() {
        if (editor != null && editor instanceof UserFunctionItem) {
            descriptionArea.setText(((UserFunctionItem)editor).getFunction().getDescription());

            List parameters = ((UserFunctionItem)editor).getFunction().getParameterDescriptions();
            Object[][] data = new Object[parameters.size()][2];
            for (int i = 0; i < parameters.size(); i++) {
                data[i][0] = ((UserFunction.ParameterDescription)parameters.get(i)).getName();
                data[i][1] = EditorContext.getTypeName(((UserFunction.ParameterDescription)parameters.get(i)).getValueType());
            }
            DefaultTableModel model = new DefaultTableModel(data, columnNames);
            parameterTable.setModel(model);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (editor != null) {
            if ("formula".equals(evt.getPropertyName())) {
                if (editor.getKind() == EditorItem.Kind.FUNCTION) {
                    refreshParameters();
                }
            } else if ("value".equals(evt.getPropertyName())) {
                refreshParameters();
            }
        }
    }
}
