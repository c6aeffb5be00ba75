package com.inet.notification;

import java.util.Set;

import com.inet.id.GUID;

/**
 * Creates the notification of a state for all users that it concerns, like a license that runs
 * out. The manager creates one notification per target user, in the scope of that user.
 */
public interface NotificationGenerator {

    /**
     * Returns the id of the generator; its notifications have the same id.
     *
     * @return the id
     */
    GUID getId();

    /**
     * Returns a key of the period that the state belongs to; a generator registered again with the
     * same key does not notify again.
     *
     * @return the key, may be null
     */
    Object getPeriodKey();

    /**
     * Returns the key of the notification group.
     *
     * @return the key or null
     */
    String getGroupingKey();

    /**
     * Whether the target users should be limited to those that have switched the group on.
     *
     * @return true to filter by the grouping key
     */
    boolean filterUserIdsByGroupingKey();

    /**
     * Returns the users to notify.
     *
     * @param filterByGroupingKey true to leave out the users that switched the group off
     * @return the ids of the users, may be null
     */
    Set<GUID> getTargetUserIds( boolean filterByGroupingKey );

    /**
     * Creates the notification for the current user.
     *
     * @return the notification
     */
    Notification createNotification();
}
