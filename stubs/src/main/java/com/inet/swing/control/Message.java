/*
 * Stand-in for the Swing library's control message: a typed text that a control reports from its verification.
 */
package com.inet.swing.control;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message of a {@link Control}. Type 1 is an error that blocks the commit, 2 a warning, 0 an information and -1
 * no message.
 */
public class Message
{
    /** No message: the input is ok. */
    public static final Message NONE = new Message( -1, null );

    private final int type;

    private final String message;

    private Control control;

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    /**
     * Creates a message.
     * @param type 1 error, 2 warning, 0 information, -1 none
     * @param message the text
     */
    public Message( int type, String message )
    {
        this.type = type;
        this.message = message;
    }

    /**
     * Returns the type.
     * @return 1 error, 2 warning, 0 information, -1 none
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns the text.
     * @return the text
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Sets the control that reports this message.
     * @param control the control
     */
    public void setControl( Control control )
    {
        this.control = control;
    }

    /**
     * Returns the control that reports this message.
     * @return the control or null
     */
    public Control getControl()
    {
        return control;
    }

    /**
     * Sets a property that is sent as property change to the manager when the message is shown.
     * @param key the property name
     * @param value the value
     */
    public void put( String key, Object value )
    {
        properties.put( key, value );
    }

    /**
     * Returns the properties set with {@link #put(String, Object)}.
     * @return the properties
     */
    public Map<String, Object> getProperties()
    {
        return properties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return message == null ? "" : message;
    }
}
