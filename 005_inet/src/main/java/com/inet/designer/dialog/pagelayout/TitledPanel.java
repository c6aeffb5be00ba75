package com.inet.designer.dialog.pagelayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * A panel with an etched border all around.
 */
public class TitledPanel extends JPanel {

    /**
     * Kept so setTitle can change the heading later.
     */
    private TitledBorder titledBorder;

    /**
     * Creates a new panel.
     *
     * @param heading The heading of the panel.
     */
    public TitledPanel(String heading) {
        titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(PageLayoutUtil.HIGHLIGHT_COLOR, PageLayoutUtil.SHADOW_COLOR), heading);
        // The outer 5-pixel gap separates the panel from its neighbours, the inner one separates
        // the content from the etched title border.
        setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(5, 5, 5, 5), BorderFactory.createCompoundBorder(titledBorder, new EmptyBorder(5, 5, 5, 5))));
    }

    /**
     * Sets the new title.
     *
     * @param text the new text
     */
    public void setTitle(String text) {
        titledBorder.setTitle(text);
    }

}
