/*
 * Forwards viewer calls to a RenderData object by reflection. A request names the method and
 * carries its parameters as typed XML values. The keys are sorted, the values are turned into Java
 * values and parameter types, the matching public method is found and invoked, and its result is
 * converted back to XML. The request's own property map, with the return value added, is sent back
 * as the response. A cache maps render data ids to instances. "getCopy" fills it with copies, and
 * an unknown id resets it to the default instance. Failures are turned into error responses, some
 * of them localized for the locale set from the router.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLInteger;
import com.inet.adhoc.base.xml.XMLProperties;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.Response;
import com.inet.report.BaseUtils;
import com.inet.report.ReportException;
import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * {@link RequestHandler} for {@link AHCommand#Preview} requests.
 * <p>
 * This can be used by the {@link CommandRouter} to retrieve the {@link RequestHandler} for {@link AHCommand#Preview}
 * requests.
 */
public class RenderDataHandler implements RequestHandler {

    /**
     * Holds the default instance plus any copies made with getCopy since the last reset. A request
     * with an id not in the cache clears all entries.
     */
    private final Map<Integer, RenderData> renderDataCache = new HashMap<Integer, RenderData>();

    // locale used for error messages, set via setLocale
    private Locale locale = Locale.getDefault();

    /**
     * Matches dotted names with at least one dot, such as "a.b" or "x.y.z", but not "ab". Such a
     * message is treated as a message key.
     */
    private static final Pattern qualifiedNamePattern = Pattern.compile( "(\\w+\\.)+\\w+" );

    private final RenderData defaultRenderData;

    /**
     * Creates a new {@link RequestHandler} for {@link AHCommand#Preview} requests.
     * 
     * @param renderData The RenderData to be used by default.
     */
    public RenderDataHandler( RenderData renderData )
    {
        this.defaultRenderData = renderData;
    }

    @Override
    public Response handle( AdHocRequest request )
    {
        // The request's map is reused as the response map. The reply therefore echoes every
        // request property, with the return value added.
        HashMap map = request.getProperties();
        XMLValue idValue = (XMLValue)map.get( "KEY_VIEWER_RENDERDATA_ID" );
        // Without KEY_VIEWER_RENDERDATA_ID the id is 0.
        int id = 0;
        if( idValue != null ) {
            id = ( (XMLInteger)idValue ).getValue();
        }
        RenderData currentRenderData = renderDataCache.get( id );
        // On a miss the cache is cleared and the id is bound to the default render data. Copies
        // made earlier are lost.
        if( currentRenderData == null ) {
            renderDataCache.clear();
            currentRenderData = defaultRenderData;
            renderDataCache.put( id, defaultRenderData );
        }
        String method = null;
        Set keys = map.keySet();
        // The keys are sorted as strings, so parameters are passed in the order of their key
        // names. For example, KEY_VIEWER_METHOD_PARAM0 comes before KEY_VIEWER_METHOD_PARAM1.
        String[] array = (String[])keys.toArray( new String[keys.size()] );
        List<String> sortedKeys = Arrays.asList( array );
        Collections.sort( sortedKeys );
        List<XMLValue> params = new ArrayList<XMLValue>();
        for( String key : sortedKeys ) {
            if( key.equals( "KEY_VIEWER_METHOD_NAME" ) ) {
                method = ( (XMLString)map.get( key ) ).getValue();
            } else if( key.startsWith( "KEY_VIEWER_METHOD_PARAM" ) ) {
                params.add( (XMLValue)map.get( key ) );
            }
        }
        // The types come from the XML classes, not the values. XMLInteger maps to primitive int
        // and XMLBoolean to primitive boolean, so the target method must declare those primitive
        // types.
        Class<?>[] paramTypes = toParamTypes( params );
        Object[] args = toInvokeArgs( params );
        try {
            // For getCopy, the new copy is cached under the first parameter, which must be an
            // Integer. No return value is added to the response.
            if( "getCopy".equalsIgnoreCase( method ) ) {
                Method m = RenderData.class.getMethod( method );
                RenderData invoke = (RenderData)m.invoke( currentRenderData );
                renderDataCache.put( (Integer)args[0], invoke );
            } else {
                // getMethod only finds public methods whose parameter types match exactly.
                // Otherwise NoSuchMethodException is thrown and handled in the catch below.
                Method m = RenderData.class.getMethod( method, paramTypes );
                Class<?> returnType = m.getReturnType();
                Object invoke;
                if( args.length > 0 ) {
                    invoke = m.invoke( currentRenderData, args );
                } else {
                    invoke = m.invoke( currentRenderData );
                }
                // A return type that toXmlValue does not support throws IllegalStateException.
                // This happens after the method has run, and the exception is handled by the catch
                // block.
                XMLValue returnValue = toXmlValue( returnType, invoke );
                if( returnValue != null ) {
                    map.put( "KEY_VIEWER_METHOD_RETURN_VALUE", returnValue );
                }
            }

            return new DefaultResponse( null, null, null, map );
        } catch( Exception e ) {
            String exceptionMessage = e.getMessage();
            Throwable cause = e.getCause();
            // A method that throws is reported as an InvocationTargetException. Its target is used
            // as the cause when getCause returns nothing.
            if( cause == null && e instanceof InvocationTargetException ) {
                cause = ( (InvocationTargetException)e ).getTargetException();
            }
            // A render that needs prompts is passed back unchanged and without logging, so the
            // client can ask for the prompt values.
            if( cause instanceof ViewerException && ( (ViewerException)cause ).isNeedPrompts() ) {
                return new ErrorResponse( request, cause );
            } else {
                if( BaseUtils.isWarning() ) {
                    BaseUtils.warning( e );
                }
                // Walks down the cause chain, keeping the message of the current cause. It stops
                // at the first ReportException or at the last cause. For example, wrapper, then A,
                // then ReportException R, stops at R.
                while( cause != null && cause.getCause() != null && !( cause instanceof ReportException ) ) {
                    cause = cause.getCause();
                    exceptionMessage = cause.getMessage();
                }
                if( cause instanceof ReportException ) {
                    // For a ReportException the message becomes its toString, which includes the
                    // exception class name.
                    exceptionMessage = cause.toString();
                }
                Response response;
                // A missing file whose message names a ".dataview" file is reported as a removed
                // data view. Any other missing file is reported as a removed layout.
                if( cause instanceof FileNotFoundException ) {
                    if( cause.getMessage().toLowerCase().contains( ".dataview" ) ) {
                        response = new ErrorResponse( request, e, ErrorKey.dbViewRemoved, locale );
                    } else {
                        response = new ErrorResponse( request, e, ErrorKey.layoutRemoved, locale );
                    }
                } else if( cause instanceof IllegalStateException && exceptionMessage != null
                    && qualifiedNamePattern.matcher( exceptionMessage ).matches() ) {

                    // a qualified name as message is used as a message key and gets localized
                    response = new ErrorResponse( request, e, Messages.getLocalizedMessage( locale, exceptionMessage ) );
                } else {
                    // Everything else reports the unwrapped cause. That cause may be null when the
                    // exception had none.
                    response = new ErrorResponse( request, cause );
                }
                return response;
            }
        }
    }

    /**
     * Works from the declared return type. Methods returning void give null from invoke, so the
     * first branch answers them. Only primitive int and boolean are handled, not their wrapper
     * types.
     */
    private XMLValue toXmlValue( Class<?> c, Object obj )
    {
        if( obj == null ) {
            return null;
        } else if( c == String.class ) {
            return new XMLString( (String)obj );
        } else if( c == Integer.TYPE ) {
            // The int is passed as its decimal text, so 42 becomes "42".
            return new XMLInteger( "" + (Integer)obj );
        } else if( c == Boolean.TYPE ) {
            return new XMLBoolean( "" + (Boolean)obj );
        } else if( c == byte[].class ) {
            return new XMLByteArray( (byte[])obj );
        } else if( c == Properties.class ) {
            return new XMLProperties( (Properties)obj );
        } else if( c == Void.class ) {
            return null;
        } else {
            throw new IllegalStateException( "unknown parameter type " + c );
        }
    }

    /**
     * Produces values in the same order as toParamTypes, so the arguments line up with the
     * looked-up method's parameters.
     */
    private Object[] toInvokeArgs( List<XMLValue> params )
    {
        List<Object> args = new ArrayList<Object>();
        for( XMLValue param : params ) {
            args.add( fromXmlValue( param ) );
        }
        return args.toArray( new Object[args.size()] );
    }

    /**
     * The reverse of toParamType. Each XML type yields the Java value whose class the type mapping
     * expects.
     */
    private Object fromXmlValue( XMLValue param )
    {
        Object object;
        if( param instanceof XMLString ) {
            object = ( (XMLString)param ).getValue();
        } else if( param instanceof XMLInteger ) {
            object = ( (XMLInteger)param ).getValue();
        } else if( param instanceof XMLBoolean ) {
            object = ( (XMLBoolean)param ).getValue();
        } else if( param instanceof XMLByteArray ) {
            object = ( (XMLByteArray)param ).getBytes();
        } else if( param instanceof XMLProperties ) {
            object = ( (XMLProperties)param ).getProperties();
        } else {
            throw new IllegalStateException( "unknown parameter type " + param.getClass() );
        }
        return object;
    }

    private Class<?>[] toParamTypes( List<XMLValue> params )
    {
        List<Class<?>> types = new ArrayList<Class<?>>();
        for( XMLValue param : params ) {
            types.add( toParamType( param ) );
        }
        return types.toArray( new Class<?>[types.size()] );
    }

    private Class<?> toParamType( XMLValue param )
    {
        Class<?> type;
        if( param instanceof XMLString ) {
            type = String.class;
        } else if( param instanceof XMLInteger ) {
            type = int.class;
        } else if( param instanceof XMLBoolean ) {
            type = boolean.class;
        } else if( param instanceof XMLByteArray ) {
            // An empty array is used only to get the byte[] class object.
            byte[] value = new byte[0];
            type = value.getClass();
        } else if( param instanceof XMLProperties ) {
            type = Properties.class;
        } else {
            throw new IllegalStateException( "unknown parameter type " + param.getClass() );
        }
        return type;
    }

    /**
     * Set the Locale the handler should use for error messages.
     * 
     * @param locale the locale to set
     */
    public void setLocale( Locale locale )
    {
        // CommandRouter calls this before returning the shared instance for a Preview command.
        // Only the error messages built in handle use the locale.
        this.locale = locale;
    }
}
