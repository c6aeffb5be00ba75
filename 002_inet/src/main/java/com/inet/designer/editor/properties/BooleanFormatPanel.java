/*
 * Edits how boolean values are shown for every selected report object that has value properties,
 * through a combo box of output formats and a formula editor for that setting. loadSelection
 * merges the selected objects' settings into the controls, showing no combo entry when their
 * output types differ. commit writes the controls back to all selected objects. The combo listener
 * keeps the formula editor's default value equal to the chosen combo index.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.report.FormulaField;
import com.inet.report.ValueProperties;
import com.inet.swing.InetTitleLine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class BooleanFormatPanel extends PropertyEditorPanel {

    /**
     * The position of each label is the output type number that is stored and read, so the order
     * must not change; for example "Yes_No" at index 2 stands for output type 2.
     */
    private static final String[] booleanOptions = new String[]{Messages.getString("DPropertiesBoolean.True_False"), //$NON-NLS-1$
            Messages.getString("DPropertiesBoolean.TF"), Messages.getString("DPropertiesBoolean.Yes_No"), //$NON-NLS-1$  //$NON-NLS-2$
            Messages.getString("DPropertiesBoolean.YN"), Messages.getString("DPropertiesBoolean.01")}; //$NON-NLS-1$ //$NON-NLS-2$

    private OutputTypeListener selectionListener;

    private JComboBox outputTypeCombo;

    private ChartAware formulaEditor;

    private JLabel formatLabel;

    /**
     * Default constructor
     */
    public BooleanFormatPanel() {
        super(Messages.getString("Boolean")); //$NON-NLS-1$

        outputTypeCombo = new JComboBox(booleanOptions);
        // This editor is bound to the first selected report element later, when loadSelection
        // calls bindSelection in the base class.
        formulaEditor = new ChartAware(null, 6, "boolean output type"); //$NON-NLS-1$
        formatLabel = new JLabel(Messages.getColonLabel("DPropertiesBoolean.Boolean_output_format")); //$NON-NLS-1$

        // Must run before setupGUI, because setupGUI ends by registering selectionListener on the
        // combo.
        initListener();

        setupGUI();
    }

    private void initListener() {
        selectionListener = new OutputTypeListener();
    }

    private void setupGUI() {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());

        add(new InetTitleLine(Messages.getString("Common")), new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, //$NON-NLS-1$
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        add(formatLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(0, 0, 10, 0), 0, 0));
        add(outputTypeCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NORTHEAST, new Insets(0, 10, 10, 0), 0, 0));
        add(formulaEditor, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NORTHEAST, new Insets(0, 10, 10, 0), 0, 0));
        // An empty label with weight 1.0 in both directions takes up the spare space, which keeps
        // the real rows at the top left.
        add(new JLabel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        setupListener();
    }

    private void setupListener() {
        outputTypeCombo.addItemListener(selectionListener);
    }

    @Override
    public void loadSelection(EditorSelection selection) {
        super.loadSelection(selection);

        // Every selected object must be a ValueProperties, or the cast fails, and there must be at
        // least one, since index 0 is read below.
        Object[] currentSelection = selection.getSelectedObjects();
        ValueProperties[] valueProperties = new ValueProperties[currentSelection.length];
        for (int selectionCount = 0; selectionCount < currentSelection.length; selectionCount++) {
            valueProperties[selectionCount] = (ValueProperties)currentSelection[selectionCount];
        }

        int outputType = valueProperties[0].getBooleanFormatOutputType();
        // Works on a copy made in the active report's engine; a null formula stays null.
        FormulaField formula = copyField(valueProperties[0].getBooleanFormatOutputTypeFormula());

        for (int actSelection = 1; actSelection < valueProperties.length; actSelection++) {
            if (outputType != valueProperties[actSelection].getBooleanFormatOutputType()) {
                // A value of -1 marks mixed types; for example, types 0 and 2 give -1.
                outputType = -1;
            }
            if (formulasDiffer(formula, valueProperties[actSelection].getBooleanFormatOutputTypeFormula())) {
                formula = null;
            }
        }

        // An index of -1 leaves the combo with no selection, which commit then treats as "keep
        // each object's own type".
        outputTypeCombo.setSelectedIndex(outputType);
        setFormulaField(formulaEditor != null, formula, formulaEditor);

    }

    @Override
    public String help() {
        return "P_Boolean"; //$NON-NLS-1$
    }

    @Override
    public void commit() {
        // Uses the selection stored by loadSelection, so loadSelection must run before commit.
        Object[] currentSelection = getSelection().getSelectedObjects();
        ValueProperties[] valueProperties = new ValueProperties[currentSelection.length];
        for (int selectionCount = 0; selectionCount < currentSelection.length; selectionCount++) {
            valueProperties[selectionCount] = (ValueProperties)currentSelection[selectionCount];
        }

        for (int i = 0; i < valueProperties.length; i++) {
            if (outputTypeCombo.getSelectedIndex() != -1) {
                valueProperties[i].setBooleanFormatOutputType(outputTypeCombo.getSelectedIndex());
            }
            // While the formula editor is in tristate mode, each object keeps its own formula;
            // otherwise each object gets its own copy of the editor's formula.
            if (!formulaEditor.isTristate()) {
                valueProperties[i].setBooleanFormatOutputTypeFormula(copyField(formulaEditor.getFormula()));
            }
        }
    }

    @Override
    public void cleanUp() {
        // Walks the child components recursively and calls cleanUp on each ChartAware found, which
        // here is formulaEditor.
        cleanUpEditors(this);
    }

    public String getDescription() {
        return Messages.getString("DPropertiesBoolean.description"); //$NON-NLS-1$
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon("large/boolean_32.gif"); //$NON-NLS-1$
    }

    /**
     * Also fires when loadSelection sets the index, so the default value follows loaded values as
     * well as user choices.
     */
    private class OutputTypeListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent evt) {
            // Passes -1 when the combo has no selection.
            formulaEditor.setDefaultValue(new Integer(outputTypeCombo.getSelectedIndex()));
        }

    }
}
