package com.inet.designer.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel for displaying a centered label which spans the background.
 */
public class LabelPanel extends JPanel {

    private final EditorContext owner;

    private JLabel label;

    /**
     * Create the panel with the specified <code>EditorContext</code>.
     *
     * @param owner
     *            The owing editor context
     */
    public LabelPanel( final EditorContext owner ) {
        super( new BorderLayout() );
        this.owner = owner;

        setOpaque( false );
        label = new JLabel() {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension ps = super.getPreferredSize();
                // Caps the label width at 150 pixels so long text cannot widen the panel.
                if( ps.width > 150 ) {
                    ps.width = 150;
                }
                return ps;
            }
        };
        add( label, BorderLayout.CENTER );
        label.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5 ) );

        setBorder( BorderFactory.createEmptyBorder( 2, 0, 0, 0 ) );
    }

    /**
     * Sets the displayed label.
     *
     * @param label
     *            The label to use
     */
    void setLabel( String label ) {
        this.label.setText( label );
    }

    void clearState() {
        // nothing todo on empty panel
    }

    /**
     * Empty on purpose: this panel places no components of its own.
     */
    public void layoutComponent( final Component component, final int left, final int top ) {
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Keeps the panel at least 80 pixels wide, even when the label is empty or short.
        if( preferredSize.width < 80 ) {
            preferredSize.width = 80;
        }
        return preferredSize;
    }

    /**
     * Null operation in this empty panel.
     *
     * @param collapsed
     */
    void setCollapsed( boolean collapsed ) {

    }

    /**
     * @return the owner
     */
    protected EditorContext getOwner() {
        return owner;
    }
}
