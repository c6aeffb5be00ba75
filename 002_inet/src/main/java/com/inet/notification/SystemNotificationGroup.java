package com.inet.notification;

/**
 * The group of the notifications of the system, like errors of the server.
 */
public class SystemNotificationGroup implements NotificationGroup {

    /**
     * The grouping key of the system notifications.
     */
    public static final String NAME = "system";

    @Override
    public String getExtensionName() {
        // Notifications belong to this group only if their grouping key equals NAME.
        return NAME;
    }

    @Override
    public boolean isDefaultActiveForWebnotifications() {
        // Shown in the web interface unless the user switched the group off.
        return true;
    }
}
