package com.inet.notification;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * A message for a user, shown in the web interface or sent by other dispatchers, like mail.
 */
@JsonData
public class Notification {

    /**
     * The fields have no final modifier, so title, message and timestamp are only set by the
     * constructor and the other fields by their setters.
     */
    private GUID id;

    private String title;

    private String message;

    /**
     * False unless set, so a new notification is not critical.
     */
    private boolean critical;

    private String targetUrl;

    private String groupingKey;

    /**
     * False unless set; only code that handles generators sets it.
     */
    private boolean fromGenerator;

    private long timestamp;

    /**
     * Creates a notification.
     *
     * @param title the title
     * @param message the message
     */
    public Notification( String title, String message ) {
        // Each new notification gets a fresh id; a notification of a generator replaces it with
        // the id of the generator through setId.
        this.id = GUID.generateNew();
        this.title = title;
        this.message = message;
        // The time of creation, not of delivery; there is no setter, so it cannot be moved later.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns the id.
     *
     * @return the id
     */
    public GUID getId() {
        return id;
    }

    /**
     * Sets the id; the notifications of a generator have the id of the generator.
     *
     * @param id the id
     */
    public void setId( GUID id ) {
        this.id = id;
    }

    /**
     * Returns the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Whether the notification reports a problem that needs action.
     *
     * @return true if critical
     */
    public boolean isCritical() {
        return critical;
    }

    /**
     * Sets whether the notification reports a problem that needs action.
     *
     * @param critical true if critical
     */
    public void setCritical( boolean critical ) {
        this.critical = critical;
    }

    /**
     * Returns the page that the notification links to.
     *
     * @return the relative URL or null
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Sets the page that the notification links to.
     *
     * @param targetUrl the URL relative to the server
     */
    public void setTargetUrl( String targetUrl ) {
        this.targetUrl = targetUrl;
    }

    /**
     * Returns the key of the notification group, which the settings of a user switch on or off.
     *
     * @return the key or null
     */
    public String getGroupingKey() {
        return groupingKey;
    }

    /**
     * Sets the key of the notification group.
     *
     * @param groupingKey the key
     */
    public void setGroupingKey( String groupingKey ) {
        this.groupingKey = groupingKey;
    }

    /**
     * Whether a generator created the notification.
     *
     * @return true if from a generator
     */
    public boolean isFromGenerator() {
        return fromGenerator;
    }

    /**
     * Sets whether a generator created the notification.
     *
     * @param fromGenerator true if from a generator
     */
    public void setFromGenerator( boolean fromGenerator ) {
        this.fromGenerator = fromGenerator;
    }

    /**
     * Returns the time of creation.
     *
     * @return the time in ms
     */
    public long getTimestamp() {
        return timestamp;
    }
}
