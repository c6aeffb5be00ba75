package com.inet.designer.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Resource loader from the LanguageResources.properties file.
 */
public class LanguageMessages
{
    /**
     * Bundle of the LanguageResources.properties file
     */
    private final static ResourceBundle bundle = ResourceBundle.getBundle( "com.inet.designer.i18n.LanguageResources" );

    /**
     * Formats a text line with 3 parameters
     *
     * @param testres The base text e.g. name="{0}" image="{1}" keystroke="{2}"
     * @param par1 One parameter
     * @param par2 Two parameter
     * @param par3 Three parameter
     * @return a formatted text
     */
    public static String format( String testres, Object par1, Object par2, Object par3 )
    {
        // Delegates to the array overload, so a missing key still yields a "$key(...)$" fallback
        // instead of an exception.
        return format( testres, new Object[] { par1, par2, par3 } );
    }

    /**
     * Formats a text line with 2 parameters
     *
     * @param textres The base text e.g. name="{0}" image="{1}" keystroke="{2}"
     * @param par1 One parameter
     * @param par2 Two parameter
     * @return a formatted text
     */
    public static String format( String textres, Object par1, Object par2 )
    {
        return format( textres, new Object[] { par1, par2 } );
    }

    /**
     * Formats a text line with one parameter
     *
     * @param textres The base text e.g. name="{0}" image="{1}" keystroke="{2}"
     * @param par1 One parameter
     * @return a formatted text
     */
    public static String format( String textres, Object par1 )
    {
        return format( textres, new Object[] { par1 } );
    }

    /**
     * Get the message
     *
     * @param key The internal key of the message
     * @return the message text or "$keyname$" as fallback
     */
    public static String getMessage( String key )
    {
        String mes;
        try
        {
            // A missing key or a null key both end in the catch, so callers always get a non-null
            // string.
            mes = bundle.getString( key );
        }
        catch( Throwable e )
        {
            mes = "$" + key + "$";
        }

        //remove the quote "''" handling
        try
        {
            // Running the text through MessageFormat with no arguments turns doubled quotes "''"
            // into a single quote, matching how format() renders the same resource.
            mes = MessageFormat.format( mes, (Object[])null );
        }
        catch( Throwable e )
        {
            // can happen
        }
        return mes;
    }

    /**
     * Get the message followed by a colon
     *
     * @param key The internal key of the message
     * @return the message text with a trailing ":" or "$keyname$" as fallback
     */
    public static String getLabel( String key )
    {
        String mes;
        try
        {
            // Unlike getMessage, the text is not passed through MessageFormat, so doubled quotes
            // stay doubled here.
            mes = bundle.getString( key );
        }
        catch( Throwable e )
        {
            // The fallback gets no trailing colon.
            return "$" + key + "$";
        }
        return mes + ":";
    }

    /**
     * Formats a text line with given parameters
     *
     * @param testres The base text e.g. name="{0}" image="{1}" keystroke="{2}"
     * @param params The text parameter
     * @return a formatted text
     */
    public static String format( String testres, Object[] params )
    {
        String format;
        try
        {
            format = bundle.getString( testres );
        }
        catch( Throwable e )
        {
            // For a missing key a placeholder pattern is built, e.g. key "x" with two params gives
            // "x({0},{1})", rendered as "$x(a,b)$".
            StringBuffer add = new StringBuffer();
            add.append( testres );
            add.append( '(' );

            // A null params array throws here, outside any catch, so callers must pass an array.
            for( int i = 0; i < params.length; i++ )
            {
                if( i > 0 )
                {
                    add.append( ',' );
                }
                add.append( '{' );
                add.append( i );
                add.append( '}' );
            }
            add.append( ')' );
            format = "$" + MessageFormat.format( add.toString(), params ) + "$";
        }

        try
        {
            // The fallback string from the catch above is formatted a second time, so any braces
            // or quotes inside the parameter values are parsed again.
            return MessageFormat.format( format, params );
        }
        catch( Throwable e )
        {
            // When the pattern itself is invalid the exception text, key and raw params are
            // returned so the problem shows in the UI instead of being thrown.
            StringBuffer add = new StringBuffer();
            add.append( '$' ).append( e.toString() ).append( '_' ).append( testres ).append( '(' );
            for( int i = 0; i < params.length; i++ )
            {
                if( i > 0 )
                {
                    add.append( ',' );
                }
                add.append( params[i] );
            }
            add.append( ')' ).append( '$' );
            return add.toString();
        }
    }
}
