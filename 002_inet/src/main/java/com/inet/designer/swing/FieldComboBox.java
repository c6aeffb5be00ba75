package com.inet.designer.swing;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerMessages;
import com.inet.designer.FieldIconModel;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.report.DatabaseField;
import com.inet.report.DatabaseTables;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.GroupField;
import com.inet.report.PromptField;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.SpecialField;
import com.inet.report.SummaryField;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box that lists the fields of a report.
 * <p>
 * The fields will be grouped together, with the description of the group as a
 * title.
 *
 */
public class FieldComboBox extends JComboBox
{
    /**
     * Message that appears in the combo box.
     */
    public final static String generateFieldLabel = Messages.getMessage(
            "FieldBox.generateField" );

    /**
     * Localized text that can be used for the none item.
     */
    public static final String noneLabel = Messages.getMessage( "FieldBox.none" );

    private final String noneText;
    private FieldComboModel model;
    private FieldCellRenderer renderer;
    private final static Comparator<String> caseInsensitiveNameComparator = new Comparator<String>()
    {
        public int compareNames( String s1, String s2 )
        {
            return s1.compareToIgnoreCase( s2 );
        }

        @Override
        public int compare( String o1, String o2 )
        {
            return compareNames( o1, o2 );
        }
    };

    private final static Comparator<DatabaseField> columnLabelComparator = new Comparator<DatabaseField>()
    {
        public int compareLabels( DatabaseField o1, DatabaseField o2 )
        {
            return o1.getColumnLabel().compareToIgnoreCase( o2.getColumnLabel() );
        }

        @Override
        public int compare( DatabaseField o1, DatabaseField o2 )
        {
            return compareLabels( o1, o2 );
        }
    };

    private RDC.FieldsRefreshListener fieldsRefreshListener = new RDC.FieldsRefreshListener()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void refresh( RDC.FieldsRefreshEvent event )
        {
            // A change to a field triggers a rebuild only while the box is on screen and only if
            // that field would be listed under the current filter and type mask.
            if( isDisplayable() && event.getField() != null )
            {
                if( isFieldAccepted( event.getField() ) )
                {
                    refreshItems();
                }
            }
        }
    };

    private ArrayList excludedFields = new ArrayList();
    private boolean hasNoneItem = false;

    /**
     * If true, no category headers are displayed.
     */
    private boolean hideCategoryHeaders;

    /**
     * The kind of fields to be displayed.
     */
    private int fieldKindMask;

    /**
     * The current filter mask using fieldtypes.
     */
    private int typeFilterMask;

    /**
     * The current engine used.
     */
    private Engine engine;
    private EngineSource<Engine> engineRef;

    private FieldFilter filter;

    /**
     * Create a new field combo box with the given field kind mask.
     *
     * @param fieldMask the bits of the field kinds to be shown.
     * @param headers Should headers being displayed or not. If true no
     *               headers will be shown.
     *
     */
    public FieldComboBox( int fieldMask, boolean headers )
    {
        this( fieldMask, null, headers );
    }

    /**
     * Create a new field combo box with the given field kind mask.
     * If a non-null noneText is given, then the combo box has an item that
     * displays that text.
     * @param fieldMask the bits of the field kinds to be shown.
     * @param headers Should headers being displayed or not. If true no
     *               headers will be shown.
     * @param noneText The text to be displayed for the none item.
     */
    public FieldComboBox( int fieldMask, boolean headers, String noneText )
    {
        this( fieldMask, null, headers, noneText );
    }

    /**
     * Create a new field combo box with the given field kind mask, based on the given engine.
     *
     * @param fieldMask the bits of the field kinds to be shown.
     * @param engine Sets the engine to use. Can be <code>null</code>.
     * @param headers Should headers being displayed or not. If true no headers
     *               will be shown.
     *
     */
    public FieldComboBox( int fieldMask, Engine engine, boolean headers )
    {
        this( fieldMask, engine, headers, null );
    }

    /**
     * Create a new field combo box with the given field kind mask, based on the given engine.
     * If a non-null noneText is given, then the combo box has an item that
     * displays that text.
     * @param fieldMask the bits of the field kinds to be shown.
     * @param engine Sets the engine to use. Can be <code>null</code>.
     * @param headers Should headers being displayed or not. If true no headers
     *               will be shown.
     * @param noneText The text to be displayed for the none item.
     */
    public FieldComboBox( int fieldMask, Engine engine, boolean headers, String noneText )
    {
        this.noneText = noneText;

        initialize( fieldMask, engine, headers, noneText );

        // initialize creates the renderer, so it can only be installed afterwards.
        setRenderer( renderer );
        setEditable( false );
    }

    /**
     * Initialize the field combo box.
     */
    private void initialize( int mask, Engine engine1, boolean headers, String noneText )
    {
        model = new FieldComboModel();
        renderer = new FieldCellRenderer();
        fieldKindMask = mask;
        // 1023 is 0x3FF, which sets all ten bits from 0x1 to 0x200 tested in isFieldAccepted, so
        // every value type is shown initially.
        typeFilterMask = 1023;
        hideCategoryHeaders = headers;
        hasNoneItem = noneText != null;
        setModel( model );
        // The model must be installed before setEngine, because setEngine refills it. With a null
        // engine setEngine does nothing, so the list stays empty, without even the none item,
        // until the next refresh.
        setEngine( engine1 );
    }

    /**
     * Set a new filter mask used for which fields being shown.
     *
     * @param mask the bits of the value types to be shown.
     */
    public void setTypeFilterMask( int mask )
    {
        // The list is rebuilt right away with the new mask. The previous selection is kept if its
        // field is still listed.
        typeFilterMask = mask;
        refreshItems();
    }

    /**
     * Refill the list that is displayed and set the previous selected item as
     * selected item.
     */
    private void refreshItems()
    {
        // The listener is detached from the current engine before engineRef is re-resolved and
        // attached again after the rebuild. That way it ends up registered on the engine the
        // reference now points to, not on the one held before.
        if( engine != null )
        {
            try
            {
                engine.getFields().removeListener( fieldsRefreshListener );
            }
            catch( ReportException ex )
            {
                // can be ignored
            }
        }

        if( engineRef != null )
        {
            engine = engineRef.getValue();
        }
        // The model is rebuilt from scratch below, so the selection is remembered by display label
        // and field type rather than by the Field object. It is restored by matching both against
        // the new rows.
        Field currentField = getSelectedField();
        String fieldName = null;
        int type = -1;

        // save the current selection
        if( currentField != null )
        {
            fieldName = DesignerUtils.getFieldLabel( currentField );
            type = currentField.getType();
        }
        // This is an identity comparison with the none text. getSelectedItem falls back to the
        // first field when nothing is selected, so an empty selection does not count as choosing
        // the none item here.
        boolean suppressSelectNoneItem = hasNoneItem && getSelectedItem() == noneText;

        try
        {
            Fields fields = null;
            if( this.engine != null )
            {
                // retrieve the fields only if report is loaded.
                fields = this.engine.getFields();
            }
            model.removeAllElements();
            // Categories are appended in this fixed order: database, formula, SQL expression,
            // prompt, running total, group name, special. The none item always comes last.
            if( ( fieldKindMask & 1 ) != 0 )
            {
                addDatabaseFields( fields );
            }
            if( ( fieldKindMask & 2 ) != 0 )
            {
                addFormulaFields( fields );
            }
            if( ( fieldKindMask & 4 ) != 0 )
            {
                addSqlExpressionFields( fields );
            }
            if( ( fieldKindMask & 8 ) != 0 )
            {
                addPromptFields( fields );
            }
            if( ( fieldKindMask & 0x10 ) != 0 )
            {
                addSummaryFields( fields );
            }
            if( ( fieldKindMask & 0x20 ) != 0 )
            {
                addGroupNameFields( fields );
            }
            if( ( fieldKindMask & 0x40 ) != 0 )
            {
                addSpecialFields( fields );
            }
            if( hasNoneItem )
            {
                model.addElement( noneText );
            }
        }
        catch( ReportException rex )
        {
            // if in an reportexception occurs, it's as if there are no fields.
            DesignerMessages.logInfo( Messages.getMessage( "FieldBox.no_report_set" ) );
        }

        // restore the previous selection
        if( suppressSelectNoneItem )
        {
            selectNoneItem();
        }
        else if( fieldName != null )
        {
            for( int i = 0;i < getItemCount();i++ )
            {
                Field field = getFieldAt( i );
                if( field != null && DesignerUtils.getFieldLabel( field ).equals( fieldName ) && field.getType() == type )
                {
                    selectField( field );
                    break;
                }
            }
        }
        if( engine != null )
        {
            try
            {
                engine.getFields().addListener( fieldsRefreshListener );
            }
            catch( ReportException ex )
            {
                // can be ignored
            }
        }
    }

    /**
     * Sets the engine to retrieve the items.
     */
    public void setEngine( Engine engine1 )
    {
        // Assigning the same engine again is a no-op and does not rebuild the list.
        if( this.engine != engine1 )
        {
            if( this.engine != null )
            {
                try
                {
                    this.engine.getFields().removeListener( fieldsRefreshListener );
                }
                catch( ReportException ex )
                {
                    // can be ignored
                }
            }
            if( engine1 != null )
            {
                // The list is later refreshed through this reference, so refreshItems works with
                // whatever engine it currently resolves to.
                engineRef = DesignerFrame.getCurrentDocument().createReference( engine1 );
            }
            else
            {
                engineRef = null;
            }
            this.engine = engine1;
            if( this.engine != null )
            {
                try
                {
                    this.engine.getFields().addListener( fieldsRefreshListener );
                }
                catch( ReportException ex )
                {
                    // can be ignored
                }
            }
            refreshItems();
        }
    }

    /**
     * Test if the field is accepted by the current filter.
     *
     * @param f the field
     * @return true if the field is accepted, else false.
     */
    private boolean isFieldAccepted( Field f )
    {
        if( filter != null )
        {
            if( !filter.accepts( f ) )
            {
                return false;
            }
        }
        // Only the low seven bits of the value type are used to pick a type filter bit. Any type
        // not listed falls back to bit 0x200.
        int type = ReportUtils.getValueType( f ) & 0x7f;
        // each value type has its own bit in the type filter mask
        switch( type )
        {
            case -10:
                return ( typeFilterMask & 0x100 ) != 0;
            case 6:
                return ( typeFilterMask & 1 ) != 0;
            case 7:
                return ( typeFilterMask & 2 ) != 0;
            case 8:
                return ( typeFilterMask & 4 ) != 0;
            case 9:
                return ( typeFilterMask & 8 ) != 0;
            case 10:
                return ( typeFilterMask & 0x10 ) != 0;
            case 11:
                return ( typeFilterMask & 0x20 ) != 0;
            case 14:
                return ( typeFilterMask & 0x40 ) != 0;
            case 15:
                return ( typeFilterMask & 0x80 ) != 0;
            default:
                return ( typeFilterMask & 0x200 ) != 0;
        }
    }

    /**
     * Adds all special fields to the combo box.
     */
    private void addSpecialFields( Fields fields )
    {
        // The header is added lazily, when the first accepted field appears, so a category with no
        // accepted fields gets no header. Hidden headers simply start with first set to false.
        boolean first = !hideCategoryHeaders;
        if( fields != null )
        {
            int counter = fields.getSpecialFieldsCount();
            for( int i = 0;i < counter;i++ )
            {
                SpecialField field = fields.getSpecialField( i );
                if( isFieldAccepted( field ) )
                {
                    if( first )
                    {
                        model.addHeader( "Special_Fields", 10 );
                        first = false;
                    }
                    model.addFieldItem( DesignerUtils.getFieldDisplayName( field ), field );
                }
            }
        }
    }

    /**
     * Adds all group name fields to the combo box.
     */
    private void addGroupNameFields( Fields fields )
                    throws ReportException
    {
        boolean first = !hideCategoryHeaders;
        if( fields != null )
        {
            int counter = fields.getGroupNameFieldsCount();
            for( int i = 0;i < counter;i++ )
            {
                GroupField field = fields.getGroupNameField( i );
                if( isFieldAccepted( field ) )
                {
                    if( first )
                    {
                        model.addHeader( "Group_Name_Fields", 12 );
                        first = false;
                    }
                    model.addFieldItem( DesignerUtils.getFieldLabel( field ), field );
                }
            }
        }
    }

    /**
     * Adds all running total fields to the combo box.
     */
    private void addSummaryFields( Fields fields )
                    throws ReportException
    {
        boolean first = !hideCategoryHeaders;
        if( fields != null )
        {
            int counter = fields.getSummaryFieldsCount();
            for( int i = 0;i < counter;i++ )
            {
                SummaryField field = fields.getSummaryField( i );
                if( isFieldAccepted( field ) )
                {
                    if( first )
                    {
                        model.addHeader( "Running_Total_Fields", 11 );
                        first = false;
                    }
                    model.addFieldItem( DesignerUtils.getFieldLabel( field ), field );
                }
            }
        }
    }

    /**
     * Adds all prompt fields to the combo box.
     */
    private void addPromptFields( Fields fields )
                    throws ReportException
    {
        boolean first = !hideCategoryHeaders;
        if( fields != null )
        {
            int counter = fields.getPromptFieldsCount();
            for( int i = 0;i < counter;i++ )
            {
                PromptField field = fields.getPromptField( i );
                if( isFieldAccepted( field ) )
                {
                    if( first )
                    {
                        model.addHeader( "Parameter_Fields", 16 );
                        first = false;
                    }
                    model.addFieldItem( DesignerUtils.getFieldLabel( field ), field );
                }
            }
        }
    }

    /**
     * Adds all sql expression fields to the combo box.
     */
    private void addSqlExpressionFields( Fields fields )
                    throws ReportException
    {
        boolean first = !hideCategoryHeaders;
        if( fields != null )
        {
            int counter = fields.getSQLExpressionFieldsCount();
            for( int i = 0;i < counter;i++ )
            {
                SQLField sqlField = fields.getSQLExpressionField( i );
                if( isFieldAccepted( sqlField ) )
                {
                    if( first )
                    {
                        model.addHeader( "SQL_Expression_Fields", 17 );
                        first = false;
                    }
                    model.addFieldItem( DesignerUtils.getFieldLabel( sqlField ), sqlField );
                }
            }
        }
    }

    /**
     * Adds all the formulafields to the formulafield comboboxmodel.
     */
    private void addFormulaFields( Fields fields )
                    throws ReportException
    {
        boolean first = !hideCategoryHeaders;
        if( fields != null )
        {
            int counter = fields.getFormulaFieldsCount();
            for( int i = 0;i < counter;i++ )
            {
                FormulaField field = fields.getFormulaField( i );
                // Only formulas whose formula type is 0 are listed.
                if( field.getFormulaType() == 0
                        && isFieldAccepted( field ) )
                {
                    if( first )
                    {
                        model.addHeader( "Formula_Fields", 13 );
                        first = false;
                    }
                    model.addFieldItem( DesignerUtils.getFieldLabel( field ), field );
                }
            }
        }
    }

    /**
     * Adds the database fields of all tables, sorted if set in the options.
     */
    private void addDatabaseFields( Fields fields )
                    throws ReportException
    {
        // sorting fields only if set in options
        boolean sort = DesignerPrefs.getUserBoolean( "FieldsBrowser", "FieldsBrowserIsSortDBFields", false );

        if( fields != null )
        {
            DatabaseTables dbTables = engine.getDatabaseTables();
            String[] tables = dbTables.getSqlAliasNames();
            if( sort )
            {
                // Table aliases are ordered ignoring case, so "orders" comes before "Products".
                Arrays.sort( tables, caseInsensitiveNameComparator );
            }
            for( int j = 0;j < tables.length;j++ )
            {
                String[] sqlNames = dbTables.getColumnNames( tables[j] );
                if( sqlNames != null && sqlNames.length > 0 )
                {
                    // Each table alias gets its own header. Accepted fields are collected first so
                    // they can be sorted by column label before being added beneath it.
                    boolean first = !hideCategoryHeaders;
                    ArrayList list = new ArrayList();

                    for( int i = 0;i < sqlNames.length;i++ )
                    {
                        // Database fields are looked up by the qualified name alias.column, for
                        // example "orders.id" for alias "orders" and column "id".
                        DatabaseField field = fields.getDatabaseField( tables[j] + '.' + sqlNames[i] );
                        if( isFieldAccepted( field ) )
                        {
                            if( first )
                            {
                                model.addHeader( tables[j], 14 );
                                first = false;
                            }
                            list.add( field );
                        }
                    }
                    if( sort )
                    {
                        Collections.sort( list, columnLabelComparator );
                    }
                    for( Iterator iter = list.iterator();iter.hasNext(); )
                    {
                        DatabaseField dbField = (DatabaseField)iter.next();
                        model.addFieldItem( DesignerUtils.getFieldLabel( dbField ), dbField );
                    }
                }
            }
        }
    }

    /**
     * A renderer that shows the items with the icon of their type.
     */
    private class FieldCellRenderer extends DefaultListCellRenderer
    {
        private JLabel label;
        private FieldIconModel iconProvider = new FieldIconModel();

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus )
        {
            label = (JLabel)super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
            // Swing passes index -1 when painting the closed combo box's display area. The
            // selected index is used then, so the icon matches the selected row.
            if( index == -1 && getSelectedIndex() != -1 )
            {
                index = getSelectedIndex();
            }

            int typeCode = -1;
            Field field = null;
            if( index >= 0 && index < model.getTypeCodes().size()
                    && model.getTypeCodes().get( index ) != null )
            {
                typeCode = getTypeCodeAt( index );
                if( model.getFieldRefAt( index ) != null )
                {
                    field = model.getFieldRefAt( index ).getValue();
                }
            }
            if( field == null )
            {
                iconProvider.showElementTypeIcon( typeCode );
            }
            else
            {
                int type = field.getValueType();
                iconProvider.showFieldTypeIcon( type );
                if( field instanceof FormulaField )
                {
                    // This starts at 3 so that a ReportException from getEvaluateTime leaves the
                    // formula marked with the error status, the same as an actual value of 3.
                    int evaluateTime = 3;
                    try
                    {
                        evaluateTime = ( (FormulaField)field ).getEvaluateTime();
                    }
                    catch( ReportException ex )
                    {
                        // can be ignored
                    }
                    if( evaluateTime == 3 )
                    {
                        iconProvider.setStatus( FieldIconModel.FieldStatus.ERROR );
                    }
                }
            }
            if( value == null )
            {
                label.setText( "" );
            }
            else
            {
                label.setText( String.valueOf( value ) );
            }

            label.setIcon( iconProvider.getIcon() );
            label.setEnabled( isEnabled() );
            // Each row label gets a name that includes its index, for example "fieldbox_label3".
            // The closed display area is named with the selected index.
            label.setName( "fieldbox_label" + index );
            // Rows without a field are shown in red or gray when the box has no none item, which
            // normally means headers. Excluded fields get the same colors. With a none item,
            // headers use the normal list colors.
            if( ( field == null && !FieldComboBox.this.hasNoneItem ) || excludedFields.contains( field ) )
            {
                if( isSelected )
                {
                    label.setBackground( Color.red );
                    label.setForeground( Color.white );
                }
                else
                {
                    label.setBackground( Color.gray );
                    label.setForeground( Color.black );
                }
            }
            else if( isSelected )
            {
                label.setBackground( list.getSelectionBackground() );
                label.setForeground( list.getSelectionForeground() );
            }
            else
            {
                label.setBackground( list.getBackground() );
                label.setForeground( list.getForeground() );
            }

            return label;
        }

        public int getTypeCodeAt( int index )
        {
            return ( (Integer)model.getTypeCodes().get( index ) ).intValue();
        }
    }


    /**
     * The model that is used by the FieldComboBox.
     */
    private class FieldComboModel extends DefaultComboBoxModel
    {
        private JLabel label;
        /**
         * typeCodes, items and the elements held by DefaultComboBoxModel are parallel lists that
         * must stay index-aligned. Every add and remove below touches all three. A row with a type
         * code and a null item is a header. A row with both null is the none item. A row with both
         * set is a field.
         */
        private ArrayList typeCodes;
        private ArrayList<FieldItem> items;
        private FieldIconModel iconProvider = new FieldIconModel();

        /**
         * Creates a new FieldComboBoxModel object.
         */
        public FieldComboModel()
        {
            super();
            label = new JLabel( "" );
            typeCodes = new ArrayList();
            items = new ArrayList<FieldItem>();

            label.setOpaque( true );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addElement( Object anObject )
        {
            // elements without type code and field, e.g. the none item
            typeCodes.add( null );
            items.add( null );
            super.addElement( anObject );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void insertElementAt( Object o, int index )
        {
            // Inserting at an arbitrary index would bypass the parallel typeCodes and items lists
            // and misalign them with the elements, so it is refused outright.
            throw new IllegalArgumentException();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeElement( Object element )
        {
            int index = super.getIndexOf( element );
            if( index != -1 )
            {
                removeElementAt( index );
            }
        }

        /**
         * Sets the selected item.
         *
         * @param anObject the selected item.
         */
        @Override
        public void setSelectedItem( Object anObject )
        {
            if( anObject != null )
            {
                int index = super.getIndexOf( anObject );
                // if it's a header just select the next item.
                if( getFieldRefAt( index ) == null || getFieldRefAt( index ).getValue() == null )
                {
                    if( hasNoneItem )
                    {
                        super.setSelectedItem( noneText );
                        return;
                    }
                    else
                    {
                        index++;
                    }
                }
                super.setSelectedItem( getElementAt( index ) );
            }
            else
            {
                super.setSelectedItem( anObject );
            }
        }

        /**
         * Gets the index of a field.
         *
         * @param field the field.
         * @return the index.
         */
        public int indexOfField( Field field )
        {
            if( field == null )
            {
                return -1;
            }
            for( FieldItem value : items )
            {
                if( value != null )
                {
                    // Matching is by identity of the field the reference currently resolves to.
                    if( value.getFieldRef().getValue() == field )
                    {
                        return items.indexOf( value );
                    }
                }
            }
            return -1;
        }

        /**
         * Adds a field header.
         *
         * @param headerText the header text.
         * @param fieldType  the field type.
         */
        public void addHeader( String headerText, final int fieldType )
        {
            typeCodes.add( new Integer( fieldType ) );
            items.add( null );

            // table names are shown as they are, other headers are resource keys
            if( fieldType != 14 )
            {
                headerText = Messages.getMessage( headerText );
            }
            super.addElement( new FieldItem( headerText, null ) );
        }

        /**
         * Adds a field item.
         *
         * @param text  the text.
         * @param field the field.
         */
        public void addFieldItem( String text, Field field )
        {
            // The field's own type is stored as the row's type code. The renderer uses it to pick
            // an icon when the field reference is missing.
            typeCodes.add( new Integer( field.getType() ) );
            final FieldItem item = new FieldItem( text, field );
            items.add( item );
            super.addElement( item );
        }

        /**
         * Removes all elements from the model.
         */
        @Override
        public void removeAllElements()
        {
            typeCodes.clear();
            items.clear();
            super.removeAllElements();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeElementAt( int index )
        {
            super.removeElementAt( index );
            typeCodes.remove( index );
            items.remove( index );
        }

        /**
         * Gets the type codes.
         *
         * @return the type codes.
         */
        public ArrayList getTypeCodes()
        {
            return typeCodes;
        }

        /**
         * Gets the Field reference at the given index.
         *
         * @param index the index.
         * @return the field reference at the given index.
         */
        public EngineSource<Field> getFieldRefAt( int index )
        {
            final FieldItem item = items.get( index );
            if( item != null )
            {
                return item.getFieldRef();
            }
            return null;
        }
    }

    class FieldItem
    {
        private final String text;

        private EngineSource<Field> fieldRef = null;

        public FieldItem( String text, Field field )
        {
            // A field reference is only created while a current document exists. Without one, the
            // item has no reference and is treated like a header by the model and the renderer.
            final ReportEditor document = DesignerFrame.getCurrentDocument();
            if( document != null && field != null )
            {
                fieldRef = document.createReference( field );
            }
            this.text = text;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return text;
        }

        /**
         * @return the fieldRef
         */
        public EngineSource<Field> getFieldRef()
        {
            return fieldRef;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals( Object obj )
        {
            // Equality compares the text and the resolved field's type, not the field object.
            // DefaultComboBoxModel.getIndexOf matches by equals, so two items with the same text
            // and type are found at the first one's index.
            if( obj instanceof FieldItem )
            {
                final FieldItem fieldItem = (FieldItem)obj;

                if( text == null )
                {
                    if( fieldItem.text != null )
                    {
                        return false;
                    }
                }
                else if( !text.equals( fieldItem.text ) )
                {
                    return false;
                }

                if( fieldRef == null )
                {
                    if( fieldItem.getFieldRef() != null )
                    {
                        return false;
                    }
                }
                else if( fieldItem.getFieldRef() == null )
                {
                    return false;
                }
                else if( fieldRef.getValue().getType() != fieldItem.getFieldRef().getValue().getType() )
                {
                    return false;
                }

                return true;
            }
            return false;
        }
    }


    /**
     * Selects the none item.
     */
    public void selectNoneItem()
    {
        if( !hasNoneItem )
        {
            return;
        }
        super.setSelectedItem( noneText );
    }

    /**
     * Excludes these fields from selecting.
     */
    public void setExcludedFields( ArrayList fields )
    {
        // The contents are copied, so later changes to the caller's list have no effect. Excluded
        // fields are still listed but shown in warning colors and cannot be selected.
        excludedFields.clear();
        excludedFields.addAll( fields );
    }

    /**
     * Converts the given field type to the corresponding filter mask.
     */
    public static int fieldTypeToMask( int type )
    {
        int mask = 0;

        switch ( type )
        {
            // These bits match the ones tested in isFieldAccepted. No type yields 0x100 here, and
            // every unlisted type maps to 512 (0x200), the same catch-all bit.
            case 6:
                mask = 1;
                break;
            case 7:
                mask = 2;
                break;
            case 8:
                mask = 4;
                break;
            case 9:
                mask = 8;
                break;
            case 10:
                mask = 16;
                break;
            case 11:
                mask = 32;
                break;
            case 14:
                mask = 64;
                break;
            case 15:
                mask = 128;
                break;
            default:
                mask = 512;
                break;
        }
        return mask;
    }

    /**
     * Returns the field at the given index.
     *
     * @param index the index of the combo box that contains the field.
     * @return the field at the given index.
     */
    public Field getFieldAt( int index )
    {
        final EngineSource ref = model.getFieldRefAt( index );
        if( ref != null )
        {
            return (Field)ref.getValue();
        }
        return null;
    }

    /**
     * Returns the first field in the drop-down list.
     *
     * @return the first field.
     */
    public Field getFirstField()
    {
        // Headers and the none item have no field reference and are skipped. The returned field
        // can still be null if the first reference no longer resolves.
        if( model.getSize() > 0 )
        {
            for( int i = 0;i < model.getSize();i++ )
            {
                final EngineSource ref = model.getFieldRefAt( i );
                if( ref != null )
                {
                    return (Field)ref.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns the current selected field.
     *
     * @return selected field.
     */
    public Field getSelectedField()
    {
        // Returns null for no selection, a header, or the none item.
        int selectedIndex = getSelectedIndex();
        if( selectedIndex != -1 )
        {
            final EngineSource ref = model.getFieldRefAt( selectedIndex );
            if( ref != null )
            {
                return (Field)ref.getValue();
            }
        }
        return null;
    }

    /**
     * Selects the given Field
     *
     * @param field
     */
    public void selectField( Field field )
    {
        int index = model.indexOfField( field );
        // An excluded field is never selected, and the current selection stays unchanged. A field
        // not in the list selects the none item if there is one, otherwise it clears the
        // selection.
        if( excludedFields.contains( field ) )
        {
            return;
        }
        if( index != -1 )
        {
            super.setSelectedIndex( index );
        }
        else if( hasNoneItem )
        {
            super.setSelectedItem( noneText );
        }
        else
        {
            super.setSelectedIndex( -1 );
        }
    }

    /**{@inheritDoc} */
    @Override
    public void setSelectedIndex( int idx )
    {
        int index = idx;
        if( idx == -1 )
        {
            super.setSelectedIndex( idx );
            return;
        }
        // Rows are classified by the parallel lists. A header has a type code but no field
        // reference, while the none item has neither.
        boolean noTypeCode = model.typeCodes.get( idx ) == null;
        EngineSource ref = model.getFieldRefAt( idx );
        // An excluded field leaves the current selection unchanged.
        if( ref != null && excludedFields.contains( ref.getValue() ) )
        {
            return;
        }
        // a header has a type code but no field, select the next item
        if( ref == null && !noTypeCode )
        {
            // Headers cannot be selected, so the row just after the header is taken instead.
            index++;
        }
        super.setSelectedIndex( index );
    }

    /**{@inheritDoc} */
    @Override
    public Object getSelectedItem()
    {
        Object item = super.getSelectedItem();
        // When nothing is selected, the row of the first field is reported instead, so callers see
        // a default choice.
        if( item == null && model != null )
        {
            final int index = model.indexOfField( getFirstField() );
            item = model.getElementAt( index );
        }
        return item;
    }

    /**
     * Sets the given fieldFilter into the Field combo box.
     *
     * @param filter can be null to remove the filter.
     */
    public void setFilter( FieldFilter filter )
    {
        this.filter = filter;
        refreshItems();
    }
}
