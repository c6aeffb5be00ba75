/*
 * Stand-in for the Swing library's message constants: the translations of the library's own texts.
 */
package com.inet.swing.i18n;

import com.inet.classloader.I18nMessages;

/**
 * The messages of the library.
 */
public class LibConstants
{
    /** The texts of the library, e.g. "inet.lib.ok". */
    public static final I18nMessages MSG = new I18nMessages( "com.inet.swing.i18n.LanguageResources", LibConstants.class );
}
