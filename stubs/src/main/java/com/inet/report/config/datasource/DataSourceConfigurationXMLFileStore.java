/*
 * Stand-in for the report engine's XML store of data source configurations: reads and writes
 * configurations as an XML file for import and export.
 */
package com.inet.report.config.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes data source configurations as XML:
 * {@code <DataSourceConfigurations><DataSourceConfiguration name=".."><Property name=".." value=".."/>...}.
 */
public class DataSourceConfigurationXMLFileStore
{
    private static final String ROOT = "DataSourceConfigurations";
    private static final String CONFIGURATION = "DataSourceConfiguration";
    private static final String PROPERTY = "Property";

    /**
     * Reads configurations from XML; they are not saved.
     * @param in the XML, closed when read
     * @param scope the scope of the read configurations
     * @return the configurations
     * @throws IOException if the XML can not be read
     */
    public DataSourceConfiguration[] readDataSourceConfigurationFromXML( InputStream in, int scope ) throws IOException
    {
        Document doc;
        try( InputStream input = in )
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            doc = factory.newDocumentBuilder().parse( input );
        }
        catch( ParserConfigurationException | SAXException e )
        {
            throw new IOException( "The data source configurations can not be read: " + e, e );
        }
        List<DataSourceConfiguration> result = new ArrayList<>();
        NodeList configs = doc.getElementsByTagName( CONFIGURATION );
        for( int i = 0; i < configs.getLength(); i++ )
        {
            Element element = (Element)configs.item( i );
            DataSourceConfiguration config = new DataSourceConfiguration( element.getAttribute( "name" ), scope );
            NodeList props = element.getElementsByTagName( PROPERTY );
            for( int j = 0; j < props.getLength(); j++ )
            {
                Element prop = (Element)props.item( j );
                config.addProperty( prop.getAttribute( "name" ), prop.getAttribute( "value" ) );
            }
            result.add( config );
        }
        return result.toArray( new DataSourceConfiguration[result.size()] );
    }

    /**
     * Writes configurations as XML.
     * @param configs the configurations
     * @param out the stream to write to
     * @throws IOException if writing fails
     */
    static void write( List<DataSourceConfiguration> configs, OutputStream out ) throws IOException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement( ROOT );
            doc.appendChild( root );
            for( DataSourceConfiguration config : configs )
            {
                Element element = doc.createElement( CONFIGURATION );
                element.setAttribute( "name", config.getConfigurationName() );
                for( String key : new TreeSet<>( config.getProperties().stringPropertyNames() ) )
                {
                    Element prop = doc.createElement( PROPERTY );
                    prop.setAttribute( "name", key );
                    prop.setAttribute( "value", config.getProperty( key ) );
                    element.appendChild( prop );
                }
                root.appendChild( element );
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
            transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
            transformer.transform( new DOMSource( doc ), new StreamResult( out ) );
        }
        catch( ParserConfigurationException | TransformerException e )
        {
            throw new IOException( e );
        }
    }
}
