package com.inet.designer.editor;

import com.inet.report.Element;

import java.awt.Graphics2D;

/**
 * Generic design element that paints the parameter string of its element.
 */
public class ElementEditor extends DesignElement {

    /**
     * Creates a new instance of ElementEditor
     */
    public ElementEditor(Band parent, Element element, DesignView view) {
        // The element is drawn generically, so it is marked as unchanged.
        super(parent, element, view);
        setContentChanged(false);
    }

    @Override
    protected void paintContent(Graphics2D g) {
        Element element = getElement();
        // Drawn at the ascent, so the top of the text lines up with the top edge of the element.
        g.drawString(element.paramString(), 0, g.getFontMetrics().getAscent());
    }

}
