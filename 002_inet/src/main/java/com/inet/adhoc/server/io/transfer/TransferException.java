package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;

import java.util.Locale;

/**
 * Exception thrown if a page can't be transferred, with a localized message.
 */
@SuppressWarnings( "serial" )
public class TransferException extends Exception
{

    /**
     * Kept beside initCause so the cause given to the constructor is also stored here; null for
     * the key-only constructor.
     */
    private final Throwable cause;
    private final ErrorKey messageKey;
    private final Locale locale;
    /**
     * Null unless the varargs constructor is used.
     */
    private Object[] messageArgs;

    /**
     * Exception with ErrorKey
     *
     * @param locale user locale
     * @param messageKey i18n key
     */
    public TransferException( Locale locale, ErrorKey messageKey )
    {
        this.locale = locale;
        this.messageKey = messageKey;
        this.cause = null;
    }


    /**
     * Wraps other exception
     *
     * @param cause the cause
     * @param locale user locale
     * @param messageKey i18n key
     */
    public TransferException( Throwable cause, Locale locale, ErrorKey messageKey )
    {
        initCause( cause );
        this.cause = cause;
        this.locale = locale;
        this.messageKey = messageKey;
    }


    /**
     * Wraps other exception
     *
     * @param cause the cause
     * @param locale user locale
     * @param messageKey i18n key
     * @param messageArgs message arguments
     */
    public TransferException( Throwable cause, Locale locale, ErrorKey messageKey, Object... messageArgs )
    {
        initCause( cause );
        this.cause = cause;
        this.locale = locale;
        this.messageKey = messageKey;
        this.messageArgs = messageArgs;
    }

    /**
     * Localized at call time from the stored locale and key; messageKey must not be null.
     */
    @Override
    public String getMessage()
    {
        return Messages.getFormattedMessage( locale, messageKey.getKey(), messageArgs );
    }

    /**
     * @return message key
     */
    public ErrorKey getMessageKey()
    {
        return messageKey;
    }

    /**
     * @return message args
     */
    public Object[] getMessageArgs()
    {
        return messageArgs;
    }

}
