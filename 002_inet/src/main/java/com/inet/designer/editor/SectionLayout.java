/*
 * Keeps the designer's vertical list of bands in step with a report engine. load reads the
 * engine's areas and groups into BandLists held as header/footer pairs, and rebuildBands flattens
 * them into one ordered list. relayout then stacks that flat list from top to bottom with a fixed
 * gap of 60 between bands, after which the view prepares its elements and refreshes. Group edits
 * change the engine and the pair list together and then rebuild, so the flat list, the positions
 * and the change listeners stay current. Element editors of the DesignView are moved to another
 * band or removed when their own band goes away.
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
 * Handles the bands.
 */
public class SectionLayout {

    /**
     * Bands of engine areas 0 and 3, paired as header and footer; set by load.
     */
    private SectionPair headerPair;
    /**
     * Bands of engine areas 1 and 4, or null for a sub engine, which is why every use below checks
     * for null first.
     */
    private SectionPair footerPair;
    private BandList detailBandList;

    /**
     * One pair per engine group, in engine order: list index i holds engine group i + 1, because
     * the engine numbers groups from 1 (see load and moveGroup).
     */
    private ArrayList<SectionPair> groupPairs = new ArrayList<SectionPair>();

    /**
     * Flat, top-to-bottom order of every band, rebuilt by rebuildBands; getBand, bandAtY and
     * relayout all index into it.
     */
    private ArrayList<Band> allBands = new ArrayList<Band>();

    private Engine engine;
    private DesignView editor;

    /**
     * Notified with a ChangeEvent after each rebuildBands.
     */
    private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    public SectionLayout( DesignView editor ) {
        this.editor = editor;
    }

    public void load( Engine engine ) {
        this.engine = engine;
        try {
            // On a ReportException the fields set so far stay as they are and the error is only
            // shown to the user.
            BandList headerBands = new BandList( this, this.engine.getArea( 0 ) );
            BandList headerFooterBands = new BandList( this, this.engine.getArea( 3 ) );
            headerPair = new SectionPair( headerBands, headerFooterBands );

            // sub engines have no areas 1 and 4
            footerPair = null;
            if( !this.engine.isSubEngine() ) {
                BandList footerBands = new BandList( this, this.engine.getArea( 1 ) );
                BandList footerFooterBands = new BandList( this, this.engine.getArea( 4 ) );
                footerPair = new SectionPair( footerBands, footerFooterBands );
            }

            // The header, footer and detail lists must exist before the group loop, because
            // addGroupPair already calls rebuildBands, which reads all of them.
            detailBandList = new BandList( this, this.engine.getArea( 2 ) );

            // Cleared so that loading again does not keep the previous engine's group pairs.
            groupPairs.clear();
            for( int i = 1; i <= this.engine.getGroupCount(); i++ ) {
                addGroupPair( this.engine.getGroup( i ) );
            }

            rebuildBands();
        } catch( ReportException e1 ) {
            DesignerMessages.showError( e1 );
        }
    }

    /**
     * Wraps the group's header and footer sections in BandLists, appends the pair after the
     * existing ones and rebuilds the flat list, so a new group becomes the innermost one.
     */
    private void addGroupPair( Group group ) {
        BandList headerBands = new BandList( this, group.getHeader() );
        BandList footerBands = new BandList( this, group.getFooter() );
        SectionPair pair = new SectionPair( headerBands, footerBands, group );
        groupPairs.add( pair );
        rebuildBands();
    }

    public Group addGroup( Field field ) throws ReportException {
        Group group = engine.addGroup( field );
        addGroupPair( group );
        return group;
    }

    /**
     * Pairs are matched by identity. The elements of every band in the group's header and footer
     * are detached first, so no editor keeps pointing at a removed band.
     */
    public void removeGroup( Group group ) {
        for( int i = 0; i < groupPairs.size(); i++ ) {
            SectionPair pair = groupPairs.get( i );
            if( pair.getGroup() == group ) {
                for( int j = 0; j < pair.header.getSectionCount(); j++ ) {
                    detachElements( pair.header.getSection( j ) );
                }
                for( int j = 0; j < pair.footer.getSectionCount(); j++ ) {
                    detachElements( pair.footer.getSection( j ) );
                }

                groupPairs.remove( i );

                try {
                    // The index is read from the group before the engine removes it; if the engine
                    // call fails, the pair is already gone from this layout and the error is only
                    // shown.
                    engine.removeGroup( group.indexOf() );
                } catch( ReportException e1 ) {
                    DesignerMessages.showError( e1 );
                }
            }
        }

        rebuildBands();
    }

    /**
     * Both indices are engine indices, which start at 1, hence the minus one for the list. Moving
     * group 3 to position 1 removes list index 2 and inserts it at index 0. The engine moves
     * first, so if it throws, the layout is left unchanged.
     */
    public void moveGroup( int oldIndex, int newIndex ) throws ReportException {
        engine.moveGroup( oldIndex, newIndex );
        SectionPair pair = groupPairs.remove( oldIndex - 1 );
        groupPairs.add( newIndex - 1, pair );
        rebuildBands();
    }

    public Band getBandAt( BandList list, int index ) {
        return list.getSection( index );
    }

    /**
     * Returns the following band within the same BandList, not the next band in the flat list.
     */
    public Band getNextBand( Band band ) {
        int nextBandIndex = band.getEditor().indexOfSection( band ) + 1;
        return getBandAt( band.getEditor(), nextBandIndex );
    }

    private void moveBand( Band band, int toIndex ) {
        band.getEditor().moveSection( band.getEditor().indexOfSection( band ), toIndex );
    }

    /**
     * Moves the band one place down within its own BandList only.
     */
    public void moveDown( Band band ) {
        moveBand( band, band.getEditor().indexOfSection( band ) + 1 );
    }

    public void moveUp( Band band ) {
        moveBand( band, band.getEditor().indexOfSection( band ) - 1 );
    }

    /**
     * Merges the band that follows a in the same list into a. The height of a becomes the sum of
     * both, and every element homed in b is moved into a with an offset that keeps its place. For
     * example, if a is at 100 with height 50 and b is at 210, an element at y 220 goes to 220 -
     * 210 + 100 + 50 = 160, still 10 below the old bottom of a.
     */
    public void absorbNext( Band a ) {
        BandList list = a.getEditor();
        int aHeight = a.getSectionHeight();
        Band b = list.getSection( a.getEditor().indexOfSection( a ) + 1 );
        a.setSectionHeight( aHeight + b.getSectionHeight() );

        DesignElement[] elements = editor.getEditors();
        for( int i = 0; i < elements.length; i++ ) {
            if( elements[i].getBand() == b ) {
                elements[i].setBand( a );
                Point p = elements[i].getTopLeft();
                p.y -= b.getPosition();
                p.y += a.getPosition();
                p.y += aHeight;
                elements[i].moveTo( p );
                elements[i].applyBoundsToElement();
            } else if( elements[i] instanceof LinkedElement ) {
                if( ( (LinkedElement)elements[i] ).getEndSection() == b ) {
                    if( elements[i].getBand() == a ) {
                        int y = elements[i].getTop();
                        y -= b.getPosition();
                        y += aHeight;
                        y += a.getPosition();
                        elements[i].setTop( y );
                        ( (LinkedElement)elements[i] ).setEndSection( null );
                        elements[i].applyBoundsToElement();
                    } else {
                        ( (LinkedElement)elements[i] ).setEndSection( a );
                    }
                }
            }
        }

        // Runs after the loop, so the elements of b are already homed in a and detachElements no
        // longer removes them.
        removeBand( b );

        elements = editor.getEditors();
    }

    /**
     * Detaches the band's elements before removing its section, so the view holds no editor for a
     * band that is gone.
     */
    public void removeBand( Band band ) {
        BandList list = band.getEditor();
        int index = list.indexOfSection( band );

        detachElements( band );

        list.removeSection( index );
    }

    private void detachElements( Band band ) {
        // Removes all elements whose home band is the given band.
        DesignElement[] elements = editor.getEditors();
        for( int i = 0; i < elements.length; i++ ) {
            if( elements[i].getBand() == band ) {
                editor.removeEditor( elements[i], true );
            }
        }
    }

    /**
     * Returns the lowest band whose top minus 30 is at or above y, so a point up to 30 above a
     * band already counts as that band. With bands at 0 and 200, y 175 gives the second band and y
     * 150 the first. If none matches, the loop ends on band 0; null comes back only when there are
     * no bands.
     */
    public Band bandAtY( int y ) {
        Band ret = null;

        // Search backwards so closer bands take
        // precedence over bands below.
        for( int i = getBandCount() - 1; i >= 0; i-- ) {
            ret = getBand( i );
            if( y >= ret.getPosition() - 30 ) {
                break;
            }
        }

        return ret;
    }

    public void relayout() {
        // 1. position bands sequentially
        int top = 0;
        // Bands are stacked in flat-list order. A band with a negative height first gets its
        // computed height. With heights 100 and 40, the positions are 0 and 160, and a third band
        // would start at 260.
        for( int i = 0; i < getBandCount(); i++ ) {
            Band band = getBand( i );
            band.setPosition( top );
            if( band.getSectionHeight() < 0 ) {
                band.setHeight( band.computeHeight() );
            }

            top += band.getSectionHeight();
            top += 60;
        }

        // Elements are prepared only after every band position is final, since element positions
        // depend on them.
        editor.prepareElements();


        if( editor.getEditorView() != null ) {
            editor.getEditorView().refreshLayout();
        }
    }

    /**
     * Flat order: header area, footer area (if any), group headers from outermost to innermost,
     * details, group footers from innermost to outermost, then the footer lists of both pairs.
     * This nests each group around the ones inside it. getBandLists must keep the same order.
     */
    void rebuildBands() {
        allBands.clear();

        allBands.addAll( headerPair.getHeader().getSections() );
        if( footerPair != null ) {
            allBands.addAll( footerPair.getHeader().getSections() );
        }
        for( int i = 0; i < groupPairs.size(); i++ ) {
            allBands.addAll( groupPairs.get( i ).getHeader().getSections() );
        }
        allBands.addAll( detailBandList.getSections() );
        for( int i = groupPairs.size() - 1; i >= 0; i-- ) {
            allBands.addAll( groupPairs.get( i ).getFooter().getSections() );
        }
        allBands.addAll( headerPair.getFooter().getSections() );
        if( footerPair != null ) {
            allBands.addAll( footerPair.getFooter().getSections() );
        }

        // 2. reposition all (all bands must be in the bandlist)
        relayout();
        fireChanged();
    }

    /**
     * Builds a new list on every call, in the same order as rebuildBands; indexOfBandList
     * therefore rebuilds it on each lookup.
     */
    public ArrayList<BandList> getBandLists() {
        ArrayList<BandList> ret = new ArrayList<BandList>();
        ret.add( headerPair.getHeader() );

        if( footerPair != null ) {
            ret.add( footerPair.getHeader() );
        }

        for( int i = 0; i < groupPairs.size(); i++ ) {
            ret.add( groupPairs.get( i ).getHeader() );
        }
        ret.add( detailBandList );
        for( int i = groupPairs.size() - 1; i >= 0; i-- ) {
            ret.add( groupPairs.get( i ).getFooter() );
        }
        ret.add( headerPair.getFooter() );

        if( footerPair != null ) {
            ret.add( footerPair.getFooter() );
        }

        return ret;
    }

    public int indexOfBandList( BandList list ) {
        return getBandLists().indexOf( list );
    }

    public SectionPair getHeaderPair() {
        return headerPair;
    }

    public SectionPair getFooterPair() {
        return footerPair;
    }

    public int getBandCount() {
        return allBands.size();
    }

    public Band getBand( int index ) {
        return allBands.get( index );
    }

    public int getMaxWidth() {
        int max = 0;
        for( int i = 0; i < getBandCount(); i++ ) {
            int w = getBand( i ).getSectionWidth();
            if( w > max ) {
                max = w;
            }
        }
        return max;
    }

    /**
     * Bottom of the last band in the flat list. After relayout this is the lowest band, so no
     * trailing gap is added. Returns 0 when there are no bands.
     */
    public int getTotalHeight() {
        int bottom = 0;
        if( getBandCount() > 0 ) {
            Band band = getBand( getBandCount() - 1 );
            bottom = band.getPosition() + band.getSectionHeight();
        }
        return bottom;
    }

    public Dimension getSize() {
        return new Dimension( getMaxWidth(), getTotalHeight() );
    }

    public int getBandBottom( int index ) {
        return getBand( index ).getPosition() + getBand( index ).getSectionHeight();
    }

    /**
     * Despite its name, this sets the height. It lays out the bands again and refreshes the
     * delegate.
     */
    public void setBandTop( Band band, int height ) {
        band.setSectionHeight( height );
        if( editor.getEditorView() != null ) {
            editor.getEditorView().refreshLayout();
        }
    }

    /**
     * Returns the lowest index that the elements of the given editors have in the section of the band.
     * 
     * @param band the band
     * @param editors the editors
     * @return the index, or -1 if no element of the editors is in the section
     */
    public int indexOfElements( Band band, DesignElement[] editors ) {
        int index = -1;
        java.util.List<Element> elements = band.getSection().getElementsV();
        for( int i = 0; i < editors.length; i++ ) {
            int idx = elements.indexOf( editors[i].getElement() );
            // Keeps the smallest non-negative index found. Editors at section indices 4 and 2 give
            // 2; editors whose elements are not in the section leave -1.
            if( idx >= 0 && ( index < 0 || idx < index ) ) {
                index = idx;
            }
        }
        return index;
    }

    /**
     * Restacks the editors of the elements of the band's section from the given index on, so that their order in the
     * view follows the order of the section.
     * 
     * @param band the band
     * @param index the first index of the section to restack
     */
    public void moveElementsTo( Band band, int index ) {
        // A negative index, such as the -1 from indexOfElements, means nothing is found to
        // restack.
        if( index < 0 ) {
            return;
        }
        java.util.List<Element> elements = band.getSection().getElementsV();
        DesignElement[] editors = editor.getEditors();
        // Walks the section from the index on and refreshes the matching editors in section order,
        // so each later element is refreshed after the earlier ones.
        for( int i = index; i < elements.size(); i++ ) {
            for( int j = 0; j < editors.length; j++ ) {
                if( editors[j].getElement() == elements.get( i ) ) {
                    editor.refreshEditor( editors[j] );
                }
            }
        }
    }

    public int getMinTop( Band forBand ) {
        return computeMinTop( forBand, editor.getEditors() );
    }

    /**
     * Returns how far down from the band's top its content reaches, which the band's height must
     * not go below. For example, with the band at 300 and an element at y 320 with height 50, the
     * result is 70. With no matching element it is 0.
     */
    public int computeMinTop( Band forBand, DesignElement[] elements ) {
        int minTop = 0;
        Rectangle bounds;
        for( int i = 0; i < elements.length; i++ ) {
            DesignElement e = elements[i];

            bounds = e.getEditBounds();

            // A linked element that ends in this band counts with its bottom. One that only starts
            // here counts with its top, because the rest of it lies in a later band.
            if( e instanceof LinkedElement && ( (LinkedElement)e ).getEndSection() != null ) {
                if( ( (LinkedElement)e ).getEndSection() == forBand ) {
                    minTop = Math.max( minTop, bounds.y + bounds.height - forBand.getPosition() );
                } else if( e.getBand() == forBand ) {
                    minTop = Math.max( minTop, bounds.y - forBand.getPosition() );
                }
            } else if( e.getBand() == forBand && e.getNestedEditor() == null ) // ignore container children
            {
                minTop = Math.max( minTop, bounds.y + bounds.height - forBand.getPosition() );
                // A cross tab also counts with its element's own y and height, which are used
                // without subtracting the band position.
                if( e instanceof CrossTabEditPart ) {
                    Element el = e.getElement();
                    minTop = Math.max( minTop, el.getY() + el.getHeight() );
                }
            }
        }
        return minTop;
    }

    /**
     * The layout itself is the event source; listeners are called in the order they were added.
     */
    private void fireChanged() {
        ChangeEvent evt = new ChangeEvent( this );
        for( int i = 0; i < changeListeners.size(); i++ ) {
            changeListeners.get( i ).stateChanged( evt );
        }
    }

    public void addChangeListener( ChangeListener l ) {
        changeListeners.add( l );
    }

    /**
     * Only grows bands that are below their computed height and never shrinks one, then lays out
     * once for all of them.
     */
    public void resetBandHeights() {
        int min;
        for( int i = 0; i < allBands.size(); i++ ) {
            min = allBands.get( i ).computeHeight();
            ensureMinHeight( allBands.get( i ), min );
        }
        relayout();
    }

    public void ensureMinHeight( Band band, int min ) {
        if( band.getSectionHeight() < min ) {
            band.setHeight( min );
        }
    }

    /**
     * Lays out again only when the height actually had to grow, which saves work on the common
     * case.
     */
    public void fixBandHeight( Band band ) {
        int min = band.computeHeight();
        if( band.getSectionHeight() < min ) {
            ensureMinHeight( band, min );
            relayout();
        }
    }

    /**
     * Header and footer BandLists of one section. The group is null for the two area pairs made by
     * the two-argument constructor and set for each group pair.
     */
    public class SectionPair {

        private BandList header;
        private BandList footer;
        private Group group;

        public SectionPair( BandList header, BandList footer ) {
            this.header = header;
            this.footer = footer;
        }

        public SectionPair( BandList header, BandList footer, Group group ) {
            this.header = header;
            this.footer = footer;
            this.group = group;
        }

        public BandList getHeader() {
            return header;
        }

        public BandList getFooter() {
            return footer;
        }

        public Group getGroup() {
            return group;
        }
    }
}
