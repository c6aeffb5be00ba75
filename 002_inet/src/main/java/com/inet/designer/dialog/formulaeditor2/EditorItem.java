package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.formula.IFormulaData;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * An item of the formula editor. Contains the name and the formula of the item and the flags that describe the
 * allowed operations. Notifies registered {@link PropertyChangeListener PropertyChangeListeners} about
 * modifications
 */
public interface EditorItem extends IFormulaData
{
    /**
     * Returns all possible kinds of formulas. The name of the formula kind is used for the display.
     */
    public enum Kind
    {
        /**
         * Formula fields.
         */
        FORMULA( Messages.getMsg( "Formula_Fields" ) ),

        /**
         * SQL expression fields.
         */
        SQLEXPRESSION( Messages.getMsg( "SQL_Expression_Fields" ) ),

        /**
         * User defined functions.
         */
        FUNCTION( Messages.getMsg( "FormulaEditor.User_Defined_Formulas" ) ),

        /**
         * Record selection or group selection formula.
         */
        SELECTIONFORMULA( Messages.getMsg( "FormulaEditor.Selection_Formulas" ) ),

        /**
         * Property formulas of report components.
         */
        PROPERTYFORMULA( Messages.getMsg( "FormulaEditor.Property_Formulas" ) ),

        /**
         * Property formulas without a report component.
         */
        FIELDPROPERTIES( Messages.getMsg( "FormulaEditor.Field_Properties" ) );

        /**
         * The description of this kind.
         */
        private String label;

        /**
         * Creates a new instance.
         *
         * @param label the label of this kind.
         */
        private Kind(String label)
        {
            this.label = label;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return label;
        }
    }

    /**
     * Gets the name of the formula.
     *
     * @return the name of the formula
     */
    public String getName();

    /**
     * Gets the formula.
     *
     * @return the formula.
     */
    public String getFormula();

    /**
     * Gets the syntax of the formula.
     *
     * @return the syntax
     * @see EditorContext.ContextKind
     */
    public EditorContext.ContextKind getSyntax();

    /**
     * Sets the name of the formula.
     *
     * @param name the new name of the formula.
     */
    public void setName(String name);

    /**
     * Sets the formula.
     *
     * @param formula the new formula.
     */
    public void setFormula(String formula);

    /**
     * Returns true if the formula is a record selection formula.
     *
     * @return true if the formula is a record selection formula.
     */
    public boolean isRecordSelection();

    /**
     * Returns true if the formula is a group selection formula.
     *
     * @return true if the formula is a group selection formula.
     */
    public boolean isGroupSelection();

    /**
     * Gets the model object for this item.
     *
     * @return the model object
     */
    public Serializable getModel();

    /**
     * Adds a listener to this item. The listener will be notified when the name, the formula or the value changes.
     *
     * @param pcl
     *            the listener
     */
    public void addPropertyChangeListener( PropertyChangeListener pcl );

    /**
     * Removes a listener from this item.
     *
     * @param pcl
     *            the listener
     */
    public void removePropertyChangeListener( PropertyChangeListener pcl );

    /**
     * See {@link EditorItem.Kind}.
     *
     * @return the kind of node.
     */
    public Kind getKind();

    /**
     * Commits all changes made(of name) to the report. Returns true if the name was sucessfully set, false otherwise.
     * This may fail if the name is already used in the report for another field.
     *
     * @return true if name was sucessfully comitted.
     */
    public boolean commit();

    /**
     * Gets the value type of this item.
     *
     * @return the value type
     */
    public int getValueType();

    /**
     * See {@link EditorItem#getFlags()}.
     *
     * @param mask the mask to set to the flags.
     */
    public void maskFlags(int mask);

    /**
     * Returns a number describing the supported operations. A flag for an operation set to 1.
     */
    public int getFlags();

    /**
     * Sets the component this editor item depends on.
     *
     * @param component the component
     */
    public void setComponent(ReportComponent component);

    /**
     * Gets the component this editor item depends on.
     *
     * @return the component the editor item depends on.
     */
    public ReportComponent getComponent();

    /**
     * Gets the field backed by this item or null if no field was set.
     *
     * @return the field or null
     */
    public Field getField();

    /**
     * Sets the field backing up this item.
     *
     * @param field the field.
     */
    public void setField(Field field);

    /**
     * Sets the user data.
     *
     * @param payload the new user data.
     */
    public void setPayload(Object payload);

    /**
     * Sets the location of this editor item.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public void setLocation(int x, int y);

    /**
     * Gets the location of this editor item.
     *
     * @return the location
     */
    public Point getLocation();

    /**
     * Sets the dirty flag. The dirty flag indicates that this item needs to be synchronized with it's backing object.
     */
    public void markDirty();

    /**
     * Sets the dirty flag to false and returns true if it was set.
     *
     * @return if the dirty flag was set.
     */
    public boolean consumeDirty();

    /**
     * True if this item may be edited by the user.
     *
     * @return true if this item is editable.
     */
    public boolean isEditable();

    /**
     * Whether the user may rename the item.
     * @return true if the name can be edited
     */
    public boolean isNameEditable();

    /**
     * Checks the given formula.
     *
     * @param formula the formula to check.
     * @param engine the engine to use for the check.
     * @return the value type of the given formula.
     * @throws ReportException if the formula is not valid or any other error occurs.
     */
    public int check(String formula, Engine engine) throws ReportException;
}
