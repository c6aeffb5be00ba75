package com.inet.notification;

/**
 * A generator that becomes active at a time.
 */
public interface TimedGenerator extends NotificationGenerator {

    /**
     * Returns the time when the generator becomes active.
     *
     * @return the time in ms; a time in the past activates it at once
     */
    long getActivationTime();
}
