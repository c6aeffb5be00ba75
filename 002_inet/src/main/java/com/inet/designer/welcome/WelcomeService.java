/*
 * Fetches the XML that feeds the welcome page's link sections and turns it into a WelcomeData
 * object, acting as its own SAX content handler. parse tries the language-specific document from
 * WelcomePage.resolveUrl first. If that cannot be opened, it uses the cached bytes when present,
 * otherwise a bundled default file. The SAX callbacks fill the shared content object:
 * startDocument resets it, and startElement records the version and sorts each entry into one of
 * four sections by its enclosing type. load goes through a lazily created single instance. It
 * returns null when no source could be opened or parsing failed.
 */
package com.inet.designer.welcome;

import com.inet.classloader.LoaderUtils;
import com.inet.designer.util.DesignerLog;
import com.inet.plugin.website.WellKnownWebsites;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.SuppressFBWarnings;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Loads the xml document with the informative content for the welcome page <br>
 * and parses it into a data object. If it can not be loaded, a cached or the <br>
 * bundled default xml document is used.
 *
 */
public class WelcomeService implements ContentHandler
{

    private static final String updateUrlBase = WellKnownWebsites.EXTERNAL_SERVICES_BASE_URL + "update/designer-startpage.php?";

    private static String versionParam = "version=";

    private static String langParam = "&lang=";

    /**
     * The name attribute of the latest type element, which decides which section later entry
     * elements land in.
     */
    private String currentType;

    /**
     * Static and overwritten by each parse that sees a designerxml root, so it reflects the most
     * recently parsed document.
     */
    private static String designerVersion;

    /**
     * Replaced at each startDocument, so every parse returns a fresh object and not one mixed with
     * earlier results.
     */
    private WelcomeData content = new WelcomeData();

    private static WelcomeService instance;

    /**
     * When non-null, these bytes are used in place of the bundled defaults if the remote document
     * cannot be opened.
     */
    private static byte[] cachedXml = null;

    private WelcomeService()
    {
    }

    /**
     * Loads the content from the given back-end to fill the startpage with <br>
     * relevant content.
     *
     * @return the parsed data object
     */
    public static WelcomeData load()
    {
        return getInstance().parse();
    }

    /**
     * Creates the single instance on first use; later loads reuse it and its handler state.
     */
    static WelcomeService getInstance()
    {
        if( instance == null )
        {
            instance = new WelcomeService();
        }
        return instance;
    }

    private ParserState state = new ParserState();

    class ParserState
    {

    }

    /*
     * Parses the document into an object.
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "fix resource file")
    private WelcomeData parse()
    {
        InputStream resourceXml = null;
        // The default locale's language code picks the file names; for example, "de" asks for
        // welcome_de.xml and falls back to default_de.xml.
        Locale loc = Locale.getDefault();
        try
        {
            URL url = WelcomePage.resolveUrl( "welcome_" + loc.getLanguage() + ".xml" );
            resourceXml = url.openStream();
        }
        catch( IOException ioe )
        {
            // Fallback order: cached bytes first, then the bundled language-specific default, then
            // default.xml.
            if( cachedXml != null )
            {
                resourceXml = new ByteArrayInputStream( cachedXml );
            }
            else
            {
                try
                {
                    // use the default xml file
                    URL defaultXml = WelcomeService.class.getResource( "default_" + loc.getLanguage() + ".xml" );
                    // Used when no bundled default exists for the current language.
                    if( defaultXml == null )
                    {
                        defaultXml = WelcomeService.class.getResource( "default.xml" );
                    }
                    resourceXml = defaultXml.openStream();
                }
                catch( Exception fe )
                {
                    // Logs the first IOException; resourceXml stays null, so parse ends by
                    // returning null.
                    DesignerLog.logDebug( ioe );
                }
            }
        }
        if( resourceXml != null )
        {
            SAXParserFactory factory = LoaderUtils.newSaxParserFactory();
            try
            {
                SAXParser parser = factory.newSAXParser();
                // ParserAdapter feeds the parser's events into this class's ContentHandler
                // callbacks.
                ParserAdapter adapter = new ParserAdapter( parser.getParser() );
                adapter.setContentHandler( this );
                adapter.parse( new InputSource( resourceXml ) );
                resourceXml.close();
                // content was filled by the callbacks during adapter.parse, starting from the
                // fresh object created in startDocument.
                return content;
            }
            catch( Exception e )
            {
                DesignerLog.logDebug( e );
            }
        }
        return null;
    }

    @Override
    public void setDocumentLocator( Locator locator )
    {
    }

    @Override
    public void startDocument() throws SAXException
    {
        content = new WelcomeData();
    }

    @Override
    public void endDocument() throws SAXException
    {
    }

    @Override
    public void startPrefixMapping( String prefix, String uri ) throws SAXException
    {
    }

    @Override
    public void endPrefixMapping( String prefix ) throws SAXException
    {
    }

    @Override
    public void startElement( String uri, String localName, String qName, Attributes atts ) throws SAXException
    {
        // The root element carries the version that getDesignerVersion exposes.
        if( localName.equals( "designerxml" ) )
        {
            designerVersion = atts.getValue( "currentversion" );
        }
        else if( localName.equals( "type" ) )
        {
            currentType = atts.getValue( "name" );
        }
        else if( localName.equals( "entry" ) )
        {
            ArrayList list = null;
            // Types map as follows: samples to section one, tutorials to two, guides to three,
            // news to four. Entries under any other type get a null list and are dropped.
            if( currentType.equals( "samples" ) )
            {
                list = content.getSectionOne();
            }
            else if( currentType.equals( "tutorials" ) )
            {
                list = content.getSectionTwo();
            }
            else if( currentType.equals( "guides" ) )
            {
                list = content.getSectionThree();
            }
            else if( currentType.equals( "news" ) )
            {
                list = content.getSectionFour();
            }
            if( list != null )
            {
                // For example, under samples, <entry name="A" filename="b" url="c"/> appends
                // DataItem("A", "b", "c") to section one; the filename attribute fills the second
                // constructor argument.
                String linkName = atts.getValue( "name" );
                String description = atts.getValue( "filename" );
                String target = atts.getValue( "url" );
                list.add( content.new DataItem( linkName, description, target ) );
            }
        }
    }

    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
    }

    @Override
    public void characters( char[] ch, int start, int length ) throws SAXException
    {
    }

    @Override
    public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException
    {
    }

    @Override
    public void processingInstruction( String target, String data ) throws SAXException
    {
    }

    @Override
    public void skippedEntity( String name ) throws SAXException
    {
    }

    /**
     * Null until a parsed document has had a designerxml root.
     */
    public static String getDesignerVersion()
    {
        return designerVersion;
    }

}
