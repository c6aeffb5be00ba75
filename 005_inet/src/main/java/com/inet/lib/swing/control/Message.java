package com.inet.lib.swing.control;

/**
 * A message of a control, like a reason why its input can not be committed.
 */
public class Message extends com.inet.swing.control.Message
{
    /**
     * Creates a message.
     *
     * @param type the type of the message: 0 for information, 1 for an error
     * @param message the text
     */
    public Message( int type, String message )
    {
        // The type is passed on as it is, without a check of its range.
        super( type, message );
    }
}
