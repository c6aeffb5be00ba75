package com.inet.designer.dialog.translation;

import com.inet.designer.i18n.Messages;

import java.util.Locale;

/**
 * Class for the locales
 */
public class LocaleItem {

    private Locale locale;

    /**
     * Creates a new combo box item for Locale.
     * @param l the encapsulated locale
     */
    public LocaleItem( Locale l ) {
        locale = l;
    }

    /**
     * Creates a new combo box item for a locale from string
     * @param l string with translateable locale, can be in format "xx_yy" or "xx"
     */
    public LocaleItem( String l ) {
        // Only two forms are accepted: two letters, such as "de", or five characters, such as
        // "de_CH", where the character at index 2 is skipped. Any other length leaves the locale
        // null, so isUnset is true.
        if( l.length() == 2 ) {
            locale = new Locale( l );
        } else if( l.length() == 5 ) {
            locale = new Locale( l.substring( 0, 2 ), l.substring( 3, 5 ) );
        }
    }

    /**
     * Creates a new combo box item for no locale
     */
    public LocaleItem() {
    }

    /**
     * @return the locale.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @return the system language name
     */
    public String getLanguageName() {
        if( isUnset() ) {
            return ""; //$NON-NLS-1$
        }
        return locale.getDisplayLanguage();
    }

    /**
     * @return if no locale is set
     */
    public boolean isUnset() {
        return locale == null;
    }

    /**
     * @return String that represents the locale, in format "xx_yy"
     */
    public String getLocaleTag() {
        if( locale == null ) {
            return ""; //$NON-NLS-1$
        } else if( locale.getLanguage().length() == 0 && locale.getCountry().length() == 0 ) {
            return Messages.getMsg( "Translations.default" );
        } else {
            return locale.toString();
        }
    }

    /**
     * @return human readable presentation
     */
    @Override
    public String toString() {
        if( locale != null ) {
            if( locale.getLanguage().length() == 0 && locale.getCountry().length() == 0 ) {
                return Messages.getMsg( "Translations.default" );
            }
            // For example, a German locale for Switzerland shows as "de_CH (German (Switzerland))"
            // when the display language is English.
            return locale.toString() + " (" + locale.getDisplayName() + ")";
        }
        return Messages.getMsg( "Translations.LocaleUnset" );
    }

    /**
     * @return if two locales are the same
     */
    @Override
    public boolean equals( Object object ) {
        if( object instanceof LocaleItem ) {
            LocaleItem li = (LocaleItem)object;
            if( getLocale() == null ) {
                return li.getLocale() == null;
            }
            return getLocale().equals( li.getLocale() );
        }
        return false;
    }
}
