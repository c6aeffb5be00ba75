package com.inet.designer.editor.datatransfer;

import com.inet.designer.editor.ActionSource;
import com.inet.designer.editor.Band;
import com.inet.designer.editor.DesignElement;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.Element;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.io.Serializable;

/**
 * Represents a single report element in the clipboard with all necessary information for a paste.
 */
class ElementSnapshot implements Serializable {

    /**
     * Holds a detached copy of the element plus the positions needed to put it back into the same
     * area, section and place.
     */
    private final Object content;
    private final int sectionIndex, areaIndex;
    private final int x;
    private final int y;
    private final int absoluteY;
    private final int spanLength;
    private final int elementType;
    private final int elementIndex;

    /**
     * @param part never null.
     */
    ElementSnapshot( DesignElement part ) throws ReportException {
        Element originalElement = part.getElement();
        this.content = originalElement.copy();
        elementIndex = originalElement.indexOf();

        Band sectionItem = part.getBand();
        Section section = sectionItem.getSection();
        sectionIndex = section.indexOf();
        areaIndex = ((Area)section.getParent()).indexOf();
        x = originalElement.getX();
        y = originalElement.getY();
        // Y measured from the top of the report instead of the section, e.g. section offset 300
        // and element y 20 give 320.
        absoluteY = sectionItem.getPosition() + originalElement.getY();
        if( originalElement instanceof AbstractLineElement && ((AbstractLineElement)originalElement).spansMultipleSections() ) {
            // Vertical distance from the start point to the end point across sections, e.g. start
            // at offset 100 plus y 10 and end at offset 400 plus y2 30 gives 320; -1 means the
            // line stays in one section.
            spanLength = (((ActionSource)part).getEndSection().getPosition() + ((AbstractLineElement)originalElement).getY2()) - (sectionItem.getPosition() + originalElement.getY());
        } else {
            spanLength = -1;
        }
        elementType = originalElement.getType();
    }

    public int getAreaIndex() {
        return areaIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public int getX() {
        return x;
    }

    public int getAbsoluteY() {
        return absoluteY;
    }

    public int getSpanLength() {
        return spanLength;
    }

    /**
     * The content is an own copy of the original element.
     * 
     * @return the unique reference to the stored content.
     */
    public Object getContent() {
        return content;
    }

    /**
     * @return the type of the original element.
     */
    public int getElementType() {
        return elementType;
    }

    /**
     * @return the element index in the original section, used to keep the original order.
     */
    int getElementIndex() {
        return elementIndex;
    }

}
