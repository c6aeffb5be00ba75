package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.dialog.formulaeditor2.FormulaItem.FormulaKind;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.FormulaField;

/**
 * Formula item for field property formulas. If no name is given, a default name is assigned that does not collide with
 * the reserved names.
 */
public class FieldPropertiesFormula extends FormulaFieldItem {

    private String[] reservedNames;

    private FormulaField formulaField;

    private final boolean editable;

    /**
     * Create a new FormulaItem
     * 
     * @param field The Field which is used by this FormulaItem.
     * @param defaultName The name to use if the item has no name yet, can be null.
     * @param reservedNames A list over all reserved names.
     * @param editorWindow flag passed on to {@link FormulaFieldItem}
     * @param editable false, if formula must not be changed or moved by enduser
     */
    public FieldPropertiesFormula( FormulaField field, String defaultName, String[] reservedNames,
            boolean editorWindow, boolean editable ) {
        super( field, editorWindow );
        this.reservedNames = reservedNames;
        this.formulaField = field;
        this.editable = editable;

        // A null or empty name triggers defaulting. An existing name is kept.
        if( getName() == null || "".equals( getName() ) ) {
            if( defaultName != null ) {
                // A name the field already has is kept. Only the item's own name is set to the
                // default.
                if( formulaField.getName() == null ) {
                    formulaField.setName( defaultName );
                }
                super.setName( defaultName );
            } else {
                assignUniqueName();
            }
        }
    }

    /**
     * Assigns the default name, followed by a number if the name is reserved.
     */
    private void assignUniqueName() {
        // With reserved names {base, base + " 1"}, the loop tries base, then base + " 1", and ends
        // with base + " 2". Numbering starts at 1 and always appends to the unnumbered message
        // text.
        String name = LanguageMessages.getMessage( "FormulaEditor.newPropertySortingFormula" );

        // Without reserved names the plain default is used.
        if( reservedNames != null ) {
            int index = 1;

            while( true ) {
                boolean reserved = false;
                for( String reservedName : reservedNames ) {
                    if( name.equals( reservedName ) ) {
                        reserved = true;
                        break;
                    }
                }
                if( !reserved ) {
                    break;
                }
                name = LanguageMessages.getMessage( "FormulaEditor.newPropertySortingFormula" ) + " " + index;
                index++;
            }
        }
        if( formulaField.getName() == null ) {
            formulaField.setName( name );
        }
        super.setName( name );
    }

    @Override
    protected String readName() {
        return formulaField.getName();
    }

    /**
     * Apply the name of this formula item only if it is different from other names <br>
     * Returns false if the name is one of the reserved names <br>
     * Using the "superclass" applyName() is not enough cause otherwise its could happen that there is set the same name
     * to different formulas
     */
    @Override
    public boolean applyName() {
        // super.applyName runs first and may already have applied the name. A reserved name still
        // makes this method return false afterwards.
        boolean valid = super.applyName();

        if( valid && reservedNames != null ) {
            for( String reserved : reservedNames ) {
                // This is an exact, case-sensitive match.
                if( getName().equals( reserved ) ) {
                    return false;
                }
            }
        }

        return valid;
    }

    @Override
    public FormulaKind getKind() {
        return FormulaKind.FIELDPROPERTIES;
    }

    /**
     * @return the reservedNames
     */
    public String[] getReservedNames() {
        return reservedNames;
    }

    /**
     * A disabled formula cannot be changed or moved by enduser.
     *
     * @return true, this formula is enabled for formula editor and enduser
     */
    @Override
    public boolean isEditable() {
        return editable;
    }
}
