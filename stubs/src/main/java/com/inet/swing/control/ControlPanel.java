/*
 * Stand-in for the Swing library's control panel: a panel that is one page of a control dialog.
 */
package com.inet.swing.control;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A panel that is a {@link Control}. Subclasses override the steps that they need; the defaults do nothing.
 */
public class ControlPanel extends JPanel implements Control
{
    /**
     * Creates a control panel.
     * @param name the name of the page
     */
    public ControlPanel( String name )
    {
        setName( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return null;
    }

    /**
     * {@inheritDoc} The default shows OK, Cancel and Help.
     */
    @Override
    public int getButtons()
    {
        return ControlDialog.OK | ControlDialog.CANCEL | ControlDialog.HELP;
    }

    /**
     * {@inheritDoc} The default has none.
     */
    @Override
    public Action[] getAdditionalActions()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify( boolean onCommit )
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rollback()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void select()
    {
    }

    /**
     * Asks the manager of this control to verify the input again.
     */
    public void requestVerify()
    {
        firePropertyChange( "VERIFY", false, true );
    }
}
