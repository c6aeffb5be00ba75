/*
 * Stand-in for the reporting server's JSON-RPC servlet: hands each packet that is posted to
 * /jsonrpc/<command> to the registered JsonRpcPacketHandler of that command. The report server's
 * own repository (the command "repository") is not part of this program: its reports are kept in
 * the drive, so its packets go to the handler of the drive's repository.
 */
package com.inet.report.jsonrpc;

import java.io.IOException;

import com.inet.http.PluginServlet;
import com.inet.plugin.ServerPluginManager;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the JSON-RPC packets with the registered packet handlers.
 */
public class JsonRpcServlet extends HttpServlet implements PluginServlet
{
    private static final long   serialVersionUID = 1L;

    /** The command of the report server's repository. */
    static final String         REPOSITORY       = "repository";

    /** The command of the drive's repository, which holds the reports of the report server's repository. */
    static final String         DRIVE_REPOSITORY = "designer_drive";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPathSpec()
    {
        return "/jsonrpc";
    }

    /**
     * Hands the packet to the handler of the command that the path names.
     *
     * @param req the request with the packet
     * @param resp the response
     * @throws IOException if the packet can not be read or the answer not be written
     */
    @Override
    protected void doPost( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        String command = req.getPathInfo() == null ? "" : req.getPathInfo().substring( 1 );
        if( REPOSITORY.equals( command ) )
        {
            command = DRIVE_REPOSITORY;
        }
        for( JsonRpcPacketHandler handler : ServerPluginManager.getInstance().get( JsonRpcPacketHandler.class ) )
        {
            if( command.equals( handler.getCommand() ) )
            {
                handler.handlePacket( req, resp );
                return;
            }
        }
        resp.sendError( HttpServletResponse.SC_NOT_FOUND, "No JSON-RPC handler for " + command );
    }
}
