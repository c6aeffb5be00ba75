/*
 * Keeps an editable copy of a prompt field's settings, so a dialog can change them and write them
 * back only when applyChanges runs. The constructor calls init, which copies the settings from the
 * prompt field behind the handle. The setters then change only this copy, except setPromptType2,
 * which writes the type to the field at once and tells the value-change listener. applyChanges
 * first resets the field to neutral values and then writes the copy back. Default values are kept
 * in a list, and for each formula default value a map keyed by that value keeps a handle to its
 * formula field.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorHandle;
import com.inet.report.DatabaseField;
import com.inet.report.DefaultValue;
import com.inet.report.DynamicValueProvider;
import com.inet.report.FormulaDefaultValue;
import com.inet.report.FormulaField;
import com.inet.report.PromptField;
import com.inet.report.ReportException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of type
 * <code>PromptFieldModel</code>
 * holds the edited settings of a <code>PromptField</code> instance and applies
 * them back to the wrapped <code>PromptField</code> instance.
 * 
 */
public class PromptFieldModel
{
    
    // ----------------------- members -----------------------

	private EditorHandle<PromptField> promptFieldHolder;

	/**
	 * Handle to the dynamic value provider. When it is null or wraps null, the prompt uses the
	 * static defaultValues list instead, both in init and in applyChanges.
	 */
	private EditorHandle<DynamicValueProvider> valueProviderHolder = null;

	private boolean passwordField;

	private int promptType;

	private int discreteOrRangeType;

	private boolean useRange;

	private Object minRangeValue = null;

	private Object maxRangeValue = null;

	private String name = null;

	private String promptText = null;

	/**
	 * Static default values, in order. init fills this list only when no value provider is set,
	 * and applyChanges writes it back only when the applied provider is null.
	 */
	private ArrayList<DefaultValue> defaultValues = new ArrayList<DefaultValue>(); 

	private boolean editable;

	private boolean allowMultipleValues;

	private boolean descriptionOnly;

	private String promptNote;

	/**
	 * Held for callers in this package; no method in this class reads it except its getter, and
	 * the same holds for the database fields and column index below.
	 */
	private PromptField currentPromptField;

	private DatabaseField databaseField;

	private DatabaseField secondaryDatabaseField;

	private int columnIndex;

	/**
	 * Must be set through setValueChangeListener before setPromptType2 is called, because that
	 * method calls it without a null check.
	 */
	private PropertyChangeListener valueChangeListener;

	/**
	 * Only stored here; applyChanges neither reads nor clears it.
	 */
	private boolean dirty;

    private final DesignerEditor editorContext;
    // Maps formula default values to their underlying formula fields.
    private Map<DefaultValue, EditorHandle<FormulaField>> defaultValueFormulaFields = new HashMap<DefaultValue, EditorHandle<FormulaField>>();

    // --------------------- constructor ---------------------

    public PromptFieldModel(DesignerEditor editorContext, EditorHandle<PromptField> promptFieldHolder) {
        this.editorContext = editorContext;
        this.promptFieldHolder = promptFieldHolder;
        // init reads through promptFieldHolder and editorContext, so both must be assigned before
        // this call.
        init();
    }

    /**
     * Returns the prompt field.
     * 
     * @return PromptField the current prompt field
     */
    public PromptField getPromptField() {
        // Resolves the handle on every call instead of caching the field.
        return promptFieldHolder.get();
    }

    public boolean isPasswordField() {
        return passwordField;
    }

    public void setPasswordField( boolean passwordField ) {
        this.passwordField = passwordField;
    }

    public DynamicValueProvider getValueProvider()
    {
        return valueProviderHolder != null ? valueProviderHolder.get() : null;
    }

    public void setValueProvider( DynamicValueProvider valueProvider ) {
        // Wraps the provider in an editor handle; the prompt field only receives it when
        // applyChanges runs.
        this.valueProviderHolder = editorContext.getHandle( valueProvider );
    }

    public int getPromptType() {
        return promptType;
    }

    /**
     * Unlike the other setters, this writes the type to the prompt field right away when it
     * differs from the held type, then updates the copy and sends a ValueType event to the
     * listener.
     */
    public void setPromptType2( int type ) {
        if( type != promptType ) {
            promptFieldHolder.get().setPromptType( type );
        }
        promptType = type;
        valueChangeListener.propertyChange( new PropertyChangeEvent( this, "ValueType", promptType, type ) );
    }

    public int getDiscreteOrRangeType() {
        return discreteOrRangeType;
    }

    public void setDiscreteOrRangeType( int discreteOrRangeType ) {
        this.discreteOrRangeType = discreteOrRangeType;
    }

    public boolean isUseRange() {
        return useRange;
    }

    public void setUseRange( boolean useRange ) {
        this.useRange = useRange;
    }

    public Object getMinRangeValue() {
        return minRangeValue;
    }

    public void setMinRangeValue( Object minRangeValue ) {
        this.minRangeValue = minRangeValue;
    }

    public Object getMaxRangeValue() {
        return maxRangeValue;
    }

    public void setMaxRangeValue( Object maxRangeValue ) {
        this.maxRangeValue = maxRangeValue;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText( String promptText ) {
        this.promptText = promptText;
    }

    public int getDefaultValueCount()
    {
        return defaultValues.size();
    }

    /**
     * Removes by position and also drops the formula-field handle kept for that value, so the map
     * has entries only for values still in the list. A position out of range throws from the list
     * before the map is touched.
     */
    public void removeDefaultValue( int pos) {
        final DefaultValue defaultValue = defaultValues.remove(pos);
        defaultValueFormulaFields.remove( defaultValue ); // needs to be cleared for FormulaDefaultValue instances
    }

    /**
     * Appends the value. A handle to the underlying formula field is recorded only for a
     * FormulaDefaultValue whose formula field is not null.
     */
    public void addDefaultValue(DefaultValue defaultValue) {
        defaultValues.add(defaultValue);
        if( defaultValue instanceof FormulaDefaultValue ) {
            FormulaField underlyingFormulaField = ((FormulaDefaultValue) defaultValue).getUnderlyingFormulaField();
            if( underlyingFormulaField != null ) {
                defaultValueFormulaFields.put( defaultValue, editorContext.getHandle( underlyingFormulaField ) );
            }
        }
    }

    public DefaultValue getDefaultValue( int pos ) {
        return defaultValues.get( pos );
    }

    public void setEditable( boolean editable ) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setAllowMultipleValues( boolean allowMultipleValues ) {
        this.allowMultipleValues = allowMultipleValues;
    }

    public boolean isAllowMultipleValues() {
        return allowMultipleValues;
    }

    public void setDescriptionOnly( boolean descriptionOnly ) {
        this.descriptionOnly = descriptionOnly;
    }

    public boolean isDescriptionOnly() {
        return descriptionOnly;
    }

    /**
     * Resets the field first, so a setting that the copy turns off is not left over, then writes
     * each held setting. For example, with no provider and two default values in the list, the
     * field ends up with an array of those two values.
     */
    public void applyChanges() throws ReportException {
        resetPromptField();
        PromptField promptField = promptFieldHolder.get();
        promptField.setName( name );
        // setPromptType2 may already have written this type; in that case the call is skipped.
        if ( promptType != promptField.getPromptType() ) {
            promptField.setPromptType( promptType );
        }
        promptField.setDiscreteOrRangeType( discreteOrRangeType );
        promptField.setPasswordField( passwordField );
        promptField.setUseRange( useRange );
        // Range bounds are written only while ranges are in use; otherwise the reset has already
        // turned useRange off.
        if( useRange ) {
            promptField.setMinMaxRangeValues( minRangeValue, maxRangeValue );
        }
        promptField.setAllowMultipleValues( allowMultipleValues );
        promptField.setDefaultValueProvider( valueProviderHolder != null ? valueProviderHolder.get() : null );
        promptField.setDescriptionOnly( descriptionOnly );
        promptField.setPromptText( promptText );
        promptField.setEditable( editable );
        // Reads the provider back from the field, so the default values are written only when the
        // applied provider is null.
        if( promptField.getDefaultValueProvider() == null ) {
            promptField.setDefaultValues( defaultValues.toArray( new DefaultValue[defaultValues.size()] ) );
        }
    }

    /**
     * Sets the flags, provider, prompt text and discrete-or-range type 0 to fixed values before
     * applyChanges rewrites them. Name, prompt type, range bounds and default values are not
     * touched here.
     */
    private void resetPromptField() {
        PromptField promptField = promptFieldHolder.get();
        promptField.setUseRange(false);
        promptField.setAllowMultipleValues(false);
        promptField.setDefaultValueProvider(null);
        promptField.setDescriptionOnly(false);
        promptField.setDiscreteOrRangeType(0);
        promptField.setEditable(true);
        promptField.setPasswordField(false);
        promptField.setPromptText(null);
    }

    protected void init()
    {
        PromptField promptField = promptFieldHolder.get();
        passwordField = promptField.isPasswordField();
        // getHandle is called even when the field has no provider, so the result may be null or a
        // handle to null; the next check covers both cases.
        valueProviderHolder = editorContext.getHandle( promptField.getDefaultValueProvider() );
        // Loads the field's default values only when there is no provider, which matches
        // applyChanges writing them only in that case.
        if ( valueProviderHolder == null || valueProviderHolder.get() == null ) {
            if( promptField.getDefaultValues() != null ) {
                defaultValues.addAll( Arrays.asList( promptField.getDefaultValues() ) );
            }
        }
        promptType = promptField.getPromptType();
        discreteOrRangeType = promptField.getDiscreteOrRangeType();
        useRange = promptField.getUseRange();
        // If a read throws ReportException, the bounds keep what they held. When only the second
        // read fails, min is set and max stays null.
        try {
            minRangeValue = promptField.getMinRangeValue();
            maxRangeValue = promptField.getMaxRangeValue();
        } catch( ReportException ex ) {
            // nothing to do
        }
        name = promptField.getName(); 
        promptText = promptField.getPromptText();
        editable = promptField.isEditable();
        allowMultipleValues = promptField.getAllowMultipleValues();
        descriptionOnly = promptField.isDescriptionOnly();
    }

    /**
     * The note is held only in the model; applyChanges doesn't write it to the prompt field.
     */
    public void setPromptNote( String note ) {
        this.promptNote = note;
    }

    public String getPromptNote() {
        return this.promptNote;
    }

    PromptField getCurrentPromptField() {
        return currentPromptField;
    }

    void setCurrentPromptField( PromptField promptField ) {
        this.currentPromptField = promptField;
    }

    DatabaseField getDatabaseField() {
        return databaseField;
    }

    void setDatabaseField( DatabaseField databaseField ) {
        this.databaseField = databaseField;
    }

    DatabaseField getSecondaryDatabaseField() {
        return secondaryDatabaseField;
    }

    void setSecondaryDatabaseField( DatabaseField secondaryDatabaseField ) {
        this.secondaryDatabaseField = secondaryDatabaseField;
    }

    int getColumnIndex() {
        return columnIndex;
    }

    void setColumnIndex( int columnIndex ) {
        this.columnIndex = columnIndex;
    }

    void setValueChangeListener( PropertyChangeListener listener ) {
        valueChangeListener = listener;
    }

    void setDirty( boolean dirty ) {
        this.dirty = dirty;
    }

    boolean isDirty() {
        return dirty;
    }
}
