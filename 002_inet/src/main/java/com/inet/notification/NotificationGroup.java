package com.inet.notification;

import com.inet.plugin.NamedExtension;

/**
 * A group of notifications that users can switch on or off; its name is the grouping key of the
 * notifications.
 */
public interface NotificationGroup extends NamedExtension {

    /**
     * Whether the notifications of this group are shown in the web interface if the user has not
     * decided.
     *
     * @return true if shown by default
     */
    boolean isDefaultActiveForWebnotifications();
}
