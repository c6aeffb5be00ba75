/*
 * Builds a report engine through the supplied provider, serializes it in memory with
 * RDC.saveEngine and sends the bytes back under the response property KEY_ENGINE_DATA, echoing the
 * request's page with empty page-type lists. Report and I/O failures are returned as an
 * ErrorResponse rather than thrown.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.handler.EngineProvider;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Handler that creates an engine and returns its saved data to the client.
 */
public class EngineDataWriter implements RequestHandler {

    private final EngineProvider engineFactory;

    public EngineDataWriter( EngineProvider engineFactory ) {
        this.engineFactory = engineFactory;
    }

    @Override
    public Response handle( AdHocRequest some ) throws ResponseException {
        try {
            Engine engine = engineFactory.createEngine( new Properties() );
            // Only designer requests keep the datasource definitions in the saved engine data;
            // other clients get it with saving of the datasource switched off.
            if( !some.isDesigner() ) {
                engine.getReportProperties().setSaveDatasource( false );
            }
            Response result = new DefaultResponse( new ArrayList<PageType>(), some.getPage(), new ArrayList<PageType>(), new HashMap<String, XMLValue>() );
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // If saving fails, the catch blocks return an ErrorResponse, so the result built above
            // is never sent.
            RDC.saveEngine( out, engine );
            result.getProperties().put( "KEY_ENGINE_DATA", new XMLByteArray( out.toByteArray() ) );
            return result;
        } catch( ReportException ex ) {
            return new ErrorResponse( some, ex );
        } catch( IOException ex ) {
            return new ErrorResponse( some, ex );
        }
    }

}
