package com.inet.designer.dialog.translation;

import com.inet.designer.i18n.Messages;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

/**
 * This TableModel provides the model for the translations table
 */
public class TranslationColors extends DefaultTableModel
{
    /**
     * Column names are resolved once, when the class loads.
     */
    private static String[] fullColumnNames =
        { Messages.getMessage( "Translations.Keys" ), Messages.getMessage( "Translations.Translation" ),
          Messages.getMessage( "Translations.ReferenceLanguage" ) };

    private static String[] shortColumnNames =
        { Messages.getMessage( "Translations.Keys" ), Messages.getMessage( "Translations.Translation" ) };

    /**
     * Holds the same object passed to loadRows, so edits in column 1 reach the caller's
     * Properties.
     */
    private Properties translations = new Properties();

    private Set<String> referenceKeys = new HashSet<String>();

    /** Background color for the missing keys */
    public static final Color MISSING_COLOR = new Color( 255, 240, 240 );

    /** Background color for the reference keys */
    public static final Color REFERENCE_COLOR = new Color( 240, 240, 255 );

    /**
     * Creates an empty tablemodel with the proper columns defined
     */
    public TranslationColors()
    {
        super();
        for( String element : fullColumnNames )
        {
            addColumn( element );
        }
    }

    /**
     * This method fills the tablemodel with translation keys and values
     * @param referenceKeys the reference keys
     * @param translations current translations
     */
    void loadRows( Set<String> referenceKeys, Properties translations )
    {
        this.referenceKeys = referenceKeys;
        // A null translation set starts an empty one, so later edits still have a place to go.
        if( translations == null )
        {
            this.translations = new Properties();
        }
        else
        {
            this.translations = translations;
        }
        Iterator<Object> iter = this.translations.keySet().iterator();

        while( iter.hasNext() )
        {
            String key = iter.next().toString();
            String translation = this.translations.getProperty( key );
            addRow( new String[] { key, translation, null } );
        }
        // Reference keys without a translation get a row with a null translation. These rows come
        // after the translated keys.
        Iterator<String> keyIter = referenceKeys.iterator();
        while( keyIter.hasNext() )
        {
            String key = keyIter.next();
            if( !this.translations.containsKey( key ) )
            {
                String translation = this.translations.getProperty( key );
                addRow( new String[] { key, translation, null } );
            }
        }
        fireTableDataChanged();
    }

    Properties getTranslations()
    {
        return this.translations;
    }

    /**
     * Loads the reference values into the reference column
     * @param reference values to load or null
     */
    void applyReferenceValues( Properties reference )
    {
        // A null reference leaves the reference column unchanged.
        if( reference == null )
        {
            return;
        }
        Object key;
        Map<String, Integer> keyMap = new HashMap<String, Integer>();
        // Maps each key to its row. With duplicate keys, the later row wins.
        for( int i = 0; i < getRowCount(); i++ )
        {
            keyMap.put( getValueAt( i, 0 ).toString(), i );
        }
        if( translations == null )
        {
            translations = new Properties();
        }
        Iterator<String> iter = keyMap.keySet().iterator();
        while( iter.hasNext() )
        {
            key = iter.next();
            if( key instanceof String )
            {
                // Every key in the map has a row, including reference keys without a translation.
                setValueAt( reference.getProperty( (String)key ), keyMap.get( (String)key ), 2 );
            }
        }
        fireTableDataChanged();
    }

    /**
     * Check if a key is a reference key.
     * @param key the key to check for
     * @return true if the key is in the reference key list
     */
    public boolean isReferenceKey( String key )
    {
        if( this.referenceKeys == null || key == null )
        {
            return false;
        }
        return this.referenceKeys.contains( key );
    }

    /**
     * Sets the value in the table and the declaration in the Properties object to the given value.
     * @param value new Value
     * @param row row to set
     * @param column column to set
     */
    @Override
    public void setValueAt( Object value, int row, int column )
    {
        super.setValueAt( value, row, column );
        // Column 1 edits are also written to the Properties under the row's key. The value must
        // not be null.
        if( column == 1 )
        {
            translations.setProperty( getValueAt( row, 0 ).toString(), value.toString() );
        }
        fireTableDataChanged();
    }

    /**
     * Only cells in the Translation column are editable
     * @param row
     * @param column
     */
    @Override
    public boolean isCellEditable( int row, int column )
    {
        if( column == 1 )
        {
            return true;
        }
        return false;
    }

    /**
     * Checks for the amount of columns
     * @return true if there are two columns
     */
    public boolean hasTwoColumns()
    {
        // Two columns means the reference column is not shown.
        return getColumnCount() == 2;
    }

    /**
     * Removes the reference language column
     */
    public void useShortColumns()
    {
        // DefaultTableModel cuts each row to the new column count, so reference values are
        // dropped. Switching back to full columns fills them with null.
        setColumnIdentifiers( shortColumnNames );
        fireTableDataChanged();
    }

    /**
     * Adds the reference language column
     */
    public void useFullColumns()
    {
        setColumnIdentifiers( fullColumnNames );
        fireTableDataChanged();
    }
}
