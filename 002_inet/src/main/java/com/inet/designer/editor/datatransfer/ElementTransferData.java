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
 * The data for a moved or copied ReportElement copied with clipboard.
 *
 */
class ElementTransferData implements Serializable {
    private final Object copy;

    private final int index;

    private final int sectionIndex;

    private final int areaIndex;

    private final int x;

    private final int y;

    private final int absoluteY;

    private final int spanEnd; // of line element

    private final int type;

    ElementTransferData(DesignElement editorElement) throws ReportException {
        Element element = editorElement.getElement();
        copy = element.copy();
        index = element.indexOf();
        Band band = editorElement.getBand();
        Section section = band.getSection();
        sectionIndex = section.indexOf();
        areaIndex = ((Area)section.getParent()).indexOf();
        x = element.getX();
        y = element.getY();
        // Y measured from the top of the report rather than from the section: band position plus
        // element y.
        absoluteY = band.getPosition() + element.getY();
        if (element instanceof AbstractLineElement && ((AbstractLineElement)element).spansMultipleSections()) {
            // For a line spanning sections, this is the absolute end y (position from getEndSection()
            // plus y2) minus the absolute start y. Example: a start of 1000 + 200 and an end of
            // 3000 + 150 give 1950.
            spanEnd = ((((ActionSource)editorElement).getEndSection().getPosition()) + ((AbstractLineElement)element)
                    .getY2()) - (band.getPosition() + element.getY());
        } else {
            // -1 marks an element that does not span sections.
            spanEnd = -1;
        }
        type = element.getType();
    }

    /**
     * @return the y position of the element in its section
     */
    public int getY() {
        return y;
    }

    /**
     * @return Returns the areaIndex.
     */
    public int getAreaIndex() {
        return areaIndex;
    }

    /**
     * @return Returns the sectionIndex.
     */
    public int getSectionIndex() {
        return sectionIndex;
    }

    /**
     * @return Returns the x.
     */
    public int getX() {
        return x;
    }

    /**
     * @return Returns the absoluteY.
     */
    public int getAbsoluteY() {
        return absoluteY;
    }

    /**
     * @return the distance between the start and end y value or -1 if not spanned.
     */
    public int getSpanEnd() {
        return spanEnd;
    }

    public Object getElement() {
        return copy;
    }

    public int getType() {
        return type;
    }

    /**
     * @return Returns the index.
     */
    int getIndex() {
        return index;
    }
}
