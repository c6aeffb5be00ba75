package com.inet.adhoc.io;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.error.HasErrorCode;
import com.inet.viewer.ViewerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Indicates that an error occured
 * 
 */
public class ErrorResponse implements Response {

    /**
     * The page of the request that failed; it is null when created by the empty constructor and no
     * Page element was read.
     */
    private Page page;

    /**
     * Shared with the request when the request has a map, so the error keys written by populate
     * also land in the request's properties.
     */
    private HashMap<String, XMLValue> properties;

    //arguments of the error message, the first one is also used as path if a password is required
    private Object arguments[];

    /**
     * Create new ErrorResponse with message
     * 
     * @param request request
     * @param message the error message
     */
    public ErrorResponse( AdHocRequest request, String message ) {
        if( message == null ) {
            message = "Unknown Error";
        }
        // A message-only error is reported as a message response (type 0), not an invalid one.
        populate( request, null, message, 0 );
    }

    /**
     * Create new ErrorResponse with message
     * 
     * @param request request
     * @param message the error message
     * @param invalid true, if the response is invalid
     */
    public ErrorResponse( AdHocRequest request, String message, boolean invalid ) {
        if( message == null ) {
            message = "Unknown Error";
        }
        populate( request, null, message, invalid ? 1 : 0 );
    }

    /**
     * Create new ErrorResponse based on a Throwable
     * 
     * @param request request
     * @param error based on
     */
    public ErrorResponse( AdHocRequest request, Throwable error ) {
        String message;
        int responseType = 1;
        // A ResponseException carries the type of the original response; its cause is reported
        // instead of the wrapper itself.
        if( error instanceof ResponseException ) {
            responseType = ((ResponseException)error).getResponseType();
            error = error.getCause();
        }
        if( error != null ) {
            if( error.getMessage() == null ) {
                // A throwable with no message still yields a usable text, its class name.
                message = error.getClass().getName();
            } else {
                message = error.getMessage();
            }
        } else {
            message = "Unknown error";
        }
        populate( request, error, message, responseType );
    }

    /**
     * Create new ErrorResponse based on a Throwable
     * 
     * @param request request
     * @param error the error
     * @param message the error message
     */
    public ErrorResponse( AdHocRequest request, Throwable error, String message ) {
        // Any attached throwable makes the response invalid; without one it is a plain message.
        populate( request, error, message, error != null ? 1 : 0 );
    }

    /**
     * Create new ErrorResponse based on a Throwable
     * 
     * @param request request
     * @param error the error
     * @param key the ErrorKey from which we create the message
     * @param locale the locale
     * @param arguments additional arguments needed for message-formatting
     */
    public ErrorResponse( AdHocRequest request, Throwable error, ErrorKey key, Locale locale, Object... arguments ) {
        // Stored before populate so a password-required error (code 615) can report the first
        // argument as the requested path.
        this.arguments = arguments;
        populate( request, error, Messages.getFormattedMessage( locale, key.getKey(), arguments ),
                  (key.isVisible() && (error != null)) ? 1 : 0 );
        // The key's code is set last, so it overrides any code found in the throwable chain by
        // populate.
        setErrorCode( key.getErrorCode() );
    }

    /**
     * Create new ErrorReponse with a standard error message
     *
     * @param request the request to which this is a answer
     * @param message the error message or format string
     * @param locale the locale for the error message
     * @param arguments arguments needed for format-string
     */
    public ErrorResponse( AdHocRequest request, Locale locale, String message, Object... arguments ) {
        this.arguments = arguments;
        if( message == null ) {
            message = "Unknown Error";
        }
        if( locale == null ) {
            locale = Locale.getDefault();
        }
        String displayMessage;
        // Null arguments mean a plain key to localize; any array, even an empty one, is treated as
        // a format string.
        if( arguments != null ) {
            //there are some arguments to the message, so that means, that it is a string used for formatting
            displayMessage = Messages.getFormattedMessage( locale, message, arguments );
        } else {
            //this is just a simple string to display
            displayMessage = Messages.getLocalizedMessage( locale, message );
        }
        // This constructor always produces an invalid response.
        populate( request, null, displayMessage, 1 );
    }

    public ErrorResponse() {
        // needed for reading from XML
    }

    /**
     * The request must not be null. Its property map is reused, not copied, when present.
     */
    private void populate( AdHocRequest request, Throwable error, String message, int responseType ) {
        page = request.getPage();
        properties = request.getProperties();
        if( properties == null ) {
            properties = new HashMap<String, XMLValue>();
        }
        setResponseType( responseType );
        properties.put( "KEY_ERROR_MESSAGE", new XMLString( message ) );

        if( error != null ) {
            // Only viewer exceptions that need prompts are serialized, as a hex string, so the
            // receiver can rebuild the exception; a write failure is logged and the rest of the
            // response is still built.
            if( error instanceof ViewerException && ((ViewerException)error).isNeedPrompts() ) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream oos = new ObjectOutputStream( baos );
                    oos.writeObject( error );
                    oos.close();
                    String cachedDataString = XmlUtil.toHex( baos.toByteArray() );
                    properties.put( "KEY_VIEWER_EXCEPTION", new XMLString( cachedDataString ) );
                } catch( IOException e ) {
                    XmlUtil.logError( e );
                }
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            // Integer.MIN_VALUE marks that no throwable in the chain had an error code, so no
            // ERR_CODE is written in that case.
            int errorCode = Integer.MIN_VALUE;
            if( error instanceof HasErrorCode ) {
                errorCode = ((HasErrorCode)error).getErrorCode();
            }
            error.printStackTrace( pw );
            // Walks the whole cause chain; the deepest throwable with a code wins, e.g. outer code
            // 100 with cause code 615 gives 615.
            while( (error = error.getCause()) != null ) {
                pw.print( "Caused by: " );
                error.printStackTrace( pw );
                if( error instanceof HasErrorCode ) {
                    errorCode = ((HasErrorCode)error).getErrorCode();
                }
            }
            if( errorCode == 615 ) {
                // a password is required, transfer the requested path as property
                String requestedPath = "<undefined>";
                if( arguments != null && arguments.length > 0 ) {
                    requestedPath = String.valueOf( arguments[0] );
                }
                properties.put( "KEY_PASSWORD_REQUIRED", new XMLString( requestedPath ) );
            }
            if( errorCode != Integer.MIN_VALUE ) {
                setErrorCode( errorCode );
            }
            properties.put( "KEY_ERROR_TRACE", new XMLString( sw.toString() ) );
        }
    }

    /**
     * Stores the response type as property
     * 
     * @param responseType 1 for an invalid response, otherwise a message response
     */
    public void setResponseType( int responseType ) {
        // Nothing is stored before populate or readXml has supplied a map.
        if( properties == null ) {
            return;
        }
        // Any value other than 1 is stored as a message response.
        String responseStr = responseType == 1 ? "VALUE_RESPONSE_INVALID" :
                "VALUE_RESPONSE_MESSAGE";
        properties.put( "KEY_RESPONSE", new XMLString( responseStr ) );
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public HashMap<String, XMLValue> getProperties() {
        return properties;
    }

    @Override
    public List<PageType> getEnabledPages() {
        return null;
    }

    @Override
    public List<PageType> getAvailablePages() {
        return null;
    }

    @Override
    public Element toXml( Document doc, Locale locale ) {
        Element root = doc.createElement( ElementName.Response.name() );
        if( page != null ) {
            root.appendChild( page.toXml( doc, locale ) );
        }
        // Properties are always written, even when null, unlike in DefaultRequest.
        root.appendChild( XmlUtil.toXmlElement( doc, properties, locale ) );
        return root;
    }

    @Override
    public void load( Element xmlRoot ) {
        NodeList children = xmlRoot.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if( child.getNodeType() != Node.ELEMENT_NODE ) {
                continue;
            }
            // valueOf throws for child elements that are not an ElementName, so the input must
            // contain only known elements.
            ElementName element = ElementName.valueOf( child.getNodeName() );
            switch( element ) {
                case Page:
                    page = new Page();
                    page.fromXml( (Element)child );
                    break;
                case Properties:
                    properties = XmlUtil.parseProperties( (Element)child );
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof ErrorResponse) ) {
            return false;
        }
        ErrorResponse resp = (ErrorResponse)obj;
        // A response without properties equals only another response without properties.
        return (page == null ? resp.page == null : page.equals( resp.page )) && (properties == null ? resp.properties == null : properties.equals( resp.properties ));
    }

    @Override
    public boolean isOk() {
        return false;
    }

    /**
     * @param errorCode error code of the error
     */
    public void setErrorCode( int errorCode ) {
        // Requires a non-null property map; the empty constructor leaves it null until readXml
        // runs.
        properties.put( "ERR_CODE", new XMLInteger( errorCode ) );
    }

}
