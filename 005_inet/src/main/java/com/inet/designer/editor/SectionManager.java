/*
 * Wraps each area and group of an Engine in Section2 objects, keeps them as header/footer pairs,
 * and flattens their section items into one ordered list that is stacked top to bottom. setEngine
 * must run before the other methods, because rebuildItems reads topPair and detailSection without
 * null checks. Every change to the group structure ends in rebuildItems, which lays the items out
 * again and notifies the registered ChangeListeners. Item merges and removals also update the
 * designer's DesignPart list, so that no part keeps pointing at an item that has been removed. The
 * height helpers compute the space that parts need; ensureHeight only ever grows an item.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerMessages;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.ReportException;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Manages all Sections in an engine, keeping track of their relative positions and ensuring that they
 * are correctly sized and spaced to not overlap one another.
 * 
 */
public class SectionManager {

    /**
     * Built from engine areas 0 and 3. In the flattened order its header comes first and its
     * footer comes after every group footer.
     */
    private SectionPair topPair;

    /**
     * Built from engine areas 1 and 4, and stays null for a sub engine, so rebuildItems and
     * getAllSections check for null before using it.
     */
    private SectionPair bottomPair;

    /**
     * Built from engine area 2 and placed between the group headers and the group footers.
     */
    private Section2 detailSection;

    /**
     * Kept in engine group order: list index i belongs to engine group i + 1, and moveGroup relies
     * on this offset.
     */
    private ArrayList<SectionPair> groupPairs = new ArrayList<SectionPair>();

    /**
     * Flattened item list that rebuildItems refills. After layoutItems, the index order is also
     * the top-to-bottom order.
     */
    private ArrayList<SectionItem> items = new ArrayList<SectionItem>();

    private Engine engine;

    private ReportDesigner designer;

    private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    /**
     * A wrapper for a header/footer pair...
     */
    public class SectionPair {

        /**
         * Null for the top and bottom pairs, which are built with the two-argument constructor.
         */
        private Section2 header;

        private Section2 footer;

        private Group group;

        public SectionPair( Section2 theHeader, Section2 theFooter ) {
            this.header = theHeader;
            this.footer = theFooter;
        }

        public SectionPair( Section2 theHeader, Section2 theFooter, Group group2 ) {
            this.header = theHeader;
            this.footer = theFooter;
            this.group = group2;
        }

        /**
         * 
         * @return the header
         */
        public Section2 getHeader() {
            return header;
        }

        /**
         * 
         * @return the footer
         */
        public Section2 getFooter() {
            return footer;
        }

        /**
         * 
         * @return the group
         */
        public Group getGroup() {
            return group;
        }

    }

    public SectionManager( ReportDesigner designer ) {
        this.designer = designer;
    }

    /**
     * Engine areas 0 and 3 become the top pair, 1 and 4 the bottom pair (only for a non-sub
     * engine), and 2 the detail section. If a ReportException occurs, the error is shown and the
     * state is left as far as it was built.
     */
    public void setEngine( Engine engine ) {
        this.engine = engine;
        try {
            Section2 header, footer;
            header = new Section2( this, this.engine.getArea( 0 ) );
            footer = new Section2( this, this.engine.getArea( 3 ) );
            this.topPair = new SectionPair( header, footer );

            if( !this.engine.isSubEngine() ) {
                header = new Section2( this, this.engine.getArea( 1 ) );
                footer = new Section2( this, this.engine.getArea( 4 ) );
                this.bottomPair = new SectionPair( header, footer );
            }

            Section2 section = new Section2( this, this.engine.getArea( 2 ) );
            this.detailSection = section;

            // The list is cleared so that a repeated call does not append the previous engine's
            // groups a second time.
            this.groupPairs.clear();
            int count = this.engine.getGroupCount();
            // Engine groups are numbered from 1. Each addGroupPair call rebuilds the items, so
            // with n groups the items are rebuilt n + 1 times.
            for( int i = 1; i <= count; ++i ) {
                addGroupPair( this.engine.getGroup( i ) );
            }

            this.rebuildItems();
        } catch( ReportException exc ) {
            DesignerMessages.showError( exc );
        }
    }

    /**
     * The new pair is appended last, so its header is placed after the existing group headers and
     * its footer before the existing group footers.
     */
    private void addGroupPair( Group group ) {
        Section2 header, footer;
        header = new Section2( this, group.getHeader() );
        footer = new Section2( this, group.getFooter() );
        SectionPair pair = new SectionPair( header, footer, group );
        this.groupPairs.add( pair );
        this.rebuildItems();
    }

    /**
     * 
     * @param field
     * @return the created group
     * @throws ReportException
     */
    public Group createGroup( Field field ) throws ReportException {
        // The engine is changed first, so if addGroup throws, groupPairs is left unchanged.
        Group group = engine.addGroup( field );
        addGroupPair( group );
        return group;
    }

    public void removeGroup( Group group ) {
        for( int i = 0; i < groupPairs.size(); i++ ) {
            SectionPair pair = groupPairs.get( i );
            if( pair.getGroup() == group ) {

                // Parts on every header and footer item are removed from the designer before the
                // pair is dropped, so no part keeps a reference to a vanished item.
                for( int j = 0; j < pair.header.size(); j++ ) {
                    removeDependentParts( pair.header.get( j ) );
                }
                for( int j = 0; j < pair.footer.size(); j++ ) {
                    removeDependentParts( pair.footer.get( j ) );
                }
                groupPairs.remove( i );
                try {
                    // The engine index is taken from the group itself. If removal fails, the error
                    // is shown, but the pair has already been removed from groupPairs.
                    engine.removeGroup( group.indexOf() );
                } catch( ReportException exc ) {
                    DesignerMessages.showError( exc );
                }
            }
        }
        this.rebuildItems();
    }

    /**
     * The indices are engine group numbers starting at 1, while groupPairs starts at 0. For
     * example, moveGroup(1, 3) removes list index 0 and inserts it at list index 2. The engine
     * moves first, so if it throws, the list stays as it was.
     */
    public void moveGroup( int sourceIndex, int destIndex ) throws ReportException {
        engine.moveGroup( sourceIndex, destIndex );

        SectionPair pair = groupPairs.remove( sourceIndex - 1 );
        groupPairs.add( destIndex - 1, pair );

        this.rebuildItems();
    }

    /**
     * 
     * @param part 
     * @param sectionNumber 
     * @return the item
     */
    public SectionItem getItemAt( Section2 part, int sectionNumber ) {
        // The item comes from the section's insert call with the given index.
        return part.insert( sectionNumber );
    }

    /**
     * 
     * @param item 
     * @return the next item
     */
    public SectionItem getNextItem( SectionItem item ) {
        // Looks only within the item's own section, at the position directly after the item.
        int index = item.getSection().indexOf( item ) + 1;
        return getItemAt( item.getSection(), index );
    }

    private void moveItem( SectionItem sectionItem, int parentOffset ) {
        // parentOffset is the target index inside the same section, and it is handed to
        // Section2.move.
        sectionItem.getSection().move( sectionItem.getSection().indexOf( sectionItem ), parentOffset );
    }

    public void moveItemDown( SectionItem item ) {
        // No bounds check happens here: the target is simply the current index plus one.
        moveItem( item, item.getSection().indexOf( item ) + 1 );
    }

    public void moveItemUp( SectionItem item ) {
        // The target is the current index minus one, again without a bounds check.
        moveItem( item, item.getSection().indexOf( item ) - 1 );
    }

    /**
     * Merges the next item of the same section into this one, so that item must not be last in its
     * section. The heights are added, and parts of the absorbed item move over while keeping their
     * distance below the old bottom edge.
     */
    public void absorbNextItem( SectionItem item ) {
        Section2 section = item.getSection();
        int yOffset = item.getItemHeight();
        SectionItem toAbsorb = section.get( item.getSection().indexOf( item ) + 1 );
        item.setItemHeight( yOffset + toAbsorb.getItemHeight() );
        DesignPart[] parts = designer.getParts();
        for( int i = 0; i < parts.length; i++ ) {
            if( parts[i].getSectionItem() == toAbsorb ) {
                parts[i].setSectionItem( item );
                Point location = parts[i].getPartLocation();
                // Example: item at y 0 with height 100, absorbed item at y 160, part at y 170. The
                // new y is 170 - 160 + 0 + 100 = 110, which is 10 below the old bottom, just as it
                // was 10 below the absorbed item's top.
                location.y = location.y - toAbsorb.getItemY() + item.getItemY() + yOffset;
                parts[i].setPartLocation( location );
                parts[i].updatePartBounds();
            } else if( parts[i] instanceof LinkPart && ((LinkPart)parts[i]).getLinkedItem() == toAbsorb ) {
                // A link that starts in this item and ended in the absorbed one now lies inside a
                // single item. Its link is cleared and its y is shifted like the other parts.
                // Links from other items are retargeted to this item instead.
                if( parts[i].getSectionItem() == item ) {
                    int offset = parts[i].getPartY() - toAbsorb.getItemY();
                    parts[i].setPartY( yOffset + offset + item.getItemY() );
                    ((LinkPart)parts[i]).setLinkedItem( null );
                    parts[i].updatePartBounds();
                } else {
                    ((LinkPart)parts[i]).setLinkedItem( item );
                }
            }
        }
        // The parts were reassigned first, so removeDependentParts inside removeItem finds none on
        // toAbsorb and the moved parts survive.
        this.removeItem( toAbsorb );
        designer.getParts();
    }

    public void removeItem( SectionItem item ) {
        Section2 section = item.getSection();
        int index = section.indexOf( item );
        // Parts are removed before the section entry, while the item can still be matched by
        // identity.
        removeDependentParts( item );
        section.remove( index );
    }

    private void removeDependentParts( SectionItem item ) {
        // The parts array is read once, then every part whose section item is this one is removed
        // via removePart(part, true).
        DesignPart[] parts = designer.getParts();
        for( int i = 0; i < parts.length; i++ ) {
            if( parts[i].getSectionItem() == item ) {
                designer.removePart( parts[i], true );
            }
        }
    }

    /**
     * 
     * @param y 
     * @return the item at the position
     */
    public SectionItem getItemAtY( int y ) {
        SectionItem item = null;
        // Scans from the bottom up and returns the first item whose top minus 30 is at or above y,
        // so a point up to 30 pixels above an item, inside the gap, maps to that item. Example: an
        // item at y 200 is chosen for y 175, since 175 >= 170.
        for( int i = getItemCount() - 1; i >= 0; i-- ) {
            item = getItem( i );
            if( y >= item.getItemY() - 30 ) {
                return item;
            }
        }

        // Reached when y is above every threshold: it returns item 0, or null if there are no
        // items.
        return item;
    }

    /**
     * Positions all section items one below the other and refreshes the view.
     */
    public void layoutItems() {
        // Example: heights 100 and 50 give y positions 0 and 160, and a total height of 210
        // according to getTotalHeight.
        int y = 0;

        for( int i = 0; i < getItemCount(); i++ ) {
            SectionItem item = getItem( i );
            item.setItemY( y );

            // A negative height marks an item that has not been sized yet, and it is replaced by
            // the item's required height.
            if( item.getItemHeight() < 0 ) {
                item.setItemHeight( item.getRequiredHeight() );
            }

            // gap between two section items
            y += item.getItemHeight() + 60;
        }

        // Positions are final at this point, so the designer's size can be computed from getSize.
        this.designer.updateSize();

        if( this.designer.getDesignerView() != null ) {
            this.designer.getDesignerView().refreshView();
        }
    }

    /**
     * Fixed order: top header, bottom header, group headers from outer to inner, detail, group
     * footers from inner to outer, top footer, bottom footer. With two groups, G1 and G2, the
     * middle reads G1 header, G2 header, detail, G2 footer, G1 footer.
     */
    void rebuildItems() {
        this.items.clear();

        this.items.addAll( this.topPair.getHeader().getItems() );

        if( this.bottomPair != null ) {
            this.items.addAll( this.bottomPair.getHeader().getItems() );
        }

        for( int i = 0; i < this.groupPairs.size(); i++ ) {
            this.items.addAll( this.groupPairs.get( i ).getHeader().getItems() );
        }

        this.items.addAll( this.detailSection.getItems() );

        for( int i = this.groupPairs.size() - 1; i >= 0; i-- ) {
            this.items.addAll( this.groupPairs.get( i ).getFooter().getItems() );
        }

        this.items.addAll( this.topPair.getFooter().getItems() );

        if( this.bottomPair != null ) {
            this.items.addAll( this.bottomPair.getFooter().getItems() );
        }

        layoutItems();
        fireChanged();
    }

    /**
     * 
     * @return a list of all sections
     */
    public ArrayList<Section2> getAllSections() {
        // Uses the same order as rebuildItems, so the section indices match the vertical layout.
        ArrayList<Section2> sectionList = new ArrayList<Section2>();
        sectionList.add( topPair.getHeader() );
        if( bottomPair != null ) {
            sectionList.add( bottomPair.getHeader() );
        }

        for( int i = 0; i < this.groupPairs.size(); i++ ) {
            sectionList.add( this.groupPairs.get( i ).getHeader() );
        }
        sectionList.add( this.detailSection );
        for( int i = this.groupPairs.size() - 1; i >= 0; i-- ) {
            sectionList.add( this.groupPairs.get( i ).getFooter() );

        }
        sectionList.add( this.topPair.getFooter() );
        if( bottomPair != null ) {
            sectionList.add( this.bottomPair.getFooter() );
        }
        return sectionList;
    }

    /**
     * 
     * @param section 
     * @return the index of the given section
     */
    public int indexOfSection( Section2 section ) {
        ArrayList<Section2> sectionList = getAllSections();

        // Returns -1 when the section is not managed here.
        return sectionList.indexOf( section );
    }

    /**
     * Get the top part.
     * 
     * @return the top part
     */
    public SectionPair getTopPair() {
        return topPair;
    }

    /**
     * Get the bottom part.
     * 
     * @return the bottom part
     */
    public SectionPair getBottomPair() {
        return bottomPair;
    }

    /**
     * 
     * @return the number of section parts
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * 
     * @param i 
     * @return the section part
     */
    public SectionItem getItem( int i ) {
        return items.get( i );
    }

    /**
     * 
     * @return the max width of a section
     */
    public int getMaxWidth() {
        // Returns 0 when there are no items.
        int maxWidth = 0;
        for( int i = 0; i < getItemCount(); i++ ) {
            int width = getItem( i ).getItemWidth();
            if( width > maxWidth ) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * 
     * @return the height of all sections
     */
    public int getTotalHeight() {
        // Relies on the layout order: the bottom of the last item is the total height, and no gap
        // is added after it. Returns 0 when there are no items.
        int height = 0;
        if( getItemCount() > 0 ) {
            SectionItem section = getItem( getItemCount() - 1 );
            height = section.getItemY() + section.getItemHeight();
        }
        return height;
    }

    /**
     * 
     * @return the size of all sections
     */
    public Dimension getSize() {
        return new Dimension( getMaxWidth(), getTotalHeight() );
    }

    /**
     * 
     * @param i 
     * @return the end position of the section
     */
    public int getItemEnd( int i ) {
        return getItem( i ).getItemY() + getItem( i ).getItemHeight();
    }

    /**
     * 
     * @param item 
     * @param top 
     */
    public void setItemTop( SectionItem item, int top ) {
        // Despite its name, this sets the item's height. Only the view is refreshed; layoutItems
        // is not called, so items below keep their y until the next layout.
        item.setItemHeight( top );
        if( this.designer.getDesignerView() != null ) {
            this.designer.getDesignerView().refreshView();
        }
    }

    /**
     * @param item the item 
     * @return the height of the item required
     */
    public int getRequiredTop( SectionItem item ) {
        return getMinTopFor( item, designer.getParts() );
    }

    /**
     * Returns the minimum height the given section item needs so that the given parts,
     *   including linked parts, fit into it.
     * @param item 
     * @param items 
     * @return the minimum for top
     */
    public int getMinTopFor( SectionItem item, DesignPart[] items ) {
        // A linked LinkPart counts by its bottom edge in the item it is linked to, and by its top
        // edge in its own item. Other parts count only when they have no parent part. Example:
        // item at y 300 with part bounds y 340 and height 20 gives 340 + 20 - 300 = 60.
        int top = 0;
        for( int i = 0; i < items.length; i++ ) {
            DesignPart part = items[i];
            Rectangle bounds = part.toDesignerBounds( part.getElementBounds() );
            if( part instanceof LinkPart && ((LinkPart)part).getLinkedItem() != null ) {
                if( ((LinkPart)part).getLinkedItem() == item ) {
                    top = Math.max( top, bounds.y + bounds.height - item.getItemY() );
                } else if( part.getSectionItem() == item ) {
                    top = Math.max( top, bounds.y - item.getItemY() );
                }
            } else if( part.getSectionItem() == item && part.getParentPart() == null ) {
                top = Math.max( top, bounds.y + bounds.height - item.getItemY() );
                if( part instanceof ElementPart ) {
                    Element element = part.getElement();
                    // The element's own model bounds are converted and checked too, so an element
                    // larger than its part's bounds still fits.
                    Rectangle elementBounds = part.toDesignerBounds( new Rectangle( element.getX(), element.getY(), element.getWidth(), element.getHeight() ) );
                    top = Math.max( top, elementBounds.y + elementBounds.height - item.getItemY() );
                }
            }
        }
        return top;
    }

    private void fireChanged() {
        // One event object is shared by all listeners, and they are called in the order they were
        // added.
        ChangeEvent evt = new ChangeEvent( this );
        for( int i = 0; i < changeListeners.size(); i++ ) {
            ChangeListener list = changeListeners.get( i );
            list.stateChanged( evt );
        }
    }

    public void addChangeListener( ChangeListener listener ) {
        changeListeners.add( listener );
    }

    /**
     * Adjust every section part to its required size.
     */
    public void adjustAllItems() {
        // Heights only grow here, and the items are laid out once at the end rather than for each
        // item.
        for( int i = 0; i < items.size(); i++ ) {
            int height = items.get( i ).getRequiredHeight();
            ensureHeight( items.get( i ), height );
        }
        layoutItems();
    }

    /**
     * Ensure that the height of the given SectionItem is at least the given height.
     * @param item 
     * @param height the new height of the item
     */
    public void ensureHeight( SectionItem item, int height ) {
        // No layout is done here: callers must call layoutItems so that items below move.
        if( item.getItemHeight() < height ) {
            item.setItemHeight( height );
        }
    }

    /**
     * Ensure that the given SectionItem's size is large enough to display all of
     * the elements and controls which are children of the item.
     * @param item 
     */
    public void ensureMinHeight( SectionItem item ) {
        int height = item.getRequiredHeight();
        // A layout runs only when the height actually grew.
        if( item.getItemHeight() < height ) {
            ensureHeight( item, height );
            layoutItems();
        }
    }

}
