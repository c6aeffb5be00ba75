/*
 * Stand-in for the reporting server's base of JSON-RPC packet handlers: reads the request as
 * binary JSON, lets the subclass answer it and writes the result.
 */
package com.inet.report.jsonrpc;

import java.io.IOException;
import java.io.Writer;

import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonTypeResolver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the packet handlers: does the JSON part, subclasses answer the requests.
 */
public abstract class AbstractJsonRpcPacketHandler implements JsonRpcPacketHandler
{
    private final JsonTypeResolver typeResolver;

    /**
     * Creates the handler.
     * @param typeResolver the resolver for the types of the fields of the request
     */
    protected AbstractJsonRpcPacketHandler( JsonTypeResolver typeResolver )
    {
        this.typeResolver = typeResolver;
    }

    /**
     * Answers a request.
     * @param request the HTTP request
     * @param jsonRequest the JSON-RPC request
     * @return the result or error
     */
    protected abstract JsonRpcResult handle( HttpServletRequest request, JsonRpcRequest jsonRequest );

    /**
     * {@inheritDoc}
     */
    @Override
    public void handlePacket( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        Json json = new Json();
        JsonRpcRequest jsonRequest = json.fromJson( new EncodedReader( request.getInputStream() ), JsonRpcRequest.class, typeResolver );
        JsonRpcResult result = handle( request, jsonRequest );
        response.setContentType( "application/binary-json" );
        try( Writer writer = new EncodedWriter( response.getOutputStream() ) )
        {
            json.toJson( result, writer );
        }
    }
}
