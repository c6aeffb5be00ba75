package com.inet.designer.util;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.model.NamedValueListModel;
import com.inet.report.Area;
import com.inet.report.BySummaryOrder;
import com.inet.report.DatabaseTables;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FontProperties;
import com.inet.report.GroupField;
import com.inet.report.Paragraph;
import com.inet.report.PromptField;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReportException;
import com.inet.report.SpecialField;
import com.inet.report.TableSource;
import com.inet.report.Text;
import com.inet.viewer.PromptData;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ReportUtils {

    /**
     * Pairs of display label and summary operation code, in the order the UI lists them. The codes
     * are not in ascending order, so the position in the list is not the code. The final pair has
     * an empty label and code 20.
     */
    public static final NamedValueListModel summaryTypes = new NamedValueListModel(new Object[]{ Messages.getMsg( "Sum" ), new Integer( 0 ), Messages.getMsg( "Avg" ), new Integer( 1 ),
        Messages.getMsg( "Max" ), new Integer( 4 ), Messages.getMsg( "Min" ), new Integer( 5 ), Messages.getMsg( "Count" ),
        new Integer( 6 ), Messages.getMsg( "ChartProperties.Var" ), new Integer( 2 ), Messages.getMsg( "StdDev" ),
        new Integer( 3 ), Messages.getMsg( "PopVar" ), new Integer( 7 ), Messages.getMsg( "PopStdVar" ),
        new Integer( 8 ), Messages.getMsg( "Distinct_count" ), new Integer( 9 ), Messages.getMsg( "Median" ),
        new Integer( 13 ), Messages.getMsg( "Nth_x_largest" ), new Integer( 15 ), Messages.getMsg( "Nth_x_smallest" ),
        new Integer( 16 ), Messages.getMsg( "Mode" ), new Integer( 17 ), Messages.getMsg( "Nth_x_most_freq" ),
        new Integer( 18 ), Messages.getMsg( "ChartProperties.Weighted_avg" ), new Integer( 12 ), Messages.getMsg( "ChartProperties.Pth_perc" ),
        new Integer( 14 ), Messages.getMsg( "ChartProperties.Cov" ), new Integer( 11 ), Messages.getMsg( "ChartProperties.Cor" ),
        new Integer( 10 ), "", new Integer( 20 ) } );

    /**
     * Get the name of a data type for UI usage
     * 
     * @param valueType the type
     * @return the name
     */
    public static final String getDataTypeName( int valueType ) {
        // Returns null for any value type that is not listed, so callers must handle a missing
        // name.
        switch( valueType ) {
            case 14:
                return Messages.getMsg( "Binary" );
            case 8:
                return Messages.getMsg( "Boolean" );
            case 7:
                return Messages.getMsg( "Currency" );
            case 9:
                return Messages.getMsg( "Date" );
            case 15:
                return Messages.getMsg( "DateTime" );
            case 11:
                return Messages.getMsg( "String" );
            case 6:
                return Messages.getMsg( "Number" );
            case 10:
                return Messages.getMsg( "Time" );
            default:
                return null;
        }
    }

    /**
     * Get the name of a field type for UI usage
     * 
     * @param type the type
     * @return the name
     */
    public static final String getFieldKindName( int type ) {
        // Returns null for any field kind that is not listed.
        switch( type ) {
            case 10:
                return Messages.getMsg( "Special_Field" );
            case 11:
                return Messages.getMsg( "Summary_Field" );
            case 12:
                return Messages.getMsg( "Group_Name_Field" );
            case 13:
                return Messages.getMsg( "Formula_Field" );
            case 14:
                return Messages.getMsg( "Database_Field" );
            case 16:
                return Messages.getMsg( "Parameter_Field" );
            case 17:
                return Messages.getMsg( "SQL_Expression_Field" );
            default:
                return null;
        }
    }

    /**
     * Extract values from a list of PromptData objects.
     * 
     * @param data the data
     * @return the values
     */
    public static final Object[] getChosenValues( PromptData[] data ) {
        // The result has one entry per prompt, in the same order as the input. A null entry in the
        // array throws.
        Object[] values = new Object[data.length];
        for( int i = 0; i < data.length; i++ ) {
            values[i] = data[i].getChosenValue();
        }
        return values;
    }

    /**
     * Check if any field of an array has references
     * 
     * @param fields the fields to check
     * @return true if any has
     */
    public static final boolean hasReferences( Field[] fields ) {
        for( Field f : fields ) {
            if( f.getReferenceHolderCount() > 0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ask the user if he really wants to delete a field that is being referenced.
     * References from other fields cannot be removed.
     * 
     * @param fields the fields
     * @param parent the parent component for message boxes
     * @return if removing was confirmed
     */
    public static final boolean confirmRemoveFields( Field[] fields, Component parent ) {
        // Fields without any references are removed without asking the user.
        if( hasReferences( fields ) ) {
            // check if able to remove
            for( Field f : fields ) {
                for( ReferenceHolder rho : f.getReferenceHolders() ) {
                    // Only references held by report elements or prompt fields count as removable.
                    // Any other holder aborts the removal before the dialog is shown.
                    if( !( rho instanceof Element ) && !( rho instanceof PromptField ) ) {
                        DesignerMessages.logInfo( Messages.getMsg( "Fieldsbrowser.Field_Contains_Unremovable_References" ) );
                        return false; // references from fields cannot be removed
                    }
                }
            }
            // confirm
            int option = JOptionPane.showConfirmDialog( parent, Messages.getMsg( "Fieldsbrowser.Field_Contains_References" ) + "\n"
                                                                + Messages.getMsg( "Fieldsbrowser.Sure_To_Remove" ), Messages.getMsg( "FieldsBrowser.Delete_Field(s)" ), JOptionPane.YES_NO_CANCEL_OPTION );
            // The dialog offers Yes, No and Cancel. No, Cancel and closing the dialog all keep the
            // fields, so only Yes removes them.
            if( option == JOptionPane.NO_OPTION || option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION ) { // do not remove
                return false;
            }
        }
        return true;
    }

    /**
     * Searches a table source by its alias
     * 
     * @param tables the tables
     * @param alias the alias to search
     * @return the source, null if not found
     */
    public static final TableSource findTableSource( DatabaseTables tables, String alias ) {
        TableSource result = null;
        // Every datasource is searched and none stops the loop early. If the alias resolves in
        // several of them, the last one found wins. A datasource that throws leaves the earlier
        // result unchanged.
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            try {
                result = tables.getDatasource( i ).getTableSource( alias );
            } catch( ReportException e ) {
                // not in this d.s.
            }
        }
        return result;
    }

    /**
     * Test if a table alias is valid
     * 
     * @param tables the tables
     * @param alias the alias to find
     * @return description of the error if any, null if valid
     */
    public static final String validateAlias( DatabaseTables tables, String alias ) {
        // The tables argument is not used here. Validity depends only on the alias itself.
        try {
            TableSource.checkAliasValidity( alias );
            return null;
        } catch( ReportException e ) {
            return e.getMessage();
        }
    }

    /**
     * Test if a table alias is valid. Error u.i. will be shown if invalid
     * 
     * @param tables the tables
     * @param alias the alias to find
     * @return true if valid
     */
    public static final boolean isAliasValid( DatabaseTables tables, String alias ) {
        // A single invalid alias is reported through the info log and yields false.
        String error = validateAlias( tables, alias );
        if( error != null ) {
            DesignerMessages.logInfo( error );
            return false;
        }
        return true;
    }

    /**
     * Get a section, do errorhandling
     * 
     * @param engine the engine
     * @param number the section number
     * @return the section
     */
    public static final Area getArea( Engine engine, int number ) {
        // On failure the error is shown to the user and null is returned, so callers must check
        // for null.
        try {
            return engine.getArea( number );
        } catch( ReportException e ) {
            DesignerMessages.showError( e );
            return null;
        }
    }

    /**
     * Get the database tables of the engine, do errorhandling
     * 
     * @param engine the engine
     * @return the table
     */
    public static final DatabaseTables getDatabaseTables( Engine engine ) {
        try {
            return engine.getDatabaseTables();
        } catch( ReportException e ) {
            DesignerMessages.showError( e );
            return null;
        }
    }

    /**
     * Returns all text parts contained in a text
     * 
     * @param text the text
     * @return the parts
     */
    public static final FontProperties[] getTextParts( Text text ) {
        // Parts are collected paragraph by paragraph in order. A text with no paragraphs yields an
        // empty array.
        ArrayList<Object> temp = new ArrayList<Object>();
        for( int i = 0; i < text.getParagraphCount(); i++ ) {
            Paragraph p = text.getParagraph( i );
            for( int j = 0; j < p.getPartCount(); j++ ) {
                temp.add( p.getPart( j ) );
            }
        }
        FontProperties[] result = new FontProperties[temp.size()];
        temp.toArray( result );
        return result;
    }

    /**
     * Wrap a special selection source that extracts the text font parts from a text element
     * 
     * @param source the source
     * @return the wrapped source
     */
    public static final EditorSelection wrapTextSource( final EditorSelection source ) {
        return new EditorSelection() {

            private ArrayList<Object> parts = new ArrayList<Object>();

            /**
             * {@inheritDoc}
             */
            @Override
            public Object[] getValues() {
                // The parts list is cleared and refilled on every call. The returned array is a
                // fresh copy, so callers do not see later refills.
                Object[] objs = source.getValues();
                parts.clear();
                for( Object o : objs ) {
                    // Selected objects that are not Text are skipped, so a selection with no text
                    // yields an empty array.
                    if( o instanceof Text ) {
                        Text text = (Text)o;
                        for( int i = 0; i < text.getParagraphCount(); i++ ) {
                            Paragraph p = text.getParagraph( i );
                            for( int j = 0; j < p.getPartCount(); j++ ) {
                                parts.add( p.getPart( j ) );
                            }
                        }
                    }
                }
                return parts.toArray();
            }
        };
    }

    /**
     * Checks if all fields are of a certain valueType
     * 
     * @param fields the fields
     * @param type the type
     * @return true if all have that type
     */
    public static final boolean allFieldsHaveType( Field[] fields, int type ) {
        for( Field field : fields ) {
            // group fields are checked by their customized group name field
            if( field instanceof GroupField ) {
                GroupField gf = (GroupField)field;
                // The group's customized name field decides which field is checked: 1 uses the
                // database field, 2 uses the formula. Any other value keeps the group field
                // itself.
                switch( gf.getGroup().getCustomizeGroupNameField() ) {
                    case 1:
                        field = gf.getGroup().getGroupNameDbField();
                        break;
                    case 2:
                        field = gf.getGroup().getGroupNameFormula();
                        break;
                }
            }
            // Only the low 7 bits of the value type are compared, so any flags set above them are
            // ignored. A null field yields -1, which masks to 0x7f and never equals a type code
            // below 127.
            if( ( getValueType( field ) & 0x7f ) != type ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all selected fields are of a certain valueType.
     * 
     * @param sel the selected objects
     * @param type the valueType to test
     * @return true if all are of that type
     */
    public static final boolean allSelectedFieldsHaveType( Object[] sel, int type ) {
        Field[] fields = PropertiesEditorInit.getFields( sel );
        for( int i = 0; i < fields.length; i++ ) {
            Field field = fields[i];
            if( field instanceof GroupField ) {
                GroupField gf = (GroupField)field;
                switch( gf.getGroup().getCustomizeGroupNameField() ) {
                    case 1:
                        field = gf.getGroup().getGroupNameDbField();
                        break;
                    case 2:
                        field = gf.getGroup().getGroupNameFormula();
                        break;
                }
            }
            // Same comparison as in allFieldsHaveType. Masking with 0x7f drops the upper flag
            // bits, and a null field never matches.
            if( ( getValueType( field ) & 0x7f ) != type ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the field of an element, returns null if it is no db field element.
     * 
     * @param e the element
     * @return the field, or null
     */
    public static final Field getElementField( Element e ) {
        // Type 36 is the only element type that carries a field here. Every other element type
        // returns null.
        if( e.getType() == 36 ) {
            return e.getField();
        }
        return null;
    }

    /**
     * Get the parent engine of a linked engine.
     * 
     * @param e the engine
     * @return the parent, null if has no parent
     */
    public static final Engine getParentEngine( Engine e ) {
        try {
            // A null engine returns null without showing an error. If the lookup throws, the error
            // is shown and null is returned.
            if( e == null ) {
                return null;
            }
            return e.getParent();
        } catch( ReportException ex ) {
            DesignerMessages.showError( ex );
        }
        return null;
    }

    /**
     * Get the active report editor, if and when the report window is active
     * 
     * @return the editor, null if no designer document or no active report window
     */
    public static final DesignView getActiveEditor() {
        DesignerDocument doc = ActiveViews.getActiveReportEditor( false );
        // Returns null when no report editor is active.
        return doc != null ? doc.getPage() : null;
    }

    /**
     * Typesafe method for getting the type of a field. Returns -1 if field is null
     * 
     * @param field the field
     * @return the type
     */
    public static final int getValueType( Field field ) {
        // Null gives -1, which matches no real value type.
        int fieldType = -1;
        if( field == null ) {
            return fieldType;
        }
        return field.getValueType();
    }

    /**
     * Assigns all values of one BySummaryOrder holder to another
     * 
     * @param from the source
     * @param to the target
     */
    public static final void copySummaryOrder( BySummaryOrder from, BySummaryOrder to ) {
        // The summary fields are appended to the target. Any summary fields already on the target
        // are kept, so clear it first for an exact copy.
        to.setN( from.getN() );
        to.setOther( from.getOther() );
        to.setOtherName( from.getOtherName() );
        to.setSortDirection( from.getSortDirection() );
        to.setSortType( from.getSortType() );
        for( int i = 0; i < from.getSummaryFieldCount(); i++ ) {
            to.addSummaryField( from.getSummaryField( i ) );
        }
    }

    /**
     * Removes all summary fields of a BySummaryOrder
     * 
     * @param holder the holder
     */
    public static final void clearSummaryFields( BySummaryOrder holder ) {
        // Index 0 is removed repeatedly until the count reaches zero, which avoids index shifts
        // while removing.
        while( holder.getSummaryFieldCount() > 0 ) {
            holder.removeSummaryField( 0 );
        }
    }

    /**
     * Main method for getting the display names of report elements. It will be either the field or the object name.
     * 
     * @param element the element
     * @return the elements name
     */
    public static final String getElementName( Element element ) {
        // Elements of type 36 are named after their field. Special fields (field type 10) get a
        // designer-specific name, and all other elements fall back to their type name.
        if( element.getType() == 36 ) {
            if( element.getField().getType() == 10 ) {
                return DesignerUtils.getSpecialFieldName( (SpecialField)element.getField() );
            }
            return element.getField().getName();
        }
        return ReportUtils.getElementTypeName( element.getType() );
    }

    /**
     * Main method for getting the display type name of report elements
     * 
     * @param type the type
     * @return the elements type name
     */
    public static final String getElementTypeName( int type ) {
        switch( type ) {
            case 35:
                return Messages.getMsg( "TextObject" );
            case 38:
                return Messages.getMsg( "Box" );
            case 37:
                return Messages.getMsg( "Line" );
            case 46:
                return Messages.getMsg( "Picture" );
            case 48:
                return Messages.getMsg( "Database_Picture" );
            case 39:
                return Messages.getMsg( "Subreport" );
            case 49:
                return Messages.getMsg( "CrossTab" );
            case 68:
                return Messages.getMsg( "JavaBean" );
            case 42:
                return Messages.getMsg( "Chart" );
            case 71:
                return Messages.getMsg( "Form_Field" );
            case 72:
                return Messages.getMsg( "InteractiveSorting" );
            case 70:
                return Messages.getMsg( "Signature" );
            default:
                return Messages.getMsg( "Unknown" );
        }
    }

}
