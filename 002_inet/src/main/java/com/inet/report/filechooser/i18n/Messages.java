package com.inet.report.filechooser.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Helper class for internationalization of Strings with format capabilities.
 * 
 */
public class Messages {

    /**
     * Loaded once when the class initialises; if the bundle cannot be found, the class fails to
     * load.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.inet.report.filechooser.i18n.LanguageResources" );

    /**
     * Format the message and replace one parameter.
     * 
     * @param name
     *            name of the message in the bundle to be formated
     * @param param1
     *            the first parameter
     * @return the messages.
     */
    public static String formatSingle( String name, Object param1 ) {
        return format( name, new Object[] { param1 });
    }
    
    /**
     * Get a message for the given name.
     * 
     * @param name
     *            name of the message in the bundle
     * @return the message
     */
    public static String get( String name ) {
        try {
            return bundle.getString( name );
        } catch (Throwable ex) {
            // Any lookup failure yields the key wrapped in dollar signs, e.g. "$ok$", so a missing
            // key stays visible in the UI.
            return '$' + name + '$';
        }
    }

    /**
     * Format the message and replace some parameter.
     * <p>
     * If the message is missing or can not be formatted, a default output is generated.
     * </p>
     * 
     * @param name
     *            name of the message in the bundle to be formated
     * @param params
     *            array of parameter (optional)
     * @return the messages.
     */
    public static String format( String name, Object[] params ) {
        String mmsg = null;
        try {
            mmsg = bundle.getString( name );
        } catch (Throwable ex) {
            // Missing key: builds a placeholder pattern such as "name({0},{1})" for two
            // parameters, formats it and wraps it in dollar signs.
            StringBuffer sb = new StringBuffer();
            sb.append(name);
            sb.append('(');
            for( int i = 0; i < params.length; i++ ) {
                if( i > 0 ) {
                    sb.append(',');
                }
                sb.append('{').append(i).append('}');
            }
            sb.append(')');
            mmsg = '$' + MessageFormat.format(sb.toString(), params) + '$';
        }
        
        try {
            return MessageFormat.format( mmsg, params );
        } catch (Throwable t) {
            // If formatting fails, the result is the exception text, the key and the raw
            // parameters, e.g. "$<exception>_name(a,b)$".
            StringBuffer sb = new StringBuffer();
            sb.append('$').append(t.toString()).append('_').append(name).append('(');
            for( int i = 0; i < params.length; i++ ) {
                if( i > 0 ) {
                    sb.append(',');
                }
                sb.append(params[i]);
            }
            sb.append(')').append('$');
            return sb.toString();
        }
    }

}
