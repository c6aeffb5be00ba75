/*
 * Builds a JNLP launch file as an XML string from collected parts: codebase, icons, security
 * entries, resource elements, properties and an application description. fillFromRequest copies
 * one servlet request into the document. It sets the session suffix and href, turns jnlp.* query
 * keys into properties, and turns other keys into application arguments, unless the given handler
 * or the host or cache lists claim them. It finally adds a Cookie argument. toXml writes
 * everything out and then clears the arguments and properties, so request-derived values apply to
 * a single output. setCodebase must come before addIcon, and setApplicationDesc before
 * fillFromRequest.
 */
package com.inet.jnlp;

import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product of JnlpFactory, designed to create client files.
 *
 */
public class JnlpDocument
{

    private String vendor = "Example Software"; //$NON-NLS-1$

    private final String title;

    /**
     * Always stored with a trailing slash, because addIcon appends resource paths directly to it.
     */
    private String codebase;

    private List<JnlpElement> resources = new ArrayList<>();

    private List<PropertyResource> properties = new ArrayList<>();

    /**
     * Raw XML fragments written verbatim inside the security element.
     */
    private List<String> securityEntries = new ArrayList<>();

    private ApplicationDesc applicationDesc;

    /**
     * Each key becomes the os attribute of its own information block, with a null key giving no os
     * attribute. Each value is a normalized absolute icon URL.
     */
    private Map<String, String> icons = new HashMap<String, String>();

    /**
     * Passed to the toXml of every resource and property; fillFromRequest sets it to
     * ";jsessionid=" followed by the session id.
     */
    private String sessionSuffix;

    private String description;

    private String shortDescription;

    /**
     * Query keys treated as connection details and never forwarded as application arguments.
     */
    private final static String hostParams[] = { "http_server_port", "http_server", "application_context", "context" };

    /**
     * Also never forwarded as generic arguments; instance is instead turned into the Cookie
     * argument at the end of fillFromRequest.
     */
    private final static String cacheParams[] = { "instance", "timestamp" };

    private boolean offlineAllowed;

    private String href;

    private String hrefQuery;

    /**
     * The href attribute, and its query, are written only when this is true.
     */
    private boolean hasHref = false;

    public JnlpDocument( String title )
    {
        this.title = title;
    }

    public void setCodebase( String codebase )
    {
        if( !codebase.endsWith( "/" ) )
        {
            codebase = codebase + "/"; //$NON-NLS-1$
        }
        this.codebase = codebase;
    }

    public void setSessionSuffix( String sessionSuffix )
    {
        this.sessionSuffix = sessionSuffix;
    }

    public void addIcon( String key, String resource ) throws MalformedURLException
    {
        URL url = new URL( codebase + resource );

        try
        {
            url = url.toURI().normalize().toURL();
        }
        catch( URISyntaxException e )
        {
            // Rethrown as MalformedURLException with the original kept as cause, so callers deal
            // with a single checked type.
            throw (MalformedURLException)new MalformedURLException( e.getMessage() ).initCause( e );
        }

        icons.put( key, url.toString() );
    }

    public void addSecurity( String entry )
    {
        securityEntries.add( entry );
    }


    protected void addResource( JnlpElement resource )
    {
        resources.add( resource );
    }

    public void addProperty( PropertyResource property )
    {
        properties.add( property );
    }

    public void setApplicationDesc( ApplicationDesc applicationDesc )
    {
        this.applicationDesc = applicationDesc;
    }

    public ApplicationDesc getApplicationDesc()
    {
        return applicationDesc;
    }

    public String toXml()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" ); //$NON-NLS-1$//$NON-NLS-2$
        sb.append( "<jnlp codebase=\"" ); //$NON-NLS-1$
        if( codebase != null )
        {
            sb.append( codebase );
        }
        // The query text was already XML-escaped by getEscapedQuery and is appended after a '?'.
        if( hasHref )
        {
            sb.append( "\" href=\"" ); //$NON-NLS-1$
            if( href != null )
            {
                sb.append( StringFunctions.encodeXML( href ) );
                if( hrefQuery != null && hrefQuery.length() > 0 )
                {
                    sb.append( "?" ).append( hrefQuery ); //$NON-NLS-1$
                }
            }
        }
        sb.append( "\">\n" ); //$NON-NLS-1$

        // Without icons, one information block is written. Otherwise there is one block per icon
        // entry, each repeating title, vendor and descriptions, in HashMap iteration order.
        if( icons == null || icons.size() == 0 )
        {
            sb.append( "\t<information>\n" ); //$NON-NLS-1$
            appendInfo( sb );
            sb.append( "\t</information>\n" );//$NON-NLS-1$
        }
        else
        {
            for( Map.Entry<String, String> entry : icons.entrySet() )
            {
                sb.append( "\t<information" );//$NON-NLS-1$
                if( entry.getKey() != null )
                {
                    sb.append( " os=\"" ).append( entry.getKey() ).append( "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                sb.append( ">\n" );//$NON-NLS-1$
                appendInfo( sb );
                String iconUrl = entry.getValue();

                if( iconUrl != null )
                {
                    sb.append( "\t\t<icon " ) //$NON-NLS-1$
                            .append( "href=\"" ).append( iconUrl ).append( "\" " )//$NON-NLS-1$ //$NON-NLS-2$
                            .append( "/>\n" );//$NON-NLS-1$
                }
                sb.append( "\t</information>\n" );//$NON-NLS-1$
            }
        }

        if( securityEntries.size() > 0 )
        {
            sb.append( "\t<security>\n" );//$NON-NLS-1$
            for( String entry : securityEntries )
            {
                sb.append( "\t\t" ).append( entry ).append( "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sb.append( "\t</security>\n" );//$NON-NLS-1$
        }

        // The resources element is written only when there is at least one resource or property;
        // resources come first, then properties.
        if( resources.size() > 0 || properties != null && properties.size() > 0 )
        {
            sb.append( "\t<resources>\n" );//$NON-NLS-1$

            if( resources.size() > 0 )
            {
                for( JnlpElement resource : resources )
                {
                    sb.append( "\t\t" ).append( resource.toXml( sessionSuffix ) ).append( "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            if( properties != null && properties.size() > 0 )
            {
                for( JnlpElement property : properties )
                {
                    sb.append( "\t\t" ).append( property.toXml( sessionSuffix ) ).append( "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            sb.append( "\t</resources>\n" );//$NON-NLS-1$
        }

        if( applicationDesc != null )
        {
            sb.append( "\t<application-desc main-class=\"" ).append( applicationDesc.getMainClass() ).append( "\">\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            List<String> arguments = applicationDesc.getArguments();

            if( arguments.size() > 0 )
            {
                for( String argument : arguments )
                {
                    // Arguments that are empty or only whitespace are left out.
                    if( argument.trim().length() > 0 )
                    {
                        sb.append( "\t\t<argument>" ).append( StringFunctions.encodeXML( argument ) ).append( "</argument>\n" ); //$NON-NLS-1$//$NON-NLS-2$
                    }
                }
            }
            // Empties the description's argument list after writing. Together with
            // properties.clear below, this means arguments and properties added by fillFromRequest
            // appear in only one output, so a second toXml needs a new fillFromRequest.
            applicationDesc.getArguments().clear();
            sb.append( "\t</application-desc>\n" );//$NON-NLS-1$
        }
        else
        {
            // Without an application description, an empty component-desc is written instead.
            sb.append( "\t<component-desc/>\n" );//$NON-NLS-1$
        }

        sb.append( "</jnlp>\n" );//$NON-NLS-1$

        properties.clear();
        return sb.toString();
    }

    /**
     * Writes title, vendor and descriptions unescaped and skips null ones; offline-allowed appears
     * only when the flag is set.
     */
    private void appendInfo( StringBuilder sb )
    {
        if( title != null )
        {
            sb.append( "\t\t<title>" ).append( title ).append( "</title>\n" );//$NON-NLS-1$ //$NON-NLS-2$
        }
        if( vendor != null )
        {
            sb.append( "\t\t<vendor>" ).append( vendor ).append( "</vendor>\n" );//$NON-NLS-1$ //$NON-NLS-2$
        }
        if( description != null )
        {
            sb.append( "\t\t<description>" ).append( description ).append( "</description>\n" );//$NON-NLS-1$ //$NON-NLS-2$
        }
        if( shortDescription != null )
        {
            sb.append( "\t\t<description kind=\"short\">" ).append( shortDescription ).append( "</description>\n" );//$NON-NLS-1$ //$NON-NLS-2$
        }
        if( offlineAllowed )
        {
            sb.append( "\t\t<offline-allowed/>\n" );//$NON-NLS-1$
        }
    }

    /**
     * @param request the request
     * @param handler a unique service specific paramater handler
     */
    public void fillFromRequest( HttpServletRequest request, RequestParameterHandler handler )
    {
        // The session id travels to every resource element through sessionSuffix.
        HttpSession session = request.getSession();
        if( session != null )
        {
            setSessionSuffix( ";jsessionid=" + session.getId() ); //$NON-NLS-1$
        }

        href = getBaseUrl( request );
        hrefQuery = getEscapedQuery( request );

        String query = request.getQueryString();

        if( query != null )
        {
            // For example, "jnlp.x=1&report=a&timestamp=5&flag" gives the property jnlp.x=1 and
            // the arguments "report=a" and "flag"; timestamp is dropped as a cache key.
            String[] keyVals = query.split( "&" ); //$NON-NLS-1$
            for( String keyVal : keyVals )
            {
                // The limit of 2 keeps later '=' in the value, so "a=b=c" gives key a and value
                // b=c; a part without '=' gets an empty value.
                String[] keyValArr = keyVal.split( "=", 2 ); //$NON-NLS-1$

                String key = keyValArr.length >= 1 ? EncodingFunctions.decodeUrlParameter( keyValArr[0] ) : ""; //$NON-NLS-1$
                String val = keyValArr.length > 1 ? EncodingFunctions.decodeUrlParameter( keyValArr[1] ) : ""; //$NON-NLS-1$

                // Key and value are decoded first and then XML-escaped, because they end up inside
                // attribute values.
                if( key.startsWith( "jnlp." ) ) //$NON-NLS-1$
                {
                    // request values are written into the xml attributes, so they must be encoded
                    PropertyResource property = new PropertyResource( StringFunctions.encodeXML( key ), StringFunctions.encodeXML( val ) );
                    addProperty( property );
                }
                else
                {
                    // The service-specific handler sees each remaining pair first, and true means
                    // it consumed the pair.
                    if( handler.handleRequestParameter( key, val ) )
                    {
                        continue;
                    }
                    boolean isHost = false;
                    for( String hostArg : hostParams )
                    {
                        if( key.equals( hostArg ) )
                        {
                            isHost = true;
                            break;
                        }
                    }
                    boolean isCache = false;
                    for( String cacheArg : cacheParams )
                    {
                        if( key.equals( cacheArg ) )
                        {
                            isCache = true;
                            break;
                        }
                    }

                    // An empty value gives just the key, so "flag" stays "flag" rather than
                    // "flag=". Empty parts from "&&" produce an empty argument, which is skipped.
                    String argument = key + ( val.length() > 0 ? "=" : "" ) + val; //$NON-NLS-1$ //$NON-NLS-2$
                    if( !isHost && !isCache && argument.trim().length() > 0 )
                    {
                        // Requires that setApplicationDesc was called before fillFromRequest.
                        applicationDesc.addArgument( argument );
                    }
                }
            }
        }


        String cookie = request.getParameter( "instance" );

        // With no instance parameter, the session client cookie is used only while a user account
        // is logged in; when both are empty, no Cookie argument is added.
        if( StringFunctions.isEmpty( cookie ) )
        {
            if( UserManager.getInstance().getCurrentUserAccountID() != null )
            {
                cookie = ServletUtils.getSessionClientCookie( request );
            }
        }

        if( !StringFunctions.isEmpty( cookie ) )
        {
            applicationDesc.addArgument( "Cookie=" + cookie ); //$NON-NLS-1$
        }

    }

    private String getBaseUrl( HttpServletRequest request )
    {

        String url = request.getRequestURL().toString();
        if( url.indexOf( '?' ) > 0 )
        {
            url = url.substring( 0, url.indexOf( '?' ) );
        }

        if( !url.endsWith( "/" ) )
        {
            url = url + "/";
        }

        return url;
    }

    private String getEscapedQuery( HttpServletRequest request )
    {
        String query = request.getQueryString();

        if( query == null )
        {
            return "";
        }

        // A leading '&' is dropped, and the rest is XML-escaped because toXml writes it into the
        // href attribute.
        if( query.startsWith( "&" ) )
        {
            query = query.substring( 1 );
        }

        query = StringFunctions.encodeXML( query );

        return query;
    }
}
