/*
 * Captures a document's view settings and later writes them back to a document. capture reads the
 * grid, snap and align flags, the zoom factor, both scroll bar models and the stored field browser
 * state from a DesignerDocument. applyTo pushes the same values back through the page and the
 * scroll bars. The snapshot shares no state with the document it came from.
 */
package com.inet.designer.editor;

import com.inet.designer.fieldbrowser.TreeStateSnapshot;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;

/**
 * Stores a snapshot of the view configuration of a DesignerDocument.
 */
public class ViewSnapshot {

    private boolean snapToGrid;

    private boolean visible;

    private boolean locked;

    /**
     * Starts at 1, an unscaled view, until capture or setZoom sets it.
     */
    private double zoom = 1;

    private TreeStateSnapshot fieldBrowser;

    private BoundedRangeModel verticalModel;

    private BoundedRangeModel horizontalModel;

    /**
     * Stores the state of the document view.
     * 
     * @param doc The document view.
     * @return The stored object.
     */
    static ViewSnapshot capture( DesignerDocument doc ) {
        final DesignView view = doc.getPage();
        ViewSnapshot result = new ViewSnapshot();
        result.setVisible( view.isGridVisible() );
        result.setSnapToGrid( view.isSnapToGrid() );
        // The page's align-enabled state is kept in locked, and applyTo passes it back through
        // setLockFlag.
        result.setLocked( view.isAlignEnabled() );
        result.setZoom( view.getZoomFactor() );
        // The scroll bar models are copied so that later scrolling of the live document does not
        // change the captured values.
        result.setVerticalModel( copyModel( doc.getVerticalScrollBar().getModel() ) );
        result.setHorizontalModel( copyModel( doc.getHorizontalScrollBar().getModel() ) );
        result.fieldBrowser = doc.getFieldBrowser();
        return result;
    }

    /**
     * Clones a scrollbar model.
     * @param original Base.
     * @return clone.
     */
    private static BoundedRangeModel copyModel( BoundedRangeModel original ) {
        // The four values come from a live model that already keeps minimum <= value <= value +
        // extent <= maximum, so the constructor accepts them; for example value 40, extent 100,
        // minimum 0 and maximum 500 are copied unchanged.
        int v = original.getValue();
        int e = original.getExtent();
        int m1 = original.getMinimum();
        int m2 = original.getMaximum();
        return new DefaultBoundedRangeModel( v, e, m1, m2 );
    }

    /**
     * Re-applies the view state.
     * 
     * @param doc The document view.
     */
    void applyTo( DesignerDocument doc ) {
        doc.setFieldBrowser( fieldBrowser );
        final DesignView view = doc.getPage();
        view.setGridVisible( isVisible() );
        view.setLayoutFlag( isSnapToGrid() );
        view.setLockFlag( isLocked() );
        // The zoom is set before the scroll bars, so the scroll positions are written after the
        // zoom change.
        view.setZoomFactor( getZoom() );
        // Only maximum, minimum and value are written back; the extent stays as the live scroll
        // bar has it. The value is set last so that it is checked against the restored range
        // rather than the old one.
        doc.getHorizontalScrollBar().setMaximum( getHorizontalModel().getMaximum() );
        doc.getHorizontalScrollBar().setMinimum( getHorizontalModel().getMinimum() );
        doc.getHorizontalScrollBar().setValue( getHorizontalModel().getValue() );
        doc.getVerticalScrollBar().setMaximum( getVerticalModel().getMaximum() );
        doc.getVerticalScrollBar().setMinimum( getVerticalModel().getMinimum() );
        doc.getVerticalScrollBar().setValue( getVerticalModel().getValue() );
    }

    public BoundedRangeModel getVerticalModel() {
        return verticalModel;
    }

    public BoundedRangeModel getHorizontalModel() {
        return horizontalModel;
    }

    public void setVerticalModel( BoundedRangeModel vertical ) {
        this.verticalModel = vertical;
    }

    public void setHorizontalModel( BoundedRangeModel horizontal ) {
        this.horizontalModel = horizontal;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid( boolean snapToGrid ) {
        this.snapToGrid = snapToGrid;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible( boolean visible ) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked( boolean locked ) {
        this.locked = locked;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom( double zoom ) {
        this.zoom = zoom;
    }

}
