/*
 * Stand-in for the reporting server's JSON-RPC request: a method name with its parameters, and
 * the factory of the result or error that answers it.
 */
package com.inet.report.jsonrpc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A JSON-RPC request.
 */
public class JsonRpcRequest
{
    private static final AtomicLong IDS = new AtomicLong();

    private long id;

    private String method;

    private ArrayList<Object> params;

    /**
     * For the JSON reader.
     */
    private JsonRpcRequest()
    {
    }

    /**
     * Creates a request.
     * @param method the name of the method
     * @param params the parameters
     */
    public JsonRpcRequest( String method, Object... params )
    {
        this.id = IDS.incrementAndGet();
        this.method = method;
        this.params = params == null ? new ArrayList<>() : new ArrayList<>( Arrays.asList( params ) );
    }

    /**
     * Returns the name of the method.
     * @return the method
     */
    public String getMethod()
    {
        return method;
    }

    /**
     * Returns the parameters.
     * @return the parameters, never null
     */
    public List<?> getParams()
    {
        if( params == null )
        {
            params = new ArrayList<>();
        }
        return params;
    }

    /**
     * Returns a parameter.
     * @param index the index of the parameter
     * @return the parameter, or null if there are fewer parameters
     */
    public Object getParam( int index )
    {
        List<?> list = getParams();
        return index < list.size() ? list.get( index ) : null;
    }

    /**
     * Creates the result that answers this request.
     * @param result the result value
     * @return the result
     */
    public JsonRpcResult result( Object result )
    {
        return new JsonRpcResult( id, result, null );
    }

    /**
     * Creates the error that answers this request.
     * @param message the error message
     * @return the result with the error
     */
    public JsonRpcResult error( String message )
    {
        HashMap<String, Object> error = new HashMap<>();
        error.put( "code", -32000 );
        error.put( "message", message );
        return new JsonRpcResult( id, null, error );
    }
}
