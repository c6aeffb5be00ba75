package com.inet.designer.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel with a status label.
 */
public class StatusLabelPanel extends JPanel {

    /**
     * The editor context.
     */
    private final EditorContext owner;

    /**
     * The label that shows messages.
     */
    private JLabel label;

    /**
     * Creates a new panel.
     * 
     * @param owner the parent editor context.
     */
    public StatusLabelPanel( EditorContext owner ) {
        super( new BorderLayout() );
        this.owner = owner;
        setOpaque( false );
        // Preferred width is capped at 150 so a long message cannot widen the panel. The cap
        // applies to the width including the label's 5 pixel right border.
        label = new JLabel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                // limit the preferred width of the label
                if( dim.width > 150 ) {
                    dim.width = 150;
                }
                return dim;
            }
        };
        add( label, BorderLayout.CENTER );
        label.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5 ) );
        setBorder( BorderFactory.createEmptyBorder( 2, 0, 0, 0 ) );
    }

    /**
     * Sets the label text
     * 
     * @param text the text
     */
    @SuppressWarnings("javadoc")
    void setLabelText( String text ) {
        label.setText( text );
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // The panel keeps a preferred width of at least 80, even with an empty label. With the 150
        // cap on the label, the preferred width stays between 80 and 150.
        if( dim.width < 80 ) {
            dim.width = 80;
        }
        return dim;
    }

    /**
     * Gets the parent editor context.
     * 
     * @return the parent editor context.
     */
    protected EditorContext getOwner() {
        return owner;
    }

    /**
     * These hooks deliberately do nothing in this panel.
     */
    public void setComponentBounds( Component component, int flags, int state ) {
        // nothing
    }

    void clearState() {
        // nothing
    }

    void setActive( boolean active ) {
        // nothing
    }
}
