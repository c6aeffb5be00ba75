package com.inet.designer.util;

import com.inet.classloader.ObjectStreams;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.i18n.Messages;
import com.inet.lib.util.IOFunctions;
import com.inet.report.Area;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.GroupField;
import com.inet.report.ReportException;
import com.inet.report.SpecialField;
import com.inet.report.SummaryField;
import com.inet.report.TableSource;
import com.inet.report.translation.Translations;
import com.inet.viewer.SwingReportViewer;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.SuppressFBWarnings;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * Utils for the ReportEditor
 */
public class DesignerUtils {

    /**
     * Flag, true if the system property debug was set to true.
     */
    public static final boolean DEBUG = isDebug();


    private static boolean isDebug() {
        try {
            // Reading the property may be denied by a security manager. Debugging is then off
            // instead of failing class initialization.
            return Boolean.getBoolean( "debug" );
        } catch( Exception ex ) {
            // No debugging, no Exception
            return false;
        }
    }


    private static MeasureUnit measurementUnit;

    /**
     * A shared frame which can be used as parent-frame of dialogs.
     */
    public final static JFrame SHARED_FRAME = new JFrame( "sharedFrame" );
    private static final NumberFormat ZERO_PAD_FORMAT = new DecimalFormat("0000");

    /**
     * Returns the adopted Name for the area
     * 
     * @param area the area
     * @return the name for the area
     */
    public static String getAreaName( Area area ) {
        switch( area.getType() ) {
            case 0:
                return Messages.getMsg( "Report_Header" );
            case 1:
                return Messages.getMsg( "Page_Header" );
            case 2:
                return Messages.getMsg( "Detail" );
            case 3:
                return Messages.getMsg( "Report_Footer" );
            case 4:
                return Messages.getMsg( "Page_Footer" );
            case 5:
                // Group areas are named by the index of their parent Group. Types 5 and 6 assume
                // that the parent is a Group.
                return Messages.getMsg( "groupHeader", new Integer( ((Group)area.getParent()).indexOf() ) );
            case 6:
                return Messages.getMsg( "groupFooter", new Integer( ((Group)area.getParent()).indexOf() ) );
            default:
                return Messages.getMsg( "Utils.Unknown_Area" );
        }
    }

    /**
     * Returns the adopted Name for the field.
     * 
     * @param field the field
     * @return the name of the field.
     */
    public static String getFieldDisplayName( Field field ) {
        if( field == null ) {
            return "null";
        }
        // Types 13 to 17 are shown by their reference name. Any other type produces a message
        // naming the type, the class and the field name.
        switch( field.getType() ) {
            case 10:
                return DesignerUtils.getSpecialFieldName( (SpecialField)field );

            case 11:
                return DesignerUtils.getSummaryFieldName( (SummaryField)field );

            case 12:
                return DesignerUtils.getGroupFieldName( (GroupField)field );

            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return field.getRefName();

            default:
                return Messages.getMsg( "Utils.unknown_type_", new Integer( field.getType() ), field.getClass().getName(), field.getName() );
        }
    }

    /**
     * Returns the label of the field. For database fields with a column label the table alias and the column label are
     * returned, otherwise the name of the field.
     */
    public static String getFieldLabel( Field field ) {
        if( field == null ) {
            return "null";
        }
        switch( field.getType() ) {
            // Only database fields that have a column label become "alias.label". A missing table
            // source gives an empty alias, as in ".label". Everything else falls through to the
            // field name.
            case 14: {
                DatabaseField dbField = (DatabaseField)field;
                TableSource tableSource = dbField.getTableSource();
                String alias = "";
                if( tableSource != null ) {
                    alias = tableSource.getAlias();
                }
                if( dbField.hasColumnLabel() ) {
                    String columnLabel = ((DatabaseField)field).getColumnLabel();
                    return alias + "." + columnLabel;
                }

            }
        }
        return field.getName();
    }

    private static String getGroupFieldName( GroupField field ) {
        if( field.getGroup() == null ) {
            return Messages.getMsg( "Utils.Error_No_Group" );
        }
        if( field.getField() == null ) {
            return Messages.getMsg( "Utils.Error_Group_NoField", new Integer( field.getGroup().indexOf() ) );
        }
        return Messages.getMsg( "Utils.Groupname", new Integer( field.getGroup().indexOf() ), field.getName() );
    }

    private static String getSummaryFieldName( SummaryField field ) {
        String bezeichnung = field.getName();
        // A null or blank summary name is replaced by an "invalid name" message that includes the
        // raw value.
        if( (bezeichnung == null) || (bezeichnung.trim().length() == 0) ) {
            return Messages.getMsg( "Utils.name_invalid_", bezeichnung );
        }
        return bezeichnung;
    }

    /**
     * Return the name of a special field
     * 
     * @param field the special field
     * @return name of a special field or the special type as string if the special field is unknown
     */
    public static String getSpecialFieldName( SpecialField field ) {
        switch( field.getSpecialType() ) {
            case 0:
                return Messages.getMsg( "SpecialFields.Print_Date" );
            case 1:
                return Messages.getMsg( "SpecialFields.Print_Time" );
            case 2:
                return Messages.getMsg( "SpecialFields.Modification_Date" );
            case 3:
                return Messages.getMsg( "SpecialFields.Modification_Time" );
            case 4:
                return Messages.getMsg( "SpecialFields.Data_Date" );
            case 5:
                return Messages.getMsg( "SpecialFields.Data_Time" );
            case 6:
                return Messages.getMsg( "SpecialFields.Record_Number" );
            case 7:
                return Messages.getMsg( "SpecialFields.Page_Number" );
            case 8:
                return Messages.getMsg( "SpecialFields.Group_Number" );
            case 9:
                return Messages.getMsg( "SpecialFields.Total_Page_Count" );
            case 10:
                return Messages.getMsg( "SpecialFields.Report_Title" );
            case 11:
                return Messages.getMsg( "SpecialFields.Report_Comments" );
            case 12:
                return Messages.getMsg( "Record_Selection" );
            case 13:
                return Messages.getMsg( "Group_selection_formula" );
            case 14:
                return Messages.getMsg( "Report_File" );
            case 15:
                return Messages.getMsg( "SpecialFields.Report_Author" );
            case 16:
                return Messages.getMsg( "SpecialFields.Report_Creation_Date" );
            case 17:
                return Messages.getMsg( "SpecialFields.Page_N_of_M" );
            case 18:
                return Messages.getMsg( "SpecialFields.Record_Count" );
            case 19:
                return Messages.getMsg( "SpecialFields.Horizontal_Page_Number" );
            case 20:
                return Messages.getMsg( "SpecialFields.Current_User_Name" );
            case 22:
                return Messages.getMsg( "SpecialFields.Current_User_Time_Zone" );
            case 23:
                return Messages.getMsg( "SpecialFields.Print_Time_Zone" );
            case 24:
                return Messages.getMsg( "SpecialFields.Data_Time_Zone" );
            case 25:
                return Messages.getMsg( "SpecialFields.Content_Locale" );
            case 26:
                return Messages.getMsg( "SpecialFields.Selection_Locale" );
        }
        // Types with no name listed here, including 21, are returned as their number.
        return String.valueOf( field.getSpecialType() );
    }

    /**
     * The object will be copied by serialization.
     * 
     * @param object What to copy.
     * @return A copy of the object.
     * @throws Exception If there is a problem with the copy routine. (serialization problem)
     */
    public static Object deepCopy( Object object ) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream( 1024 );

        // Cache streams are used on both sides, so the classes are resolved by the same loader
        // that wrote them. The object and its whole graph must be serializable.
        ObjectOutputStream out = new ObjectStreams.CacheObjectOutputStream( baos );

        out.writeObject( object );

        ObjectStreams.CacheObjectInputStream in = new ObjectStreams.CacheObjectInputStream( new ByteArrayInputStream( baos.toByteArray() ) );

        return in.readObject();
    }

    /**
     * Enables/disables all Components within the container.
     */
    public static void setContainerEnabled( Container comp, boolean enabled ) {
        for( int i = 0; i < comp.getComponentCount(); i++ ) {
            Component subcomp = comp.getComponent( i );
            // For a scroll pane only its viewport content is toggled. The pane itself and its
            // scroll bars keep their state.
            if( subcomp instanceof JScrollPane ) {
                JScrollPane pane = (JScrollPane)subcomp;
                setContainerEnabled( pane.getViewport(), enabled );
            } else {
                subcomp.setEnabled( enabled );
                if( subcomp instanceof Container ) {
                    setContainerEnabled( (Container)subcomp, enabled );
                }
                // Text components are also made read-only, so disabling a form blocks editing even
                // where a component still gets focus.
                if( subcomp instanceof JTextComponent ) {
                    ((JTextComponent)subcomp).setEditable( enabled );
                }
            }
        }
    }

    /**
     * Invalidates all components in the container and any underlying containers.
     * 
     * @param container The container to invalidate.
     */
    public static void invalidateTree( Container container ) {
        container.invalidate();
        for( int i = 0; i < container.getComponentCount(); i++ ) {
            Component comp = container.getComponent( i );
            comp.invalidate();
            if( comp instanceof Container ) {
                invalidateTree( (Container)comp );
            }
        }
    }

    /**
     * Gets the measurement unit of the ReportEditor for this session.
     * 
     * @return the measurement unit
     */
    public static MeasureUnit getMeasurementUnit() {
        // The unit is loaded lazily from the preferences once per session and defaults to POINTS.
        // Later calls return the cached value, even if the preference is changed elsewhere.
        if( measurementUnit == null ) {
            measurementUnit = DesignerPrefs.loadUnit( "measurement", MeasureUnit.POINTS );
        }
        return measurementUnit;
    }

    /**
     * Gets the measurement unit that should be displayed in the ReportEditor for this session.
     * 
     * @return the measurement unit to display
     */
    public static MeasureUnit getDisplayMeasurementUnit() {
        if( measurementUnit == null ) {
            measurementUnit = DesignerPrefs.loadUnit( "measurement", MeasureUnit.POINTS );
        }

        // PIXEL is stored as the session unit but shown as PXL. All other units are displayed as
        // stored.
        if( measurementUnit.equals( MeasureUnit.PIXEL ) ) {
            return MeasureUnit.PIXEL;
        } else {
            return measurementUnit;
        }
    }

    /**
     * Sets the measurement units reported in the ReportEditor
     * 
     * @param measure Measurement units for this session.
     */
    public static void setMeasurementUnit( MeasureUnit measure ) {
        // A null argument is ignored. The preference is only written when the unit really changes.
        // The cached unit is loaded first if no getter has loaded it yet.
        if( measure != null && !getMeasurementUnit().equals( measure ) ) {
            measurementUnit = measure;
            DesignerPrefs.saveUnit( "measurement", measure );
        }
    }

    /**
     * Set the mode (like not display suppress sections). Values outside of 0 to 2 are ignored.
     */
    public static void setSuppressSectionMode( int mode ) {
        // Only modes 0, 1 and 2 are stored. Any other value is silently ignored, and reading falls
        // back to 0.
        if( mode >= 0 && mode < 3 ) {
            DesignerPrefs.putUserInt( "prefs", "showSuppressSection", mode );
        }
    }

    /**
     * Get the mode (like not display suppress sections).
     */
    public static int getSuppressSectionMode() {
        return DesignerPrefs.getUserInt( "prefs", "showSuppressSection", 0 );
    }

    /**
     * A interface of a class entry.
     */
    public static interface ClassEntry {
        /**
         * Gets the location of the classes
         * 
         * @return the URL
         */
        public URL getUrl();
    }

    static class PreferenceClassEntry implements ClassEntry {

        String name;

        URL url;

        PreferenceClassEntry( String name, URL url ) {
            this.name = name;
            this.url = url;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public URL getUrl() {
            return url;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return name + "=" + url;
        }
    }

    /**
     * Class entries retrieved from the preferences.
     * 
     * @return the entries
     */
    public static ClassEntry[] getClassEntries() {
        // Reading the system preference node needs the "preferences" runtime permission. If the
        // check is denied, an empty array is returned instead of throwing.
        SecurityManager security = System.getSecurityManager();
        boolean useApp = true;
        try {
            if( security != null ) {
                security.checkPermission( new RuntimePermission( "preferences" ) );
            } else {
                useApp = true;
            }
        } catch( SecurityException se ) {
            useApp = false;
        } catch( NullPointerException ne ) {
            useApp = false;
        }

        if( useApp ) {
            Preferences classes = DesignerPrefs.getSystemNode( "classes" );
            if( classes == null ) {
                return new ClassEntry[0];
            }
            return readClassEntries( classes );
        }
        return new ClassEntry[0];
    }

    /**
     * This reads the user node instead of the system node and skips the permission check. A
     * SecurityException yields an empty array.
     */
    public static ClassEntry[] getClassEntriesQuietly() {
        try {
            Preferences classes = DesignerPrefs.getUserNode( "classes" );
            if( classes == null ) {
                return new ClassEntry[0];
            }
            return readClassEntries( classes );
        } catch( SecurityException e ) {
            return new ClassEntry[0];
        }
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    private static ClassEntry[] readClassEntries( Preferences classes ) {
        try {
            String[] names = classes.keys();
            Arrays.sort( names );
            LinkedList<ClassEntry> list = new LinkedList<ClassEntry>();
            for( String name : names ) {
                // Keys are sorted before this step, so a numeric or ordered prefix before the
                // first dot fixes the order of the entries. Only the part after that dot is kept
                // as the name. A key with no dot is kept whole, because indexOf returns -1.
                String key = name.substring( name.indexOf( '.' ) + 1 );
                String value = classes.get( name, null );
                URL url;
                try {
                    // The value is first tried as a URL. If that fails it is treated as a file
                    // path, and the URL stays null if even that fails. The entry is added either
                    // way, so callers must accept a null getUrl().
                    url = new URL( value );
                } catch( MalformedURLException ex ) {
                    try {
                        url = new File( value ).toURI().toURL();
                    } catch( MalformedURLException ex2 ) {
                        url = null;
                    }
                }
                list.add( new PreferenceClassEntry( key, url ) );
            }
            return list.toArray( new ClassEntry[list.size()] );
        } catch( BackingStoreException e ) {
            DesignerMessages.showError( e );
        }
        return new ClassEntry[0];
    }

    /**
     * Gets the String representation of the Version. (VersionMajor."."VersionMinor."."Patchlevel)
     * 
     * @return The program version.
     */
    public static String getVersion() {
        StringBuffer sb = new StringBuffer();
        try {
            // A "test.versionOverride" system property replaces the whole version string. If
            // reading properties is not permitted, the built-in version is used.
            String propertyVersion = System.getProperty( "test.versionOverride" );
            if( propertyVersion != null ) {
                return propertyVersion;
            }
        } catch( Throwable t ) {
            // ignore exceptions from trying to access the above property,
            // if not permitted
        }

        sb.append( 26 );
        sb.append( "." );
        sb.append( 10 );
        sb.append( "." );
        sb.append( "216" );
        sb.append( SwingReportViewer.getVersionSuffix() );
        return sb.toString();
    }

    /**
     * Gets fileextension of the Reports (".rpt")
     * 
     * @return String
     */
    public static String getReportFileExtension() {
        return ".rpt"; //$NON-NLS-1$
    }

    /**
     * get the title of the engine. The title can be overwritten by {@link Engine#setReportTitle(String)}. In most cases
     * the report file is set in the engine and the title will be returned as the filename.
     *
     * @return String
     * @throws ReportException
     */
    public final static String getReportDisplayTitle( Engine engine ) throws ReportException {
        String title = engine.getReportTitle();
        Translations tl = engine.getTranslations();
        Locale locale = engine.getReportProperties().getReportLocale();
        if( locale == null ) {
            locale = Locale.getDefault();
        }
        Properties translation = tl.getTranslation( locale );
        // The title is replaced only when the translation for the report locale, or the default
        // locale, has the title as a key.
        if( translation != null && title != null && translation.containsKey( title ) ) {
            title = translation.getProperty( title );
        }
        if( !engine.isSubEngine() ) {
            String filename = null;
            URL file = engine.getReportFile();
            if( file != null ) {
                // Remote report files are shown as their decoded URL. Other URLs are turned into a
                // local file path.
                if( "http".equals( file.getProtocol() ) || "https".equals( file.getProtocol() ) ) {
                    filename = DesignerUtils.urlToString( file );
                } else {
                    filename = IOFunctions.getFile( file ).toString();
                }
            }
            // For example, title "Sales" with file "/r/a.rpt" gives "Sales - /r/a.rpt". With no
            // title, only the filename is shown.
            if( filename != null && filename.length() != 0 ) {
                if( title != null ) {
                    title += " - " + filename;
                } else {
                    title = filename;
                }
            }
            // For a main engine with neither a title nor a file, the default title is stored in
            // the engine, so later calls return the same text. Subreports may return null.
            if( title == null ) {
                title = DesignerApp.nextReportName();
                engine.setReportTitle( title );
            }
        }
        return title;
    }

    /**
     * Create an array of Integer objects from an array of ints
     * 
     * @param array The array of ints
     * @return array of integers
     */
    public final static Integer[] toIntegerArray( int[] array ) {
        Integer[] newarray = new Integer[array.length];
        for( int i = 0; i < newarray.length; i++ ) {
            newarray[i] = new Integer( array[i] );
        }
        return newarray;
    }

    /**
     * Create an array of Element objects from an array of reportelements
     * 
     * @param reportElements the array of reportelements
     * @return array of elements
     */
    public final static Element[] toElementArray( DesignElement[] reportElements ) {
        Element[] elements = new Element[reportElements.length];
        for( int i = 0; i < reportElements.length; i++ ) {
            elements[i] = reportElements[i].getElement();
        }
        return elements;
    }

    /**
     * Check if all objects within the array are instances of the given class
     * 
     * @param objects the objects to be checked
     * @param type the class which all objects have to contain
     * @return true if all object are an instance of the given class
     */
    public final static boolean allInstancesOf( Object[] objects, Class type ) {
        // An empty array returns true. A null element throws NullPointerException.
        for( int i = 0; i < objects.length; i++ ) {
            Class objectType = objects[i].getClass();
            if( !type.isAssignableFrom( objectType ) ) {
                return false;
            }
        }
        return true;
    }

    public static Configuration getDefaultConfiguration() {
        boolean needApply = false;
        // No stored config name means a first start. The default name and scope 2 are saved, and
        // default limits are applied to whatever configuration is then loaded.
        if( DesignerPrefs.getUserString( "crystalclear", "defaultConfigName", null ) == null ) {
            DesignerPrefs.setDefaultConfigName( "Designer_Default" );
            DesignerPrefs.setDefaultConfigScope( 2 );
            needApply = true;
        }
        String configName = DesignerPrefs.getDefaultConfigName();
        int scope = DesignerPrefs.getDefaultConfigScope();
        ConfigurationManager cm = ConfigurationManager.getInstance();
        Configuration config;
        try {
            config = cm.get( scope, configName );
        } catch( SecurityException e ) {
            DesignerLog.logDebug( "Something is wrong: Unable to read the configuration " + configName + " in scope "
                    + scope + " - it is recommended to reinstall Acme Reports." );
            DesignerLog.logDebug( e );
            config = cm.getCurrent();
        }
        // A missing configuration is recreated as "Designer_Default" in scope 2, and the
        // preferences are pointed at it so later calls find it directly.
        if( config == null ) {
            //The config is null, we reset configuration to default
            needApply = true;
            DesignerPrefs.setDefaultConfigName( "Designer_Default" );
            DesignerPrefs.setDefaultConfigScope( 2 );
            config = cm.create( 2, "Designer_Default" );
        }
        if( needApply ) {
            applyDefaultSettings( config );
        }
        return config;
    }

    private static void applyDefaultSettings( Configuration config ) {
       // The default limits are stop after page 100, do not tolerate errors, allow a maximum of 0
       // errors and use a row limit of 10000.
       config.put( ConfigKey.STOP_AFTER_PAGE.getKey(), "100" );
       config.put( ConfigKey.TOLERATE_ERRORS.getKey(), Boolean.FALSE.toString());
       config.put( ConfigKey.MAXIMUM_ERRORS.getKey(), "0" );
       config.put( ConfigKey.ROW_LIMIT.getKey(), "10000" );
    }

    /**
     * Restores the original engine configuration.
     */
    public static void restoreOriginalConfiguration() {
        try {
            // An Engine is constructed only for its side effects before the configuration manager
            // is used. A failure there is logged and the restore still goes on.
            new Engine( null );
        } catch( ReportException e ) {
            DesignerLog.logError( e );
        }
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        Configuration tempCopy = configurationManager.get( 4, "<temp copy>" );
        String originalName = null;
        int originalScope = 0;
        if( tempCopy != null ) {
            originalName = tempCopy.get( "originalConfigName" );
            String scopeString = tempCopy.get( "originalConfigScope" );
            if( scopeString == null ) {
                DesignerLog.logWarn( "scope not readable from temp configuration" );
            } else {
                // A scope string that is not a number throws NumberFormatException out of this
                // method.
                originalScope = Integer.parseInt( scopeString );
            }
        }
        // A scope of 0 means no original was recorded, either because there is no temp copy or
        // because its scope is unreadable. In that case the current configuration is cleared.
        if( originalScope == 0 ) {
            configurationManager.setCurrent( null );
        } else {
            Configuration originalConfig = configurationManager.get( originalScope, originalName );
            configurationManager.setCurrent( originalConfig );
            // The temp copy is deleted only when it differs from the restored original, so the
            // active configuration is never deleted.
            if( tempCopy != null && !tempCopy.equals( originalConfig ) ) {
                configurationManager.delete( tempCopy );
            }
        }
    }

    public static String urlDecode( String unreliableUrlValue ) {
        try {
            // Decoding turns a plus into a space,
            // so replace all plus by encoded representation to keep them.
            return URLDecoder.decode( unreliableUrlValue.replace( "+", "%2B" ), "UTF8" );
        } catch( Throwable e ) {
            // Any failure, such as a null argument or a rejected charset or escape, is logged only
            // at debug level. The input is then returned undecoded rather than thrown. A null
            // argument makes the fallback throw again from inside the catch.
            DesignerLog.logDebug( e );
            return unreliableUrlValue.toString();
        }
    }

    public static String urlToString( URL url ) {
        return urlDecode( url.toString() );
    }

}
