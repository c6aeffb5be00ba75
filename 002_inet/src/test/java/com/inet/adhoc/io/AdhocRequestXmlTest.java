/*
 * Writes requests and responses to XML bytes with XmlUtil, parses them and reads them into the
 * receiving side's classes, DefaultRequest or DefaultResponse, then compares.
 * DefaultRequestFactory builds the requests; the tests check that command, page, page models and
 * properties survive the trip, and that an ErrorResponse reads back on the client as not ok with
 * its message and trace. An unknown command name is expected to fail when read.
 */
package com.inet.adhoc.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.QualifiedName;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;

/**
 * Requests of the ad hoc client and responses of the server, written to XML and read back on the other side.
 */
public class AdhocRequestXmlTest
{
    /**
     * Takes any toXml method with the (Document, Locale) signature, so requests and responses
     * share one writer.
     */
    private static byte[] write( java.util.function.BiFunction<Document, Locale, Element> toXml ) throws Exception
    {
        Document document = XmlUtil.newDocument();
        document.appendChild( toXml.apply( document, Locale.ENGLISH ) );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlUtil.writeDocument( document, new StreamResult( out ) );
        return out.toByteArray();
    }

    private static Element parse( byte[] xml ) throws Exception
    {
        return XmlUtil.getDocumentBuilderFactory().newDocumentBuilder().parse( new ByteArrayInputStream( xml ) ).getDocumentElement();
    }

    /**
     * Reads into a new DefaultRequest, so the result depends only on the XML.
     */
    private static DefaultRequest readRequest( AdHocRequest request ) throws Exception
    {
        DefaultRequest read = new DefaultRequest();
        read.readXml( parse( write( request::toXml ) ) );
        return read;
    }

    @Test
    void requestIsWrittenAndReadBack() throws Exception
    {
        // Locale.GERMANY is written as the string "de_DE", checked below under KEY_CLIENT_LOCALE.
        AdHocRequest request = new DefaultRequestFactory().createInitRequest( Locale.GERMANY );
        // The designer flag is set after creation and must still be true once read back.
        request.enableDesigner();

        DefaultRequest read = readRequest( request );

        assertEquals( request, read );
        assertEquals( ServerCommand.Init, read.getCommand() );
        assertEquals( PageType.Report, read.getPage().getType() );
        assertEquals( new XMLString( "de_DE" ), read.getProperties().get( "KEY_CLIENT_LOCALE" ) );
        assertTrue( read.isDesigner() );
    }

    @Test
    void pageRequestsCarryTheirModels() throws Exception
    {
        DefaultRequestFactory factory = new DefaultRequestFactory();
        TableSource2 orders = new TableSource2( 0, "Sample", new QualifiedName( null, "dbo", "Orders" ) );
        // The table source request puts the chosen table into a JoinList as user choices and the
        // given list into a Database2 as page data.
        AdHocRequest tables = factory.createTableSourceRequest( orders, new ArrayList<>( List.of( orders ) ) );
        DefaultRequest read = readRequest( tables );
        assertEquals( tables, read );
        assertEquals( orders, ( (JoinList)read.getPage().getUserChoices() ).getTableSources().get( 0 ) );
        assertEquals( List.of( orders ), ( (Database2)read.getPage().getPageData() ).getTableSources() );
        // Nothing here enables the designer, so the flag reads back false.
        assertFalse( read.isDesigner() );

        // With these arguments the factory builds a GetAvailablePages command, and its KEY_REQUEST
        // property reads back as VALUE_REQUEST_PREVIEW.
        AdHocRequest preview = factory.createPageRequest( PageType.Column, PageType.DataView, null, true );
        assertEquals( ServerCommand.GetAvailablePages, preview.getCommand() );
        assertEquals( new XMLString( "VALUE_REQUEST_PREVIEW" ), readRequest( preview ).getProperties().get( "KEY_REQUEST" ) );
        assertEquals( ServerCommand.UpdatePage, readRequest( factory.createUpdateRequest( PageType.Filter ) ).getCommand() );
    }

    @Test
    void responseIsReadBackByTheClient() throws Exception
    {
        HashMap<String, XMLValue> properties = new HashMap<>();
        properties.put( "KEY_RESPONSE", new XMLString( "VALUE_RESPONSE_OK" ) );
        // Arguments are two page type lists, the current page and the property map; isOk follows
        // KEY_RESPONSE = VALUE_RESPONSE_OK.
        DefaultResponse response = new DefaultResponse( List.of( PageType.Report, PageType.Column ), new com.inet.adhoc.base.page.Page( PageType.Column ),
                                                        List.of( PageType.Column ), properties );
        DefaultResponse read = new DefaultResponse();
        // load fills the empty response from the parsed root element.
        read.load( parse( write( response::toXml ) ) );
        assertEquals( response, read );
        assertTrue( read.isOk() );
    }

    @Test
    void errorResponseIsNotOkOnTheClient() throws Exception
    {
        AdHocRequest request = new DefaultRequestFactory().createUpdatedDatasourcesRequest();
        // The server side wraps the failed request and its exception; the client reads it with the
        // same DefaultResponse class as a normal answer.
        ErrorResponse error = new ErrorResponse( request, new IllegalStateException( "data source gone" ) );
        DefaultResponse read = new DefaultResponse();
        read.load( parse( write( error::toXml ) ) );
        assertFalse( read.isOk() );
        assertEquals( new XMLString( "VALUE_RESPONSE_INVALID" ), read.getProperties().get( "KEY_RESPONSE" ) );
        assertEquals( new XMLString( "data source gone" ), read.getProperties().get( "KEY_ERROR_MESSAGE" ) );
        // The trace is text that names the exception class.
        assertTrue( read.getProperties().get( "KEY_ERROR_TRACE" ).toString().contains( "IllegalStateException" ) );
    }

    @Test
    void unknownCommandIsRefused()
    {
        // The Command element holds a name that no server command has.
        byte[] xml = "<Request><Command>DropEverything</Command></Request>".getBytes( StandardCharsets.UTF_8 );
        assertThrows( IllegalArgumentException.class, () -> new DefaultRequest().readXml( parse( xml ) ) );
    }
}
