package com.inet.designer.editor;

import com.inet.designer.DesignerMessages;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * This class is a proxy for the report engine sections.
 * 
 */
public class Band {

    /**
     * The associated report section.
     */
    private Section                          section;

    /**
     * The owner may be null. Then computeHeight returns 0 and notifyChanged does nothing.
     */
    private SectionLayout                    owner;

    /**
     * The position is only set from within the package, through setPosition.
     */
    private int                              position;

    private BandList editor;

    Band( SectionLayout owner, BandList editor, Section section ) {
        this.section = section;
        this.owner = owner;
        this.editor = editor;
    }

    /**
     * Get the currently associated section of this Band
     * 
     * @return Section.
     */
    public Section getSection() {
        return section;
    }

    /**
     * Get the associated band list.
     * 
     * @return the band list.
     */
    public BandList getEditor() {
        return editor;
    }

    /**
     * Set the position
     * 
     * @param pos
     */
    void setPosition( int pos ) {
        this.position = pos;
    }

    /**
     * Get the position
     * 
     * @return int
     */
    public int getPosition() {
        return position;
    }

    /**
     * Get the currently set width of the associated section.
     * 
     * @return int
     */
    public int getSectionWidth() {
        return section.getWidth();
    }

    /**
     * Get the currently set height of the associated section.
     * 
     * @return int
     */
    public int getSectionHeight() {
        return section.getHeight();
    }

    /**
     * Set the height for this section.
     * 
     * @param height
     */
    public void setSectionHeight( int height ) {
        section.setHeight( height );
        // Every height change relayouts the owner.
        notifyChanged();
    }

    /**
     * Set the height of the associated section without a relayout of the owner.
     * 
     * @param height the new height in twips
     */
    public void setHeight( int height ) {
        section.setHeight( height );
    }

    /**
     * Return the type of the area that holds this band's section.
     * 
     * @return area type
     */
    public int getAreaType() {
        return section.getType();
    }

    /**
     * Ask the owner for the height of this band.
     * 
     * @return the computed height, or 0 if there is no owner
     */
    public int computeHeight() {
        if( owner != null ) {
            // The owner computes the height from the band's minimum top, via getMinTop.
            return owner.getMinTop( this );
        }
        return 0;
    }

    /**
     * Return the type of this section.
     * 
     * @return section type
     */
    public int getType() {
        return getSection().getType();
    }

    /**
     * Informs the owner
     */
    private void notifyChanged() {
        if( owner != null ) {
            owner.relayout();
        }
    }

    @Override
    public String toString() {

        // An empty name is returned when the section name cannot be read.
        String result = "";

        try {
            result = getSection().getName();
        } catch( ReportException e ) {
            // do nothing
        }
        return result;
    }

    /**
     * Call provider to recompute the height of the associated section.
     */
    public void refreshHeight() {
        // The height comes from the owner's computation, and the owner is relayouted after it is
        // stored.
        setSectionHeight( computeHeight() );
        notifyChanged();
    }

    /**
     * Move an element of this band into another band.
     * 
     * @param element the element to move
     * @param targetSection the target band
     */
    protected void moveElement( DesignElement element, Band targetSection ) {
        try {
            // The target's old height is kept so the owner is relayouted only when the move makes
            // the target taller.
            int oldHeight = targetSection.getSectionHeight();
            getSection().moveElement( element.getElement(), targetSection.getSection() );
            if( targetSection.getSectionHeight() > oldHeight ) {
                notifyChanged();
            }
        } catch( ReportException e ) {
            // A failed move is logged, not thrown, and no relayout happens.
            DesignerMessages.logException( e.getMessage(), e );
        }
    }

}
