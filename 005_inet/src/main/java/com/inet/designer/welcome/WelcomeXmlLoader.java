/*
 * Keeps the welcome XML index up to date and parses it into a TutorialIndex. downloadUpdate
 * fetches a new copy from an online service only when the local file is missing or the last stored
 * download time is more than a week old. The copy is written to a temp file and renamed over
 * welcome_<language>.xml; if no local file can be written, it is kept in a static byte array.
 * getWelcomeData reads the local file first, then that cached array, then a bundled default, and
 * feeds it through a SAX parser that uses this singleton as its content handler. Only
 * startDocument and startElement do work: they reset the index and sort each entry into a list by
 * the name of its enclosing type.
 */
package com.inet.designer.welcome;

import com.inet.classloader.LoaderUtils;
import com.inet.designer.util.DesignerConfig;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.IOFunctions;
import com.inet.report.Engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Loads the welcome xml file.
 */
public class WelcomeXmlLoader implements ContentHandler {

    /**
     * Query parameter prefixes; the download URL is built as version=<encoded engine
     * version>&lang=<language code>.
     */
    private static String versionParam = "version=";
    private static String langParam = "&lang=";


    /**
     * Name attribute of the most recent type element; each entry that follows is filed under it.
     */
    private String currentType;
    /**
     * Version attribute of the root element from the last parse; it is static, so every parse
     * overwrites it.
     */
    private static String currentVersion;
    private TutorialIndex welcomeData;
    private static WelcomeXmlLoader instance;


    /**
     * Holds the downloaded XML only when it could not be written to a file; loadWelcomeData reads
     * it when the local file cannot be opened.
     */
    private static byte[] cachedXml = null;
    private WelcomeFileHelper fileHelper;

    /**
     * Private constructor; the single instance is created on the first getInstance call.
     */
    private WelcomeXmlLoader()
    {
        welcomeData = new TutorialIndex();
        fileHelper = new WelcomeFileHelper();
    }

    /**
     * Downloads the welcome xml file if the local copy is older than a week or missing. The file will be delivered
     * by a server and contains the links to the external and internal tutorial/welcome docs.
     *
     * @return true if the welcome xml file has been downloaded, false otherwise.
     */
    public static boolean downloadUpdate()
    {
        boolean success = false;

        // The default locale's language code picks both the local file name and the language sent
        // to the server, e.g. "de" gives welcome_de.xml.
        Locale locale = Locale.getDefault();

        URL localFile = WelcomePage.resourceUrl( "welcome_" + locale.getLanguage() + ".xml");

        if( getInstance().fileHelper.isStale( localFile ) ) {

            try {
                // The raw version is kept as a fallback, so it is used unencoded if UTF-8 encoding
                // throws.
                String version = Engine.getVersion();
                try {
                    version = URLEncoder.encode(Engine.getVersion(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                // welcome_contents will be taken from a online service
                URL url = new URL("https://www.vendor.example/external-services/update/designer-startpage.php?"
                        + versionParam + version + langParam + locale.getLanguage());

                URL temp = WelcomePage.resourceUrl( "temp.xml" );
                OutputStream out = null;

                try {
                    // openOutput throws for a temp location that is not a file: URL; the download
                    // then goes to memory instead.
                    out = getInstance().fileHelper.openOutput( temp );
                } catch ( IOException ioe ) {
                    // If the temp-file cannot be written, welcome_contents will be cached in memory
                    out = new ByteArrayOutputStream();
                }

                try {
                    InputStream input = url.openStream();

                    IOFunctions.copyData(input, out);

                    input.close();

                    // Only the in-memory case fills cachedXml; a file download leaves any earlier
                    // cached bytes in place.
                    if( out instanceof ByteArrayOutputStream ) {
                        cachedXml = ((ByteArrayOutputStream) out).toByteArray();
                    }

                    out.flush();
                    out.close();

                    boolean copied = true;

                    localFile = WelcomePage.resourceUrl( "welcome_" + locale.getLanguage() + ".xml");

                    // Replacing the local file is attempted only for file: URLs; otherwise copied
                    // stays true and the timestamp is still stored.
                    if( localFile != null && "file".equalsIgnoreCase( localFile.getProtocol() )) {
                        File dest = IOFunctions.getFile(localFile);
                        // An existing writable target is deleted first so the temp file can be
                        // renamed onto it.
                        if (dest.exists() && dest.canWrite()) {
                            dest.delete();
                        }

                        copied = IOFunctions.getFile(temp).renameTo(dest);
                    }

                    // Set once the data is copied, even when the rename failed; the caller uses it
                    // to decide whether to regenerate the page.
                    success = true;

                    // A failed rename leaves the old timestamp, so the next isStale check starts
                    // another download.
                    if (copied) {
                        // store the time of download as last update in the preferences
                        DesignerConfig.putLong("prefs", "welcome_last_update", System.currentTimeMillis());
                    }

                } catch( IOException e ) {
                    DesignerLog.error( e );
                }
            } catch ( Exception e )
            {
                DesignerLog.error(e);
            }
        }

        return success;
    }

    /**
     * Returns all parsed data inside a TutorialIndex.
     *
     * @return the parsed data, or null if an error occured.
     */
    public static TutorialIndex getWelcomeData()
    {
        return getInstance().loadWelcomeData();
    }

    /**
     * Returns the shared loader; fileHelper and the parse state all live on this one instance.
     */
    static WelcomeXmlLoader getInstance()
    {
        if( instance == null )
        {
            instance = new WelcomeXmlLoader();
        }

        return instance;
    }

    /**
     * Loads the welcome xml file. If the loading cannot performed correctly, this method
     * returns null.
     *
     * The valid example structure of the welcome xml file:
     * <pre>
     * &lt;designerxml currentversion="1.3"&gt;
     *   &lt;type name="samples"&gt;
               &lt;entry name="CustomerOrders" filename="CustomerOrders.rcm" url="..."/&gt;
               ...
     *   &lt;/type&gt;
     *   &lt;type name="guides"&gt;
               &lt;entry name="v13_using-formulas" filename="using-formulas.rcp" url="..."/&gt;
     *   &lt;/type&gt;
     * &lt;/designerxml&gt;
     * </pre>
     * @return the parsed result in a TutorialIndex or null if an error occured
     */
    private TutorialIndex loadWelcomeData() {

        InputStream input = null;

        Locale locale = Locale.getDefault();

        try {
            // If the localized file cannot be opened, the in-memory download is tried, then a
            // bundled default_<language>.xml, then the bundled default.xml.
            input = WelcomePage.resourceUrl( "welcome_" + locale.getLanguage() + ".xml").openStream();
        } catch (IOException e) {
            if( cachedXml != null ) {
                input = new ByteArrayInputStream(cachedXml);
            } else {
                try {
                    // fetch the localized default
                    URL defaultUrl = WelcomeXmlLoader.class.getResource( "default_"+locale.getLanguage()+".xml" );
                    if( defaultUrl == null ) {
                        // if not available, use standard version
                        defaultUrl = WelcomeXmlLoader.class.getResource("default.xml");
                    }
                    input = defaultUrl.openStream();
                } catch (Exception e1) {
                    DesignerLog.error( e );
                }
            }
        }

        // Input stays null only if every fallback failed, and then null is returned without
        // parsing.
        if (input != null) {

            SAXParserFactory factory = LoaderUtils.newSaxParserFactory();

            try {
                SAXParser parser = factory.newSAXParser();
                // The parser is wrapped in a ParserAdapter so this class receives the events as a
                // ContentHandler.
                ParserAdapter pa = new ParserAdapter(parser.getParser());
                pa.setContentHandler(this);
                pa.parse(new InputSource(input));

                input.close();

                // The returned index is the one startDocument created for this parse, so each call
                // returns fresh lists.
                return welcomeData;
            } catch (Exception e) {
                DesignerLog.error(e);
                return null;
            }
        }

        return null;
    }

    /**
     * Called inside the workflow of the internal parser.
     */
    @Override
    public void startDocument() throws SAXException
    {
        // Resets the index at the start of each parse, so entries from an earlier load are not
        // appended again.
        welcomeData = new TutorialIndex();
    }

    @Override
    public void startElement(String nsURI, String localname, String qName,
                             Attributes atts) throws SAXException
    {
        if(localname.equals("designerxml"))
        {
            currentVersion = atts.getValue("currentversion");
        }
        else if(localname.equals("type"))
        {
            currentType = atts.getValue("name");
        }
        else if(localname.equals("entry"))
        {
            // put a new entry into the matching list within the tutorialindex

            ArrayList<TutorialIndex.Entry> currentList = null;

            // Entries under a type other than samples, tutorials, guides or news get no list and
            // are skipped.
            if(currentType.equals("samples"))
            {
                currentList = welcomeData.getSamples();
            } else if(currentType.equals("tutorials"))
            {
                currentList = welcomeData.getTutorials();
            }
            else if(currentType.equals("guides"))
            {
                currentList = welcomeData.getGuides();
            }
            else if(currentType.equals("news"))
            {
                currentList = welcomeData.getNews();
            }

            if(currentList != null)
            {
                String name = atts.getValue("name");
                String filename = atts.getValue("filename");
                String url = atts.getValue("url");

                // Entry is an inner class of TutorialIndex, so it is created through the
                // welcomeData instance.
                currentList.add( welcomeData.new Entry(name, filename, url));
            }
        }
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    class WelcomeFileHelper {
        /**
         * Stale means the stored download time is older than 604,800,000 ms (7 × 24 × 3600 × 1000,
         * one week) or the file does not exist. A never-stored time defaults to 0, and a non-file
         * URL counts as missing, so both cases are always stale.
         */
        protected boolean isStale( URL url ) {
            long lastUpdate = DesignerConfig.getLong( "prefs", "welcome_last_update", 0L );
            boolean fileExists = false;
            if( "file".equalsIgnoreCase( url.getProtocol() ) ) {
                fileExists = IOFunctions.getFile(url).exists();
            }

            return (System.currentTimeMillis() - lastUpdate) > (7 * 24 * 3600 * 1000) || !fileExists; // 1 week
        }

        /**
         * Only file: URLs can be written; any other protocol throws, and the caller falls back to
         * memory.
         */
        protected FileOutputStream openOutput( URL url ) throws IOException {
            if( !"file".equalsIgnoreCase( url.getProtocol() ) ) {
                throw new IOException( "Not a local file, using fallback to ByteArrayOutputStream." );
            }

            return new FileOutputStream(IOFunctions.getFile(url));
        }
    }


    /**
     * The remaining ContentHandler callbacks are empty because the loader uses only element
     * attributes, never text content.
     */
    @Override
    public void characters(char[] arg0, int arg1, int arg2) throws SAXException {}

    @Override
    public void endDocument() throws SAXException {}

    @Override
    public void endElement(String arg0, String arg1, String arg2) throws SAXException {}

    @Override
    public void endPrefixMapping(String arg0) throws SAXException {}

    @Override
    public void ignorableWhitespace(char[] arg0, int arg1, int arg2) throws SAXException {}

    @Override
    public void processingInstruction(String arg0, String arg1) throws SAXException {}

    @Override
    public void setDocumentLocator(Locator arg0) {}

    @Override
    public void skippedEntity(String arg0) throws SAXException {}

    @Override
    public void startPrefixMapping(String arg0, String arg1) throws SAXException {}
}
