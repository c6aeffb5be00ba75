package com.inet.adhoc.io;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.error.HasErrorCode;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * A response exception is thrown when some errors occure on the server while processing the Ad Hoc request. It wraps the {@link Response} sent by the server
 * for communication.
 * 
 *
 */
public class ResponseException extends Exception {

    private final Response response;

    /**
     * -1 means not yet computed; getResponseType fills it lazily from the response properties.
     */
    private int responseType = -1;

    private boolean stackTraceParsed;

    /**
     * The response must have a non-null property map. The server's stack trace text is parsed into
     * this exception's own stack trace.
     */
    private ResponseException( Response response ) {
        super();
        this.response = response;

        try {
            XMLString prop = (XMLString)this.response.getProperties().get( "KEY_ERROR_TRACE" );
            if( prop != null ) {
                ArrayList<StackTraceElement> list = new ArrayList<StackTraceElement>();
                BufferedReader br = new BufferedReader( new StringReader( prop.toString() ) );
                for( String line = br.readLine(); line != null; line = br.readLine() ) {
                    line = line.trim();
                    // Only frame lines are used; "Caused by:" and header lines are skipped, so all
                    // causes' frames end up in one flat trace.
                    if( !line.startsWith( "at " ) ) {
                        continue;
                    }
                    // Removes the "at " prefix and the closing parenthesis, e.g. "at
                    // a.B.run(B.java:12)" becomes "a.B.run(B.java:12".
                    line = line.substring( 3, line.length() - 1 );
                    String lineNumber, className, methodName, fileName;
                    int linePos = line.lastIndexOf( ':' );
                    // With no colon, such as "Native Method", the whole text in the parentheses is
                    // the file name and the line becomes -1.
                    if( linePos < 0 ) {
                        linePos = line.length();
                        lineNumber = "-1";
                    } else {
                        lineNumber = line.substring( linePos + 1 );
                    }
                    int filePos = line.lastIndexOf( '(', linePos );
                    fileName = line.substring( filePos + 1, linePos );
                    int methodPos = line.lastIndexOf( '.', filePos );
                    methodName = line.substring( methodPos + 1, filePos );
                    className = line.substring( 0, methodPos );
                    StackTraceElement el = new StackTraceElement( className, methodName, fileName, Integer.parseInt( lineNumber ) );
                    list.add( el );
                }
                setStackTrace( list.toArray( new StackTraceElement[list.size()] ) );
                stackTraceParsed = true;
            }
        } catch( Throwable t ) {
            XmlUtil.logError( t );
        }
    }

    /**
     * Creates a new ResponseException from the given {@code response}.
     * 
     * @param response the response
     * @return A new ResponseException
     */
    public static ResponseException wrap( Response response ) {
        // Responses carrying an integer error code become an exception that also implements
        // HasErrorCode.
        if( response.getProperties().get( "ERR_CODE" ) instanceof XMLInteger ) {
            return new ErrorCodeException( response );
        } else {
            return new ResponseException( response );
        }
    }

    /**
     * Gets the original response to this exception.
     * 
     * @return the response
     */
    public Response getResponse() {
        return response;
    }

    /**
     * Returns the type id of this exception.
     * 
     * @return 0 = default, 1 = invalid
     */
    public int getResponseType() {
        if( responseType == -1 ) {
            XMLString type = (XMLString)response.getProperties().get( "KEY_RESPONSE" );
            // A missing type counts as 0; any stored value other than VALUE_RESPONSE_MESSAGE
            // counts as invalid.
            if( type != null && !"VALUE_RESPONSE_MESSAGE".equals( type.getValue() ) ) {
                responseType = 1;
            } else {
                responseType = 0;
            }
        }
        return responseType;
    }

    /**
     * @return the message of the underlying error from the server
     */
    @Override
    public String getMessage() {
        XMLString msg = (XMLString)response.getProperties().get( "KEY_ERROR_MESSAGE" );
        if( msg == null ) {
            return null;
        }
        return msg.getValue();
    }

    /**
     * @return the errorCode of the response.
     */
    public int getErrorCode() {
        XMLInteger code = (XMLInteger)response.getProperties().get( "ERR_CODE" );
        if( code == null ) {
            // -1 means the response carried no error code.
            return -1;
        }
        int errorCode = code.getValue();
        // codes from 1000000 on are mapped to codes starting at 7200
        if( errorCode >= 1000000 ) {
            // For example 1000005 maps to 7205.
            return errorCode - 1000000 + 7200;
        }
        return errorCode;
    }

    /**
     * @param key The key of the wanted property
     * @return The associated property or null, if no such property was found.
     */
    public XMLValue getProperty( String key ) {
        if( response == null || response.getProperties() == null ) {
            return null;
        }
        return response.getProperties().get( key );
    }

    /**
     * Adds no code of its own, so the getErrorCode inherited from ResponseException is what
     * satisfies HasErrorCode.
     */
    private static class ErrorCodeException extends ResponseException implements HasErrorCode {

        public ErrorCodeException( Response response ) {
            super( response );
        }

    }
}
