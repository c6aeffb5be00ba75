package com.inet.designer.dialog.summary;

import com.inet.swing.control.Message;

import javax.swing.JComponent;

/**
 * Encapsulates a validation issue, indicating the component
 * affected and the message explaining the cause for the issue.
 *
 */
public class VerifyResult
{
    private final Message message;

    private final JComponent component;

    /**
     * Either argument is stored as given. Callers use a null VerifyResult, not a null message, to
     * mean "no error".
     */
    public VerifyResult( Message message, JComponent component )
    {
        this.component = component;
        this.message = message;
    }

    /**
     * Return the component associated with this validation issue.
     *
     * @return the associated component.
     */
    public JComponent getComponent()
    {
        return component;
    }

    /**
     * Return the message associated with this validation issue.
     *
     * @return the message.
     */
    public Message getMessage()
    {
        return message;
    }
}
