package com.inet.designer.editor.properties;

import com.inet.designer.DesignerFrame;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.swing.ColorChooser;
import com.inet.lib.swing.widgets.TristateCheckBox;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportException;
import com.inet.swing.control.ControlPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Template implementation for all other property sheets
 */
public abstract class PropertyEditorPanel extends ControlPanel implements PropertyChangeListener {

    /**
     * How bindComboBox passes the combo state to a formula editor: the selected index, the
     * selected item, or the item's text ("" when nothing is selected).
     */
    public enum ComboSyncMode {
        setIndex,
        setValue,
        toString
    }

    private EditorSelection selection;

    /**
     * ArrayList contains all PropertyChangeListeners, which wants to receive changes from current selected elements in
     * report.
     */
    private static List<PropertyChangeListener> changeListeners = new ArrayList<PropertyChangeListener>();

    /**
     * Constructor
     * 
     * @param title
     */
    public PropertyEditorPanel(String title) {
        super(title);
    }

    /**
     * Stores the new selection as the current selection and, if an editor is active, binds the formula editors to the
     * first selected element.
     * 
     * @param editorSelection EditorSelection
     */
    public void loadSelection(EditorSelection editorSelection) {
        selection = editorSelection;
        if (DesignerFrame.instance.getModel().getActiveEditor() != null) {
            bindSelection(editorSelection);
        }
    }

    /**
     * @return the selection
     */
    public EditorSelection getSelection() {
        return selection;
    }

    /**
     * Look up of the common value for the editor bound objects.
     * 
     * @param methodName - the name of the getter method that should be called.
     * @param objects - the objects that should be looked up
     * @return the common value; "DIFFERENT_OBJECT" if the values differ, "EXCEPTION_OBJECT" if the method does not
     *         exist
     */
    protected Object getCommonValue(String methodName, Object[] objects) {
        Object returnValue = null;

        try {
            for (int i = 0; i < objects.length; i++) {
                Method method = objects[i].getClass().getMethod(methodName, new Class[]{});
                Object value = method.invoke(objects[i], new Object[]{});

                if (i == 0) {
                    if (value instanceof FormulaField) {
                        returnValue = copyField((FormulaField)value);
                    } else {
                        returnValue = value;
                    }
                } else {
                    if (returnValue == null) {
                        if (value != null) {
                            // Returns as soon as one value differs, so later objects are not
                            // inspected.
                            return "DIFFERENT_OBJECT";
                        }
                    } else {
                        if (value == null) {
                            return "DIFFERENT_OBJECT";
                        }
                        if (value instanceof FormulaField) {
                            FormulaField field = copyField((FormulaField)value);
                            FormulaField other = (FormulaField)returnValue;
                            if (!field.getFormula().equals(other.getFormula())) {
                                return "DIFFERENT_OBJECT";
                            }
                        } else {
                            if (!returnValue.equals(value)) {
                                return "DIFFERENT_OBJECT";
                            }
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            // A missing getter on any object replaces the result with the marker, even if earlier
            // objects matched.
            returnValue = "EXCEPTION_OBJECT";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return returnValue;
    }

    /**
     * Sets the value for the given method to all bound objects. A formula field parameter is copied first.
     * 
     * @param methodName - the name of the setter method that should be called.
     * @param objects - the objects on which the method should be called.
     * @param parameters - the new parameter that should be set
     * @param types - the parameter types
     */
    protected void invokeSetter(String methodName, Object[] objects, Object[] parameters, Class<?>[] types) {
        try {
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                Method method = object.getClass().getMethod(methodName, types);
                // The copy is made per object, so each target receives a distinct FormulaField;
                // the replaced array also makes the copy feed the next round's copy.
                if (parameters.length > 0 && parameters[0] instanceof FormulaField) {
                    parameters = new Object[]{copyField((FormulaField)parameters[0])};
                }
                method.invoke(object, parameters);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls the method with the given parameter on all objects.
     * 
     * @param methodName - the name of the method that should be called.
     * @param objects - the objects on which the method should be called.
     * @param parameters - the new parameter that should be set
     * @param types - the parameter types
     */
    protected void invokeOnAll(String methodName, Object[] objects, Object[] parameters, Class<?>[] types) {
        try {
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                Method method = object.getClass().getMethod(methodName, types);
                method.invoke(object, parameters);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void fireChange(PropertyChangeEvent e) {
        if (e != null) {
            for (PropertyChangeListener listener : changeListeners) {
                listener.propertyChange(e); // fires the change to all PropertySheets
            }
        }
    }

    /**
     * Creates a Propertychange event for a given event name
     * 
     * @param eventName the name id of the event.
     * @return the created event; this base implementation returns null.
     */
    protected PropertyChangeEvent createEvent(String eventName) {
        return null;
    }

    /**
     * Adds the PropertyChangeListener to the ArrayList changeListeners
     * 
     * @param newListener
     */
    public void addChangeListener(PropertyChangeListener newListener) {
        for (Object element : changeListeners) {
            if (element == newListener) {
                return;
            }
        }
        changeListeners.add(newListener);
    }

    private boolean changeListenerDetached;

    @Override
    public void addNotify() {
        super.addNotify();
        if (changeListenerDetached) {
            changeListenerDetached = false;
            addChangeListener(this);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            removePropertyChangeListener(listener);
        }
        // Removes only this panel from the shared static list; it is registered again on addNotify.
        changeListenerDetached = changeListeners.remove(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

    private void bindElement(Component component, EditorSelection editorSelection) {
        // Only the first selected element is bound; an empty selection throws here.
        Object selectedElement = editorSelection.getSelectedObjects()[0];
        if (component instanceof ChartAware) {
            // A ChartAware found here is not searched further, and it stays unbound when the first
            // selection is not an Element.
            if (selectedElement instanceof Element) {
                ((ChartAware)component).setReportComponent((Element)selectedElement);
            }
        } else if (component instanceof Container) {
            Container container = (Container)component;
            Component[] components = container.getComponents();
            for (int i = 0; i < components.length; i++) {
                bindElement(components[i], editorSelection);
            }

        }
    }

    protected void bindSelection(EditorSelection editorSelection) {
        bindElement(this, editorSelection);
    }

    /**
     * Copy a given formula field.
     * 
     * @param field the formula field that should be copied.
     * @return a new formula field instance with the same attributes as the given field.
     */
    protected FormulaField copyField(FormulaField field) {
        if (field == null) {
            return null;
        }
        // Throws NullPointerException when no selection has been loaded yet, even though the
        // result is unused.
        selection.getSelectedObjects();
        try {
            // The copy is tied to the engine of the active document; a ReportException yields
            // null, which callers see as no formula.
            return PropertyConstants.copyFormulaField(field,
                                                      DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine());
        } catch (ReportException e) {
            return null;
        }
    }

    /**
     * Checks if given formulas differ or not.
     * 
     * @param field1 first formula
     * @param field2 second formula
     * @return true, if formulas differ
     */
    protected boolean formulasDiffer(FormulaField field1, FormulaField field2) {
        if (field1 == null) {
            return field2 != null;
        }
        if (field2 == null) {
            return true;
        }
        return !field1.getFormula().equals(field2.getFormula());
    }

    /**
     * Checks if given strings differ or not.
     * 
     * @param string1 first String
     * @param string2 second string
     * @return true, if strings differ.
     */
    protected boolean stringsDiffer(String string1, String string2) {
        if (string1 == null) {
            return string2 != null;
        }
        if (string2 == null) {
            return true;
        }
        return !string1.equals(string2);
    }

    /**
     * Checks if given formulas are empty or not.
     * 
     * @param field1 first formula
     * @return true, if formula is empty.
     */
    protected boolean isEmptyFormula(FormulaField field1) {
        // A field with a null or zero-length formula text counts as empty, the same as a null
        // field.
        return field1 == null || field1.getFormula() == null || field1.getFormula().length() == 0;
    }

    /**
     * Returns the currently used formula field or null, if it is empty.
     * 
     * @param formulaEditor which contains the formula field.
     * @return the currently used formula field or null, if it is empty.
     */
    protected FormulaField getFormulaField(ChartAware formulaEditor) {
        if (isEmptyFormula(formulaEditor.getFormula())) { // return null, if there is no Formula
            return null;
        }
        return formulaEditor.getFormula();
    }

    /**
     * Returns the formula text of the given formula editor.
     * 
     * @param formulaEditor which contains the formula field.
     * @return the formula text, or null if the editor holds no formula field.
     */
    protected String getFormulaText(ChartAware formulaEditor) {
        FormulaField formula = formulaEditor.getFormula();
        return formula == null ? null : formula.getFormula();
    }

    /**
     * Creates a property formula with the given text in the engine of the active report.
     * 
     * @param formulaText the text of the formula
     * @return the new formula field
     * @throws ReportException if the formula field can not be created
     */
    protected FormulaField createFormulaField(String formulaText) throws ReportException {
        Engine engine = DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine();
        return engine.getFields().addFormulaField("", formulaText, 3);
    }

    /**
     * Sets a formula field to given formulaEditor. If tristate is false, no formula field is set.
     * 
     * @param tristate if false, the formulaeditor will be in the tristate mode.
     * @param field the formula field that should be bound.
     * @param formulaEditor
     */
    protected void setFormulaField(boolean tristate, FormulaField field, ChartAware formulaEditor) {
        // Despite the name, false means "values differ": the editor is emptied and shown as
        // tristate.
        if (tristate == false) {
            formulaEditor.setFormula(null);
            formulaEditor.setTristate(true);
        } else {
            formulaEditor.setFormula(field);
            formulaEditor.setTristate(false);
        }
    }

    /**
     * Sets all editors enabled/disabled.
     * 
     * @param enabled the state, which will be set on the editor.
     */
    public void setEditorsEnabled(boolean enabled) {
        // Only direct children are checked; ChartAware editors nested in sub-containers are left
        // unchanged.
        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            if (comp instanceof ChartAware) {
                getComponent(i).setEnabled(enabled);
            }
        }
    }

    /**
     * Sets the check state; if tristate is false, the check box is put into state 2.
     */
    protected void setCheckState(boolean tristate, boolean checkState, TristateCheckBox checkBox) {
        if (tristate) {
            checkBox.setSelected(checkState);
        } else {
            // State 2 is the mixed state used when the selected objects disagree.
            checkBox.setState(2);
        }
    }

    /**
     * Walks the whole component tree, but does not descend into a ChartAware once it is cleaned
     * up.
     */
    public void cleanUpEditors(JComponent comp) {
        Component[] components = comp.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof ChartAware) {
                ((ChartAware)components[i]).cleanUp();
            } else if (components[i] instanceof JComponent) {
                cleanUpEditors((JComponent)components[i]);
            }
        }
    }

    @Override
    public void rollback() {

    }

    public void bindComboBox(final JComboBox combo, final ChartAware chart, ComboSyncMode mode) {
        combo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                updateFromCombo(combo, chart, mode);
            }
        });
        // Each bind method pushes the current widget value once right away, so the editor matches
        // before the first user change.
        updateFromCombo(combo, chart, mode);
    }

    public void bindCheckBox(final JCheckBox checkBox, final ChartAware chart) {
        checkBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                chart.setDefaultValue(Boolean.valueOf(checkBox.isSelected()));
            }
        });
        chart.setDefaultValue(Boolean.valueOf(checkBox.isSelected()));
    }

    public void bindTextField(final JTextComponent textField, final ChartAware chart) {
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                chart.setDefaultValue(textField.getText());
            }
        });
        chart.setDefaultValue(textField.getText());
    }

    public void bindSlider(final ColorChooser colorChooser, final ChartAware chart) {
        colorChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                chart.setDefaultValue(Integer.valueOf(colorChooser.getColorValue()));
            }
        });
        chart.setDefaultValue(Integer.valueOf(colorChooser.getColorValue()));
    }

    private void updateFromCombo(JComboBox combo, ChartAware chart, ComboSyncMode mode) {
        switch (mode) {
            case setIndex:
                // Index -1 is passed as is when nothing is selected.
                chart.setDefaultValue(Integer.valueOf(combo.getSelectedIndex()));
                break;
            case setValue:
                chart.setDefaultValue(combo.getSelectedItem());
                break;
            case toString:
                Object value = combo.getSelectedItem();
                chart.setDefaultValue(value != null ? value.toString() : "");
                break;
        }
    }
}
