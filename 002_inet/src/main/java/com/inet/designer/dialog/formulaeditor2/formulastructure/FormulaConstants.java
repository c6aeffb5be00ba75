/*
 * Builds the formula editor's general category tree by streaming a bundled XML resource through a
 * SAX parser, with one shared instance acting as the content handler. Category elements form the
 * tree through a stack whose top is the parent of whatever starts next, and the first category
 * becomes the root. Function, operation, constant and reserved elements become entries of the
 * current category. Each language element nested in one of them collects parameter, operator and
 * structure tokens into a syntax, which is attached to that entry when the language element
 * closes. The three enums hold the names that XML attribute values are turned into by upper-casing
 * and enum lookup.
 */
package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.classloader.LoaderUtils;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaToken.TokenKind;
import com.inet.designer.util.DesignerLog;

import java.io.InputStream;
import java.util.Locale;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Parses the formula structure xml and defines the enum values used in it.
 */
public class FormulaConstants implements ContentHandler
{
    /**
     * Value types that an entry returns or a parameter takes; NULL is what an element without a
     * returntype attribute gets.
     */
    public static enum FormulaRole
    {
        OBJECT,
        STRING,
        NUMERIC,
        NUMBER,
        DATE,
        TIME,
        DATETIME,
        BOOLEAN,
        CURRENCY,
        BINARY,
        NULL
    }

    /**
     * A missing valuetype attribute on an entry element maps to NULL.
     */
    public static enum Cardinality
    {
        //names here must match the string values in the xml
        SINGLE,
        ARRAY,
        RANGE,
        RANGE_ARRAY,
        FIELD,
        NULL
    }

    /**
     * Taken from a language element's syntax attribute; syntaxes built from Java and user
     * functions use COMMON.
     */
    public static enum FormulaScope
    {
        //names here must match the string values in the xml
        SQL,
        BASIC,
        CRYSTAL,
        COMMON,
        NULL
    }

    /**
     * Single shared handler. The fields below hold the state of a parse in progress and are shared
     * by every load through this instance.
     */
    private static final FormulaConstants instance = new FormulaConstants();
    /**
     * Set to the first category element met and returned once the parse ends; startDocument clears
     * it.
     */
    private FormulaCategory rootCategory = null;
    /**
     * Open category elements, innermost on top; the top receives every new child category and
     * entry.
     */
    private Stack<FormulaCategory> categoryStack = new Stack<>();
    /**
     * Entry whose element is still open; while it is set, starting another entry throws, so
     * entries cannot nest.
     */
    private FormulaEntry currentItem = null;
    /**
     * Syntax being filled by parameter, operator and structure elements until its language element
     * closes.
     */
    private FormulaFunction2 currentLanguage = null;

    /**
     * @return the unfiltered, general structure tree.
     */
    public static FormulaCategory loadFormulaTree()
    {
        // Each call parses the resource again instead of caching, so callers get a tree built by
        // that parse.
        try
        {
            return instance.parseFormulaXml();
        }
        catch( ParserConfigurationException e )
        {
            DesignerLog.logError( e );
        }
        catch( SAXException e )
        {
            DesignerLog.logError( e );
        }
        return null;
    }

    private FormulaCategory parseFormulaXml() throws ParserConfigurationException, SAXException
    {
        try
        {
            InputStream stream = FormulaConstants.class.getResource( "FormulaXML.xml" ).openStream();
            SAXParserFactory factory = LoaderUtils.newSaxParserFactory();
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", false );
            SAXParser parser = factory.newSAXParser();
            ParserAdapter adapter = new ParserAdapter( parser.getParser() );
            // The handler is the shared instance, so the parse fills the same fields that are
            // returned below.
            adapter.setContentHandler( instance );
            adapter.parse( new InputSource( stream ) );
        }
        catch( Exception e )
        {
            // Any failure lands here, such as a missing resource or the IllegalArgumentException
            // thrown for misplaced elements. It is logged at debug level, and whatever root was
            // built so far is returned, possibly null.
            DesignerLog.logDebug( e );
        }
        return rootCategory;
    }

    @Override
    public void characters( char[] ch, int start, int length ) throws SAXException
    {
        //ignore
    }

    @Override
    public void endDocument() throws SAXException
    {
        //ignore
    }

    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
        if( localName.equals( "category" ) )
        {
            // Popping makes the enclosing category the parent again for the elements that follow.
            categoryStack.pop();
        }
        else if( localName.equals( "function" ) || localName.equals( "operation" ) || localName.equals( "constant" )
                || localName.equals( "reserved" ) )
        {
            // Clearing the open entry lets the next entry element start without tripping the
            // nesting check.
            currentItem = null;
        }
        else if( localName.equals( "language" ) )
        {
            // The finished syntax is attached only when the open entry is a FormulaGroup; under
            // any other entry it is dropped.
            if( currentItem instanceof FormulaGroup )
            {
                ( (FormulaGroup)currentItem ).addItem( currentLanguage );
            }
            // Clearing allows the next language element of the same entry.
            currentLanguage = null;
        }
    }

    @Override
    public void endPrefixMapping( String prefix ) throws SAXException
    {
        //ignore
    }

    @Override
    public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException
    {
        //ignore
    }

    @Override
    public void processingInstruction( String target, String data ) throws SAXException
    {
        //ignore
    }

    @Override
    public void setDocumentLocator( Locator locator )
    {
        //ignore
    }

    @Override
    public void skippedEntity( String name ) throws SAXException
    {
        //ignore
    }

    @Override
    public void startDocument() throws SAXException
    {
        // Resetting the root makes the first category of this document the root, not one left over
        // from an earlier parse.
        rootCategory = null;
    }

    @Override
    public void startElement( String uri, String localName, String qName, Attributes atts ) throws SAXException
    {
        Locale en = Locale.US; //locale independent upper case conversion
        if( localName.equals( "category" ) )
        {
            FormulaCategory c = new FormulaCategory( atts.getValue( "name" ), atts.getValue( "helpkey" ),
                                                     atts.getValue( "translate" ) );
            // Only the very first category becomes the root; every later one is nested under the
            // stack top.
            if( rootCategory == null )
            {
                rootCategory = c;
            }
            // The root starts with an empty stack and so has no parent to join.
            if( !categoryStack.empty() )
            {
                categoryStack.peek().addChild( c );
            }
            categoryStack.push( c );
        }
        else
        {
            // Read for every non-category element, language and token elements included. An absent
            // attribute becomes "null" and so NULL, while an unknown value makes valueOf throw.
            // Example: returntype="datetime" yields DATETIME.
            FormulaRole returnRole = FormulaRole.valueOf( ( atts.getValue( "returntype" ) != null
                    ? atts.getValue( "returntype" )
                    : "null" ).toUpperCase( en ) );
            Cardinality valueCardinality = Cardinality.valueOf( ( atts.getValue( "valuetype" ) != null
                    ? atts.getValue( "valuetype" )
                    : "null" ).toUpperCase( en ) );
            if( localName.equals( "function" ) )
            {
                // Entry constructors take translate before helpkey, the reverse of the category
                // constructor; deprecated is always passed as "false".
                FormulaFunction f = new FormulaFunction( atts.getValue( "name" ), atts.getValue( "translate" ),
                                                         atts.getValue( "helpkey" ), returnRole, valueCardinality,
                                                         atts.getValue( "reportdependent" ),
                                                         Boolean.toString( false ) );
                // An entry element outside any category finds an empty stack, and peek throws
                // EmptyStackException.
                categoryStack.peek().addEntry( f );
                if( currentItem != null )
                {
                    throw new IllegalArgumentException();
                }
                currentItem = f;
            }
            else if( localName.equals( "operation" ) )
            {
                FormulaOperator o = new FormulaOperator( atts.getValue( "name" ), atts.getValue( "translate" ),
                                                         atts.getValue( "helpkey" ), returnRole, valueCardinality );
                categoryStack.peek().addEntry( o );
                if( currentItem != null )
                {
                    throw new IllegalArgumentException();
                }
                currentItem = o;
            }
            else if( localName.equals( "constant" ) )
            {
                FormulaKeyword k = new FormulaKeyword( atts.getValue( "name" ), atts.getValue( "translate" ),
                                                       atts.getValue( "helpkey" ), returnRole, valueCardinality,
                                                       Boolean.toString( false ) );
                categoryStack.peek().addEntry( k );
                if( currentItem != null )
                {
                    throw new IllegalArgumentException();
                }
                currentItem = k;
            }
            else if( localName.equals( "reserved" ) )
            {
                FormulaLiteral l = new FormulaLiteral( atts.getValue( "name" ), atts.getValue( "translate" ),
                                                       atts.getValue( "helpkey" ), returnRole, valueCardinality,
                                                       Boolean.toString( false ) );
                categoryStack.peek().addEntry( l );
                if( currentItem != null )
                {
                    throw new IllegalArgumentException();
                }
                currentItem = l;
            }
            else if( localName.equals( "language" ) )
            {
                String syntax = atts.getValue( "syntax" );
                // The syntax attribute must be present and name a FormulaScope, for example
                // "crystal" becomes CRYSTAL.
                FormulaFunction2 l = new FormulaFunction2( FormulaScope.valueOf( syntax.toUpperCase( en ) ) );
                if( currentLanguage != null )
                {
                    throw new IllegalArgumentException();
                }
                currentLanguage = l;
            }
            else if( localName.equals( "parameter" ) )
            {
                // Token elements are accepted only inside an open language element.
                if( currentLanguage == null )
                {
                    throw new IllegalArgumentException();
                }
                // Unlike entry attributes, type and valuetype have no null fallback here and must
                // be present; default may be absent.
                currentLanguage.addItem( new FormulaParameter( atts.getValue( "name" ), TokenKind.PARAMETER,
                                                               FormulaRole.valueOf( atts.getValue( "type" ).toUpperCase( en ) ),
                                                               atts.getValue( "default" ),
                                                               Cardinality.valueOf( atts.getValue( "valuetype" ).toUpperCase( en ) ) ) );
            }
            else if( localName.equals( "operator" ) )
            {
                if( currentLanguage == null )
                {
                    throw new IllegalArgumentException();
                }
                currentLanguage.addItem( new FormulaToken( atts.getValue( "name" ), TokenKind.OPERATOR ) );
            }
            else if( localName.equals( "structure" ) )
            {
                if( currentLanguage == null )
                {
                    throw new IllegalArgumentException();
                }
                // The XML spells a line break as backslash followed by n, which becomes a real
                // newline token.
                if( atts.getValue( "name" ).equals( "\\n" ) )
                {
                    currentLanguage.addItem( new FormulaToken( "\n", TokenKind.STRUCTURE ) );
                }
                else
                {
                    currentLanguage.addItem( new FormulaToken( atts.getValue( "name" ), TokenKind.STRUCTURE ) );
                }
            }
        }
    }

    @Override
    public void startPrefixMapping( String prefix, String uri ) throws SAXException
    {
        //ignore
    }

}
