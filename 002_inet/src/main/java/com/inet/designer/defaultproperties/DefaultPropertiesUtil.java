/*
 * Creates the proxies that hold default formatting for element types and value types, and persists
 * each set as XML Properties text in the user preferences under keys such as
 * default_element_type_3 or default_value_type_6. Creating a default loads the stored text into a
 * fresh handler, which also applies it to the handler's backing element, so values that were never
 * set read the element's own defaults. applyDefaults walks a report element, picks the matching
 * element-type and value-type defaults and copies them onto it through FormatFactory2.
 */
package com.inet.designer.defaultproperties;

import com.inet.report.BorderProperties;
import com.inet.report.BoxProperties;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabBody;
import com.inet.report.CrossTabBodyCell;
import com.inet.report.CrossTabHeader;
import com.inet.report.CrossTabHeaderList;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.FontProperties;
import com.inet.report.GeneralProperties;
import com.inet.report.LineProperties;
import com.inet.report.ParagraphProperties;
import com.inet.report.Text;
import com.inet.report.TextInterpretationProperties;
import com.inet.report.TextProperties;
import com.inet.report.ValueProperties;
import com.inet.report.util.FormatFactory2;

import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Default values for element type
 *
 */
public class DefaultPropertiesUtil
{

    /**
     * Returns an Proxy for handling type dependend property defaults
     *
     * @param type element type
     * @return a proxy with the stored defaults for the element type
     *
     * @see Element#getType()
     */
    public static Object createElementDefault( int type )
    {
        DefaultPropertiesInvocationHandler handler;
        // Types 4 and 5 get a line handler, with box properties added for 5; every other element
        // type uses a field-element handler.
        if( type == 4 || type == 5 )
        {
            handler = new LineBoxDefaultPropertiesHandler( type == 5 );
        }
        else
        {
            // Other element types expose only general, border and font setters, backed by the
            // field element built for value type 11.
            Class[] interfaces = new Class[]{GeneralProperties.class, BorderProperties.class, FontProperties.class};
            handler = new FieldDefaultPropertiesHandler( interfaces, 11 );
        }
        // With nothing stored, the loaded Properties are empty, so every getter falls through to
        // the backing element.
        handler.setProperties( loadPrefs( "default_element_type_" + type ) );
        return handler.createProxy();
    }

    /**
     * Stores the current defaults for the type
     *
     * @param type         the element type
     * @param defaultFont a proxy provided by {@link DefaultPropertiesUtil#createElementDefault(int)}
     *
     * @see Element#getType()
     */
    public static void saveElementDefault( int type, Object defaultFont )
    {
        // Accepts any DefaultPropertiesInvocationHandler; any other argument is only logged at
        // debug level and nothing is stored.
        if( defaultFont instanceof Proxy
            && Proxy.getInvocationHandler( (Proxy)defaultFont ) instanceof DefaultPropertiesInvocationHandler )
        {
            storePrefs( "default_element_type_" + type,
                        ( (DefaultPropertiesInvocationHandler)Proxy.getInvocationHandler( (Proxy)defaultFont ) ).getProperties() );
        }
        else
        {
            DesignerLog.logDebug( "Invalid Parameter defaultFont!" );
        }
    }

    /**
     * Returns the properties for the value type
     *
     * @param type the value type
     * @return a proxy with the stored defaults for the value type
     *
     * @see Field#getValueType()
     */
    public static Object createValueDefault( int type )
    {
        // Every value type gets paragraph, text and text-interpretation properties, and only types
        // 6 to 10 and 15 also get ValueProperties: type 11 yields three interfaces, type 6 four.
        ArrayList list = new ArrayList();
        list.add( ParagraphProperties.class );
        list.add( TextProperties.class );
        list.add( TextInterpretationProperties.class );
        if( type == 6 || type == 7 || type == 9 || type == 10
            || type == 15 || type == 8 )
        {
            list.add( ValueProperties.class );
        }
        // The value type also selects which field element the handler builds for reading defaults.
        DefaultPropertiesInvocationHandler handler = new FieldDefaultPropertiesHandler( (Class[])list.toArray( new Class[list.size()] ),
                                                                                        type );
        handler.setProperties( loadPrefs( "default_value_type_" + type ) );
        return handler.createProxy();
    }

    /**
     * Stores the properties for the value type
     *
     * @param type        the value type
     * @param defaultField the value from {@link #createValueDefault(int)}
     *
     * @see Field#getValueType()
     */
    public static void saveValueDefault( int type, Object defaultField )
    {
        // Stricter than saveElementDefault: the handler must be a FieldDefaultPropertiesHandler,
        // which every value-type proxy from createValueDefault has.
        if( defaultField instanceof Proxy
            && Proxy.getInvocationHandler( (Proxy)defaultField ) instanceof FieldDefaultPropertiesHandler )
        {
            storePrefs( "default_value_type_" + type,
                        ( (FieldDefaultPropertiesHandler)Proxy.getInvocationHandler( (Proxy)defaultField ) ).getProperties() );
        }
        else
        {
            DesignerLog.logDebug( "Invalid Parameter defaultField!" );
        }
    }

    private static void storePrefs( String key, Properties p )
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            // storeToXML writes UTF-8 by default, which matches the charset used here to turn the
            // bytes into the stored string and the reverse conversion in readPrefsStream.
            p.storeToXML( outputStream, "" );
            DesignerPrefs.putUserString( "prefs/defaultvalues", key, outputStream.toString( "UTF-8" ) );
        }
        catch( IOException e )
        {
            // On failure, the previously stored string stays in the preferences.
            DesignerLog.logDebug( e );
        }
    }

    /**
     * Always returns a Properties object, empty when nothing is stored; a read failure is only
     * logged at debug level.
     */
    private static Properties loadPrefs( String key )
    {
        Properties p = new Properties();
        InputStream stream;
        try
        {
            stream = readPrefsStream( key );
            if( stream != null )
            {
                p.loadFromXML( stream );
                stream.close();
            }
        }
        catch( Exception e )
        {
            DesignerLog.logDebug( e );
        }
        return p;

    }

    private static ByteArrayInputStream readPrefsStream( String key )
    {
        // An absent key yields the empty default, which is handled like an empty stored string and
        // gives null.
        String content = DesignerPrefs.getUserString( "prefs/defaultvalues", key, "" );
        if( content != null && content.length() > 0 )
        {
            try
            {
                return new ByteArrayInputStream( content.getBytes( "UTF-8" ) );
            }
            catch( UnsupportedEncodingException e )
            {
                //do nothing
            }
        }
        return null;
    }

    /**
     * Changes the given element according to the stored default values
     *
     * @param element the element to change
     */
    public static void applyDefaults( Element element )
    {
        //special case for cross tab cells
        if( element instanceof CrossTab )
        {
            // The header and cell elements inside a cross tab are handled by recursion on each row
            // header, each column header and each body cell field element; the cross tab itself
            // then continues through the checks below.
            CrossTabHeaderList headerList = ( (CrossTab)element ).getRows();
            for( int i = 0; i < headerList.size(); ++i )
            {
                CrossTabHeader header = headerList.get( i );
                Text draw = header.getText();
                FieldElement field = header.getFieldElement();
                if( draw != null )
                {
                    applyDefaults( draw );
                }
                if( field != null )
                {
                    applyDefaults( field );
                }
            }
            headerList = ( (CrossTab)element ).getColumns();
            for( int i = 0; i < headerList.size(); ++i )
            {
                CrossTabHeader header = headerList.get( i );
                Text draw = header.getText();
                FieldElement field = header.getFieldElement();
                if( draw != null )
                {
                    applyDefaults( draw );
                }
                if( field != null )
                {
                    applyDefaults( field );
                }
            }
            CrossTabBody body = ( (CrossTab)element ).getBody();
            for( int i = 0; i < body.getCellCount(); ++i )
            {
                CrossTabBodyCell cell = body.getCell( i );
                for( int j = 0; j < cell.getFieldElementCount(); ++j )
                {
                    applyDefaults( cell.getFieldElement( j ) );
                }
            }
        }

        if( element instanceof Text )
        {
            // Adds an empty paragraph holding an empty text part and applies defaults to that
            // part; the Text element itself still goes on to the element-type check below.
            applyDefaults( ( (Text)element ).addParagraph().addTextPart( "" ) );
        }
        //special case if element is a text field
        if( element instanceof FieldPart )
        {
            // A field part takes only its value-type defaults; the return skips the element-type
            // and field-element steps.
            Field field = ( (FieldPart)element ).getField();
            int valueType = field.getValueType();
            Object defaultProxy;
            // A negative value type means none is known, so no defaults are applied.
            if( valueType >= 0 )
            {
                defaultProxy = createValueDefault( valueType );
                FormatFactory2.applyPropertiesToElement( defaultProxy, (FieldPart)element );
            }
            else
            {
                DesignerLog.logDebug( "Could not retrieve value type while applying default values." );
            }
            return;
        }

        //create a default proxy only if the element type has defaults
        if( ( element instanceof FontProperties || element instanceof GeneralProperties
              || element instanceof BorderProperties ) && getElementType( element ) != -1 )
        {
            Object proxy = createElementDefault( getElementType( element ) );
            FormatFactory2.applyPropertiesToElement( proxy, element );
        }

        //special case is field already set to a field of some value type
        if( element instanceof FieldElement )
        {
            try
            {
                Field field = ( (FieldElement)element ).getField();
                int valueType = field.getValueType();
                // Value-type defaults are applied after the element-type ones, so a field element
                // receives both sets and this call runs last.
                Object defaultProxy = createValueDefault( field.getValueType() );
                FormatFactory2.applyPropertiesToElement( defaultProxy, (FieldElement)element );
                // For field type 10 with value type 6 the number format is adjusted: format type 2
                // is kept but gets zero decimal places, and any other format type is switched to
                // 3.
                if( field.getType() == 10 && valueType == 6 )
                {
                    if( ( (FieldElement)element ).getNumberFormatType() == 2 )
                    {
                        ( (FieldElement)element ).setNDecimalPlaces( 0 );
                    }
                    else
                    {
                        ( (FieldElement)element ).setNumberFormatType( 3 );
                    }
                }
            }
            catch( IllegalStateException e )
            {
                // getField or getValueType can throw IllegalStateException; the element then keeps
                // only the element-type defaults.
                DesignerLog.logDebug( "Could not retrieve value type while applying default values." );
            }
        }
    }

    /**
     * Maps an element to the element-type key used in the preferences, or -1 when there is none.
     */
    private static int getElementType( Element element )
    {
        if( element instanceof FieldElement )
        {
            FieldElement fieldElement = (FieldElement)element;
            // Field elements map by field type: 11 to 1, 12 to 2, and any other to 0.
            switch( fieldElement.getField().getType() )
            {
                case 11:
                    return 1;
                case 12:
                    return 2;
            }
            return 0;
        }
        // Element types 35, 59 and 60 share the defaults of type 3.
        if( element.getType() == 35 || element.getType() == 59
            || element.getType() == 60 )
        {
            return 3;
        }
        // BoxProperties is tested before LineProperties, so an element implementing both maps to
        // 5, the type whose handler exposes box and line settings.
        if( element instanceof BoxProperties )
        {
            return 5;
        }
        if( element instanceof LineProperties )
        {
            return 4;
        }
        return -1;
    }
}
