/*
 * Renders an error as a small JSON body for requests whose response content type is JSON or binary
 * JSON and that LoginManager treats as application requests. For those requests priority returns
 * 300, and for all others it returns -300. ServletErrorHandler sorts providers by priority and
 * uses the top one only when its priority is not negative. sendErrorPage unwraps the response and
 * derives a status from the error if none was set. It also triggers a login on 401, then writes
 * the error's user-friendly message through ExceptionJsonizer.
 */
package com.inet.http.error;

import com.inet.annotations.JsonData;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.error.ErrorCodeHelper;
import com.inet.http.servlet.NopServletOutputStream;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * An JSON error response provider
 *
 */
public class JsonErrorHandlerProvider implements ServletErrorHandlerProvider
{
    @Override
    public int priority( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull Throwable error )
    {
        String contentType = response.getContentType();
        if( contentType != null && ( contentType.startsWith( "application/json" ) || contentType.startsWith( "application/binary-json" ) )
            && LoginManager.isApplicationRequest( request ) )
        {
            return 300;
        }
        return -300;
    }

    @Override
    public void sendErrorPage( HttpServletRequest request, HttpServletResponse response, Throwable error )
    {
        // A client abort ends handling at once, and nothing is written or logged.
        if( error != null && ServletErrorHandler.isClientAbort( error ) )
        {
            return;
        }

        // Unwraps every layer so the status read and the stream written below belong to the
        // innermost response, not to a wrapper's overrides.
        while( response instanceof HttpServletResponseWrapper )
        {
            response = (HttpServletResponse)( (HttpServletResponseWrapper)response ).getResponse();
        }

        int responseCode = response.getStatus();
        // A status of 200 means no error status was set yet, so one is derived from the error; any
        // other status is kept unchanged.
        if( responseCode == HttpServletResponse.SC_OK )
        {
            responseCode = ErrorCodeHelper.getHttpStatusCode( error );
            response.setStatus( responseCode );
            if( responseCode == HttpServletResponse.SC_UNAUTHORIZED )
            {
                // The wrapper ignores sendError and returns a NopServletOutputStream, so
                // forceLogin cannot send its own error or body into this JSON response.
                LoginManager.forceLogin( request, new HttpServletResponseWrapper( response )
                {

                    @Override
                    public void sendError( int sc ) throws IOException
                    {
                        // ignore
                    }

                    @Override
                    public ServletOutputStream getOutputStream() throws IOException
                    {
                        return new NopServletOutputStream();
                    }
                } );
            }
        }
        // Runs for a 401 whether it was derived above or already set on the response.
        if( responseCode == HttpServletResponse.SC_UNAUTHORIZED )
        {
            LoginProcessor.LOGGER.debug( error );
        }
        try
        {
            response.setCharacterEncoding( StandardCharsets.UTF_8.name() );
            Writer writer;
            String contentType = response.getContentType();
            // Only a binary-json content type selects EncodedWriter; any other type, including
            // none, is written as UTF-8 text.
            if( contentType != null && contentType.startsWith( "application/binary-json" ) )
            {
                writer = new EncodedWriter( response.getOutputStream() );
            }
            else
            {
                writer = new UTF8StreamWriter( response.getOutputStream() );
            }
            ExceptionJsonizer.toJson( error, writer );
            writer.close();
        }
        catch( Throwable th )
        {
            // Failures while writing are logged unless they are themselves client aborts.
            if( !ServletErrorHandler.isClientAbort( th ) )
            {
                LogManager.getConfigLogger().error( th );
            }
        }
    }

    public static class ExceptionJsonizer
    {

        public static void toJson( Throwable error, Writer writer ) throws IOException
        {
            // Serializes a wrapper whose only field is the user-friendly message.
            new Json().toJson( new JsonizableException( error ), writer );
        }

        /**
         * the internal object to json
         */
        @JsonData
        private static class JsonizableException
        {
            private String error;

            /**
             * basic ctr
             *
             * @param error the exception
             */
            public JsonizableException( Throwable error )
            {
                // The message is computed once, here, from the throwable.
                this.error = StringFunctions.getUserFriendlyErrorMessage( error );
            }
        }
    }

}
