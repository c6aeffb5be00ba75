package com.inet.notification;

import java.util.Map;

import com.inet.annotations.JsonData;

/**
 * The notification settings of a user, stored as JSON in a user field: for each notification group
 * which dispatchers are switched on.
 */
@JsonData
public class NotificationSettings {

    /**
     * Null if the user decided nothing; the inner maps may be null as well, so readers must check
     * both levels.
     */
    private Map<String, Map<String, Boolean>> activeStates;

    private boolean webNotifications;

    /**
     * Creates the settings.
     *
     * @param activeStates by grouping key the on or off state of each dispatcher by its name, may be null
     * @param webNotifications whether notifications are shown in the web interface
     */
    public NotificationSettings( Map<String, Map<String, Boolean>> activeStates, boolean webNotifications ) {
        // The map is stored as given, so later changes by the caller show here.
        this.activeStates = activeStates;
        this.webNotifications = webNotifications;
    }

    /**
     * Returns by grouping key the on or off state of each dispatcher by its name.
     *
     * @return the states, null if the user decided nothing
     */
    public Map<String, Map<String, Boolean>> getActiveStatesMap() {
        return activeStates;
    }

    /**
     * Whether notifications are shown in the web interface.
     *
     * @return true if shown
     */
    public boolean isWebNotifications() {
        return webNotifications;
    }
}
