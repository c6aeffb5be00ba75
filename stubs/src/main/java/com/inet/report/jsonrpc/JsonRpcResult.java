/*
 * Stand-in for the reporting server's JSON-RPC result: the answer to a request, a result value or
 * an error object.
 */
package com.inet.report.jsonrpc;

import java.util.HashMap;

/**
 * The answer to a JSON-RPC request.
 */
public class JsonRpcResult
{
    private long id;

    private Object result;

    private HashMap<String, Object> error;

    /**
     * For the JSON reader.
     */
    private JsonRpcResult()
    {
    }

    /**
     * Creates an answer.
     * @param id the id of the request
     * @param result the result value
     * @param error the error with "code" and "message", or null
     */
    JsonRpcResult( long id, Object result, HashMap<String, Object> error )
    {
        this.id = id;
        this.result = result;
        this.error = error;
    }

    /**
     * Returns the result value.
     * @return the result
     */
    public Object getResult()
    {
        return result;
    }

    /**
     * Returns the message of the error.
     * @return the error message, or null if the request succeeded
     */
    public String getError()
    {
        if( error == null )
        {
            return null;
        }
        Object message = error.get( "message" );
        return message != null ? message.toString() : error.toString();
    }
}
