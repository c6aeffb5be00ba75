/*
 * Stand-in for the Swing library's control panel that fills its content on first use.
 */
package com.inet.swing.control;

/**
 * A {@link ControlPanel} that is filled by {@link #init()} once, when it is first shown.
 */
public abstract class InitializableControlPanel extends ControlPanel implements Initializable
{
    private boolean init;

    /**
     * Creates the panel.
     * @param name the name of the page
     */
    public InitializableControlPanel( String name )
    {
        super( name );
    }

    /**
     * Returns whether {@link #init()} has filled the panel.
     * @return true if filled
     */
    public boolean isInit()
    {
        return init;
    }

    /**
     * Marks the panel as filled.
     */
    public void setInit()
    {
        init = true;
    }

    /**
     * {@inheritDoc} Fills the panel if this has not been done yet.
     */
    @Override
    public void select()
    {
        init();
    }
}
