/*
 * Moves translation tables between the user's files and Properties objects, in either the XML or
 * the key=value properties format. The format is always chosen by the file extension, never by the
 * filter active in the dialog. openTranslations lets the user pick several files, loads each one
 * with loadProperties and keys it by the locale parsed from the file name. saveTranslations
 * suggests a file name built from the locale, drops blank entries and writes the keys in sorted
 * order through writeProperties. The naming pattern is shared: a suggested name such as
 * translation_de_DE.properties parses back to the same locale.
 */
package com.inet.designer.dialog.translation;

import com.inet.designer.DesignerApp;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.annotation.SuppressFBWarnings;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * To allow the conversion from properties to XML and vice versa while saving Translations
 */
public class PropertiesConverter
{
    /**
     * Package-private, so only classes in this package create converters.
     */
    PropertiesConverter()
    {
        // a friendly constructor is enough
    }

    /**
     * Opens a dialog to search for translations and loads them to a hash table.
     * 
     * @return Hashtable with language keys and properties objects, or null
     */
    public Hashtable<Locale, Properties> openTranslations()
    {
        final JFileChooser openDialog = new JFileChooser();
        // Multi-selection lets one dialog load several languages at once.
        openDialog.setMultiSelectionEnabled( true );
        Window rootWindow = DesignerApp.getRootWindow();
        int returnVal = -1;
        openDialog.addChoosableFileFilter( new XmlFileFilter() );
        openDialog.addChoosableFileFilter( new PropertiesFileFilter() );
        returnVal = openDialog.showOpenDialog( rootWindow );
        if( returnVal == JFileChooser.APPROVE_OPTION )
        {
            File[] files = openDialog.getSelectedFiles();
            // An approved dialog with no selection still returns null, the same as a cancelled
            // dialog.
            if( files.length > 0 )
            {
                Hashtable<Locale, Properties> props = new Hashtable<Locale, Properties>();
                for( int index = 0; index < files.length; index++ )
                {
                    try
                    {
                        Properties p = loadProperties( files[index] );
                        // A file whose name has no usable extension gets a null locale and is
                        // skipped.
                        Locale locale = parseLocale( files[index] );
                        if( locale != null )
                        {
                            // Two files with the same locale overwrite each other; the file loaded
                            // later wins.
                            props.put( locale, p );
                        }
                    }
                    catch( IOException e )
                    {
                        // A file that cannot be read is only logged; the remaining files are still
                        // loaded.
                        DesignerLog.logDebug( e );
                    }
                }
                // The table can be empty if none of the files loaded.
                return props;
            }
        }
        return null;
    }

    private Locale parseLocale( File file )
    {

        String name = file.getName();
        // A dot at index 0 or no dot at all fails the check below, so names like .properties
        // return null.
        int dot = name.lastIndexOf( '.' );
        if( dot > 0 && dot < name.length() )
        {
            name = name.substring( 0, dot );
            // The last underscore must sit just before a two-letter code at the end of the base
            // name.
            if( name.lastIndexOf( '_' ) > 0 && name.lastIndexOf( '_' ) == name.length() - 3 )
            {
                // Example: translation_de_DE has length 17 with '_' at 14 and at 11, so
                // substring(12) is de_DE and the result is language de, country DE.
                if( name.length() > 6 && name.charAt( name.length() - 6 ) == '_' )
                {
                    // Name ends with language and country, e.g. _de_DE
                    name = name.substring( name.length() - 5 );
                    return new Locale( name.substring( 0, 2 ), name.substring( 3, 5 ) );
                }
                else
                {
                    // Example: translation_de has '_' at 11 (length 14) and no '_' at 8, so the
                    // last two characters give language de.
                    name = name.substring( name.length() - 2 );
                    return new Locale( name );
                }
            }
            else
            {
                // A name without a locale suffix, such as translation, maps to the root locale,
                // matching the name saveTranslations suggests for it.
                return new Locale( "" );
            }
        }
        else
        {
            // Callers treat null as "skip this file".
            return null;
        }
    }

    /**
     * Saves the properties to a file. File format is defined by the extension of the chosen file.
     * 
     * @param locale to save
     * @param props the translations mapping. Keys are translation keys, values are the displayed values
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    public void saveTranslations( Locale locale, Properties props )
    {
        final JFileChooser saveDialog = new JFileChooser();
        saveDialog.setMultiSelectionEnabled( false );
        Window rootWindow = DesignerApp.getRootWindow();
        int returnVal = -1;
        saveDialog.addChoosableFileFilter( new XmlFileFilter() );
        saveDialog.addChoosableFileFilter( new PropertiesFileFilter() );
        String localeName = "";
        // The root locale has an empty string form, which gives the plain name
        // translation.properties.
        if( locale.toString().length() > 0 )
        {
            localeName = "_" + locale.toString();
        }
        // Example: Locale de_DE suggests translation_de_DE.properties, which parseLocale maps back
        // to de_DE.
        saveDialog.setSelectedFile( new File( "translation" + localeName + ".properties" ) );
        returnVal = saveDialog.showSaveDialog( rootWindow );
        if( returnVal == JFileChooser.APPROVE_OPTION )
        {
            File file = saveDialog.getSelectedFile();
            try
            {
                // Changes the caller's Properties in place; blank translations are dropped from
                // it, not only from the file.
                props = removeEmptyEntries( props );
                writeProperties( file, props );
            }
            catch( IOException e )
            {
                DesignerLog.logDebug( e );
                // Write errors are shown to the user as well as logged; a cancelled dialog does
                // nothing.
                JOptionPane.showMessageDialog( rootWindow, e.toString(), null, JOptionPane.ERROR_MESSAGE );
                return;
            }
        }
    }

    static Properties removeEmptyEntries( Properties props )
    {
        // Removing through the key-set iterator deletes the entry from the Properties itself
        // without a concurrent modification error.
        Iterator<Object> iter = props.keySet().iterator();
        while( iter.hasNext() )
        {
            Object key = iter.next();
            // The null check must come before the cast and trim below.
            if( props.get( key ) == null )
            {
                iter.remove();
                continue;
            }
            // Values made only of whitespace count as empty, for example "  ".
            if( ( (String)props.get( key ) ).trim().equals( "" ) )
            {
                iter.remove();
            }
        }
        // Returns the same object it was given, now without the blank entries.
        return props;
    }

    /**
     * Load the translations from the given property file pathname..
     * 
     * @param propertyFile The file to load.
     * @return The properties.
     * @throws IOException
     */
    public static Properties loadProperties( File propertyFile ) throws IOException
    {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream( propertyFile );
        int punktIndex = propertyFile.getName().lastIndexOf( "." );
        // The extension test ignores case, so FILE.XML is read as XML; any other name, with or
        // without a dot, is read as a properties file.
        if( punktIndex >= 0 && propertyFile.getName().substring( punktIndex ).equalsIgnoreCase( ".xml" ) )
        {
            props.loadFromXML( in );
        }
        else
        {
            // Properties.load on a byte stream reads ISO-8859-1 text with escapes.
            props.load( in );
        }
        in.close();
        return props;
    }

    /**
     * Write properties to file.
     * 
     * @param propertyFile
     * @param props
     * @throws IOException
     */
    public static void writeProperties( File propertyFile, Properties props ) throws IOException
    {
        // Copy whose key views are sorted, so code that walks keys() or keySet() sees the keys in
        // order.
        Properties props2 = new Properties()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public synchronized Enumeration keys()
            {
                Enumeration enu = super.keys();
                Vector myVector = new Vector();
                while( enu.hasMoreElements() )
                {
                    myVector.add( enu.nextElement() );
                }
                // Sorting requires comparable keys, such as String keys.
                Collections.sort( myVector );
                return myVector.elements();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Set<Object> keySet()
            {
                Set<?> set = super.keySet();
                Vector v = new Vector();
                Iterator<?> it = set.iterator();
                while( it.hasNext() )
                {
                    v.add( it.next() );
                }
                Collections.sort( v );
                // The TreeSet returns a sorted snapshot; changes to it do not affect the
                // Properties.
                return new TreeSet<Object>( v );
            }
        };

        // Copies the entries, so the caller's object is not changed by this write.
        props2.putAll( props );
        FileOutputStream out = new FileOutputStream( propertyFile.getAbsoluteFile() );
        final String comment = "Generated by i-net Clear Reports - do not modify";
        int punktIndex = propertyFile.getName().lastIndexOf( "." );
        // Uses the same case-insensitive extension rule as loadProperties, so a saved file is read
        // back in the same format.
        if( punktIndex >= 0 && propertyFile.getName().substring( punktIndex ).equalsIgnoreCase( ".xml" ) )
        {
            props2.storeToXML( out, comment );
        }
        else
        {
            props2.store( out, comment );
        }
        out.close();
    }

    /**
     * FileFilter for .properties files.
     */
    class PropertiesFileFilter extends FileFilter
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accept( File f )
        {
            // Directories stay visible so the user can browse into them.
            return f.isDirectory() || f.getName().toLowerCase().endsWith( ".properties" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDescription()
        {
            return Messages.getMessage( "Translations.TranslationProperties" ) + " (*.properties)";
        }
    }

    /**
     * FileFilter for .xml files.
     */
    class XmlFileFilter extends FileFilter
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accept( File f )
        {
            return f.isDirectory() || f.getName().toLowerCase().endsWith( ".xml" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDescription()
        {
            return Messages.getMessage( "Translations.TranslationXML" ) + " (*.xml)";
        }
    }
}
