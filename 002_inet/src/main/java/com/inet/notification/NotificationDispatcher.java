package com.inet.notification;

import com.inet.id.GUID;
import com.inet.plugin.NamedExtension;

/**
 * Delivers notifications to users, like in the web interface or by mail. Dispatchers are
 * registered as extensions of the server plugin manager.
 */
public interface NotificationDispatcher extends NamedExtension {

    /**
     * Whether this dispatcher shows the notifications in the web interface. Such dispatchers are
     * active unless the user switched them off; all others must be switched on.
     *
     * @return true for the web interface
     */
    boolean isForWebNotifications();

    /**
     * Delivers a notification.
     *
     * @param receiver the id of the user
     * @param notification the notification
     * @param fromGenerator true if a generator created it
     */
    void dispatchNotification( GUID receiver, Notification notification, boolean fromGenerator );

    /**
     * Called when a generator was removed, so that its notifications can be withdrawn.
     *
     * @param generator the generator
     */
    void generatorDeactivated( NotificationGenerator generator );
}
