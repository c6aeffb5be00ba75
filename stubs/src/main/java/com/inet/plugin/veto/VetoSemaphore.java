// Stand-in for the server platform's veto semaphore: a future that completes when a veto ends, with
// a translated status message and a percentage for the status display.
package com.inet.plugin.veto;

import java.util.concurrent.CompletableFuture;

import com.inet.classloader.I18nMessages;

/**
 * Completes when a veto ends; tells the status meanwhile.
 */
public class VetoSemaphore extends CompletableFuture<Void>
{
    private final I18nMessages messages;

    private volatile String    statusKey;

    private volatile Object[]  statusArgs;

    private volatile int       statusPercentage;

    /**
     * Creates the semaphore.
     *
     * @param messages the translations of the status keys
     */
    public VetoSemaphore( I18nMessages messages )
    {
        this.messages = messages;
    }

    /**
     * Sets the status message.
     *
     * @param key the key of the message
     * @param args the arguments of the message
     */
    public void setStatusMessage( String key, Object... args )
    {
        this.statusArgs = args;
        this.statusKey = key;
    }

    /**
     * Returns the translated status message.
     *
     * @return the message or null if none was set
     */
    public String getStatusMessage()
    {
        String key = statusKey;
        return key == null ? null : messages.getMsg( key, statusArgs );
    }

    /**
     * Sets the progress.
     *
     * @param percentage the progress in percent
     */
    public void setStatusPercentage( int percentage )
    {
        this.statusPercentage = percentage;
    }

    /**
     * Returns the progress.
     *
     * @return the progress in percent
     */
    public int getStatusPercentage()
    {
        return statusPercentage;
    }
}
