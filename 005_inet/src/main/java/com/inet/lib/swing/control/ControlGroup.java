package com.inet.lib.swing.control;

import com.inet.logging.LogManager;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.Message;

/**
 * A ControlManager that verifies, commits, applies and rolls back all of its sub controls together.
 */
public class ControlGroup extends ControlManager
{

    protected ControlGroup()
    {
        // do nothing
    }

    public ControlGroup( Control[] controls )
    {
        super( controls );
    }

    /**
     * {@inheritDoc} This implementation rolls back and cleans up all sub controls. Any error is logged and ends the
     * rollback.
     */
    @Override
    public boolean rollback()
    {
        try
        {
            // Controls are rolled back and cleaned up in index order; a throw from any control
            // stops the loop, so later controls keep their state.
            for( int i = 0; i < getControlCount(); i++ )
            {
                Control control = getControl( i );
                control.rollback();
                control.cleanUp();
            }
        }
        catch( Throwable th )
        {
            LogManager.getApplicationLogger().error( th.getClass().getSimpleName() + " on rollback :" + th.getMessage() );
            for( StackTraceElement ste : th.getStackTrace() )
            {
                LogManager.getApplicationLogger().error( ste.toString() );
            }
        }
        // Returns true even when a sub control threw, so callers cannot detect a failed rollback
        // from the result.
        return true;
    }

    /**
     * Verifies all sub controls in their order. The first control that returns a message is selected and its message
     * is returned.
     * 
     * @param forCommit whether the verification is done for a commit
     * @return the first message of a sub control or null
     */
    public Message verify( boolean forCommit )
    {
        for( int i = 0; i < getControlCount(); i++ )
        {
            Control control = getControl( i );
            Message message = control.verify( forCommit );
            if( message != null )
            {
                // The message is tied to the failing control and that control becomes selected, so
                // help() then answers for it.
                message.setControl( control );
                setSelected( control );
                return message;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help()
    {
        // Help follows the selection, which verify() moves to the first control reporting a
        // message.
        Control control = getSelected();
        if( control != null )
            return control.help();
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean commit()
    {
        Message msg = verify( true );
        // message type 1 blocks the commit
        if( msg != null && msg.getType() == 1 )
        {
            firePropertyChange( "STATUS", msg );
            return false;
        }
        firePropertyChange( "STATUS", Message.NONE );

        // Each control is committed and then cleaned up before the next one starts; a throw here
        // leaves later controls uncommitted.
        for( int i = 0; i < getControlCount(); i++ )
        {
            Control control = getControl( i );
            control.commit();
            control.cleanUp();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean apply()
    {
        for( int i = 0; i < getControlCount(); i++ )
        {
            getControl( i ).apply();
        }
        return true;
    }
}
