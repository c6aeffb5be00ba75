package com.inet.designer.editor;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.fieldbrowser.TreeStateSnapshot;
import com.inet.designer.i18n.Messages;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.report.Chart2;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.RDC;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReportException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is the view of the EditorComponent. This component consists of a
 * design canvas, a row header and a column header
 *
 */
public class DesignerDocument extends JScrollPane implements Externalizable {

    private EditorComponent designerHost;

    private Engine engine;

    private SectionInfoPanel sideBar;

    private ZoomModel zoomModel = new ZoomModel(DialogSettings.isSnapToGrid());

    /**
     * Field initializers run in declaration order, so zoomModel must stay above this line because
     * the canvas is built on it.
     */
    private DesignView designCanvas = new DesignView(zoomModel);

    private RulerBar horizontalRuler;

    private BandContainer verticalRuler;

    private ArrayList<Integer> pageIndexes = new ArrayList<>();

    private Border viewportBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

    private JPanel rowHeaderPanel = new JPanel();

    private TreeStateSnapshot fieldBrowser = null;

    private FieldVerifierRegistry fieldTracker;

    /**
     * Reference to the view controller of this document.
     */
    private transient IdentifiedViewRef controller;

    /**
     * Constructor
     * 
     * @param designerHost
     *            the EditorComponent
     */
    public DesignerDocument( EditorComponent designerHost ) {
        this( designerHost, null );
    }

    /**
     * Constructor
     * 
     * @param designerHost
     *            the EditorComponent
     * @param controller
     *            the controller, or null to create a new one
     */
    public DesignerDocument( EditorComponent designerHost, IdentifiedViewRef controller ) {

        zoomModel.setThreshold( DialogSettings.isUseThreshold() );
        // A given controller is reused as is; null creates a new one referring to this document.
        this.controller = controller == null ? new IdentifiedViewRef( this ) : controller;

        // Keeps the ruler length and the row header height equal to the zoomed canvas size. The
        // rulers are read from their fields when the listener fires, so they only need to exist
        // before the first zoom change.
        zoomModel.addChangeListener( new ChangeListener() {

            @Override
            public void stateChanged( ChangeEvent e ) {
                // Insets are added on both sides so the headers also span the bevel around the
                // viewport, e.g. a 600 px wide canvas with insets of 2 on each side gives a 604 px
                // ruler.
                Insets insets = viewportBorder.getBorderInsets( getViewport() );
                horizontalRuler.setLength( designCanvas.getPreferredSize().width + insets.left + insets.right );
                rowHeaderPanel
                              .setPreferredSize( new Dimension( rowHeaderPanel.getPreferredSize().width,
                                                                designCanvas.getPreferredSize().height + insets.top
                                                                        + insets.bottom ) );
                revalidate();
            }
        } );

        setBorder( null );
        // getPage() already returns the canvas here, because designCanvas is set by its field
        // initializer. The vertical ruler uses the display unit, while the other parts use the
        // plain measurement unit.
        this.verticalRuler = new BandContainer( getPage(), DesignerUtils.getDisplayMeasurementUnit(), zoomModel );
        this.horizontalRuler = new RulerBar( 0, DesignerUtils.getMeasurementUnit(), zoomModel );
        designCanvas.setMeasureUnit( DesignerUtils.getMeasurementUnit() );
        DesignerFrame.getStatusBar().setMeasureUnit( DesignerUtils.getMeasurementUnit() );
        sideBar = new SectionInfoPanel( zoomModel, this );
        sideBar.setEditor( this );

        designCanvas.attachEditorHost( this );

        designCanvas.setName( "editorPage" );

        rowHeaderPanel.setLayout( new BorderLayout() );
        // The side bar sits WEST and the vertical ruler is added EAST further down, so the ruler
        // is the part next to the canvas.
        rowHeaderPanel.add( sideBar, BorderLayout.WEST );

        setViewportView( designCanvas );
        setViewportBorder( viewportBorder );
        // The rulers start after the viewport border inset so their zero lines up with the canvas
        // origin, not the bevel edge. This needs getViewport(), which setViewportView has filled.
        horizontalRuler.setOffset( viewportBorder.getBorderInsets( getViewport() ).left );
        verticalRuler.setScrollOffset( viewportBorder.getBorderInsets( getViewport() ).top );
        setRowHeaderView( rowHeaderPanel );
        rowHeaderPanel.add( verticalRuler, BorderLayout.EAST );
        setColumnHeaderView( horizontalRuler );

        // Ten pixels per arrow step and a hundred per page step, in both directions.
        setWheelScrollingEnabled( true );
        getVerticalScrollBar().setUnitIncrement( 10 );
        getHorizontalScrollBar().setUnitIncrement( 10 );
        getVerticalScrollBar().setBlockIncrement( 100 );
        getHorizontalScrollBar().setBlockIncrement( 100 );

        // Neither the pane nor its scroll bars take keyboard focus.
        setFocusable( false );
        getVerticalScrollBar().setFocusable( false );
        getHorizontalScrollBar().setFocusable( false );
        // The host is set last; getHost() returns null for any call made back into this document
        // above this line.
        this.designerHost = designerHost;

    }

    public IdentifiedViewRef getController() {
        return controller;
    }

    /**
     * Sets the measure unit to the given measure unit
     * 
     * @param measureUnit
     *            the unit
     */
    public void setUnit( MeasureUnit measureUnit ) {
        designCanvas.setMeasureUnit( measureUnit );
        // The vertical ruler never shows the fine grid format; GRID_FINE falls back to coarse
        // labels there, while the canvas, horizontal ruler and status bar get the fine unit.
        if( measureUnit.equals( MeasureUnit.GRID_FINE ) ) {
            verticalRuler.setFormat( MeasureUnit.GRID_COARSE );
        } else {
            verticalRuler.setFormat( measureUnit );
        }
        horizontalRuler.setScale( measureUnit );
        DesignerFrame.getStatusBar().setMeasureUnit( measureUnit );
    }

    /**
     * Processes mousewheelEvents in the viewport. Zoom is only performed, when the ctrl-key is pressed on the mouse
     * wheelEvent otherwise a normal scrolling is performed
     * 
     * @param e
     *            the mouse wheelEvent
     */
    @Override
    protected void processMouseWheelEvent( MouseWheelEvent e ) {
        // Only the sign of the rotation counts: each event zooms by one step of 1.1, however far
        // the wheel turned.
        if( e.isControlDown() ) {
            double lastZoom = designCanvas.getZoomFactor();
            double f;
            if( e.getWheelRotation() < 0 ) {
                f = 1.1f;
            } else {
                f = 1f / 1.1f;
            }
            f = designCanvas.getZoomFactor() * f;
            // Values within 8% of 100% snap to exactly 1, so the default zoom can be reached
            // again; e.g. 0.85 * 1.1 = 0.935 becomes 1.
            if( ( f > 92f / 100f ) && ( f < 108f / 100f ) ) {
                f = 1f;
            }
            designCanvas.setZoomFactor( f );
            // Read back from the canvas instead of using f, so the scroll correction uses the zoom
            // that actually took effect.
            double newZoom = designCanvas.getZoomFactor();
            zoomAroundPoint( e.getPoint(), newZoom, lastZoom );
        } else {
            super.processMouseWheelEvent( e );
        }
    }

    /**
     * Performs the zoom around a point. This means the point will have the same position after the zoom as before the
     * zoom.
     * 
     * @param point
     *            the point, where the zoom is performed
     * @param newZoom
     *            the new zoom
     * @param lastZoom
     *            the zoom before
     */
    private void zoomAroundPoint( Point point, double newZoom, double lastZoom ) {
        // Relative size change, negative when zooming in: going from 1 to 1.1 gives -0.1.
        double delta = 1 - newZoom / lastZoom;

        Point location = getViewport().getLocation();
        Point viewLocation = getViewport().toViewCoordinates( point );
        viewLocation.translate( -location.x, -location.y );
        Point vp = getViewport().getViewPosition();

        // The cursor position converted to unzoomed page units.
        Point virtualPoint = new Point( ( int )( ( viewLocation.x + vp.x ) / lastZoom ), ( int )( ( viewLocation.y + vp.y ) / lastZoom ) );
        // How far that page point moves on screen under the new zoom: at x = 200 going from 1 to
        // 1.1, diffX = round(200 * -0.1 * 1) = -20, so the view position moves 20 px right.
        int diffX = ( int )Math.round( virtualPoint.x * delta * lastZoom );
        int diffY = ( int )Math.round( virtualPoint.y * delta * lastZoom );

        vp.x -= diffX;
        vp.y -= diffY;
        getViewport().setViewPosition( vp );
    }

    /**
     * Sets the report engine to the given engine
     * 
     * @param engine
     *            the engine
     */
    public void setEngine( Engine engine ) {
        this.engine = engine;
        designCanvas.setEngine( engine );
        // The registry is created once and afterwards only given the new engine.
        if( fieldTracker == null ) {
            fieldTracker = new FieldVerifierRegistry( engine );
        } else {
            fieldTracker.setEngine( engine );
        }

        try {
            // When a field is refreshed, every field element and chart referencing it is redrawn
            // through its open editor; holders without an editor are skipped. The canvas is
            // repainted even for events that carry no field.
            engine.getFields().addListener( new RDC.FieldsRefreshListener() {

                @Override
                public void refresh( RDC.FieldsRefreshEvent e ) {
                    Field field = e.getField();
                    if( e.getField() != null ) {
                        ReferenceHolder[] refs = field.getReferenceHolders();
                        for( int i = 0; i < refs.length; i++ ) {
                            if( refs[i] instanceof FieldElement ) {
                                FieldTextEditor editorFor = ( FieldTextEditor )DesignerApp.findEditorFor( ( FieldElement )refs[i] );
                                if( editorFor != null ) {
                                    editorFor.refreshText();
                                    editorFor.refresh();
                                }
                            }
                            if( refs[i] instanceof Chart2 ) {
                                ChartPart editorFor = ( ChartPart )DesignerApp.findEditorFor( ( Chart2 )refs[i] );
                                if( editorFor != null ) {
                                    editorFor.refreshChart();
                                }
                            }
                        }

                    }
                    if( designCanvas != null ) {
                        designCanvas.repaint();
                    }
                }
            } );
        } catch( ReportException e1 ) {
        }

        // Answers the engine's questions: 0 for cancel, 1 for no, and 2 for yes or any other
        // dialog result, closing it included. In debug mode 2 is returned without asking. The
        // message is used as a key into Messages.
        engine.setMsgListener( new RDC.MsgListener() {
            @Override
            public int query( String message ) {
                String s = Messages.getMessage( message );
                if( DesignView.isDebugMode() ) {
                    return 2;
                }
                int result = JOptionPane.showConfirmDialog( DesignerDocument.this, s );
                if( result == JOptionPane.CANCEL_OPTION ) {
                    return 0;
                }
                if( result == JOptionPane.NO_OPTION ) {
                    return 1;
                }
                return 2;
            }
        } );

        // multiple columns without a label width are switched off
        try {
            // The label width is compared after conversion to pixels, so only a width that comes
            // out as 0 switches the multi-column format off.
            int labelWidth = designCanvas.toPixels( getEngine().getReportProperties().getLabelWidth() );
            if( engine.getReportProperties().isFormatWithMultipleColumns() && labelWidth == 0 ) {
                DesignerMessages.logInfo( Messages.getMessage( "EditorPage.labelWidthIsNullOnMulticolumn" ) );
                engine.getReportProperties().setFormatWithMultipleColumns( false );
            }
        } catch( ReportException e1 ) {
            DesignerLog.logError( e1 );
        }

        refreshLayout();
    }

    /**
     * Returns the field verifier registry of this document.
     * 
     * @return the field verifier registry
     */
    public FieldVerifierRegistry getFieldTracker() {
        return fieldTracker;
    }

    /**
     * Returns the stored state of the field browser.
     * 
     * @return the current field browser state
     */
    public TreeStateSnapshot getFieldBrowser() {
        return fieldBrowser;
    }

    /**
     * Sets the state of the field browser that belongs to this document.
     * 
     * @param browser
     *            the fieldbrowser state
     */
    public void setFieldBrowser( TreeStateSnapshot browser ) {
        fieldBrowser = browser;
    }

    /**
     * This method will relayout all components.
     */
    public void refreshLayout() {
        // Same sizing as the zoom listener, so a report change and a zoom change lead to the same
        // header sizes.
        DesignerUtils.invalidateTree( this );

        Insets insets = viewportBorder.getBorderInsets( getViewport() );
        horizontalRuler.setLength( designCanvas.getPreferredSize().width + insets.left + insets.right );
        rowHeaderPanel.setPreferredSize( new Dimension( rowHeaderPanel.getPreferredSize().width, designCanvas.getPreferredSize().height + insets.top
                + insets.bottom ) );
        revalidate();
        for( int i = 0; i < getComponentCount(); i++ ) {
            getComponent( i ).repaint();
        }

        // Points the shared report browser at this document's engine on every relayout.
        ReportBrowser.getInstance().setReport( engine );
        repaint();
    }

    /**
     * This method returns the current engine
     * 
     * @return the engine
     */
    public Engine getEngine() {
        return engine;
    }

    /**
     * This method returns the current designer page
     * 
     * @return the designer page
     */
    public DesignView getPage() {
        return designCanvas;
    }

    /**
     * This method returns the column header of this document.
     * 
     * @return the column header.
     */
    public RulerBar getColumnRuler() {
        return horizontalRuler;
    }

    /**
     * This method returns the current zoom factor
     * 
     * @return the zoom factor
     */
    public double getZoom() {
        return zoomModel.getZoom();
    }

    /**
     * This method returns the current zoom model.
     * 
     * @return the current zoom model
     */
    public ZoomModel getZoomModel() {
        return zoomModel;
    }

    /**
     * This method returns the EditorComponent in which this document is contained.
     * 
     * @return the {@link EditorComponent}
     */
    public EditorComponent getHost() {
        return designerHost;
    }

    /**
     * This method returns the sidebar of this document.
     * 
     * @return the sidebar of this document.
     */
    public SectionInfoPanel getSideBar() {
        return sideBar;
    }

    /**
     * This method is called to store the state of the Editor
     * 
     * @param out
     *            the stream for saving the instance
     *            
     * @throws IOException
     *             if a IOException is thrown
     */
    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {
        // The order engine, name, selection count, selected elements must match readExternal.
        out.writeObject( engine );
        out.writeObject( getName() );
        DesignElement[] selectedEditors = designCanvas.getSelectedEditors();
        out.writeInt( selectedEditors.length );
        for( int i = 0; i < selectedEditors.length; i++ ) {
            out.writeObject( selectedEditors[i].getElement() );
        }
    }

    /**
     * This method is called to load the state of the Editor
     * 
     * @param in
     *            the stream for loading the instance
     * 
     * @throws IOException
     *             if stream has errors
     * @throws ClassNotFoundException
     *             if it is not possible to find a necessary class
     */
    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        // Goes through setEngine, so the field registry and the refresh and message listeners are
        // set up for the engine that was read.
        setEngine( ( Engine )in.readObject() );
        setName( ( String )in.readObject() );
        Element[] element = new Element[in.readInt()];
        for( int i = 0; i < element.length; i++ ) {
            element[i] = ( Element )in.readObject();
        }
        // The selection is restored only after the engine is set.
        designCanvas.selectElements( element );
        // Binds the transient controller to this instance.
        controller.setView( this );
    }

    /**
     * Releases the components of this page later on the event dispatch thread.
     */
    public void dispose() {
        // The cleanup runs on the event dispatch thread after the events already queued; until
        // then the fields are still set, afterwards getEngine, getPage and the other getters
        // return null.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                designCanvas.dispose();
                engine = null;
                horizontalRuler = null;
                verticalRuler = null;
                designCanvas = null;
                designerHost = null;
                sideBar = null;
                rowHeaderPanel = null;
                removeAll();
            }
        } );
    }

    /**
     * Sets the rendering hints for this document
     * 
     * @param g
     *            {@link Graphics2D} object to paint this document
     * 
     */
    @Override
    public void paint( Graphics g ) {
        // Text antialiasing defaults to on; a desktop setting from the toolkit takes precedence
        // when present.
        Object o = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;

        Object desktopProperty = getToolkit().getDesktopProperty( "awt.font.desktophints" );
        if( desktopProperty instanceof Map ) {
            @SuppressWarnings("unchecked")
            Map<Object, ?> deskHints = ( Map<Object, ?> )desktopProperty;
            Object hint = deskHints.get( RenderingHints.KEY_TEXT_ANTIALIASING );
            if( hint != null ) {
                o = hint;
            }
        }
        // Only set when the key accepts the value.
        if( RenderingHints.KEY_TEXT_ANTIALIASING.isCompatibleValue( o ) ) {
            ( ( Graphics2D )g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, o );
        }

        // The hint is set before super.paint so the children painted inside this pane use it.
        super.paint( g );
    }

}
