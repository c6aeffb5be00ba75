package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.server.cache.intf.CachedQuery;
import com.inet.report.BaseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.SuppressFBWarnings;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provide access to a user stored bytes
 */
public abstract class AbstractUserStore implements CachedQuery
{
    /**
     * Each call must return a fresh stream, because every parse reads from the start.
     */
    protected abstract InputStream getInputStream() throws IOException;

    private String layoutRef;

    private String name;

    /**
     * A soft reference lets the parsed pages be reclaimed when memory runs low; getPages then
     * parses the store again.
     */
    private SoftReference<List<Page>> cachedPages;

    private enum StoreElement {
        store,
        storagename,
        layoutref,
        pages,
        page,
        pageType
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSql()
    {
        // Parses lazily, reading only the name and layout reference. A parse failure is swallowed,
        // and the result then stays null.
        if( layoutRef == null )
        {
            try
            {
                parseStore( false );
            }
            catch( Exception e )
            {
                // ignore
            }
        }
        return layoutRef;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // Parses lazily, the same way as getSql. The result is null if the store cannot be read.
        if( name == null )
        {
            try
            {
                parseStore( false );
            }
            catch( Exception e )
            {
                // ignore
            }
        }
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Page> getPages() throws IOException
    {
        List<Page> pages = cachedPages != null ? cachedPages.get() : null;
        if( pages != null )
        {
            return pages;
        }
        try
        {
            return parseStore( true );
        }
        catch( Exception e )
        {
            if( BaseUtils.isInfo() )
            {
                BaseUtils.info( "Ad Hoc-UserStore: The stored file '" + name + "' could not be read." );
            }
            if( e instanceof IOException )
                throw ((IOException) e);
            // Anything other than an IOException, such as XML or parser errors, is wrapped, so
            // callers handle a single exception type.
            throw new IOException( e );
        }
    }

    /**
     * reads all elements of an userstored file
     *
     * @param parsePages if true, the page entries are collected. If false only the name and the layout reference
     * @return the pages or null if not parsePages
     * @throws SAXException                 if the xml is not well formed
     * @throws IOException                  if I/O error occurs
     * @throws ParserConfigurationException if parser could not be configured
     */
    @SuppressFBWarnings(value="XXE_DOCUMENT", justification="DTD is disabled to prevent XXE")
    private List<Page> parseStore( boolean parsePages ) throws SAXException, IOException, ParserConfigurationException
    {

        // This stream is closed once the document has been parsed.
        Document doc;
        try( InputStream inputStream = getInputStream() )
        {
            // The factory comes from XmlUtil, which the annotation above relies on to keep DTDs
            // disabled.
            DocumentBuilder builder = XmlUtil.getDocumentBuilderFactory().newDocumentBuilder();

            doc = builder.parse( inputStream );
        }

        NodeList children = doc.getDocumentElement().getChildNodes();

        for( int i = 0, length = children.getLength(); i < length; i++ )
        {
            Node node = children.item( i );
            if( node instanceof Element )
            {
                if( node.getNodeName().equals( StoreElement.storagename.name() ) )
                {
                    name = node.getTextContent();
                }
                else if( node.getNodeName().equals( StoreElement.layoutref.name() ) )
                {
                    layoutRef = node.getTextContent();
                }
                else if( parsePages && node.getNodeName().equals( StoreElement.pages.name() ) )
                {
                    // Returns at the first pages element. A storagename or layoutref placed after
                    // it is never read.
                    return parsePages( node );
                }
            }
        }
        // Also null when parsePages is true but the document has no pages element.
        return null;
    }

    private List<Page> parsePages( Node pagesNode )
    {
        List<Page> pages = new ArrayList<>();
        NodeList pageElements = pagesNode.getChildNodes();
        for( int i = 0, length = pageElements.getLength(); i < length; i++ )
        {
            Node node = pageElements.item( i );
            if( node instanceof Element )
            {
                if( node.getNodeName().equals( StoreElement.page.name() ) )
                {
                    Page page = new Page();
                    // A stored page wraps the page XML. This expects the first child to be an
                    // element, so whitespace before it would make the cast fail.
                    page.fromXml( (Element) node.getFirstChild() );
                    pages.add( page );
                }
                // Also accepts bare Page elements directly under pages.
                if( node.getNodeName().equals( "Page" ) )
                {
                    Page page = new Page();
                    page.fromXml( (Element) node );
                    pages.add( page );
                }
            }
        }
        // Only a full page parse fills the cache.
        cachedPages = new SoftReference<>( pages );
        return pages;
    }

    /**
     * Write the pages to user store.
     * 
     * @param name the name for the user store
     * @param layoutref the layout reference of the user store
     * @param pages the pages to write
     * @param os the target stream
     * @throws IOException if I/O error occurs
     * @throws TransformerException if XML error occurs
     */
    public void writeStore( String name, String layoutref, List<Page> pages, OutputStream os ) throws IOException, TransformerException
    {
        Document xml = XmlUtil.newDocument();
        Element store = xml.createElement( StoreElement.store.name() );

        Element storageName = xml.createElement( StoreElement.storagename.name() );
        storageName.setTextContent( name );
        store.appendChild( storageName );

        Element storageLayoutref = xml.createElement( StoreElement.layoutref.name() );
        storageLayoutref.setTextContent( layoutref );
        store.appendChild( storageLayoutref );

        Element storagePages = xml.createElement( StoreElement.pages.name() );
        store.appendChild( storagePages );

        for( Page page : pages )
        {
            // Pages without user choices are left out of the stored file entirely.
            if( page.getUserChoices() == null )
                continue;

            //we copy the page and remove its page data
            Page p = page.copy();
            // The page is copied, so clearing the page data does not change the caller's page.
            p.setPageData( null );

            Element stPage = xml.createElement( StoreElement.page.name() );
            storagePages.appendChild( stPage );
            stPage.setAttribute( StoreElement.pageType.name(), page.getType().name() );
            stPage.appendChild( p.toXml( xml, Locale.getDefault() ) );
        }

        // The root is attached last, after all of its children are built.
        xml.appendChild( store );

        XmlUtil.writeDocument( xml, new StreamResult( os ) );
    }
}
