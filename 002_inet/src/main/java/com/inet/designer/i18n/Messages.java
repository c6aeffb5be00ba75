package com.inet.designer.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Access to the localized messages of the designer.
 */
public class Messages {

    /**
     * Loaded once when the class is initialized; if the bundle is missing, getBundle throws and
     * this class cannot be used at all.
     */
    private static final java.util.ResourceBundle bundle = java.util.ResourceBundle
        .getBundle( "com.inet.designer.i18n.LanguageResources" );

    /**
     * 
     * @param key not null
     * @param arg1
     * @param arg2
     * @param arg3
     * @return the message associated with the given key.
     */
    public static String getMessage3( String key, Object arg1, Object arg2, Object arg3 ) {
        // Same lookup and formatting as formatMessage, so a missing key yields
        // "$key(arg1,arg2,arg3)$".
        return formatMessage( key, new Object[]{ arg1, arg2, arg3 } );
    }

    /**
     * @param key
     * @param arg1
     * @param arg2
     * @return the message associated with the given key.
     */
    public static String getMessage2( String key, Object arg1, Object arg2 ) {
        return formatMessage( key, new Object[]{ arg1, arg2 } );
    }

    /**
     * @param key
     * @param arg1
     * @return the message associated with the given key.
     */
    public static String getMessage1( String key, Object arg1 ) {
        return formatMessage( key, new Object[]{ arg1 } );
    }

    /**
     * This method returns an localized String which is associated with the given Key. If the Key is not
     * available in the ResourceBundle, the Key is returned. E.g. the Key 'Ok' is returned as "$Ok$".
     * 
     * @param key not null
     * @return the message associated with the given key.
     */
    public static String getMessage( String key ) {
        String text;
        try {
            text = bundle.getString( key );
        } catch( Throwable ex ) {
            text = '$' + key + '$'; // Marker, dass Text fehlt
        }
        try {
            // With no arguments, placeholders such as {0} stay literally in the text. A pattern
            // MessageFormat rejects leaves the text unformatted.
            text = MessageFormat.format( text, (Object[])null ); // Falls Marker, dass normales ' im Text ausgegeben
            // werden soll
        } catch( Throwable t1 ) {
            //ignore
        }

        return text;
    }

    /**
     * This method returns an localized String which is associated with the given Key suffixed with an colon. If the Key is not available
     * in the ResourceBundle, the Key is returned without colon. E.g. the Key 'Ok' is returned as "$Ok$".
     * 
     * @param key not null
     * @return the message associated with the given key and a colon
     */
    public static String getColonLabel( String key ) {
        String text;
        try {
            text = bundle.getString( key );
        } catch( Throwable ex ) {
            // A missing key gets no colon: "Ok" gives "$Ok$", not "$Ok$:".
            return '$' + key + '$'; // Marker, dass Text fehlt
        }
        return text + ':';
    }

    /**
     * This method returns an localized String which is associated with the given Key. If the Key is not available
     * in the ResourceBundle, the Key is returned. E.g. the Key 'Ok' is returned as "$Ok$".
     * This method is also formatting the text with all arguments call args
     * 
     * @param key not null
     * @param args all arguments for {@link MessageFormat}
     * @return the message associated with the given key.
     */
    public static String formatMessage( String key, Object[] args ) {
        String text;
        try {
            text = bundle.getString( key );
        } catch( Throwable ex ) {
            // The fallback pattern lists every argument. For key "Ok" and args "a","b" this builds
            // "Ok({0},{1})", which becomes "$Ok(a,b)$". args must not be null.
            StringBuffer temp = new StringBuffer();
            temp.append( key );
            temp.append( '(' );
            for( int i = 0; i < args.length; i++ ) {
                if( i > 0 ) {
                    temp.append( ',' );
                }
                temp.append( '{' ).append( i ).append( '}' );
            }
            temp.append( ')' );

            text = '$' + MessageFormat.format( temp.toString(), args ) + '$'; // Marker, dass Text fehlt
        }

        try {
            // The "$...$" fallback also passes through here, so both paths share the error
            // handling below.
            return MessageFormat.format( text, args );
        } catch( Throwable ex ) {
            // A pattern that cannot be formatted yields "$" + exception + "_" + key + "(" + args
            // joined by commas + ")$", so the failure shows in the UI instead of throwing.
            StringBuffer temp = new StringBuffer();
            temp.append( '$' ).append( ex.toString() ).append( '_' ).append( key ).append( '(' );
            for( int i = 0; i < args.length; i++ ) {
                if( i > 0 ) {
                    temp.append( ',' );
                }
                temp.append( args[i] );
            }
            temp.append( ')' ).append( '$' );
            return temp.toString();
        }

    }

    /**
     * Returns the message for the key, formatted with the given arguments.
     *
     * @param key not null
     * @param args the arguments for {@link MessageFormat}, may be empty
     * @return the message associated with the given key.
     */
    public static String getMsg( String key, Object... args ) {
        return args.length == 0 ? getMessage( key ) : formatMessage( key, args );
    }

    /**
     * Returns the message for the key.
     *
     * @param key not null
     * @return the message associated with the given key.
     */
    public static String getString( String key ) {
        return getMessage( key );
    }

    /**
     * Returns the message for the key.
     *
     * @param key not null
     * @return the message associated with the given key.
     */
    public static String get( String key ) {
        return getMessage( key );
    }

}
