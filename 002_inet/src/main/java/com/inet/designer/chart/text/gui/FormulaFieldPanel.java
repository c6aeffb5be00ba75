package com.inet.designer.chart.text.gui;

import com.inet.designer.dialog.ChartAware;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel containing a textfield and a formulabutton.
 */
public class FormulaFieldPanel extends JPanel
{

    private final ChartAware formulaButton;

    private JTextField textField;

    /**
     * @param textField the textfield to wrap
     * @param formulaButton the {@link ChartAware} containing the formulabutton
     */
    public FormulaFieldPanel( JTextField textField, ChartAware formulaButton )
    {
        // The 10 pixel horizontal gap separates the text field from the button.
        super( new BorderLayout( 10, 0 ) );
        this.textField = textField;
        this.formulaButton = formulaButton;

        // A Swing component can have only one parent, so adding it here would silently remove it
        // from its current container. Failing early makes that visible.
        if( formulaButton.getParent() != null )
        {
            throw new IllegalStateException( "Given FormulaButton is already added to another component!" );
        }

        add( formulaButton, BorderLayout.EAST );
        add( textField, BorderLayout.CENTER );
    }

    /**
     * @param formulaButton the {@link ChartAware} containing the formulabutton
     */
    public FormulaFieldPanel( ChartAware formulaButton )
    {
        this( new JTextField( 10 ), formulaButton );
    }

    /**
     * @return the textField
     */
    public JTextField getTextField()
    {
        return textField;
    }

    /**
     * @return the formulaButton
     */
    public ChartAware getFormulaButton()
    {
        return formulaButton;
    }

    /* (non-Javadoc)
     * @see java.awt.Component#isEnabled() */
    @Override
    public boolean isEnabled()
    {
        // Reports enabled only when the panel and both children are enabled, so a child disabled
        // on its own makes the whole panel read as disabled.
        return super.isEnabled() && textField.isEnabled() && formulaButton.isEnabled();
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean) */
    @Override
    public void setEnabled( boolean enabled )
    {
        // Passes the state on to both children, because disabling a JPanel does not disable its
        // children.
        super.setEnabled( enabled );
        textField.setEnabled( enabled );
        formulaButton.setEnabled( enabled );
    }

}
