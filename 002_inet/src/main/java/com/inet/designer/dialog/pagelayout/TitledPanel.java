package com.inet.designer.dialog.pagelayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel with a titled border.
 */
public class TitledPanel extends JPanel
{

    /**
     * Kept so setTitle can change the text after construction.
     */
    private TitledBorder border;

    /**
     * Creates a new JPanel with a given border-title.
     * 
     * @param title the title for the new panel
     */
    public TitledPanel( String title )
    {
        super();
        border = new TitledBorder( BorderFactory.createEtchedBorder( PanelUtils.ETCHED_HIGHLIGHT,
                PanelUtils.ETCHED_SHADOW ), title );
        // 5 pixels of empty space both outside and inside the etched titled border.
        setBorder( BorderFactory.createCompoundBorder( new EmptyBorder( 5, 5, 5, 5 ),
                BorderFactory.createCompoundBorder( border, new EmptyBorder( 5, 5, 5, 5 ) ) ) );
    }

    /**
     * Sets the title of this panel.
     * 
     * @param title the title text.
     */
    public void setTitle( String title )
    {
        border.setTitle( title );
    }
}
