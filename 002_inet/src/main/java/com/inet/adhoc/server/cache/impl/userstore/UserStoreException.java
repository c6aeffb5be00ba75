/*
 * Checked exception whose message is formatted at construction from an error key and arguments,
 * using the current thread's client locale. The key and arguments are also kept so callers can
 * read them.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.http.servlet.ClientLocale;

/**
 * UserStore Exception
 *
 */
public class UserStoreException extends Exception
{
    private final ErrorKey messageKey;
    private final Object[] messageArgs;
    private final boolean localized;

    public UserStoreException( ErrorKey messageKey, boolean localized, Object... messageArgs )
    {
        // Formatting happens once here, so the message text uses the locale of the thread that
        // creates the exception.
        super( Messages.getFormattedMessage( ClientLocale.getThreadLocale(), messageKey.getKey(), messageArgs ));
        this.messageKey = messageKey;
        this.localized = localized;
        this.messageArgs = messageArgs;
    }

    public UserStoreException( ErrorKey messageKey, Throwable cause, Object... messageArgs )
    {
        super( Messages.getFormattedMessage( ClientLocale.getThreadLocale(), messageKey.getKey(), messageArgs ), cause );
        this.messageKey = messageKey;
        this.messageArgs = messageArgs;
        // The constructor that takes a cause always marks the exception as localized.
        this.localized = true;
    }

    public ErrorKey getMessageKey() {
        return messageKey;
    }

    public Object[] getMessageArgs() {
        return messageArgs;
    }

}
