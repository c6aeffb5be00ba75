package com.inet.adhoc.base;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ModelFactory;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLLong;
import com.inet.adhoc.base.xml.XMLProperties;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.designer.util.DesignerLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the ad hoc model, client and server: XML documents, the XML form of property maps, hex coding,
 * copying of model lists and name sorting. The images of the ad hoc client lie in the folder "images" beside this
 * class.
 */
public class XmlUtil {

    /**
     * Upper case digits, so toHex writes A to F; fromHex accepts either case.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private XmlUtil() {
    }

    /**
     * Returns a document builder factory that resolves no DTD and no external entity.
     *
     * @return a namespace unaware factory
     */
    public static DocumentBuilderFactory getDocumentBuilderFactory() {
        // A new factory is made on every call, so a caller may change its settings without
        // affecting other callers.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // If the parser rejects one feature, the features after it in this block are not set; the
        // error is only logged.
        try {
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
        } catch( ParserConfigurationException e ) {
            logError( e );
        }
        // These two setters lie outside the try block, so they apply even when a feature was
        // rejected.
        factory.setXIncludeAware( false );
        factory.setExpandEntityReferences( false );
        return factory;
    }

    /**
     * Creates a new empty document.
     *
     * @return the document
     */
    public static Document newDocument() {
        try {
            return getDocumentBuilderFactory().newDocumentBuilder().newDocument();
        } catch( ParserConfigurationException e ) {
            // The checked exception is wrapped, so callers need no throws clause.
            throw new IllegalStateException( e );
        }
    }

    /**
     * Writes the document as UTF-8 to the given result.
     *
     * @param document the document
     * @param result the target
     * @throws TransformerException if writing fails
     */
    public static void writeDocument( Document document, Result result ) throws TransformerException {
        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
        factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "" );
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
        transformer.transform( new DOMSource( document ), result );
    }

    /**
     * Writes a property map as a Properties element: one Entry element per key, holding the value element. A null
     * map is written with a single Null element.
     *
     * @param document the owner document
     * @param properties the map, can be null
     * @param locale the locale for the values
     * @return the Properties element
     */
    public static Element toXmlElement( Document document, Map<String, XMLValue> properties, Locale locale ) {
        Element root = document.createElement( ElementName.Properties.name() );
        // A null map becomes a Properties element holding one Null child, while an empty map has
        // no children at all; parseProperties tells the two apart this way.
        if( properties == null ) {
            root.appendChild( document.createElement( ElementName.Null.name() ) );
            return root;
        }
        for( Map.Entry<String, XMLValue> entry : properties.entrySet() ) {
            Element entryElement = document.createElement( ElementName.Entry.name() );
            AttributeName.setAttributeValue( entryElement, AttributeName.name, entry.getKey() );
            XMLValue value = entry.getValue();
            // A value whose toXml returns null is written as Null, just like a null value, so both
            // read back as null.
            Element valueElement = value == null ? null : value.toXml( document, locale );
            if( valueElement == null ) {
                valueElement = document.createElement( ElementName.Null.name() );
            }
            entryElement.appendChild( valueElement );
            root.appendChild( entryElement );
        }
        return root;
    }

    /**
     * Reads a property map written by {@link #toXmlElement(Document, Map, Locale)}.
     *
     * @param root the Properties element
     * @return the map, or null if a null map was written
     */
    public static HashMap<String, XMLValue> parseProperties( Element root ) {
        // A HashMap keeps no order, so the order of the Entry elements is lost on reading.
        HashMap<String, XMLValue> properties = new HashMap<String, XMLValue>();
        NodeList children = root.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if( !(child instanceof Element) ) {
                continue;
            }
            // A Null child anywhere makes the whole map null, even when Entry elements came before
            // it.
            if( ElementName.Null.name().equals( child.getNodeName() ) ) {
                return null;
            }
            // Text nodes and elements other than Entry are skipped.
            if( !ElementName.Entry.name().equals( child.getNodeName() ) ) {
                continue;
            }
            String key = AttributeName.getAttributeValue( (Element)child, AttributeName.name );
            // A repeated name keeps the last value. An Entry without a child element maps its key
            // to null.
            properties.put( key, parseValue( firstElement( (Element)child ) ) );
        }
        return properties;
    }

    /**
     * Reads one value element of a property map.
     *
     * @param element the value element, can be null
     * @return the value or null
     */
    private static XMLValue parseValue( Element element ) {
        if( element == null ) {
            return null;
        }
        ElementName name;
        try {
            // valueOf is case sensitive, and an element name that is not a constant gives a null
            // value instead of an error.
            name = ElementName.valueOf( element.getNodeName() );
        } catch( IllegalArgumentException e ) {
            return null;
        }
        switch( name ) {
            case Null:
                return null;
            case StringValue:
                XMLString string = new XMLString( null );
                string.fromXml( element );
                return string;
            case BooleanValue:
                return new XMLBoolean( element.getTextContent() );
            case IntegerValue:
                return new XMLInteger( element.getTextContent() );
            case LongValue:
                return new XMLLong( element.getTextContent() );
            case ByteArrayValue:
                XMLByteArray bytes = new XMLByteArray( null );
                bytes.fromXml( element );
                return bytes;
            case PropertiesValue:
                XMLProperties props = new XMLProperties( new Properties() );
                props.fromXml( element );
                return props;
            case Page:
                Page page = new Page();
                page.fromXml( element );
                return page;
            default:
                return ModelFactory.create( element );
        }
    }

    /**
     * @param parent the parent element
     * @return the first child element or null
     */
    public static Element firstElement( Element parent ) {
        // Only direct children are searched, and text and comment nodes are skipped.
        NodeList children = parent.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            if( children.item( i ) instanceof Element ) {
                return (Element)children.item( i );
            }
        }
        return null;
    }

    /**
     * Encodes the bytes as upper case hex text.
     *
     * @param bytes the bytes, can be null
     * @return the hex text, empty for null
     */
    public static String toHex( byte[] bytes ) {
        if( bytes == null ) {
            return "";
        }
        // Two characters per byte; an empty array gives an empty text.
        char[] chars = new char[bytes.length * 2];
        for( int i = 0; i < bytes.length; i++ ) {
            // The shift sign-extends a negative byte, and the mask keeps only the high nibble. For
            // example, byte -1 gives 15 twice, so the text is "FF".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            chars[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String( chars );
    }

    /**
     * Decodes hex text written by {@link #toHex(byte[])}.
     *
     * @param hex the hex text, can be null
     * @return the bytes
     */
    public static byte[] fromHex( String hex ) {
        if( hex == null ) {
            // Null gives an empty array rather than null, so toHex(null) followed by fromHex
            // returns an empty array.
            return new byte[0];
        }
        // Only leading and trailing white space is removed; white space inside the text fails the
        // digit check.
        hex = hex.trim();
        if( hex.length() % 2 != 0 ) {
            throw new IllegalArgumentException( "odd length of hex text" );
        }
        byte[] bytes = new byte[hex.length() / 2];
        for( int i = 0; i < bytes.length; i++ ) {
            int high = Character.digit( hex.charAt( 2 * i ), 16 );
            int low = Character.digit( hex.charAt( 2 * i + 1 ), 16 );
            if( high < 0 || low < 0 ) {
                throw new IllegalArgumentException( "not a hex text" );
            }
            // For example, "7f" gives 7 and 15, which is 127; "FF" gives 255, which the cast turns
            // into -1.
            bytes[i] = (byte)((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Logs an error of the ad hoc modules.
     *
     * @param error the error
     */
    public static void logError( Throwable error ) {
        DesignerLog.logError( error );
    }

    /**
     * Creates a deep copy of a list of model elements.
     *
     * @param list the list, can be null
     * @param <T> the type of the elements
     * @return a new ArrayList with copies of the elements, or null for null
     */
    @SuppressWarnings( "unchecked" )
    public static <T extends ModelElement> List<T> copyList( List<T> list ) {
        if( list == null ) {
            // Null stays null instead of becoming an empty list.
            return null;
        }
        // The copy is always an ArrayList, whatever list type came in.
        ArrayList<T> copy = new ArrayList<T>( list.size() );
        for( T element : list ) {
            // Null elements stay null. The unchecked cast needs copyModel to return the same type
            // as the element it copies.
            copy.add( element == null ? null : (T)element.copyModel() );
        }
        return copy;
    }

    /**
     * Compares two strings, null before any text.
     *
     * @param first the first string, can be null
     * @param second the second string, can be null
     * @param ignoreCase true to compare without case
     * @return less than, equal to or greater than 0
     */
    public static int compareStrings( String first, String second, boolean ignoreCase ) {
        if( first == null || second == null ) {
            // Null sorts first, and two nulls are equal: compareStrings(null, "a", false) is -1.
            return first == second ? 0 : first == null ? -1 : 1;
        }
        return ignoreCase ? first.compareToIgnoreCase( second ) : first.compareTo( second );
    }

    /**
     * Sorts table sources for display: by catalog, schema and name; for Oracle by schema, catalog and name.
     *
     * @param tables the table sources to sort
     * @param oracle true if the database is an Oracle database
     */
    public static void sortByName( List<TableSource2> tables, final boolean oracle ) {
        // Sorts in place, so the list must be modifiable. Collections.sort is stable, so tables
        // with equal names keep their order. For Oracle, schema and catalog swap their order of
        // precedence.
        Collections.sort( tables, new Comparator<TableSource2>() {
            @Override
            public int compare( TableSource2 first, TableSource2 second ) {
                String firstOuter = oracle ? first.getSchema() : first.getCatalog();
                String secondOuter = oracle ? second.getSchema() : second.getCatalog();
                int result = compareStrings( firstOuter, secondOuter, true );
                if( result == 0 ) {
                    String firstInner = oracle ? first.getCatalog() : first.getSchema();
                    String secondInner = oracle ? second.getCatalog() : second.getSchema();
                    result = compareStrings( firstInner, secondInner, true );
                }
                if( result == 0 ) {
                    result = compareStrings( first.getName(), second.getName(), true );
                }
                return result;
            }
        } );
    }

    /**
     * Creates the help page of a wizard page.
     *
     * @param pageType the type of the wizard page
     * @return the help page
     */
    public static HelpProvider.HelpPage2 createHelpPage( PageType pageType ) {
        // Locale.ROOT keeps the file name independent of the default locale; a page type named ABC
        // gives "abc.html".
        return new HelpProvider.HelpPage2( pageType.name().toLowerCase( Locale.ROOT ) + ".html" );
    }
}
