/*
 * Builds the designer's JNLP document from the default factory, writes it as XML and parses it
 * back with DOM to check the elements. Requests of the launcher are dynamic proxies of
 * HttpServletRequest and HttpSession that answer only the calls the document needs. The tests
 * cover the fixed parts of the file and how query parameters become properties or arguments. They
 * also cover how values are decoded, that one document can serve request after request, and that a
 * handler can take parameters for itself.
 */
package com.inet.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The JNLP file that starts the designer from the server.
 */
public class JnlpDocumentTest
{
    /**
     * Passed to the factory and expected back as main-class of application-desc.
     */
    private static final String MAIN = "com.inet.designer.Main";

    private static Document parse( String xml ) throws Exception
    {
        // Parsing the written text, rather than reading the object, also checks that the output is
        // well-formed XML with its values escaped.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) ) );
    }

    /**
     * Collects the text of every element with the tag, in document order, so that the tests can
     * compare whole lists.
     */
    private static List<String> texts( Document document, String tag )
    {
        List<String> result = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName( tag );
        for( int i = 0; i < nodes.getLength(); i++ )
        {
            result.add( nodes.item( i ).getTextContent() );
        }
        return result;
    }

    /** A request of the launcher for the given query, answered by a proxy. */
    private static HttpServletRequest request( String query )
    {
        // The session answers getId with "S1" and every other call with null.
        HttpSession session = (HttpSession)Proxy.newProxyInstance( JnlpDocumentTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
                                                                   ( proxy, method, args ) -> "getId".equals( method.getName() ) ? "S1" : null );
        return (HttpServletRequest)Proxy.newProxyInstance( JnlpDocumentTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                                                           ( proxy, method, args ) -> {
                                                               switch( method.getName() )
                                                               {
                                                                   case "getSession":
                                                                       return session;
                                                                   case "getRequestURL":
                                                                       // getParameter answers only "instance", with "C1",
                                                                       // which shows up in the file as the argument
                                                                       // "Cookie=C1".
                                                                       return new StringBuffer( "http://localhost/designer/start.jnlp" );
                                                                   case "getQueryString":
                                                                       return query;
                                                                   case "getParameter":
                                                                       return "instance".equals( args[0] ) ? "C1" : null;
                                                                   default:
                                                                       return null;
                                                               }
                                                           } );
    }

    @Test
    void describesTheDesignerStart() throws Exception
    {
        JnlpDocument jnlp = JnlpFactory.createDefault( "Designer", "designer.jar", MAIN ).getDocument( "Designer" );
        // The codebase is set without a trailing slash; the check below expects one added.
        jnlp.setCodebase( "http://localhost/designer" );

        Document document = parse( jnlp.toXml() );

        Element root = document.getDocumentElement();
        assertEquals( "http://localhost/designer/", root.getAttribute( "codebase" ) );
        assertEquals( List.of( "Designer" ), texts( document, "title" ) );
        assertEquals( 1, document.getElementsByTagName( "all-permissions" ).getLength() );
        Element jar = (Element)document.getElementsByTagName( "jar" ).item( 0 );
        assertEquals( "designer.jar", jar.getAttribute( "href" ) );
        assertEquals( "true", jar.getAttribute( "main" ) );
        assertEquals( "21*", ( (Element)document.getElementsByTagName( "j2se" ).item( 0 ) ).getAttribute( "version" ) );
        assertEquals( MAIN, ( (Element)document.getElementsByTagName( "application-desc" ).item( 0 ) ).getAttribute( "main-class" ) );
        // getDocument returns null for a name other than the one the factory was created with.
        assertNull( JnlpFactory.createDefault( "Designer", "designer.jar", MAIN ).getDocument( "Other" ) );
    }

    @Test
    void takesRequestParametersAsPropertiesAndArguments() throws Exception
    {
        JnlpDocument jnlp = JnlpFactory.createDefault( "Designer", "designer.jar", MAIN ).getDocument( "Designer" );
        // The handler returns false, so it keeps no parameter; "jnlp." parameters become
        // properties in query order, "report" and "debug" become arguments, and "http_server" and
        // "timestamp" appear in neither list.
        jnlp.fillFromRequest( request( "jnlp.lang=de&jnlp.title=a%22%3E%3Cx%2F%3E&report=a%3Cb%22.rpt&http_server=evil&timestamp=1&debug" ), ( key, value ) -> false );

        Document document = parse( jnlp.toXml() );

        Element property = (Element)document.getElementsByTagName( "property" ).item( 0 );
        assertEquals( "jnlp.lang", property.getAttribute( "name" ) );
        assertEquals( "de", property.getAttribute( "value" ) );
        // The title decodes to a"><x/>; it must stay one attribute value, and no x element may
        // appear, which needs the quote and the angle brackets escaped.
        assertEquals( "a\"><x/>", ( (Element)document.getElementsByTagName( "property" ).item( 1 ) ).getAttribute( "value" ) );
        assertEquals( 0, document.getElementsByTagName( "x" ).getLength() );
        // "Cookie=C1", built from the instance parameter, follows the arguments of the query.
        assertEquals( List.of( "report=a<b\".rpt", "debug", "Cookie=C1" ), texts( document, "argument" ) );

        // the document serves every request of the launcher: nothing of this request is left for the next one
        jnlp.fillFromRequest( request( "report=other.rpt" ), ( key, value ) -> false );
        Document next = parse( jnlp.toXml() );
        assertEquals( List.of( "report=other.rpt", "Cookie=C1" ), texts( next, "argument" ) );
        // The properties of the first request are gone, since this query has no "jnlp." parameter.
        assertEquals( 0, next.getElementsByTagName( "property" ).getLength() );
    }

    @Test
    void takesAPropertyValueAsTheClientSentIt() throws Exception
    {
        JnlpDocument jnlp = JnlpFactory.createDefault( "Designer", "designer.jar", MAIN ).getDocument( "Designer" );
        // %25 decodes to "%", "+" to a space and %2B to "+", giving "100% C++"; the value is
        // decoded once, so the encoded plus stays a plus.
        jnlp.fillFromRequest( request( "jnlp.title=100%25+C%2B%2B" ), ( key, value ) -> false );

        Element property = (Element)parse( jnlp.toXml() ).getElementsByTagName( "property" ).item( 0 );
        assertEquals( "100% C++", property.getAttribute( "value" ) );
    }

    @Test
    void handlerConsumesItsParameters() throws Exception
    {
        JnlpDocument jnlp = JnlpFactory.createDefault( "Designer", "designer.jar", MAIN ).getDocument( "Designer" );
        List<String> handled = new ArrayList<>();
        // add returns true, so the handler consumes "user", which then appears in no argument,
        // while "report" returns false and stays.
        jnlp.fillFromRequest( request( "user=x&report=r.rpt" ), ( key, value ) -> "user".equals( key ) && handled.add( value ) );
        assertEquals( List.of( "x" ), handled );
        assertEquals( List.of( "report=r.rpt", "Cookie=C1" ), texts( parse( jnlp.toXml() ), "argument" ) );
    }
}
