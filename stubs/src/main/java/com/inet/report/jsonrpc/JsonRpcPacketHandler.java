/*
 * Stand-in for the reporting server's JSON-RPC packet handler: the extension that answers the
 * JSON-RPC requests of one command.
 */
package com.inet.report.jsonrpc;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the JSON-RPC requests that the server receives for one command.
 */
public interface JsonRpcPacketHandler
{
    /**
     * Returns the command whose requests this handler answers.
     * @return the command
     */
    String getCommand();

    /**
     * Reads a JSON-RPC request from the HTTP request and writes the result to the response.
     * @param request the HTTP request with the JSON-RPC request as body
     * @param response the HTTP response
     * @throws IOException if reading or writing fails
     */
    void handlePacket( HttpServletRequest request, HttpServletResponse response ) throws IOException;
}
