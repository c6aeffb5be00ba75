/*
 * Displays a report as a vertical stack of section bands and keeps one editor component per report
 * element as a child of the pane. It converts between screen pixels and report twips, using 15
 * twips per pixel at zoom 1.0 scaled by the zoom of the view settings. setEngine builds the bands
 * and editors from an engine, and attachEditorHost connects the document host that receives undo
 * steps, so both are needed before editing. MouseHandler drives rubber band selection, tool
 * insertion, section height dragging and label column resizing; it shares fields such as
 * selectionRect, anchorPoint, hoverSection, pressedSection, mouseDown and sectionResizing, which
 * mouseReleased resets in its finally block. During a drag, updateDrag changes only editor bounds;
 * finishDrag then writes them to the report elements or restores the editors from the elements.
 * The grid size, the pending element and the file chooser are static, so every view shares them.
 */
package com.inet.designer.editor;

import com.inet.designer.ActiveViews;
import com.inet.designer.BasicDesignerDataModel;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.Editable;
import com.inet.designer.EmbeddedUtils;
import com.inet.designer.InsertItem;
import com.inet.designer.InsertItemKind;
import com.inet.designer.LabelFormat;
import com.inet.designer.TransferPropsItem;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.toolbar.FontToolBar;
import com.inet.designer.defaultproperties.DefaultPropertiesUtil;
import com.inet.designer.dialog.JavaBeanDialog;
import com.inet.designer.dialog.SubreportDialog;
import com.inet.designer.editor.actions.EditorActions;
import com.inet.designer.editor.datatransfer.ClipboardTransfer;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.i18n.Messages;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.swing.widgets.ImagePreviewPanel;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.designer.util.ReportUtils;
import com.inet.help.swing.HelpManager;
import com.inet.lib.core.OS;
import com.inet.lib.io.SuffixFilter;
import com.inet.lib.util.ColorUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.report.AbstractPictureElement;
import com.inet.report.Area;
import com.inet.report.Chart2;
import com.inet.report.CrossTab;
import com.inet.report.DatabaseField;
import com.inet.report.DatabasePicture;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FormFieldElement;
import com.inet.report.Picture;
import com.inet.report.RDC;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;
import com.inet.report.Section;
import com.inet.report.SignatureForm;
import com.inet.report.SimpleElementContainer;
import com.inet.report.SpecialField;
import com.inet.report.Subreport;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.encode.PictureMetaData;
import com.inet.swing.InetLookAndFeel;
import com.inet.swing.LaF;
import com.inet.swing.border.GlassButtonBorder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutionException;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.SimpleAttributeSet;

/**
 * Displays the sections and all elements of a report. It paints the colors of the sections and updates the
 * {@link DesignElement DesignElements} on user action.
 */
public class DesignView extends JLayeredPane
{
    private static boolean debugMode = false;

    // Actions are created in the editor, they are used for the context menu and for shortcuts
    private EditorActions actions = new EditorActions( this );

    static {
        // Builds a URL for the relative file spec and computes its hash when the class loads. A
        // MalformedURLException is only logged at debug level, so class initialisation goes on
        // whatever happens here.
        try {
            new URL( "file:." ).hashCode();
        } catch( MalformedURLException e ) {
            DesignerLog.logDebug( e );
        }
    }

    public static boolean isDebugMode()
    {
        return debugMode;
    }

    /**
     * Default edge length for new elements: 80 pixels at the fixed 15 twips per pixel, i.e. 1200
     * twips. getFieldWidth and addFieldAt fall back to it.
     */
    final static int defaultElementSize = pixelsToUnits( 80 );
    /**
     * Active drag mode. -1 means none, 0 to 7 are the resize handles in the order of resizeNames
     * (NW, N, NE, E, SE, S, SW, W), and 8 means moving. updateDrag switches on it and finishDrag
     * uses it as the index of the undo label, so these values and resizeNames must stay in the
     * same order.
     */
    private int resizeHandle = -1;

    private Engine engine;

    /**
     * Static, so every view uses the same value; it is seeded from
     * DesignerUtils.getSuppressSectionMode. paintSections draws the suppress hatching only while
     * it is 0, and setGridSize changes it for all open editors at once.
     */
    private static int gridSize = DesignerUtils.getSuppressSectionMode();
    
    /**
     * Document that hosts this view, set by attachEditorHost. Undo steps, layout refreshes and
     * subreport tab selection go through it, so it must be attached before any of those run.
     */
    private DesignerDocument editorView;

    /**
     * Elements that have been inserted and are waiting for their properties dialog. Static, since element transfer has
     * to be enabled between two individual editor instances.
     */
    private static EngineSource<Element> pendingElement;

    /**
     * One chooser shared by all views. createFileChooser creates it on first use and rebuilds its
     * filters on every call; dispose sets it back to null, and the next use creates a new one.
     */
    static JFileChooser fileChooser;

    /**
     * Support for drop of fields from the field chooser view.
     */
    private DropTarget dropTarget = new ElementDropTarget();

    /**
     * Current list of sections and the layout model for this.
     */
    public SectionLayout sectionList = new SectionLayout( this );

    /**
     * Support for Snap to Grid.
     */
    public GridPainter gridSnapper = new GridPainter( this );

    /**
     * Start location of the drag.
     */
    private Point dragStart = null;

    /**
     * Current hover section (to find out if the mouse is over the section divider).
     */
    private Band hoverSection;

    /*
     * Pressed section of a label column divider. It will only contain the value when the left mouse button is down.
     */
    private Band pressedSection;

    /*
     * Color of the selection marker.
     */
    private Color selectionColor = new Color( 0, 0, 0, 100 );

    /**
     * Column number of the label divider under the mouse, as returned by getColumnAt. mousePressed
     * and mouseMoved store it, and dragLabelWidth divides the dragged distance by it, so it is
     * only used while it is greater than 0.
     */
    private int labelScale;

    /**
     * Kept in a field so that setEngine and dispose can remove exactly the listener instance that
     * was added.
     */
    private ContainerWatcher containerWatcher = new ContainerWatcher();

    /**
     * A single listener instance is registered on every element in insertElement and removed again
     * in removeEditor and in ElementRemover itself, so the same object must be used for adding and
     * removing.
     */
    private ElementRemover elementRemover = new ElementRemover();

    /**
     * The mouse was dragged since the button was pressed.
     */
    private boolean sectionResizing;

    /**
     * Left mouse button down, i.e. could drag the mouse.
     */
    private boolean mouseDown;

    /**
     * Start point of the rubber band selection.
     */
    private Point anchorPoint = null;

    /**
     * Rectangle in twips with several uses: the rubber band or new element bounds during a drag,
     * the placement of the picture preview, and the mouse y while a section divider is dragged.
     * mouseReleased reads it under the name insertRect and zeroes it in its finally block.
     */
    private final Rectangle selectionRect = new Rectangle();

    /**
     * 1x1 rectangle moved to the mouse position and passed to scrollRectToVisible, so that
     * dragging near the edge of an enclosing viewport scrolls it.
     */
    private final Rectangle scrollRect = new Rectangle( 1, 1, 1, 1 );

    // auxiliary variable used to optimize repaint of the dnd image
    private Rectangle imageRect = new Rectangle();

    /**
     * Handles all press/release and drag events.
     */
    private MouseHandler mouseHandler;

    /**
     * Resizing a label width.
     */
    private int mouseStartX;

    /**
     * Label zone limit.
     */
    private int labelWidthLimit;

    /**
     * Label reused as a painting stamp for every column divider. getDividerHandle creates it on
     * first use, and this class never adds it to the component tree; paintColumnGuides paints it
     * into a child graphics instead.
     */
    private ResizeHandle dividerHandle;

    /**
     * Holds the selected editors and their combined bounds. Moves, resizes, alignment and the
     * status line all read the selection from here.
     */
    private SelectionManager selectionModel = new SelectionManager();

    /**
     * Band in which a tool insertion started while snapping was on. The anchor is snapped relative
     * to this band, and mouseReleased inserts into it unless the drag went upward; it is reset to
     * null when the mouse is released.
     */
    private Band dragSection;

    /**
     * True while deleteSelected removes more than one editor. Suppresses browser refreshes.
     */
    private boolean removing = false;

    /**
     * While true, updateDrag ignores movement shorter than 12 pixels. setDragOrigin re-arms it
     * from the threshold setting for each drag, and updateDrag clears it once the distance is
     * exceeded.
     */
    private boolean dragPending;

    /**
     * Set by dragLabelWidth and cleared in mouseReleased. Together with pressedSection it routes a
     * release into the label width branch instead of the insert and selection branch.
     */
    boolean labelResizing;

    /**
     * Unit of this view; while it is null, getMeasureUnit falls back to the global setting.
     */
    private MeasureUnit measureUnit = null;

    /**
     * Keeps the stacking order of the editors. Drags move the selection into a drag layer first,
     * and refreshLayers, bringToFront, sendToBack and applyLayer reorder the editors afterwards.
     */
    LayerManager historyManager = new LayerManager( this );

    /**
     * translated labels for resize modes
     */
    private final static String resizeNames[] = new String[]{
                                                             Messages.getMessage( "EditorPage.resize_Elements_NW" ),
                                                             Messages.getMessage( "EditorPage.resize_Elements_N" ),
                                                             Messages.getMessage( "EditorPage.resize_Elements_NE" ),
                                                             Messages.getMessage( "EditorPage.resize_Elements_E" ),
                                                             Messages.getMessage( "EditorPage.resize_Elements_SE" ),
                                                             Messages.getMessage( "EditorPage.resize_Elements_S" ),
                                                             Messages.getMessage( "EditorPage.resize_Elements_SW" ),
                                                             Messages.getMessage( "EditorPage.resize_Elements_W" ),
                                                             Messages.getMessage( "EditorPage.move_Elements" ), };

    /**
     * Image file picked in chooseFile and not yet placed. While it is set, insertion works on the
     * picture. It is cleared after the press that inserts it, on a release with another button,
     * and on any drop.
     */
    private PendingImage pendingImage = null;

    /**
     * View settings, i.e. grid display, zoom level etc.
     */
    private EditorDelegate viewSettings;

    /**
     * Registered on the view settings in the constructor; it reacts to changes of zoom and
     * snapping.
     */
    private PropertyChangeListener zoomListener = new ZoomListener();

    /**
     * Width of the pending picture in pixels at zoom 1.0, i.e. the metadata twips divided by 15.
     * It stays 100 until the metadata has been read.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Whether the pending picture has several pages. It is assumed to be true until the metadata
     * is read.
     */
    private boolean multiPage;

    /**
     * Image width passed through toUnits at the zoom in effect when it is computed. insertImageAt
     * multiplies it by the zoom again, which gives a size in twips that does not depend on the
     * zoom.
     */
    private int scaledImageWidth;

    private int scaledImageHeight;

    /**
     * Starting position of the selection, one image size above and left of the origin. The
     * rectangle therefore starts at negative coordinates until the mouse moves and mouseMoved
     * places it at the pointer.
     */
    private int scaledImageX;

    private int scaledImageY;

    /**
     * Rejects drags and drops outside of the sections or inside the label zone.
     */
    private DropTargetListener dropListener = new DropTargetListener()
    {
        @Override
        public void dropActionChanged( DropTargetDragEvent dtde )
        {
        }

        // Refuses drops in the label zone or to the right of the band; an accepted drop keeps the
        // action requested by the drag source.
        @Override
        public void drop( DropTargetDropEvent dtde )
        {
            if( !isDropAllowed( dtde.getLocation() ) ) {
                dtde.rejectDrop();
            } else {
                dtde.acceptDrop( dtde.getDropAction() );
            }
        }

        // Checked on every move, so each position is accepted or refused as the pointer travels
        // over the bands and the label zone.
        @Override
        public void dragOver( DropTargetDragEvent dtde )
        {
            if( !isDropAllowed( dtde.getLocation() ) ) {
                dtde.rejectDrag();
            } else {
                dtde.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
            }
        }

        @Override
        public void dragExit( DropTargetEvent dte )
        {
        }

        // Only refuses. An allowed entry leaves the acceptance to the dragOver calls that follow.
        @Override
        public void dragEnter( DropTargetDragEvent dtde )
        {
            if( !isDropAllowed( dtde.getLocation() ) ) {
                dtde.rejectDrag();
            }
        }

        private boolean isDropAllowed( Point point )
        {
            // The drop point is in pixels, while band widths and label widths are in twips.
            int x = toUnits( point.x );
            int y = toUnits( point.y );
            Band band = sectionList.bandAtY( y );
            if( isInLabelZone( x, y ) ) {
                return false;
            }
            // The width is taken from the band under the point, so the same x can be refused in a
            // narrow band and accepted in a wider one.
            if( x >= band.getSectionWidth() ) {
                return false;
            }
            return true;
        }
    };

    /**
     * Connects the view to its settings, mouse handling, drop support and key bindings. The report
     * is loaded later by setEngine, and the document host is attached by attachEditorHost.
     */
    public DesignView( EditorDelegate viewSettings )
    {
        this.viewSettings = viewSettings;

        this.viewSettings.addChangeListener( zoomListener );

        // Seeds the minimum drag distance from the settings; setDragOrigin reads it again for each
        // new drag.
        dragPending = this.viewSettings.isThreshold();
        setBackground( LaF.getEditorPageBGColor() );
        mouseHandler = new MouseHandler();
        addMouseListener( mouseHandler );
        addMouseMotionListener( mouseHandler );
        // No layout manager: each editor places itself from its element's twips and the current
        // zoom.
        setLayout( null );
        setDropTarget( dropTarget );
        try {
            // The listener is added to the same DropTarget that was just installed. A second
            // listener would throw TooManyListenersException, which is only logged here.
            dropTarget.addDropTargetListener( dropListener );
        } catch( TooManyListenersException e ) {
            DesignerLog.logError( e );
        }

        // These bindings are active whenever the focus is anywhere inside this view, including a
        // child editor.
        InputMap inputMap = getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        ActionMap actionMap = getActionMap();

        /*
         * Setup undo and redo shortcuts
         */
        DesignerApp.getActionHandler().bindAction( inputMap, actionMap, EditMenu.undoAction );
        DesignerApp.getActionHandler().bindAction( inputMap, actionMap, EditMenu.redoAction );

        // move keys
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0, false ), "rightAction" );
        // The map key names tell which action is meant, and the number is passed to createAction
        // unchanged. Plain arrow keys are bound to the move actions and Shift+arrow keys to the
        // size actions below.
        actionMap.put( "rightAction", actions.createAction( 34 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0, false ), "leftAction" );
        actionMap.put( "leftAction", actions.createAction( 33 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0, false ), "downAction" );
        actionMap.put( "downAction", actions.createAction( 36 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0, false ), "upAction" );
        actionMap.put( "upAction", actions.createAction( 35 ) );

        // size keys
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK, false ), "sizeRightAction" );
        actionMap.put( "sizeRightAction", actions.createAction( 38 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK, false ), "sizeLeftAction" );
        actionMap.put( "sizeLeftAction", actions.createAction( 37 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK, false ), "sizeDownAction" );
        actionMap.put( "sizeDownAction", actions.createAction( 40 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.SHIFT_MASK, false ), "sizeUpAction" );
        actionMap.put( "sizeUpAction", actions.createAction( 39 ) );

        // Set up select all key.
        KeyStroke shortcut = KeyStroke.getKeyStroke( KeyEvent.VK_A, DesignerAction.getMenuShortcutMask(), true );
        inputMap.put( shortcut, "selectAllAction" );
        // Select all is triggered on key release (the last argument is true), while the move and
        // size keys are triggered on key press.
        actionMap.put( "selectAllAction", actions.createAction( 41 ) );

        // Set up help
        shortcut = KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0, false );
        inputMap.put( shortcut, "help" );
        actionMap.put( "help", actions.createAction( 32 ) );

        // Set up system clipboard actions.
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_C, DesignerAction.getMenuShortcutMask() ), "copy" );
        actionMap.put( "copy", actions.createAction( 14 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_V, DesignerAction.getMenuShortcutMask() ), "paste" );
        actionMap.put( "paste", actions.createAction( 15 ) );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_X, DesignerAction.getMenuShortcutMask() ), "cut" );
        actionMap.put( "cut", actions.createAction( 16 ) );

        // Duplicate
        shortcut = KeyStroke.getKeyStroke( KeyEvent.VK_D, DesignerAction.getMenuShortcutMask() );
        inputMap.put( shortcut, "duplicate" );
        actionMap.put( "duplicate", actions.createAction( 42 ) );

        // Delete
        shortcut = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        inputMap.put( shortcut, "delete" );
        actionMap.put( "delete", actions.createAction( 43 ) );

        /*
         * Formatting text: Ctrl + B, Ctrl + I and Ctrl + U.
         */
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_B, DesignerAction.getMenuShortcutMask(), true ), "bold" );
        // Bold, italic and underline click the buttons of the font toolbar, so these keys take the
        // same path as a click on the toolbar.
        actionMap.put( "bold", new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                FontToolBar.getInstance().boldButton.doClick();
            }
        } );
        inputMap
                .put( KeyStroke.getKeyStroke( KeyEvent.VK_I, DesignerAction.getMenuShortcutMask(), true ), "italic" );
        actionMap.put( "italic", new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                FontToolBar.getInstance().italicButton.doClick();
            }
        } );
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_U, DesignerAction.getMenuShortcutMask(), true ),
                      "underline" );
        actionMap.put( "underline", new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                FontToolBar.getInstance().underlineButton.doClick();
            }
        } );

        // formula editor
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_E, DesignerAction.getMenuShortcutMask(), true ),
                      "formulaEditor" );
        actionMap.put( "formulaEditor", new AbstractAction()
        {
            public void actionPerformed( ActionEvent ev )
            {
                // Only a single selected field editor whose field has type 13 reacts. The event
                // source is changed to the popup item, so the editor's actionPerformed handles the
                // key like that menu entry.
                if( selectionModel.isSingle() ) {
                    DesignElement editor = selectionModel.getFirst();
                    if( editor instanceof FieldTextEditor && ((FieldTextEditor)editor).getField().getType() == 13 ) {
                        ev.setSource( DesignElement.EditorPopupMenu.changeFormulaItem );
                        editor.actionPerformed( ev );
                    }
                }
            }
        } );

        // position dialog
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0, false ), "position" );
        actionMap.put( "position", new AbstractAction()
        {
            public void actionPerformed( ActionEvent ev )
            {
                // Applies to the first selected editor only, using the same popup item dispatch as
                // the formula editor key.
                if( !selectionModel.isEmpty() ) {
                    ev.setSource( DesignElement.EditorPopupMenu.positionItem );
                    selectionModel.getFirst().actionPerformed( ev );
                }
            }
        } );

        // releasing the modifier key ends the transfer of properties
        if( OS.isMac() ) {
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_META, 0, true ), "meta" );
            actionMap.put( "meta", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    if( DesignerApp.getActiveTool() == TransferPropsItem.getInstance() ) {
                        DesignerApp.setActiveTool( null );
                        setCursor( Cursor.getDefaultCursor() );
                    }
                }
            } );
        } else {
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_CONTROL, 0, true ), "control" );
            actionMap.put( "control", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    if( DesignerApp.getActiveTool() == TransferPropsItem.getInstance() ) {
                        DesignerApp.setActiveTool( null );
                        setCursor( Cursor.getDefaultCursor() );
                    }
                }
            } );
        }

        // Watch container changes to update the report browser contents
        addContainerListener( containerWatcher );
    }

    /**
     * Converts pixels to device units (twips). Since DesignView may be scaled, it requires an instance method to do the
     * necessary conversion.
     * 
     * @param i pixel coordinate.
     * @return device unit (twip) coordinate for a synonymous position of the pixel coordinate.
     */
    public int toUnits( int i )
    {
        // 15 twips per pixel at zoom 1.0, divided by the zoom and rounded. For example, 100 pixels
        // give 750 twips at zoom 2.0 and 3000 twips at zoom 0.5.
        return (int)Math.round( i * 15 / viewSettings.getZoom() );
    }

    /**
     * Converts device units (twips) to pixels.
     * 
     * @param twips device coordinate (twips)
     * @return synonymous pixel coordinate.
     */
    public int toPixels( int twips )
    {
        // Delegates to the static variant, which also serves code that has only a zoom value and
        // no view.
        return scaleToPixels( twips, viewSettings.getZoom() );
    }

    /**
     * Converts device units (twips) to pixels, rounded up.
     * 
     * @param twips device length (twips)
     * @return the pixel length, rounded up
     */
    public int toPixelCeil( int twips )
    {
        // Rounds up, so a length is never drawn shorter than its twips. For example, 16 twips at
        // zoom 1.0 give 2 pixels here, where toPixels gives 1.
        return (int)Math.ceil( getZoomFactor() * twips / 15 );
    }

    public static int scaleToPixels( int twips, double zoom )
    {
        // Inverse of toUnits, rounded to the nearest pixel. 1440 twips give 96 pixels at zoom 1.0
        // and 144 at zoom 1.5.
        return (int)Math.round( zoom * twips / 15 );
    }

    /**
     * Converts a device unit rectangle to a pixel rectangle.
     * 
     * @param rectangle rectangle in device units
     * @return pixel rectangle equivalent to the device unit rectangle.
     */
    public Rectangle toPixelRectangle( Rectangle rectangle )
    {
        // Each component is rounded on its own, so width and height can differ by one pixel from
        // the rounded right or bottom edge. At zoom 1.0, x 7 and width 7 give x 0 and width 0,
        // while toPixels of the right edge (14) gives 1.
        return new Rectangle( toPixels( rectangle.x ), toPixels( rectangle.y ), toPixels( rectangle.width ),
            toPixels( rectangle.height ) );

    }

    /**
     * Converts device units to pixels.
     * 
     * @param insets insets with twip dimensions
     * @return synonymous pixels.
     */
    public Insets toPixelInsets( Insets insets )
    {
        return new Insets( toPixels( insets.left ), toPixels( insets.top ), toPixels( insets.bottom ), toPixels( insets.right ) );
    }

    /**
     * Converts pixels to device units.
     * 
     * @param pixels pixel length
     * @return synonymous device unit
     */
    public static int pixelsToUnits( int pixels )
    {
        // Ignores the zoom and uses a fixed 15 twips per pixel; for example, 80 pixels give 1200
        // twips.
        return pixels * 15;
    }

    /**
     * Converts device units to pixels.
     * 
     * @param i device units
     * @return synonymous pixel
     */
    public static int unitsToPixels( int i )
    {
        // Adds 7 before the integer division to round to the nearest pixel at zoom 1.0: 22 twips
        // give 1 pixel and 23 twips give 2.
        return (i + 7) / 15;
    }

    public double getZoomFactor()
    {
        return viewSettings.getZoom();
    }

    public void setZoomFactor( double zoomFactor )
    {
        // Goes through the settings. relayout runs when the settings report a "zoom" property
        // change to zoomListener.
        viewSettings.setZoom( zoomFactor );
    }

    /**
     * Update element layout after the zoom changed.
     */
    private void relayout()
    {
        // First copies the element bounds into the editors, then lets each editor update its
        // zoom-dependent parts, refreshes their views and repaints the pane. zoomListener and
        // refresh are the callers.
        invalidate();
        prepareElements();
        for( DesignElement editor : getEditors() ) {
            editor.updateZoom();
        }
        refreshElementLayout();
        repaint();
    }

    /**
     * Lays out the elements and the document of this view again, e.g. after groups or sections were added, removed
     * or moved.
     */
    public void refresh()
    {
        relayout();
        // Runs after relayout, so the document refreshes while the elements are already laid out
        // at the current zoom.
        editorView.refreshLayout();
    }

    public void refreshElementLayout()
    {
        // Also updates the status text, because the position or size of a selected element may
        // have changed.
        for( DesignElement editor : getEditors() ) {
            editor.refreshView();
        }
        updateStatusBar();
    }

    /**
     * Refresh the bounds of all child elements.
     */
    public void prepareElements()
    {
        // applyElementBounds copies each element's model bounds into its editor. A single
        // revalidate afterwards covers all of them.
        for( DesignElement editor : getEditors() ) {
            editor.applyElementBounds();
        }
        revalidate();
    }

    /**
     * Shows appropriate context help. Depending on the report element type.
     */
    public void showContextHelp()
    {
        DesignElement[] editors = getSelectedEditors();
        String helpKey = null;
        // With no selection or several selected elements the general key "CC" is used. A single
        // element picks a key by its type, and a type without a case leaves helpKey null, so no
        // help is shown.
        if( editors.length != 1 ) {
            helpKey = "CC";
        } else {
            switch( editors[0].getElement().getType() ) {
                case 35:
                    helpKey = "ReportElements_TextObjects";
                    break;
                case 36:
                    helpKey = "ReportElements_FieldElements";
                    break;
                case 37:
                case 38:
                    helpKey = "ReportElements_LinesBoxes";
                    break;
                case 39:
                    helpKey = "ReportElements_Subreports";
                    break;
                case 42:
                    helpKey = "ReportElements_Charts";
                    break;
                case 46:
                    helpKey = "ReportElements_Pictures";
                    break;
                case 48:
                    helpKey = "ReportElements_DatabasePictures";
                    break;
                case 49:
                    helpKey = "ReportElements_Crosstabs";
                    break;
                case 68:
                    helpKey = "ReportElements_JavaBeans";
                    break;
                case 69:
                    helpKey = "ReportElements_Crosstabs";
                    break;
                case 70:
                    helpKey = "P_Signature";
                    break;
                case 72:
                    helpKey = "P_InteractiveSorting";
                    break;
                default:
                    break;
            }
        }
        if( helpKey != null ) {
            HelpManager.showHelp( helpKey, SwingUtilities.getWindowAncestor( this ) );
        }
    }

    /**
     * Updates the report browser every time an editor is added to or removed from this view.
     */
    class ContainerWatcher implements ContainerListener
    {
        public void componentAdded( ContainerEvent e )
        {
            // refresh browser
            ReportBrowser.getInstance().setReport( engine );
        }

        public void componentRemoved( ContainerEvent e )
        {
            // Skipped while deleteSelected removes several editors.
            if( !removing ) {
                ReportBrowser.getInstance().setReport( engine );
            }
        }
    }

    public void selectAll()
    {
        DesignElement[] editors = getEditors();
        // An empty view returns at once and leaves the selection as it is.
        if( editors.length == 0 ) {
            return;
        }

        // do not change the selection while a text element is being edited
        for( DesignElement editor : editors ) {
            if( editor instanceof TextElementEditor && ((TextElementEditor)editor).getEditorPane().isEnabled() ) {
                return;
            }
        }

        // select all elements
        selectEditors( editors );
    }

    /**
     * Moves the selection by keyboard deltas in twips, then moves elements that crossed a band
     * edge into the neighbouring band. Band edges are reached by probing 60 twips beyond an
     * element's top or bottom, the same height as the separator stripes. All changes are written
     * to the elements and recorded as one undo step. unitX and unitY are not read here.
     */
    public void nudgeSelection( int keysDeltaX, int keysDeltaY, boolean unitX, boolean unitY, boolean lineKeyHorizontal,
            boolean lineKeyVertical )
    {
        if( selectionModel.isEmpty() ) {
            return;
        }
        // Follows the same layering path as a mouse drag: the selection goes into the drag layer
        // first, and refreshLayers is called at the end.
        historyManager.moveToDragLayer( selectionModel );
        // Moves only the editor bounds. The element models are written per editor below through
        // applyBoundsToElement.
        moveSelection( keysDeltaX, keysDeltaY );
        for( DesignElement propertyElement : selectionModel.getElements() ) {
            Band band = propertyElement.getBand();
            int top = band.getPosition();

            // Linked elements can span several sections, so their top and bottom are adjusted
            // separately instead of moving the whole element.
            if( propertyElement instanceof LinkedElement ) {
                if( lineKeyVertical ) {
                    // In a vertical step, once the band bottom plus the step reaches the element
                    // top, the top is moved to the top of the band found 60 twips lower, if that
                    // is a different band.
                    if( top + band.getSectionHeight() + keysDeltaY <= propertyElement.getTop() ) {
                        Band b = sectionList.bandAtY( propertyElement.getTop() + 60 );
                        if( b != band ) {
                            propertyElement.setTop( b.getPosition() );
                        }
                    }
                    // Probes 60 twips below the bottom. If the band found there starts below the
                    // current bottom, the bottom moves to that band's top; lines are left out of
                    // this.
                    Band newLastBandContainer = sectionList.bandAtY( propertyElement.getBottom() + 60 );
                    if( newLastBandContainer.getPosition() > propertyElement.getBottom()
                        && !(propertyElement instanceof LineEditor) ) {
                        propertyElement.setBottom( newLastBandContainer.getPosition() );
                    }
                    // A horizontal line keeps a height of zero, so its bottom follows its top.
                    if( propertyElement instanceof LineEditor ) {
                        if( ((LineEditor)propertyElement).isHorizontal() ) {
                            propertyElement.setBottom( propertyElement.getTop() );
                        }
                    }
                } else if( lineKeyHorizontal ) {
                    // In a horizontal step, probing 60 twips above the top finds the band before
                    // the separator.
                    Band b = sectionList.bandAtY( propertyElement.getTop() - 60 );

                    // When the top reaches the band top plus the step, the top is moved to the end
                    // of the previous band, snapped to the grid when snapping is on.
                    if( propertyElement.getTop() > 0 && propertyElement.getTop() <= top + keysDeltaY ) {
                        int pos = b.getPosition() + b.getSectionHeight();
                        if( isSnapToGrid() ) {
                            pos = gridSnapper.snapPoint( propertyElement.getLeft(), pos ).y;
                        }
                        propertyElement.setTop( pos );
                    }

                    // The bottom is pulled back to the end of the band 60 twips above it whenever
                    // it lies beyond that band.
                    Band newLastBandContainer = sectionList.bandAtY( propertyElement.getBottom() - 60 );
                    if( newLastBandContainer.getPosition() + newLastBandContainer.getSectionHeight() < propertyElement
                            .getBottom() ) {
                        propertyElement.setBottom( newLastBandContainer.getPosition()
                            + newLastBandContainer.getSectionHeight() );
                    }
                }
            } else if( lineKeyVertical && top + band.getSectionHeight() + keysDeltaY <= propertyElement.getBottom() ) {
                Band b = sectionList.bandAtY( propertyElement.getBottom() + 60 ); // element from the next section
                // An ordinary element that crosses its band bottom moves as a whole to the top of
                // the next band and keeps its height. With the band at 0 to 1000 and a step of 15,
                // an element at 950 to 1050 moves to ny and ny + 100.
                if( b != band ) {
                    int ny = b.getPosition();
                    int size = propertyElement.getBottom() - propertyElement.getTop();
                    propertyElement.setTop( ny );
                    propertyElement.setBottom( ny + size );
                }
            } else if( lineKeyHorizontal && propertyElement.getTop() > 0 && propertyElement.getTop() <= top + keysDeltaY ) {
                // Mirror case: an element whose top reaches the band top moves as a whole to the
                // end of the previous band, with its bottom on that band's end. A band end of 2000
                // and a size of 300 give top 1700, before snapping.
                Band b = sectionList.bandAtY( propertyElement.getTop() - 60 );
                int size = propertyElement.getBottom() - propertyElement.getTop();
                int newPos = b.getPosition() + b.getSectionHeight() - size;
                if( isSnapToGrid() ) {
                    newPos = gridSnapper.snapPoint( propertyElement.getLeft(), newPos ).y;
                }
                propertyElement.setTop( newPos );
                propertyElement.setBottom( newPos + size );
            }
            // Writes the editor bounds back to the report element, so the model matches what the
            // view shows.
            propertyElement.applyBoundsToElement();
        }
        // Band heights are recomputed once, after every element has been moved.
        sectionList.resetBandHeights();
        historyManager.refreshLayers();
        // A single undo step per nudge, with the same label as a mouse move.
        getEditorView().getHost().addUndoStep( Messages.getMessage( "EditorPage.move_Elements" ), true );
        selectionModel.recomputeBounds();
        DesignerMessages.logToWindowIfOpen( "" );
        updateStatusBar();
    }

    /**
     * Sets the resize mode to the first handle.
     */
    public void resetResizeHandle()
    {
        // 0 is the first resize mode (NW) in updateDrag's switch. It is not "no handle", which is
        // -1.
        resizeHandle = 0;
    }

    public void attachEditorHost( DesignerDocument vh )
    {
        // The column ruler and the status bar tracker receive this view's mouse events, and the
        // ruler also follows changes of the selection.
        editorView = vh;
        addMouseMotionListener( editorView.getColumnRuler() );
        addMouseListener( editorView.getColumnRuler() );
        selectionModel.addChangeListener( editorView.getColumnRuler() );
        addMouseMotionListener( DesignerFrame.getStatusBar().getMouseTracker() );
        addMouseListener( DesignerFrame.getStatusBar().getMouseTracker() );
    }

    /**
     * Load a report into the design view.
     * 
     * @param engine the report engine to display
     */
    public void setEngine( Engine engine )
    {
        // The watcher is detached during the rebuild, so adding one editor per element does not
        // rebuild the report browser each time. It is attached again, and the browser refreshed
        // once, at the end.
        removeContainerListener( containerWatcher );
        // Only a previously loaded report needs teardown: its editors are cleaned up, and drag,
        // selection, hover and layer state is cleared before all children are removed.
        if( this.engine != null ) {
            for( DesignElement editor : getEditors() ) {
                // The editor has to notify that it gets lost
                editor.cleanUp();
            }
            pressedSection = null;
            dragStart = null;
            selectionModel.clearSelection();
            anchorPoint = null;
            hoverSection = null;
            historyManager.clearAll();
            removeAll();
        }
        this.engine = engine;
        // The bands come from the new engine before the editors are created, because each editor
        // is placed into its band.
        sectionList.load( engine );
        for( int i = 0; i < sectionList.getBandCount(); i++ ) {
            Band activeSection = sectionList.getBand( i );
            Section section = activeSection.getSection();
            for( Element e : section.getElements() ) {
                Element pending;
                // the pending element gets its editor after its properties dialog
                if( pendingElement == null || (pending = pendingElement.getValue()) == null || !pending.equals( e ) ) {
                    try {
                        addEditorElement( activeSection, e );
                    } catch( Throwable t ) {
                        // An element whose editor cannot be built is reported and then removed
                        // from its section. A failure during that removal is reported as well, and
                        // loading goes on with the next element.
                        DesignerMessages.showError( t );
                        try {
                            section.remove( e );
                        } catch( Throwable t2 ) {
                            DesignerMessages.showError( t2 );
                        }
                    }
                }
            }
        }
        // The selection is cleared again after the rebuild, so no newly created editor starts out
        // selected.
        getSelectionModel().clearSelection();
        addContainerListener( containerWatcher );
        ReportBrowser.getInstance().setReport( this.engine );
    }

    /**
     * Add an editor to a band.
     * 
     * @param elementBand the band the element belongs to.
     * @param element the element
     * @return the editor UI for the element.
     */
    public DesignElement addEditorElement( Band elementBand, Element element )
    {
        // Same as insertElement with no nested editor and no default properties applied.
        return insertElement( elementBand, element, null );
    }

    /**
     * Add an editor to a band, and modify the element's attributes with default values.
     * 
     * @param editor the band the element shall be added to.
     * @param elt the new element
     * @return the editor UI for the element.
     */
    public DesignElement addDefaultElement( Band editor, Element elt )
    {
        // The defaults are applied to the element before its editor is created, so the editor
        // shows them from the start.
        DefaultPropertiesUtil.applyDefaults( elt );
        return insertElement( editor, elt, null );
    }

    /**
     * Creates the editor for the element and adds it to the view.
     * 
     * @param band the band of the element
     * @param elt the element
     * @param nestedEditor the nested editor or <code>null</code>
     * @return the added editor part
     */
    public DesignElement insertElement( Band band, Element elt, ReportEditPart nestedEditor )
    {
        // The data model is told first; then the editor is built, given its nested editor,
        // registered and shown.
        DesignerApp.dataModel.addedElement( elt );

        // Create the corresponding editor for the new element
        DesignElement editor = ElementEditorFactory.createEditorFor( band, this, elt );
        if( nestedEditor != null ) {
            editor.setNestedEditor( nestedEditor );
        }
        // The removal listener lets ElementRemover detach the editor when the element leaves the
        // report in a way other than removeEditor.
        elt.addListener( elementRemover );
        historyManager.attach( editor );
        editor.init();
        editor.refresh();
        editor.setVisible( true );

        // If the section is smaller than the lowest element on it the section size has to be adjusted.
        if( !(editor instanceof LinkedElement) ) {
            // Linked elements are skipped. For all others the band heights are reset when the
            // element's y plus height passes the band height, e.g. y 500 plus height 400 in an
            // 800-twip band.
            if( band.getSectionHeight() < elt.getHeight() + elt.getY() ) {
                sectionList.resetBandHeights();
            }
        }

        return editor;
    }

    /**
     * Returns the total size needed for the display of the contents of this view.
     * 
     * @return size of design view, required to display all contents
     */
    @Override
    public Dimension getPreferredSize()
    {
        // The width is the larger of the widest band and the rightmost editor edge, so elements
        // sticking out to the right are still covered. 50 pixels are added in both directions
        // after conversion; a 9000-twip band with an editor reaching 12000 gives 850 pixels at
        // zoom 1.0.
        Dimension ps = sectionList.getSize();
        int unitWidth = ps.width;
        DesignElement[] components = getEditors();
        for( DesignElement component : components ) {
            Rectangle bounds = component.getEditBounds();
            unitWidth = Math.max( unitWidth, bounds.x + bounds.width );
        }
        ps.width = toPixels( unitWidth ) + 50;
        ps.height = toPixels( ps.height ) + 50;
        return ps;
    }

    private ResizeHandle getDividerHandle()
    {
        // Created on first use as an opaque label without border; later calls only change its size
        // and location.
        if( dividerHandle == null ) {
            dividerHandle = new ResizeHandle();
            dividerHandle.setOpaque( true );
            dividerHandle.setBorder( null );
        }
        return dividerHandle;
    }

    /**
     * Paints the backgrounds, suppress hatches, grids and column guides of the sections.
     * 
     * @param g the graphics
     */
    private void paintSections( Graphics g )
    {
        Graphics2D g2D = (Graphics2D)g;
        Rectangle clip = g.getClip().getBounds();
        g.setColor( getBackground() );
        // Clears the whole clip with the view background first, so areas outside the bands show
        // that color.
        g.fillRect( clip.x, clip.y, clip.width, clip.height );

        ReportProperties props;
        try {
            // Without report properties nothing beyond the plain background is painted.
            props = engine.getReportProperties();
        } catch( ReportException e ) {
            DesignerLog.logDebug( e );
            return;
        }
        int labelWidth = toPixels( props.getLabelWidth() );
        int labelHeight = toPixels( props.getLabelHeight() );

        // Find the position of the first and the last page header section to draw the label area separator.
        int i;
        // Span of the bands of section type 2, which the label hatching below uses. Only bands
        // that intersect the clip update these values, so they stay at MAX and MIN when none of
        // them is painted.
        int firstSectionY = Integer.MAX_VALUE;
        int lastSectionY = Integer.MIN_VALUE;
        int n = sectionList.getBandCount();
        for( i = 0; i < n; i++ ) {
            Band section = sectionList.getBand( i );
            Section s = section.getSection();
            int y = toPixels( section.getPosition() );
            // The height is the difference of two rounded edges rather than a rounded height, so
            // adjacent bands meet without gaps or overlaps. Position 7 and height 7 at zoom 1.0
            // give y 0 and height 1.
            int bandHeight = toPixels( section.getPosition() + section.getSectionHeight() ) - y;
            int bandWidth = toPixels( section.getSectionWidth() );

            Rectangle bandArea = new Rectangle( 0, y, bandWidth, bandHeight );
            // Bands outside the clip are skipped completely, and the fill covers only the part
            // inside the clip.
            if( bandArea.intersects( g.getClipBounds() ) ) {
                Rectangle paintableArea = bandArea.intersection( clip );

                Color bg = ColorUtils.toJavaColor( s.getBackColor() );
                // Sections without a back color are painted white.
                if( bg == null ) {
                    bg = Color.WHITE;
                }
                // A translucent back color is laid over white instead of over the editor
                // background.
                if( bg.getAlpha() != 255 ) {
                    g.setColor( Color.WHITE );
                    g2D.fill( paintableArea );
                }
                g.setColor( bg );
                g2D.fill( paintableArea );
                // Type 2 sections, and types 5 and 6 when groups are formatted in columns, get a
                // darker fill to the right of the label width, so only the first column keeps the
                // section color.
                switch( s.getType() ) {
                    case 5:
                    case 6:
                        if( !props.isFormatGroupsWithMultipleColumn() ) {
                            break;
                        }
                        //$FALL-THROUGH$
                    case 2:
                        if( labelWidth > 0 ) {
                            g.setColor( bg.darker() );
                            g.fillRect( labelWidth, y, bandWidth - labelWidth, bandHeight );
                        }
                        break;
                    default:
                        break;
                }

                Area area = (Area)s.getParent();
                // Hatching is dark gray on backgrounds of medium luminosity (between 120 and 220)
                // and light gray on all others.
                int lum = ColorUtils.getLumiosity( bg );
                Color hatchColor = lum < 220 && lum > 120 ? Color.DARK_GRAY : Color.LIGHT_GRAY;
                // mark the part of a section that does not fit on a page
                int maxSectionHeight = toPixels(
                    props.getPaperHeight() - props.getMarginTop() - props.getMarginBottom() );
                // A band taller than the printable page height (paper height minus top and bottom
                // margin) gets a translucent overlay below that height, a line and a message. The
                // warning color is inverted when the background is too close to red.
                if( bandHeight > maxSectionHeight ) {
                    Color warnColor = Color.RED;
                    if( ColorUtils.getColorDistance( bg, warnColor ) < 170 ) {
                        warnColor = ColorUtils.getInvertedColor( warnColor );
                    }
                    g.setColor( ColorUtils.addTransparency( warnColor, 80 ) );
                    Rectangle errorArea = new Rectangle( 0, y + maxSectionHeight, bandWidth,
                        bandHeight - maxSectionHeight );
                    Rectangle clipArea = paintableArea.intersection( errorArea );
                    // The clip is narrowed to the overflow part for the fill and set back to the
                    // original clip afterwards.
                    g2D.setClip( clipArea );
                    g2D.fill( clipArea );
                    g.setColor( warnColor );
                    g.drawLine( 0, y + maxSectionHeight, bandWidth, y + maxSectionHeight );
                    g2D.drawString( Messages.getMessage( "EditorPage.SectionToBig" ), 10, y + maxSectionHeight + 15 );
                    g2D.setClip( clip ); // reset clip
                }
                // Suppression hatching, in this order: a non-empty area formula with spacing 10
                // (unless the section itself is suppressed), a suppressed area with spacing 5, a
                // non-empty section formula with spacing 10, and a suppressed section with spacing
                // 5.
                if( gridSize == 0 ) {
                    // show suppressed sections and suppress formulas
                    if( area.getSuppressFormula() != null
                        && area.getSuppressFormula().getFormula().trim().length() != 0 && !s.isSuppress() ) {
                        drawHatch( 0, y, bandWidth, bandHeight, getInsets(), g, hatchColor, 10 );
                    } else if( area.isSuppress() ) {// the area has the highest priority
                        drawHatch( 0, y, bandWidth, bandHeight, getInsets(), g, hatchColor, 5 );
                    } else if( s.getSuppressFormula() != null
                        && s.getSuppressFormula().getFormula().trim().length() != 0 ) {
                        drawHatch( 0, y, bandWidth, bandHeight, getInsets(), g, hatchColor, 10 );
                    } else if( s.isSuppress() ) {
                        drawHatch( 0, y, bandWidth, bandHeight, getInsets(), g, hatchColor, 5 );
                    }
                }
                // Bands of zero width get no grid.
                if( bandWidth > 0 ) {
                    gridSnapper.drawGrid( g, section, bandWidth, clip );
                }

                // Type 2 bands extend the label span and get column guides; types 5 and 6 get
                // guides only when groups are formatted in columns.
                switch( s.getType() ) {
                    case 2:
                        firstSectionY = Math.min( firstSectionY, y );
                        lastSectionY = Math.max( lastSectionY, y ) + bandHeight;
                        paintColumnGuides( g, props, section, y, bandHeight );
                        break;
                    case 5:
                    case 6:
                        if( props.isFormatGroupsWithMultipleColumn() ) {
                            paintColumnGuides( g, props, section, y, bandHeight );
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // paint label area and its divider
        int yLabelDivider = firstSectionY + labelHeight;
        Color col = Color.BLACK;
        // Inside the label width, the area below the label height is hatched in black, and a line
        // marks the bottom of the label. Nothing is drawn when the label height is 0, when no type
        // 2 band was painted, or when the label fills the whole span.
        if( labelHeight != 0 ) {
            if( firstSectionY < Integer.MAX_VALUE && yLabelDivider < lastSectionY ) {
                drawHatch( 0, yLabelDivider, labelWidth, lastSectionY - yLabelDivider, getInsets(), g, col, 5 );

                // draws the line for labels area below labels
                g.setColor( col );
                g.drawLine( 0, yLabelDivider, labelWidth, yLabelDivider );
            }
        }
    }

    /**
     * Paint column dividers within the given band
     * 
     * @param g the graphics
     * @param reportProperties the report properties
     * @param band the band
     * @param y top of the band in pixels
     * @param bandHeight height of the band in pixels
     */
    private void paintColumnGuides( Graphics g, ReportProperties reportProperties, Band band, int y, int bandHeight )
    {
        int labelWidthUnits = reportProperties.getLabelWidth();
        // Guides exist only for multi-column formatting with a positive label width.
        if( reportProperties.isFormatWithMultipleColumns() && labelWidthUnits > 0 ) {
            int bandWidth = band.getSectionWidth();
            g.setColor( Color.BLACK );
            // The gap between columns, in pixels, is used as the width of each divider handle.
            int hGap = toPixels( reportProperties.getHorizontal() );

            // columns: markers (in the style of a resize label) at each column border.
            ResizeHandle l = getDividerHandle();
            toUnits( l.getWidth() );
            int labelWidth = labelWidthUnits;
            // Walks the column borders in twips. Each step draws a divider at the current border,
            // then moves on by the divider width plus one column width. With label width 2000, gap
            // 200 and band width 5000 at zoom 1.0, dividers land at 2000 and 4200, and 6400 ends
            // the loop.
            while( labelWidth < bandWidth ) {
                l.setLocation( labelWidth, y );
                // Near the end of the band the divider is cut to the remaining width, so it never
                // reaches past the band.
                int lw = toUnits( l.getWidth() ) + labelWidth < bandWidth ? reportProperties.getHorizontal() : bandWidth - labelWidth;
                l.setHandleSize( hGap, bandHeight );
                // Paints through a child graphics placed at the border and at least 3 pixels wide,
                // so the handle can be painted without being a child component.
                Graphics g2 = g.create( toPixels( labelWidth ), y, Math.max( toPixels( lw ), 3 ), bandHeight );
                l.paint( g2 );
                int dl = toPixels( lw );
                // Dividers narrower than 2 pixels are filled up to 2 pixels with the translucent
                // selection color, so they stay visible.
                if( dl < 2 ) {
                    g2.setColor( selectionColor );
                    g2.fillRect( dl, 0, 2 - dl, bandHeight );
                }
                g2.dispose();
                labelWidth = labelWidth + lw + labelWidthUnits;
            }
            // move the handle out of the painting area
            l.setBounds( -2 * hGap, y, hGap, bandHeight );
        }
    }

    /**
     * Draws separators, i.e. grey stripes between sections.
     * 
     * @param g the graphics
     */
    private void paintSectionSeparators( Graphics g )
    {
        int n = sectionList.getBandCount();
        for( int i = 0; i < n; i++ ) {
            // One stripe below every band, across the width of the widest band.
            paintSectionHeader( g, toPixels( sectionList.getBandBottom( i ) ), toPixels( sectionList.getMaxWidth() ) );
        }
    }

    private void paintSectionHeader( Graphics g, int top, int bandWidth )
    {
        g.setColor( Color.gray );
        // The stripe is 60 twips high, the same height mouseMoved uses to find a divider under the
        // mouse. It gets a black line at the top and bottom and a white line just below the top.
        g.fillRect( 0, top, bandWidth, toPixels( 60 ) - 1 );
        g.setColor( Color.black );
        g.drawLine( 0, top, bandWidth, top );
        g.drawLine( 0, top + toPixels( 60 ) - 1, bandWidth, top + toPixels( 60 ) - 1 );
        g.setColor( Color.white );
        g.drawLine( 0, top + 1, bandWidth, top + 1 );
    }

    @Override
    public void paintComponent( Graphics g )
    {
        // paint section grid
        super.paintComponent( g );
        // Sections first, then the separators; the editors are painted over both when Swing paints
        // the children afterwards.
        paintSections( g );
        paintSectionSeparators( g );
    }

    @Override
    protected void paintChildren( Graphics g )
    {
        // paint children
        super.paintChildren( g );
        // paint the selection rectangle
        if( mouseDown ) {
            // The rubber band is drawn after the children, so it lies on top of the editors, and
            // only while the left button is down.
            Graphics2D g2D = (Graphics2D)g;
            InsertItemKind activeElement = DesignerApp.getActiveMode();
            if( activeElement != null ) {
                // Line tool: a dashed frame with a solid edge where the line will be placed. The
                // line counts as horizontal when the rectangle is at least as wide as it is high.
                // The early return keeps the outline below from being drawn as well.
                if( activeElement == InsertItemKind.LINE ) {
                    g2D.setStroke( dashedStroke );
                    g2D.setColor( Color.GRAY );
                    drawRectangleFrame( g2D, toPixelRectangle( selectionRect ), selectionRect.height <= selectionRect.width );
                    return;
                }
                // Other insert tools draw their outline in black; a plain selection draws it
                // dashed and gray.
                g2D.setColor( Color.BLACK );
            } else {
                g2D.setStroke( dashedStroke );
                g2D.setColor( Color.GRAY );
            }
            drawRectangleOutline( g2D, toPixelRectangle( selectionRect ) );
        }
    }

    /**
     * Changes the section height.
     * 
     * @param editedBand the section to resize.
     * @param bottomY new height. If smaller than the height required by the elements then that height is used.
     */
    public void resizeSection( Band editedBand, int bottomY )
    {
        // The band never gets shorter than its elements need: elements that need 600 twips and a
        // requested 400 give 600. Snapping is applied to the requested height before the
        // comparison.
        int h = editedBand.computeHeight();
        if( isSnapToGrid() ) {
            bottomY = gridSnapper.snapPoint( 0, bottomY ).y;
        }
        h = Math.max( h, bottomY );

        // sectionList is only updated when the height really changes.
        if( editedBand.getSectionHeight() != h ) {
            sectionList.setBandTop( editedBand, h );
        }
    }

    /**
     * Returns the editors contained in the given objects.
     * 
     * @param objects the objects to filter
     * @return the editors
     */
    private DesignElement[] filterEditors( Object[] objects )
    {
        // Two passes: the first counts, so the array has exactly the number of editors; the second
        // fills it. Children that are not editors are skipped.
        int count = 0;
        for( Object object : objects ) {
            if( object instanceof DesignElement ) {
                count++;
            }
        }
        int index = 0;
        DesignElement[] result = new DesignElement[count];
        for( Object object : objects ) {
            if( object instanceof DesignElement ) {
                result[index++] = (DesignElement)object;
            }
        }
        return result;
    }

    public DesignElement[] getEditors()
    {
        return filterEditors( getComponents() );
    }

    public DesignElement[] getSelectedEditors()
    {
        return selectionModel.getElements();
    }

    /**
     * Selects all editors that match the given elements.
     * 
     * @param sc the elements to select
     */
    public void selectElements( Element[] sc )
    {
        // Matching uses the elements' equals and hashCode through the map. Editors whose element
        // is not in the array stay unselected, and the previous selection is replaced, not
        // extended.
        Map<Element, Boolean> lookup = new HashMap<Element, Boolean>();
        for( Element element : sc ) {
            lookup.put( element, Boolean.TRUE );
        }
        List<DesignElement> elements = new ArrayList<DesignElement>();
        for( DesignElement editor : getEditors() ) {
            if( lookup.containsKey( editor.getElement() ) ) {
                elements.add( editor );
            }
        }
        selectEditors( elements.toArray( new DesignElement[elements.size()] ) );
    }

    public void selectEditors( DesignElement... editors )
    {
        // The style bar is updated to the text attributes of the new selection before the repaint.
        selectionModel.setSelection( editors );
        updateTextAttributes();
        repaint();
    }

    /**
     * Data of a chosen image: its absolute path, its size in pixels at zoom 1.0, and whether it
     * has several pages. chooseFile fills it, and the background read of the metadata updates the
     * size.
     */
    class PendingImage
    {
        private String imagePath;

        private int widthPoints;

        private int heightPoints;

        private boolean multiPageFlag;
    }


    /**
     * Lets the user choose an image file.
     * 
     * @return will return the image file.
     * @throws ReportException user cancelled.
     */
    public File chooseImageFile() throws ReportException
    {
        return chooseFile( false );
    }

    /**
     * @param allowDocument file chooser with filter supporting documents
     * @return will return the file.
     * @throws ReportException user cancelled.
     */
    public File chooseFile( boolean allowDocument ) throws ReportException
    {
        // The preview rectangle starts empty for each new choice, so no old size or position
        // carries over.
        imageRect.width = 0;
        imageRect.height = 0;
        imageRect.x = 0;
        imageRect.y = 0;

        JFileChooser ic = createFileChooser( allowDocument );
        if( ic.showOpenDialog( DesignerFrame.instance ) == JFileChooser.APPROVE_OPTION ) {
            // remember last user directory
            try {
                // The folder of the chosen file becomes the application's user directory. A failed
                // URL conversion is ignored.
                DesignerApp.setUserDirUrl( ic.getSelectedFile().getParentFile().toURI().toURL() );
            } catch( MalformedURLException ignore ) {
                // ignore
            }
            pendingImage = new PendingImage();
            pendingImage.imagePath = ic.getSelectedFile().getAbsolutePath();
            
            // get the image data from a temporary engine
            Engine engine = RDC.createEmptyEngine( "java" );
            Picture pic = engine.getArea( 0 ).getSection( 0 ).addPicture( 0, 0, 100, 100, ic.getSelectedFile() );
            final PictureMetaData metaData = pic.createPictureMetaData();
            // Placeholder values of 100x100 pixels and multi-page until the metadata arrives.
            imageWidth = 100;
            imageHeight= 100;
            multiPage = true;
            scaledImageWidth = toUnits( imageWidth );
            scaledImageHeight = toUnits( imageHeight );
            scaledImageX = toUnits( -imageWidth );
            scaledImageY = toUnits( -imageHeight );
            // doInBackground reads the metadata width away from the event thread. done runs on the
            // event thread and copies the real size, the multi-page flag and the selection
            // rectangle position, then refreshes the preview.
            final SwingWorker worker = new SwingWorker()
            {
                protected PictureMetaData loadMetaData() throws Exception{
                    metaData.getWidth();
                    return metaData;
                }

                @Override
                protected void done()
                {
                    try {
                        PictureMetaData data = (PictureMetaData) get();
                        if (data != null) {
                            // Metadata sizes are in twips; dividing by 15 gives pixels at zoom
                            // 1.0, so 1500 twips give 100.
                            imageWidth = data.getWidth() / 15;
                            imageHeight= data.getHeight() / 15;
                            multiPage = data.isMultiPage();
                            scaledImageWidth = toUnits( imageWidth );
                            scaledImageHeight = toUnits( imageHeight );
                            scaledImageX = toUnits( -imageWidth );
                            scaledImageY = toUnits( -imageHeight );
                            if (pendingImage != null) {
                                pendingImage.widthPoints = imageWidth;
                                pendingImage.heightPoints = imageHeight;
                                pendingImage.multiPageFlag = multiPage;
                                selectionRect.width = scaledImageWidth;
                            }
                            if (selectionRect != null) {
                                selectionRect.height = scaledImageHeight;
                                selectionRect.x = scaledImageX;
                                selectionRect.y = scaledImageY;
                            }
                            
                            // the mouse move handler updates the image preview
                            simulateMouseMove();
                        }
                    } catch( InterruptedException e ) {
                        DesignerLog.logDebug( e );
                    } catch( ExecutionException e ) {
                        DesignerLog.logDebug( e );
                    }
                }
                
                @Override
                protected Object doInBackground() throws Exception
                {
                    return loadMetaData();
                }
            };
            // Starts the load. When chooseFile runs on the event thread, done cannot run before
            // this method returns, so the placeholders assigned below stay in place until done
            // overwrites them.
            worker.execute();
            
            pendingImage.widthPoints = imageWidth;
            pendingImage.heightPoints = imageHeight;
            pendingImage.multiPageFlag = multiPage;
            selectionRect.width = scaledImageWidth;
            selectionRect.height = scaledImageHeight;
            selectionRect.x = scaledImageX;
            selectionRect.y = scaledImageY;
            return ic.getSelectedFile();
        } else {
            // Cancelling is signalled by a ReportException with the message "canceled" rather than
            // by a null return.
            throw new ReportException( "canceled", 0 );
        }
    }
 
    /**
     * Simulate a mouse movement after an image selection in order to start the image preview.
     */
    public void simulateMouseMove()
    {
        // Takes the current pointer position, converts it to this view's coordinates and passes it
        // straight to mouseHandler.mouseMoved without going through the event queue. Only this
        // handler's preview and cursor logic sees it; the ruler and status bar listeners do not.
        Point p = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen( p, this );
        MouseEvent event = new MouseEvent( this, 0, System.currentTimeMillis(), 0, p.x, p.y, 0, false );
        mouseHandler.mouseMoved( event );
    }

    /**
     * Prepares the image chooser dialog.
     * 
     * @param allowDocuments file chooser with filter supporting documents
     * @return the file chooser
     */
    private static JFileChooser createFileChooser( boolean allowDocuments )
    {
        // The chooser starts in the user's home directory and gets its image preview accessory
        // only once.
        if( fileChooser == null ) {
            fileChooser = new JFileChooser( System.getProperty( "user.home", "." ) );
            fileChooser.setAccessory( new ImagePreviewPanel( fileChooser ) );
        }
        // Filters from a previous call are dropped before the list is built for the requested
        // kind.
        fileChooser.resetChoosableFileFilters();

        if( allowDocuments ) {
            List<String> documentSuffixes = AbstractPictureElement.getSupportedDocumentSuffixes();
            // Removing the accept-all filter and adding it again after the combined filter puts
            // the combined filter first, followed by accept-all and one filter per suffix.
            fileChooser.removeChoosableFileFilter( fileChooser.getAcceptAllFileFilter() );
            fileChooser.addChoosableFileFilter( new SuffixFilter( documentSuffixes, Messages.getMessage( "EditorPage.Document_files" ) ) );
            fileChooser.addChoosableFileFilter( fileChooser.getAcceptAllFileFilter() );

            for( String ext : documentSuffixes ) {
                SuffixFilter filter = new SuffixFilter( ext, ext );
                fileChooser.addChoosableFileFilter( filter );
            }
        } else {
            List<String> imageSuffixes = AbstractPictureElement.getSupportedImageSuffixes();
            fileChooser.removeChoosableFileFilter( fileChooser.getAcceptAllFileFilter() );
            fileChooser.addChoosableFileFilter( new SuffixFilter( imageSuffixes, Messages.getMessage( "EditorPage.Image_files" ) ) );

            // also add the all filter so the user is able to select other files
            fileChooser.addChoosableFileFilter( fileChooser.getAcceptAllFileFilter() );
            // also add individual filters for each file type
            for( String ext : imageSuffixes ) {
                SuffixFilter filter = new SuffixFilter( ext, ext );
                fileChooser.addChoosableFileFilter( filter );
            }
        }

        return fileChooser;
    }

    /**
     * Finds a crosstab description or signature form at the given position.
     */
    private ReportComponent findReportComponentAt( int x, int y )
    {
        // x and y are in twips. y is made relative to the band top; x needs no change because
        // bands start at x 0.
        Band band = sectionList.bandAtY( y );
        int x1 = x;
        int y1 = y - band.getPosition();
        // Only crosstabs (type 49, hit-tested by the bounds of their description section) and
        // components of type 70 are candidates. The first one that contains the point is returned.
        for( int i = 0; i < band.getSection().getReportElementsCount(); i++ ) {
            Object component = band.getSection().getReportElement( i );
            if( ((ReportComponent)component).getType() == 49 ) {
                // crosstabs are located by their description section
                component = ((CrossTab)component).getDescriptionSection();
            } else if( ((ReportComponent)component).getType() != 70 ) {
                continue;
            }
            ReportComponent reportComponent = (ReportComponent)component;
            Rectangle r = new Rectangle( reportComponent.getX(), reportComponent.getY(), reportComponent.getWidth(),
                reportComponent.getHeight() );
            if( r.contains( x1, y1 ) ) {
                return reportComponent;
            }
        }
        return null;
    }

    /**
     * Inserts an element into the crosstab or signature form at the given location.
     * 
     * @param selRect the bounds of the new element in device units
     * @param field the field to insert or <code>null</code>
     * @return <code>true</code> if an element was inserted
     * @throws ReportException if the element can not be added
     */
    public boolean insertElementAt( Rectangle selRect, Field field ) throws ReportException
    {
        // The band where the drag started comes first; without one, the band under the rectangle's
        // top is used.
        Band insertSection = dragSection;
        if( dragSection == null ) {
            insertSection = sectionList.bandAtY( selRect.y );
        }
        int sy = insertSection.getPosition();
        int x1 = selRect.x;
        int y1 = selRect.y - sy;

        // Only a container that is a SimpleElementContainer receives the element. Otherwise false
        // is returned, and both callers shown here then insert into the section themselves.
        ReportComponent container = findReportComponentAt( selRect.x, selRect.y );
        if( container != null && container instanceof SimpleElementContainer ) {
            SimpleElementContainer modifiableContainer = (SimpleElementContainer)container;
            Element newElement = null;
            // Order of choice: the pending image, then the given field, then the active insert
            // tool. Each path first checks that the data model allows that element type.
            if( pendingImage != null ) {
                if( DesignerApp.dataModel.isAddElementAllowed( 46 ) ) {
                    newElement = modifiableContainer.addPicture( x1, y1, -1, -1, pendingImage.imagePath );
                }
            } else if( field != null ) {
                if( DesignerApp.dataModel.isAddElementAllowed( 36 ) ) {
                    newElement = modifiableContainer.addFieldElement( field, x1, y1, selRect.width, selRect.height );
                }
            } else {
                InsertItemKind activeElement = DesignerApp.getActiveMode();
                if( activeElement != null ) {

                    int type = activeElement.getTypeId();
                    if( !DesignerApp.dataModel.isAddElementAllowed( type ) ) {
                        return false;
                    }
                    switch( activeElement ) {
                        case LINE:
                            // Crossing section boundaries is not allowed.
                            Band band2 = sectionList.bandAtY( selRect.y + selRect.height );
                            // Lines and boxes must end in the band where they start; a line is
                            // horizontal when the rectangle is wider than high.
                            if( insertSection == band2 ) {
                                if( selRect.width > selRect.height ) {
                                    newElement = modifiableContainer.addHorizontalLine( x1, y1, selRect.width );
                                } else {
                                    newElement = modifiableContainer.addVerticalLine( x1, y1, selRect.height );
                                }
                            } else {
                                return false;
                            }
                            break;

                        case BOX:
                            // Crossing section boundaries is not allowed.
                            Band b = sectionList.bandAtY( selRect.y + selRect.height );
                            if( insertSection == b ) {
                                newElement = modifiableContainer.addBox( x1, y1, selRect.width, selRect.height );
                            } else {
                                return false;
                            }
                            break;

                        case JAVABEAN:
                            String item = JavaBeanDialog.getSelectedBeanClass();
                            newElement = modifiableContainer.addJavaBean( item, x1, y1, selRect.width, selRect.height );
                            break;

                        case TEXT:
                            newElement = modifiableContainer.addText( x1, y1, selRect.width, selRect.height );
                            break;

                        default:
                            break;
                    }
                }
            }
            if( newElement != null ) {
                // The container's editor is initialised again, so it shows the new child.
                getEditorView().getHost().addUndoStep(
                    Messages.getMessage1( "EditorPage.insert_", ReportUtils.getElementName( newElement ) ), true );
                DesignElement editor = DesignerApp.findEditorFor( container );
                if( editor != null ) {
                    editor.init();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the pending image as a picture element and creates an editor for this.
     * 
     * @param imageRect rectangle of the new image in device units.
     * @throws ReportException if the picture can not be added
     */
    private void insertImageAt( Rectangle imageRect ) throws ReportException
    {
        // Position the image so that upper left corner is where the mouse was pressed
        Band s = sectionList.bandAtY( imageRect.y );
        int x1 = imageRect.x;
        int y1 = imageRect.y - s.getPosition();

        // A container such as a crosstab takes the image first; in that case only the tool is
        // reset.
        if( insertElementAt( imageRect, null ) ) {
            DesignerApp.setActiveTool( null );
            return;
        }

        Picture image = null;
        if( DesignerApp.dataModel.isAddElementAllowed( 46 ) ) {
            // scaledImageWidth came from toUnits at the zoom of the file choice, so multiplying by
            // the zoom gives roughly the zoom-independent size. 100 pixels at zoom 2.0 give 750,
            // and 750 times 2.0 gives 1500 twips.
            int wImage = (int)Math.round( scaledImageWidth * getZoomFactor() );
            int hImage = (int)Math.round( scaledImageHeight * getZoomFactor() );
            image = s.getSection().addPicture( x1, y1, wImage, hImage, pendingImage.imagePath );
            // Multi-page pictures are allowed to grow and get scaling option 1.
            if( pendingImage.multiPageFlag ) {
                // damit multipage flag wirkt
                image.setCanGrow( true );
                image.setScalingOption( 1 );
            }
        }
        if( image != null ) {
            DesignElement editor = addEditorElement( s, image );
            // The editor takes the bounds of the preview rectangle, and then the section list is
            // laid out again.
            editor.updateBounds( imageRect );
            sectionList.relayout();
            getEditorView().getHost().addUndoStep( Messages.getMessage( "EditorPage.insert_Image" ), true );
        }
    }

    private void dragSectionSeparator( MouseEvent event )
    {
        // The mouse y in twips is stored in selectionRect.y, which mouseReleased uses for the
        // final height. The height is measured from the band top: a band at 3000 and the mouse at
        // 3800 twips give 800.
        int sy = hoverSection.getPosition();
        selectionRect.y = toUnits( event.getY() );
        int h = selectionRect.y - sy;
        resizeSection( hoverSection, h );
    }

    private void dragLabelWidth( MouseEvent event )
    {
        // The pointer is limited to the widest band. The dragged distance is divided by the
        // divider's column number, because that many label columns lie to its left: dragging the
        // second divider 30 pixels at zoom 1.0 adds 450 / 2 = 225 twips to labelWidthLimit, the
        // width isInLabelZone read at the press. Widths below 100 twips are raised to 100.
        labelResizing = true;
        int eventX = event.getX();
        int maxX = toPixels( sectionList.getMaxWidth() );
        if( eventX > maxX ) {
            eventX = maxX;
        }
        int dx = eventX - mouseStartX;
        int newWidth = labelWidthLimit + toUnits( dx ) / labelScale;
        if( newWidth < 100 ) {
            newWidth = 100;
        }

        try {
            getEngine().getReportProperties().setLabelWidth( newWidth );
        } catch( ReportException e ) {
            DesignerMessages.showError( e );
        }
        repaint();
    }

    /**
     * Draws an unfilled rectangle.
     * 
     * @param g2D the graphics
     * @param rectangle the rectangle in pixels
     */
    private static void drawRectangleOutline( Graphics2D g2D, Rectangle rectangle )
    {
        g2D.drawLine( rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y );
        g2D.drawLine( rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height );
        g2D.drawLine( rectangle.x + rectangle.width, rectangle.y, rectangle.x + rectangle.width, rectangle.y
            + rectangle.height );
        g2D.drawLine( rectangle.x, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y
            + rectangle.height );
    }

    /**
     * Dashed stroke with 5-pixel dashes and gaps, built once in the static block below and used
     * for rubber bands.
     */
    private static BasicStroke dashedStroke;

    /**
     * Draws the frame of a line that is inserted, the line itself is drawn solid.
     */
    private static void drawRectangleFrame( Graphics2D g2D, Rectangle rectangle, boolean isHorizontal )
    {

        // Right and bottom edges use the current, dashed stroke. For a horizontal line the left
        // edge is also dashed and the top is drawn solid black; otherwise the top is dashed and
        // the left edge solid, which matches where mouseReleased places the line.
        g2D.drawLine( rectangle.x + rectangle.width, rectangle.y, rectangle.x + rectangle.width, rectangle.y
            + rectangle.height );
        g2D.drawLine( rectangle.x, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y
            + rectangle.height );
        if( isHorizontal ) {
            g2D.drawLine( rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height );
            g2D.setColor( Color.BLACK );
            g2D.setStroke( new BasicStroke() );
            g2D.drawLine( rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y );
        } else {
            g2D.drawLine( rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y );
            g2D.setColor( Color.BLACK );
            g2D.setStroke( new BasicStroke() );
            g2D.drawLine( rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height );
        }

    }

    private static float dash1[] = {5.0f};

    static {
        // Runs after dash1 has been set, because static initialisers run in the order of the
        // source text.
        dashedStroke = new BasicStroke( 1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f );
    }

    private boolean isInLabelZone( int x, int y )
    {
        // True only with multi-column formatting, a band of area type 2 at y, a positive label
        // width and an x to the right of it. A ReportException also counts as the label zone,
        // which refuses drops and inserts there. As a side effect labelWidthLimit is updated, and
        // dragLabelWidth and mouseDragged rely on that value.
        try {
            if( !engine.getReportProperties().isFormatWithMultipleColumns()
                || sectionList.bandAtY( y ).getAreaType() != 2 ) {
                return false;
            }

            labelWidthLimit = engine.getReportProperties().getLabelWidth();
            if( labelWidthLimit > 0 && x > labelWidthLimit ) {
                return true;
            }
        } catch( ReportException e ) {
            return true;
        }
        return false;
    }

    /**
     * translates x coordinate into a column number
     * 
     * @param x coordinate to be translated
     * @return column number of the column divider at x, or 0
     */
    private int getColumnAt( int x )
    {
        // Works in pixels. The label width is read, the shared divider handle is sized to the
        // column gap, and dividers are walked from the label width in steps of divider width plus
        // label width. With label width 100 and divider 10, dividers cover 100-110, 210-220 and
        // 320-330; x 215 gives 2 and x 150 gives 0.
        int zoneIndex = 0;

        try {
            int labelWidth = toPixels( getEngine().getReportProperties().getLabelWidth() );
            // A label width of zero under multi-column formatting is logged, and multi-column
            // formatting is switched off as a side effect.
            if( labelWidth == 0 ) {
                DesignerMessages.logInfo( Messages.getMessage( "EditorPage.labelWidthIsNullOnMulticolumn" ) );
                engine.getReportProperties().setFormatWithMultipleColumns( false );
                return 0;
            }
            int maxLen = toPixels( sectionList.getMaxWidth() );
            ResizeHandle l = getDividerHandle();
            int dh = toPixels( engine.getReportProperties().getHorizontal() );
            l.setHandleSize( dh, l.getHeight() );
            int dw = l.getWidth();

            if( x >= labelWidth ) {
                for( int i = labelWidth, index = 1; i < maxLen; i = i + dw + labelWidth, index++ ) {
                    if( x > i && x < i + Math.max( dw, 3 ) ) {
                        return index;
                    }
                }
            }
        } catch( ReportException e ) {
            // do nothing
        }

        return zoneIndex;
    }

    /**
     * Returns the width for a new field element, depending on the value type of the field.
     * 
     * @param field the field
     * @return width
     * @throws ReportException
     */
    public int getFieldWidth( Field field ) throws ReportException
    {
        // Database fields get a width by value type: types 6 to 10 give 750 twips (50 pixels), 11
        // gives 1500 and 15 gives 1575. Other types and fields that are not database fields get
        // defaultElementSize, 1200.
        if( field instanceof DatabaseField ) {
            DatabaseField fd = (DatabaseField)field;
            switch( fd.getValueType() ) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    return pixelsToUnits( 50 );
                case 11:
                    return pixelsToUnits( 100 );
                case 15:
                    return pixelsToUnits( 105 );
                default:
                    return defaultElementSize;
            }
        }
        return defaultElementSize;
    }

    /**
     * @param x pixel x position
     * @param y pixel y position
     * @param field initial field
     * @return the editor of the new element
     * @throws ReportException
     */
    public DesignElement addFieldAt( int x, int y, Field field ) throws ReportException
    {
        // Find containing section
        Band s = sectionList.bandAtY( toUnits( y ) );
        // x and y are pixels. The y offset inside the band is set to 0 when the point lies above
        // the band top.
        int sy = toUnits( y ) - s.getPosition();
        int sx = toUnits( x );
        if( sy < 0 ) {
            sy = 0;
        }
        Element elt;
        int valueType = ReportUtils.getValueType( field );
        // Value type 14 creates a database picture of default size without default properties.
        // Every other type creates a field element one 12-point SansSerif line high, with the
        // defaults applied.
        switch( valueType ) {
            case 14:
                elt = s.getSection().addDatabasePicture(
                    field,
                    sx,
                    sy,
                    defaultElementSize,
                    defaultElementSize );
                return addEditorElement( s, elt );

            default:
                // The font's line height in pixels times 15; a 15-pixel line height gives 225
                // twips, whatever the zoom.
                int sizey = pixelsToUnits( getFontMetrics( new Font( "SansSerif", Font.PLAIN, 12 ) ).getHeight() );
                FieldElement ft = s.getSection().addFieldElement( field, sx, sy, getFieldWidth( field ), sizey );
                // Special fields show no decimals. All other fields get 2 decimal places and
                // rounding -2, set before addDefaultElement applies the defaults.
                if( field instanceof SpecialField ) {
                    ft.setNDecimalPlaces( 0 );
                    ft.setRounding( 0 );
                } else {
                    // set 2 decimal places and round to 2
                    ft.setNDecimalPlaces( 2 );
                    ft.setRounding( -2 );
                }

                return addDefaultElement( s, ft );
        }
    }

    /**
     * Shows the context menu at the mouse position.
     */
    private void showContextMenu( MouseEvent event )
    {
        // A new popup is built for each request from EditorActions, for the click point.
        JPopupMenu popup = new JPopupMenu();
        Point pt = event.getPoint();
        actions.buildPopupMenu( popup, pt );
        popup.show( this, pt.x, pt.y );
    }

    /**
     * Enables or disables the display of the layout of the report
     * 
     * @param loadDisplay
     */
    public void setLayoutFlag( boolean loadDisplay )
    {
        // Writes the snap-to-grid setting of the view settings, which isSnapToGrid reads.
        viewSettings.setSnapEnabled( loadDisplay );
    }

    public void setGridVisible( boolean visible )
    {
        // Changes only the grid display; snapping is governed by the view settings.
        gridSnapper.setVisible( visible );
        repaint();
    }

    public boolean isGridVisible()
    {
        return gridSnapper.isGridEnabled();
    }

    public boolean isSnapToGrid()
    {
        return viewSettings.isSnapEnabled();
    }

    public boolean isAlignEnabled()
    {
        return viewSettings.isThreshold();
    }

    public void setLockFlag( boolean lock )
    {
        // The threshold setting controls the 12-pixel minimum drag distance through dragPending.
        viewSettings.setThreshold( lock );
    }

    public static void setGridSize( int size )
    {
        // Static: changes the value for every view, then lays out every open editor again.
        gridSize = size;
        refreshGridSettings();
    }

    public static int getGridSize()
    {
        return gridSize;
    }

    public MeasureUnit getMeasureUnit()
    {
        // A view without its own unit follows the global measurement unit.
        if( measureUnit == null ) {
            return DesignerUtils.getMeasurementUnit();
        }
        return measureUnit;
    }

    public void setMeasureUnit( MeasureUnit unit )
    {
        measureUnit = unit;
    }

    /**
     * Sets the unit of this view, the same as {@link #setMeasureUnit(MeasureUnit)}.
     * 
     * @param unit the unit
     */
    public void setUnit( MeasureUnit unit )
    {
        setMeasureUnit( unit );
    }

    /**
     * Returns the editors of the given report elements.
     * 
     * @param elements the report elements
     * @return the editors of the elements that have one in this view
     */
    public ArrayList<DesignElement> findElements( Object[] elements )
    {
        // Compares by identity, unlike selectElements, which uses equals. Each element scans every
        // editor, and an element without an editor adds nothing.
        ArrayList<DesignElement> result = new ArrayList<DesignElement>();
        for( Object element : elements ) {
            for( DesignElement editor : getEditors() ) {
                if( editor.getElement() == element ) {
                    result.add( editor );
                }
            }
        }
        return result;
    }

    /**
     * Removes the editors of the given report elements from the selection.
     * 
     * @param elements the report elements
     */
    public void deselectElements( Object[] elements )
    {
        for( DesignElement editor : findElements( elements ) ) {
            selectionModel.removeElement( editor );
        }
    }

    /**
     * Refreshes the grid display of all open editors.
     */
    @Deprecated
    public static void refreshGridSettings()
    {
        // Covers every active editor, not only this view. For each editor component with a
        // selected tab the unit is applied again and the layout refreshed.
        for( ReportEditor editor : ActiveViews.getEditors() ) {
            if( editor instanceof EditorComponent ) {
                DesignerDocument view = ((EditorComponent)editor).getSelectedTab();
                if( view == null ) {
                    continue;
                }
                view.setUnit( view.getPage().getMeasureUnit() );
                view.refreshLayout();
            }
        }
    }

    public SelectionManager getSelectionModel()
    {
        return selectionModel;
    }

    public void alignSelection( EditorConstants.Alignment align )
    {
        // An empty selection does nothing and adds no undo step.
        if( selectionModel.isEmpty() ) {
            return;
        }
        DesignElement[] editors = selectionModel.getElements();
        // Compute box for alignment
        Rectangle r = editors[0].getEditBounds();
        int top = r.y;
        int left = r.x;
        int bottom = r.y + r.height;
        int right = r.x + r.width;

        // Bounding box of all selected editors. Each editor's edge is then set to it: editors at y
        // 100 with height 200 and at y 400 with height 100 give bottom 500 for BOTTOM, so the
        // first moves to y 300.
        for( int i = 1; i < editors.length; i++ ) {
            r = editors[i].getEditBounds();
            top = Math.min( r.y, top );
            left = Math.min( r.x, left );
            bottom = Math.max( r.y + r.height, bottom );
            right = Math.max( r.x + r.width, right );
        }

        for( int i = 0; i < editors.length; i++ ) {
            DesignElement editor = editors[i];
            r = editor.getEditBounds();
            switch( align ) {
                case TOP:
                    r.y = top;
                    break;
                case LEFT:
                    r.x = left;
                    break;
                case BOTTOM:
                    r.y = bottom - r.height;
                    break;
                case RIGHT:
                    r.x = right - r.width;
                    break;
                default:
                    break;
            }
            // Editor bounds and element model are updated per editor; a single undo step covers
            // the whole alignment.
            editor.updateBounds( r );
            editor.applyBoundsToElement();
        }
        getEditorView().getHost().addUndoStep( Messages.getMessage( "DObject.Align" ) + " " + align.getLabel(), true );
    }

    public void sameSize( EditorConstants.SizeMatch match )
    {
        if( selectionModel.isEmpty() ) {
            return;
        }

        // Largest and smallest width and height over the selection. Widths 500 and 800 become 800
        // for both with WIDEST and 500 for both with NARROWEST; positions do not change.
        int width = 0;
        int height = 0;
        int minWidth = Integer.MAX_VALUE;
        int minHeight = Integer.MAX_VALUE;
        DesignElement[] editors = selectionModel.getElements();
        for( int i = 0; i < editors.length; i++ ) {
            DesignElement editor = editors[i];
            int w = editor.getEditBounds().width;
            int h = editor.getEditBounds().height;
            width = Math.max( width, w );
            height = Math.max( height, h );
            minWidth = Math.min( minWidth, w );
            minHeight = Math.min( minHeight, h );
        }

        for( int i = 0; i < editors.length; i++ ) {
            DesignElement editor = editors[i];
            Rectangle r = editor.getEditBounds();
            switch( match ) {
                case LARGEST:
                    r.width = width;
                    r.height = height;
                    break;
                case SMALLEST:
                    r.width = minWidth;
                    r.height = minHeight;
                    break;
                case WIDEST:
                    r.width = width;
                    break;
                case NARROWEST:
                    r.width = minWidth;
                    break;
                case HIGHEST:
                    r.height = height;
                    break;
                case LOWEST:
                    r.height = minHeight;
                    break;
                default:
                    break;
            }
            editor.updateBounds( r );
            editor.applyBoundsToElement();
        }
        getEditorView().getHost().addUndoStep( Messages.getMessage( "DObject.Resize" ) + " " + match.getLabel(), true );
    }

    public void updateStatusBar()
    {
        // Several selected elements show a fixed message, no selection clears the line, and a
        // single element shows its name, position and size in the view's unit.
        if( selectionModel.isMultiple() ) {
            DesignerMessages.logToWindow( Messages.getMessage( "Property_Editor_Multiselection" ) );
        } else if( selectionModel.isSingle() ) {
            Element element = selectionModel.getElements()[0].getElement();
            MeasureUnit unit = getMeasureUnit();
            MeasureUnit unit2 = getMeasureUnit();
            // With the fine grid unit, the vertical values (y and height) use the coarse grid unit
            // instead.
            if( unit.equals( MeasureUnit.GRID_FINE ) ) {
                unit2 = MeasureUnit.GRID_COARSE;
            }

            // Negative values are shown as 0.
            String x = unit.getFormat().format( Math.max( 0.0, unit.fromTwips( element.getX() ) ) );
            String y = unit2.getFormat().format( Math.max( 0.0, unit2.fromTwips( element.getY() ) ) );
            String w = unit.getFormat().format( Math.max( 0.0, unit.fromTwips( element.getWidth() ) ) );
            String h = unit2.getFormat().format( Math.max( 0.0, unit2.fromTwips( element.getHeight() ) ) );

            String fieldName = "";
            Field field = element.getField();
            // Only database pictures append the field's reference name in brackets.
            if( field != null && element instanceof DatabasePicture ) {
                fieldName = "[" + field.getRefName() + "]";
            }

            String elementPart = Messages.getMessage( "Selection" ) + ": "
                + ReportUtils.getElementName( element ) + fieldName;
            String posText = "  (" + Messages.getMessage( "Position" ) + ": " + x + ":" + y + "  "
                + Messages.getMessage( "Size" ) + ": " + w + "x" + h + ")";

            DesignerMessages.logToWindow( elementPart + posText );
        } else {
            DesignerMessages.logToWindow( "" );
        }
    }

    /**
     * Assign the drag start position and the resize mode.
     */
    void setDragOrigin( Point p, int mode )
    {
        // Arms the minimum drag distance again from the threshold setting for every new drag. mode
        // is a resizeHandle value: 0 to 7 resize, 8 moves.
        dragPending = isAlignEnabled();
        this.dragStart = p;
        this.resizeHandle = mode;
    }

    /**
     * Finishes moving or resizing the selected elements.
     */
    void finishDrag( MouseEvent event )
    {
        List<DesignElement> updatedEditors = new ArrayList<DesignElement>();
        DesignElement[] editors = selectionModel.getElements();
        try {
            // updateDrag applies the last mouse position and changes only editor bounds; below,
            // the elements are either changed or the editors reset.
            boolean movedEditors = updateDrag( event );
            if( movedEditors ) {
                // all elements must be at a location that accepts them
                boolean applyDrag = true;
                // Each editor is tested at its top edge, at its right edge when its left is
                // positive and at x 0 otherwise. One refused position cancels the whole drag.
                for( int i = 0; i < editors.length; i++ ) {
                    Point testPos = new Point( editors[i].getLeft() > 0 ? editors[i].getRight() : 0, editors[i].getTop() );
                    if( !canInsertElement( editors[i].getElement().getType(), testPos, true ) ) {
                        applyDrag = false;
                        break;
                    }
                }
                if( !applyDrag ) {
                    // Reset the editor bounds
                    for( int i = 0; i < editors.length; i++ ) {
                        // applyElementBounds copies the unchanged element bounds back into the
                        // editor, which takes back the visible drag.
                        editors[i].applyElementBounds();
                    }
                } else {
                    boolean moveCrossTabs = false;

                    // change position/size
                    for( int i = 0; i < editors.length; i++ ) {
                        DesignElement editor = editors[i];
                        // Area type before the move, compared with the type afterwards for charts.
                        int oldType = editor.getBand().getAreaType();
                        // Editors nested in a crosstab commit through commitChanges; all crosstab
                        // editors are laid out again further down.
                        if( editor.getNestedEditor() instanceof CrossTabEditPart ) {
                            moveCrossTabs = true;
                            editor.commitChanges();
                        } else {
                            editor.applyBoundsToElement();
                        }
                        if( editor instanceof ChartPart ) {
                            // charts that moved between these area types have to be refreshed
                            int newType = editor.getBand().getAreaType();
                            // Charts that move between area types 5 or 6 and 0 or 3, in either
                            // direction, are collected for a refresh.
                            if( (oldType == 6 || oldType == 5) && (newType == 3 || newType == 0)
                                || (oldType == 3 || oldType == 0) && (newType == 6 || newType == 5) ) {
                                updatedEditors.add( editor );
                            }
                        }
                    }

                    // Fix height of every band that had an element changed its position
                    for( int i = 0; i < editors.length; i++ ) {
                        // Band heights are fixed for each moved editor, after all bounds have been
                        // written.
                        sectionList.fixBandHeight( editors[i].getBand() );
                    }

                    // refresh crosstabs
                    if( moveCrossTabs ) {
                        // From here on editors holds every editor of the view, so the label column
                        // loop below also runs over all of them.
                        editors = getEditors();
                        for( DesignElement editor : editors ) {
                            if( editor instanceof CrossTabEditPart || editor.getNestedEditor() instanceof CrossTabEditPart ) {
                                editor.applyElementBounds();
                            }
                        }
                        revalidate();
                    }
                }
            }
            // Label column rule: in area type 2 with a positive label width, an editor whose right
            // edge passes the label width is moved back and centred in the column. Label width
            // 2000 and element width 800 give x 600; wider elements go to x 0.
            for( int i = 0; i < editors.length; i++ ) {
                DesignElement editor = editors[i];
                int labelWidth = 0;
                try {
                    labelWidth = getEngine().getReportProperties().getLabelWidth();
                } catch( ReportException e ) {
                    // ignore
                }
                if( labelWidth > 0 ) {
                    if( editor.getBand().getAreaType() == 2 ) {
                        if( editor.getRight() > labelWidth ) {
                            Rectangle eBounds = editor.getElementBounds();
                            // move the element back into the label column
                            int delta = labelWidth > eBounds.width ? (labelWidth - eBounds.width) / 2 : 0;
                            editor.updateBounds( new Rectangle( delta, eBounds.y, eBounds.width, eBounds.height ) );
                            editor.applyBoundsToElement();
                        }
                    }
                }
                // For moves only the charts in updatedEditors are refreshed, and only once,
                // because the list is cleared after the first pass. After a resize every editor
                // except text editors refreshes.
                if( resizeHandle == 8 || resizeHandle == -1 ) { // drag only
                    for( int j = 0; j < updatedEditors.size(); j++ ) {
                        updatedEditors.get( j ).refreshView();
                    }
                    updatedEditors.clear();
                } else {
                    if( !(editor instanceof TextElementEditor) ) {
                        editor.refreshView();
                    }
                }
            }

            historyManager.refreshLayers();

            if( movedEditors ) {
                // resizeHandle indexes resizeNames for the undo label. It lies between 0 and 8
                // here, because updateDrag reports no movement for -1.
                getEditorView().getHost().addUndoStep( resizeNames[resizeHandle], true );
            }
            ReportBrowser.getInstance().setReport( engine );
        } finally {
            // cleanup
            dragStart = null;
            // After a drag the mode is 0 until the next setDragOrigin.
            resizeHandle = 0;
            selectionModel.recomputeBounds();

            updateStatusBar();
        }
    }

    /**
     * Updates the visual feedback during a drag operation and returns <code>true</code> if anything was moved.
     */
    boolean updateDrag( MouseEvent event )
    {
        // Nothing moves without a selection or without a drag origin from setDragOrigin.
        if( selectionModel.isEmpty() || dragStart == null ) {
            return false;
        }
        Point pos = event.getPoint();
        int dx = pos.x - dragStart.x;
        int dy = pos.y - dragStart.y;

        // The minimum distance is 12 pixels, taken as the Euclidean length rounded down: dx 8 and
        // dy 8 give 11 and are ignored, dx 9 and dy 9 give 12 and start the drag.
        if( dragPending ) {
            double d = Math.sqrt( dx * dx + dy * dy );
            // have a minimum drag distance before dragging is started
            int minDistance = 12;
            if( ((int)d) < minDistance ) {
                return false;
            }
            dragPending = false;
        }

        // A 1x1 rectangle at the pointer is scrolled into view, which scrolls the viewport while
        // dragging near its edge.
        scrollRect.x = event.getX();
        scrollRect.y = event.getY();
        scrollRectToVisible( scrollRect );

        int keysDX = 0;
        int keysDY = 0;
        int addWidth = 0;
        int addHeight = 0;
        boolean changeLeft = false;
        boolean changeRight = false;
        boolean changeTop = false;
        boolean changeBottom = false;

        // The deltas become twips here, and the switch maps the handle to the edges that move. NW
        // (0) with dx -10 pixels at zoom 1.0 moves x by -150 and grows the width by 150.
        dx = toUnits( dx );
        dy = toUnits( dy );

        switch( resizeHandle ) {
            case 0:
                keysDX = dx;
                keysDY = dy;
                addWidth = -dx;
                addHeight = -dy;
                changeLeft = true;
                changeTop = true;
                break;
            case 1:
                keysDY = dy;
                addHeight = -dy;
                changeTop = true;
                break;
            case 2:
                keysDY = dy;
                addWidth = dx;
                addHeight = -dy;
                changeRight = true;
                changeTop = true;
                break;
            case 3:
                addWidth = dx;
                changeRight = true;
                break;
            case 4:
                addWidth = dx;
                addHeight = dy;
                changeRight = true;
                changeBottom = true;
                break;
            case 5:
                addHeight = dy;
                changeBottom = true;
                break;
            case 6:
                keysDX = dx;
                addWidth = -dx;
                addHeight = dy;
                changeLeft = true;
                changeBottom = true;
                break;
            case 7:
                keysDX = dx;
                addWidth = -dx;
                changeLeft = true;
                break;
            // Every other mode, including 8, only moves.
            default:
                keysDX = dx;
                keysDY = dy;
                break;
        }
        boolean movedEditors = false;

        // The selection is moved into the drag layer on every event, before any bounds change.
        historyManager.moveToDragLayer( selectionModel );
        if( resizeHandle == 8 ) { // drag moving
            movedEditors = moveSelection( keysDX, keysDY );
        } else if( resizeHandle != -1 ) { // drag resizing
            movedEditors = resizeSelection( keysDX, keysDY, addWidth, addHeight, changeLeft, changeTop, changeRight,
                changeBottom, false );
        }
        return movedEditors;
    }

    private boolean moveSelection( int keysDX, int keysDY )
    {
        // Offsets the bounding box of the selection. Snapping works on the box's top-left corner
        // inside its section, so the selected editors keep their positions relative to each other.
        Rectangle bounds = selectionModel.getBounds();
        Rectangle newBounds = new Rectangle( bounds.x + keysDX, bounds.y + keysDY, bounds.width, bounds.height );

        // Snap the drag rectangle to the grid,
        if( isSnapToGrid() ) {
            snapRectangleToSection( newBounds );
        }

        // Returns false and changes nothing when the box stays where it is, e.g. a small move that
        // snaps back to the same grid point.
        if( !newBounds.equals( bounds ) ) {
            selectionModel.moveBy( newBounds );

            String name = Messages.getMessage( "Property_Editor_Multiselection" );
            if( selectionModel.isSingle() ) {
                name = ReportUtils.getElementName( selectionModel.getFirst().getElement() );
            }
            MeasureUnit unit = DesignerUtils.getMeasurementUnit();
            DesignerMessages.logDetailedToWindow( Messages.getMessage( "Status.move" ), name,
                "x=" + unit.getFormat().format( unit.fromTwips( newBounds.x ) ) + " y="
                    + unit.getFormat().format( unit.fromTwips( newBounds.y ) ) );
            return true;
        }
        return false;
    }

    private boolean resizeSelection( int keysDX, int keysDY, int addWidth, int addHeight, boolean changeLeft,
            boolean changeTop, boolean changeRight, boolean changeBottom, boolean updateModel )
    {
        // updateModel is false for mouse drags, so only editor bounds change; it is true from
        // resizeSelectionBy, where the element models are written at once.
        boolean movedEditors;
        movedEditors = false;
        DesignElement[] editors = selectionModel.getElements();
        for( int i = 0; i < editors.length; i++ ) {
            DesignElement editor = editors[i];

            // Skip elements that do not allow changing size/location
            if( !editor.isLayoutEnabled() || !editor.isResizable() ) {
                continue;
            }
            Rectangle r = editor.getElementBounds();
            Rectangle dragRect = new Rectangle( r );

            MeasureUnit unit = DesignerUtils.getMeasurementUnit();
            // Border-enabled editors move and resize. Dragging past the opposite edge flips the
            // rectangle and swaps the handle flags, so snapping works on the edge being dragged: x
            // 1000 and width 200 with addWidth -300 give width -100, then x 900 and width 100.
            if( editor.isBorderEnabled() ) {
                dragRect.x += keysDX;
                dragRect.width += addWidth;
                if( dragRect.width < 0 ) {
                    dragRect.x += dragRect.width; // correct location with negative width
                    dragRect.width *= -1; // correct negative width to positive
                    if( changeLeft ) { // correct handle location
                        changeRight = true;
                        changeLeft = false;
                    } else if( changeRight ) {
                        changeRight = false;
                        changeLeft = true;
                    }
                }

                dragRect.y += keysDY;
                dragRect.height += addHeight;
                if( dragRect.height < 0 ) {
                    dragRect.y += dragRect.height; // correct location with negative height
                    dragRect.height *= -1; // correct negative height to positive
                    if( changeBottom ) { // correct handle location
                        changeTop = true;
                        changeBottom = false;
                    } else if( changeTop ) {
                        changeTop = false;
                        changeBottom = true;
                    }
                }
            } else {
                // Other editors keep their position; the offsets are added to width and height,
                // each at least 2 twips.
                dragRect.width = Math.max( dragRect.width + addWidth + keysDX, 2 );
                dragRect.height = Math.max( dragRect.height + addHeight + keysDY, 2 );
            }

            if( isSnapToGrid() ) {
                // nested elements are not snapped
                if( editor.getNestedEditor() == null ) {
                    // Snapping uses the handle flags as they are after any flip above.
                    snapRectangleEdges( editor, dragRect, changeLeft, changeRight, changeTop, changeBottom );
                }
            }

            // compute bounds for current element
            Rectangle bounds;

            // Allowed area: crosstabs get a width beyond the widest band, nested border editors
            // their container's area, and all others the width of the widest band. The bottom
            // always follows the rectangle, so the height can grow.
            if( editor instanceof CrossTabEditPart ) {
                bounds = new Rectangle( 0, 0, toUnits( sectionList.getMaxWidth() ) + dragRect.width, dragRect.height
                    + dragRect.y );
            } else if( editor.getNestedEditor() != null && editor.isBorderEnabled() ) {
                // restrict moving the element to its container
                bounds = editor.getAllowedBounds();
            } else {
                // restrict move to the section width, allow height change
                bounds = new Rectangle( 0, 0, sectionList.getMaxWidth(), dragRect.height + dragRect.y );
            }

            dragRect = clampRectangle( dragRect, bounds );

            // log visual feedback on drag and assign bounds
            DesignerMessages.logDetailedToWindow( Messages.getMessage( "Status.resize" ), ReportUtils.getElementName( editor.getElement() ),
                "w=" + unit.getFormat().format( unit.fromTwips( dragRect.width ) ) + " h="
                    + unit.getFormat().format( unit.fromTwips( dragRect.height ) ) );

            // The last rectangle is stored in the selection manager before the editor takes it.
            selectionModel.setLastBounds( dragRect );
            editor.updateBounds( dragRect );
            // Moved means different from the element bounds read at the start of this iteration.
            boolean moved = !dragRect.equals( r );
            if( moved && updateModel ) {
                editor.applyBoundsToElement();
            }
            movedEditors |= moved;
        }
        return movedEditors;
    }

    /**
     * resize all editors by fixed size
     * 
     * @param deltaW difference to width
     * @param deltaH difference to height
     */
    public void resizeSelectionBy( int deltaW, int deltaH )
    {
        // No handle flags are set, so no edge snapping happens and the position deltas are 0. The
        // elements are written directly and the band heights recomputed.
        resizeSelection( 0, 0, deltaW, deltaH, false, false, false, false, true );
        sectionList.resetBandHeights();
        getEditorView().getHost().addUndoStep( Messages.getMessage( "EditorPage.resize_multi" ), true );
    }

    /**
     * Right and bottom are cut first; then left and top are pushed inside, with width or height
     * reduced by the same amount. Bounds width 5000 with x 4800 and width 400 give width 200.
     */
    private Rectangle clampRectangle( Rectangle dragRect, Rectangle bounds )
    {
        // clamp resized editors bounds to other bounds
        if( dragRect.width + dragRect.x > bounds.x + bounds.width ) {
            dragRect.width = bounds.x + bounds.width - dragRect.x;
        }
        if( dragRect.height + dragRect.y > bounds.y + bounds.height ) {
            dragRect.height = bounds.y + bounds.height - dragRect.y;
        }
        if( dragRect.x < bounds.x ) {
            dragRect.width = dragRect.x + dragRect.width - bounds.x;
            dragRect.x = bounds.x;
        }
        if( dragRect.y < bounds.y ) {
            dragRect.height = dragRect.y + dragRect.height - bounds.y;
            dragRect.y = bounds.y;
        }
        return dragRect;
    }

    private int getSectionTop( int y )
    {
        Band b = sectionList.bandAtY( y );
        return b.getPosition();
    }

    /**
     * snap the rectangle edges dependent on the change modes to the grid.
     * 
     * @param providerElement the element providing the section
     * @param dragRect the boundary to snap
     * @param leftChanged selects is the left edge should be snapped
     * @param rightChanged selects is the right edge should be snapped
     * @param topChanged selects is the top edge should be snapped
     * @param bottomChanged selects is the bottom edge should be snapped
     */
    private void snapRectangleEdges( SectionProvider providerElement, Rectangle dragRect, boolean leftChanged,
            boolean rightChanged, boolean topChanged, boolean bottomChanged )
    {
        // Y values are snapped relative to the band top because the grid belongs to each section:
        // dy1 is the top of the top edge's band, dy2 that of the bottom edge's band. ActionSource
        // editors look both bands up from the rectangle; all others use their own band for both.
        int dy1 = 0;
        int dy2 = 0;
        if( providerElement instanceof ActionSource ) {
            dy1 = getSectionTop( dragRect.y );
            dy2 = getSectionTop( dragRect.y + dragRect.height );
        } else {
            dy1 = providerElement.getBand().getPosition();
            dy2 = providerElement.getBand().getPosition();
        }
        // Moving the left edge keeps the right edge in place.
        if( leftChanged ) {
            int oldRight = dragRect.width + dragRect.x;
            dragRect.x = gridSnapper.snapX( dragRect.x );
            dragRect.width = oldRight - dragRect.x;
        }
        if( topChanged ) {
            int oldBottom = dragRect.height + dragRect.y;
            int newTop = gridSnapper.snapY( dragRect.y - dy1 ) + dy1;
            // If snapping would push the top below the old bottom, the top stays at the old bottom
            // and the height is snapped from there.
            if( newTop > oldBottom ) {
                dragRect.y = oldBottom;
                dragRect.height = gridSnapper.snapY( dragRect.height + dragRect.y - dy2 ) - dragRect.y + dy2;
            } else {
                dragRect.y = newTop;
                dragRect.height = oldBottom - dragRect.y;
            }
        }
        if( rightChanged ) {
            // The right edge is snapped, and the width follows from it.
            dragRect.width = gridSnapper.snapX( dragRect.width + dragRect.x ) - dragRect.x;
        }
        if( bottomChanged ) {
            dragRect.height = gridSnapper.snapY( dragRect.height + dragRect.y - dy2 ) - dragRect.y + dy2;
        }
    }

    /**
     * Snaps the location of a rectangle to the grid.
     * 
     * @param dragRect rectangle dimension in device units (twips)
     */
    private void snapRectangle( Rectangle dragRect )
    {
        // Expects a y relative to the section; snapEditorToGrid converts before and after the
        // call.
        if( isSnapToGrid() ) {
            Point ofs = gridSnapper.snapPoint( dragRect.x, dragRect.y );
            dragRect.x = ofs.x;
            dragRect.y = ofs.y;
        }
    }

    /**
     * Snaps a point to the grid of its section.
     * 
     * @param dragPoint point in device units (twips)
     * @return snapped point
     */
    public Point snapPoint( Point dragPoint )
    {
        // Snaps in the band's own coordinates and adds the band offset back: with the band at
        // 3000, a point at 3130 is snapped as 130.
        if( isSnapToGrid() ) {
            int offset = sectionList.bandAtY( dragPoint.y ).getPosition();
            dragPoint = gridSnapper.snapPoint( dragPoint.x, dragPoint.y - offset );
            dragPoint.y += offset;
        }
        return dragPoint;
    }

    /**
     * snap the editor to the grid of its section.
     * 
     * @param editor the editor to snap
     */
    public void snapEditorToGrid( DesignElement editor )
    {
        Band band = editor.getBand();
        Rectangle dragRect = editor.getEditBounds();
        // Only the position is snapped and the size is kept. snapRectangle checks isSnapToGrid
        // itself, so this call does nothing when snapping is off.
        dragRect.y -= band.getPosition();
        snapRectangle( dragRect );
        dragRect.y += band.getPosition();
        editor.updateBounds( dragRect );
    }

    /**
     * snap the rectangle located inside a section to the grid of the section.
     * 
     * @param dragRect boundary to snap (will be modified) in device units (twips)
     */
    private void snapRectangleToSection( Rectangle dragRect )
    {
        // A top above the band, i.e. negative after the band offset is subtracted, is set to the
        // band top before snapping.
        int offset = getSectionTop( dragRect.y );
        dragRect.y -= offset;
        if( dragRect.y < 0 ) {
            dragRect.y = 0;
        }
        Point ofs = gridSnapper.snapPoint( dragRect.x, dragRect.y );
        dragRect.x = ofs.x;
        dragRect.y = offset + ofs.y;
    }

    /**
     * Removes the selected elements.
     */
    public void deleteSelected()
    {
        boolean selectionChanged = false;
        // Always removes the first selected editor until the selection is empty. removeEditor
        // takes each processed editor out of the selection, also when the model refuses the
        // deletion. removing is true while more than one is left, so the container watcher skips
        // browser refreshes until the last removal.
        while( !selectionModel.isEmpty() ) {
            removing = !selectionModel.isSingle();
            boolean removedEditor = removeEditor( selectionModel.getElements()[0], false );
            selectionChanged |= removedEditor;
        }
        if( selectionChanged ) {
            repaint();
        }
    }

    /**
     * Remove an element (model) from the report and the corresponding UI from the view.
     * 
     * @param editor the UI element to delete.
     * @param unconditionally <code>true</code> to skip the check of the data model
     * @return <code>true</code> the element has been removed, <code>false</code> otherwise
     */
    public boolean removeEditor( DesignElement editor, boolean unconditionally )
    {
        boolean deletedObject = false;
        Element elt = editor.getElement();
        if( elt != null ) {
            // The listener is removed first, so ElementRemover does not also react to this
            // removal.
            elt.removeListener( elementRemover );
            // A refused removal only deselects the editor and returns false; unconditionally skips
            // the data model check.
            if( !unconditionally && !DesignerApp.dataModel.isRemoveElementAllowed( elt.getType() ) ) {
                selectionModel.removeElement( editor );
                return false;
            }
            if( elt.getType() == 39 ) {
                DesignerApp.dataModel.removedSubreport( elt.getEngine() );
            }
        }
        if( editor.isSelected() ) {
            selectionModel.removeElement( editor );
        }
        // Removing a subreport editor selects the tab of its engine and reports the removed
        // subreport to the data model.
        if( editor instanceof SubreportElement ) {
            editorView.getHost().selectEngineTab( ((Subreport)editor.getElement()).getEngine() );
            DesignerApp.dataModel.removedSubreport( editor.getElement().getEngine() );
        }

        // Top-level editors remove the element from its section, clean up, leave the layer manager
        // and return true. Nested editors leave the element in the model here and only initialise
        // the nested editor again when it accepts the element; they return false.
        if( editor.getNestedEditor() == null ) {
            Section s = editor.getBand().getSection();
            s.remove( elt );
            editor.cleanUp();
            historyManager.detach( editor );
            deletedObject = true;
            DesignerApp.dataModel.removedElement( elt );
            // Removing an Editable editor unlocks the main toolbar.
            if( editor instanceof Editable ) {
                DesignerFrame.instance.setToolBarLocked( false );
            }
            return deletedObject;
        } else {
            // remove from nested element and refresh children
            if( editor.getNestedEditor().accepts( elt ) ) {
                editor.getNestedEditor().init();
            }
        }
        return deletedObject;
    }

    
    public void updateTextAttributes()
    {
        // Merges the text attributes of every Editable editor in the selection into one set; text
        // element editors add their default alignment. With none, default attributes from the
        // action handler are used, so the style bar is reset.
        SimpleAttributeSet set = null;

        DesignElement[] editors = selectionModel.getElements();
        for( int i = 0; i < editors.length; i++ ) {
            DesignElement editor = editors[i];
            if( editor instanceof Editable ) {
                set = ((Editable)editor).collectAttributes( set );
                if( editor instanceof TextElementEditor ) {
                    set = TextElementEditor.defaultAlignment( set );
                }
            }
        }
        if( set == null ) {
            set = DesignerApp.getActionHandler().createAttributes();
        }
        applyTextAttributes( set );
    }

    void applyTextAttributes( SimpleAttributeSet set )
    {
        DesignerApp.setActionsLocked( true );
        DesignerFrame.instance.getToolBar().getStyleBar().applyAttributes( set );
        DesignerApp.setActionsLocked( false );
    }

    public Engine getEngine()
    {
        return engine;
    }

    /**
     * Checks whether an element that shows the given field lies within the given bounds.
     * 
     * @param bounds the bounds in twips of this view
     * @param field the field
     * @return true if an editor of an element of the field intersects the bounds
     */
    public boolean containsField( Rectangle bounds, Field field )
    {
        // An editor counts when its element's field equals the given field and its bounds
        // intersect. Elements without a field never match.
        for( DesignElement editor : getEditors() ) {
            if( field.equals( editor.getElement().getField() ) && editor.getEditBounds().intersects( bounds ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the editing of every text element of this view.
     */
    public void stopEditing()
    {
        // Every text element editor is told to stop editing, whether or not it is editing.
        for( DesignElement editor : getEditors() ) {
            if( editor instanceof TextElementEditor ) {
                ((TextElementEditor)editor).stopEditing();
            }
        }
    }

    public DesignerDocument getEditorView()
    {
        return editorView;
    }

    /**
     * Handles mouse events.
     */
    class MouseHandler extends MouseAdapter
    {

        /**
         * Handles mouse press: starts a rubber band, the insertion of an element or the resizing of a label column.
         */
        public void mousePressed( MouseEvent e )
        {
            // Without Control or Meta, and when not over a section divider, a press starts a fresh
            // selection; over a divider the selection is kept for the section resize.
            if( !e.isControlDown() && !e.isMetaDown() && hoverSection == null ) {
                getSelectionModel().clearSelection();
            }
            // The popup trigger is checked on both press and release, because Swing sets it on
            // different events on different platforms.
            if( e.isPopupTrigger() ) {
                showContextMenu( e );
            }
            int x = toUnits( e.getX() );
            int y = toUnits( e.getY() );

            if( e.getButton() == MouseEvent.BUTTON1 ) {
                mouseDown = true;
                InsertItemKind insertedElement = DesignerApp.getActiveMode();
                // Chart and crosstab tools are dropped when the press lands in a section of type
                // 1, 2 or 4, the same numbers canInsertElement refuses as area types.
                if( insertedElement == InsertItemKind.CHART || insertedElement == InsertItemKind.CROSSTAB ) {
                    Band insertionSection = sectionList.bandAtY( y );
                    int type = insertionSection.getSection().getType();
                    if( type == 2 || type == 4 || type == 1 ) {
                        // discard pending tool
                        DesignerApp.setActiveTool( null );
                    }
                }

                // Insert a previously chosen image into the section
                if( insertedElement == InsertItemKind.PICTURE && pendingImage != null ) {
                    try {
                        // A copy of selectionRect is passed, because selectionRect keeps being
                        // reused. pendingImage is cleared whether or not the insertion worked.
                        insertImageAt( new Rectangle( selectionRect ) );
                    } catch( ReportException ex ) {
                        DesignerLog.logWarn( ex );
                    } finally {
                        pendingImage = null;
                    }
                }

                // Focus moves to the view, so its key bindings act on this view.
                requestFocusInWindow();
                // Anchor of the rubber band or insert rectangle, in twips.
                anchorPoint = new Point( x, y );

                // With a tool and snapping on, the anchor is snapped inside its band and that band
                // is kept in dragSection, so the insertion uses the start band.
                if( isSnapToGrid() && DesignerApp.getActiveMode() != null ) {
                    dragSection = sectionList.bandAtY( anchorPoint.y );
                    anchorPoint.y = anchorPoint.y - dragSection.getPosition();
                    anchorPoint = gridSnapper.snapPoint( anchorPoint.x, anchorPoint.y );
                    anchorPoint.y = anchorPoint.y + dragSection.getPosition();
                    selectionRect.x = anchorPoint.x;
                    selectionRect.y = anchorPoint.y;
                }
                selectionRect.width = 0;
                selectionRect.height = 0;
            }
            // Fills pressedSection if the click is on a column divider in the label zone.
            if( isInLabelZone( x, y ) ) {
                // Column number 0 means the press is not on a divider: no label resize starts and
                // any insert tool is dropped.
                mouseStartX = e.getX();
                labelScale = getColumnAt( mouseStartX );
                if( labelScale > 0 ) {
                    pressedSection = sectionList.bandAtY( y );
                } else {
                    pressedSection = null;
                    // discard pending tool
                    if( DesignerApp.getActiveMode() != null ) {
                        DesignerApp.setActiveTool( null );
                    }
                }
            }

        }

        /**
         * Handles end of a mouse drag: finishes section resizing, label resizing, element insertion or rubber band
         * selection.
         */
        @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
        public void mouseReleased( MouseEvent e )
        {
            // the page that finishes the insertion, a properties dialog can change it
            DesignView page = DesignView.this;
            // page starts as this view and can be replaced by the active editor's page after a
            // properties dialog. insertRect is the same object as selectionRect and is zeroed in
            // finally.
            Rectangle insertRect = page.selectionRect;
            try {
                // Releasing any button other than the left one cancels a pending image.
                if( page.pendingImage != null && e.getButton() != MouseEvent.BUTTON1 ) {
                    page.pendingImage = null;
                    return;
                }
                if( e.isPopupTrigger() ) {
                    showContextMenu( e );
                    return;
                }
                // No label divider press and no label resize: this branch handles section
                // resizing, insertion and rubber band selection. All of them need a drag, because
                // sectionResizing is only set in mouseDragged.
                if( pressedSection == null && !labelResizing ) {
                    if( sectionResizing ) {
                        // A drag on a section divider: the last dragged y, stored in insertRect,
                        // gives the final height.
                        if( hoverSection != null ) {
                            // there is an ongoing size change on a section divider
                            int h = insertRect.y - hoverSection.getPosition();
                            resizeSection( hoverSection, h );
                            getEditorView().getHost().addUndoStep(
                                Messages.getMessage( "EditorPage.resize_section" ), true );
                            return;
                        }

                        Band topSection = dragSection;
                        // Dragging upward (anchor below the rectangle top) or starting without a
                        // recorded band uses the band at the rectangle top.
                        if( dragSection == null || anchorPoint.y > selectionRect.y ) {
                            topSection = sectionList.bandAtY( selectionRect.y );
                        }

                        // find y diff to the start of the insert section
                        int sy = topSection.getPosition();

                        Element elt = null;
                        InsertItemKind activeElement = DesignerApp.getActiveMode();
                        int type = 0;
                        if( activeElement != null ) {
                            type = activeElement.getTypeId();
                        }

                        // Prevent the insertion of objects that are too small
                        if( (selectionRect.getWidth() > 20.0 && selectionRect.getHeight() > 20.0) || type == 37 ) {

                            // A container such as a crosstab gets the element first; only if none
                            // takes it is the element added to the section.
                            if( !insertElementAt( selectionRect, (Field)null ) ) {
                                // A type the data model refuses ends the release with neither
                                // insertion nor selection.
                                if( !DesignerApp.dataModel.isAddElementAllowed( type ) ) {
                                    return;
                                }
                                switch( type ) {
                                    // No tool, field and picture types insert nothing here, so the
                                    // rubber band selection below runs instead.
                                    case 0:
                                    case 36:
                                    case 46:
                                        break;
                                    case 35: {
                                        elt = topSection.getSection().addText(
                                            insertRect.x,
                                            insertRect.y - sy,
                                            insertRect.width,
                                            insertRect.height );
                                        break;
                                    }
                                    case 37: {
                                        // A line is horizontal when it is no higher than wide. A
                                        // vertical line that ends in another band is added across
                                        // sections with its length in the end band: start band at
                                        // 0, y 500, height 2000 and end band at 2200 give 300 in
                                        // the end band.
                                        if( selectionRect.height <= selectionRect.width ) {
                                            elt = topSection.getSection().addHorizontalLine(
                                                selectionRect.x,
                                                selectionRect.y - sy,
                                                selectionRect.width );
                                            break;
                                        }
                                        Band endSection = sectionList.bandAtY( selectionRect.y + selectionRect.height );
                                        if( topSection == endSection ) {
                                            elt = topSection.getSection().addVerticalLine(
                                                selectionRect.x,
                                                selectionRect.y - sy,
                                                selectionRect.height );
                                            break;
                                        }
                                        elt = topSection.getSection().addVerticalLine(
                                            selectionRect.x,
                                            selectionRect.y - sy,
                                            selectionRect.height + selectionRect.y - endSection.getPosition(),
                                            endSection.getSection() );
                                        break;
                                    }
                                    case 38: {
                                        // A box follows the same scheme as the vertical line, with
                                        // the part in the end band set to 0 when it would be
                                        // negative.
                                        Band endSection = sectionList.bandAtY( insertRect.y + insertRect.height );
                                        if( topSection == endSection ) {
                                            elt = topSection.getSection().addBox(
                                                insertRect.x,
                                                insertRect.y - sy,
                                                insertRect.width,
                                                insertRect.height );
                                            break;
                                        }
                                        int h = insertRect.height + insertRect.y - endSection.getPosition();
                                        if( h < 0 ) {
                                            h = 0;
                                        }
                                        // insert box across sections
                                        elt = topSection.getSection().addBox(
                                            insertRect.x,
                                            insertRect.y - sy,
                                            insertRect.width,
                                            insertRect.height,
                                            h,
                                            endSection.getSection() );
                                        break;
                                    }
                                    case 39: {
                                        // a subreport cannot have subreports itself
                                        if( engine.getParent() != null ) {
                                            break;
                                        }
                                        SubreportDialog d = new SubreportDialog( Messages.getMessage( "Subreport_name_" ) );
                                        // A null location means the dialog was cancelled; the
                                        // finally block still resets the tool and cursor.
                                        String location = d.showSubreportDialog( DesignView.this );

                                        // cancelled
                                        if( location == null ) {
                                            return;
                                        }
                                        int insertY = insertRect.y - topSection.getPosition();
                                        Subreport subreport;

                                        // Dialog type 2 links a file or URL, type 3 creates a new
                                        // report (through the wizard when the data model supports
                                        // it), and any other type creates an empty embedded
                                        // subreport.
                                        switch( d.getType() ) {
                                            case 2: {
                                                // A "file:" prefix is removed, and http and https
                                                // locations are normalised through IOFunctions
                                                // before the subreport is added by name. The title
                                                // is the last path part of the location.
                                                if( location.startsWith( "file:" ) ) {
                                                    location = location.substring( 5 );
                                                }
                                                String fileName = location;
                                                if( fileName.startsWith( "http:" ) || fileName.startsWith( "https:" ) ) {
                                                    fileName = IOFunctions.getURLFromString( fileName ).toString();
                                                }
                                                subreport = topSection.getSection().addSubreport(
                                                    insertRect.x, insertY, insertRect.width, insertRect.height,
                                                    fileName );
                                                // subreport title is the file name without directory information
                                                subreport.getEngine().setReportTitle( new File( location ).getName() );
                                                break;
                                            }
                                            case 3: {
                                                if( DesignerApp.dataModel instanceof BasicDesignerDataModel ) {
                                                    Engine newEngine = ((BasicDesignerDataModel)DesignerApp.dataModel).createNewReportWithWizard( DesignView.this );
                                                    if( newEngine == null ) {
                                                        return;
                                                    }

                                                    // the subreport engine is loaded from a temporary file
                                                    String saveName = "tmpReport" + System.currentTimeMillis() + ".rpt";
                                                    // The name has no directory, so the file is written
                                                    // to the working directory, and it is deleted after
                                                    // the subreport has been added from it.
                                                    File savePath = new File( saveName );

                                                    RDC.saveEngine( savePath, newEngine );

                                                    subreport = topSection.getSection().addSubreport(
                                                        insertRect.x, insertY, insertRect.width, insertRect.height,
                                                        saveName );
                                                    subreport.getEngine().setReportTitle( location );
                                                    subreport.setOnDemand( true );
                                                    // clean up
                                                    savePath.delete();
                                                    break;
                                                }
                                                subreport = topSection.getSection().addSubreport(
                                                    insertRect.x, insertY,
                                                    insertRect.width, insertRect.height );
                                                // set heights of the initial sections
                                                List sections = subreport.getEngine().getSections();
                                                // Initial section heights: 400 twips for type 2
                                                // sections and 800 for all others.
                                                for( int i = 0; i < sections.size(); i++ ) {
                                                    Section section = (Section)sections.get( i );
                                                    section.setHeight( section.getType() == 2 ? 400 : 800 );
                                                }
                                                subreport.getEngine().setReportTitle( location );
                                                break;
                                            }
                                            default: {
                                                subreport = topSection.getSection().addSubreport(
                                                    insertRect.x,
                                                    insertY,
                                                    insertRect.width,
                                                    insertRect.height );
                                                // set heights of the initial sections
                                                List sections = subreport.getEngine().getSections();
                                                for( int i = 0; i < sections.size(); i++ ) {
                                                    Section section = (Section)sections.get( i );
                                                    section.setHeight( section.getType() == 2 ? 400 : 800 );
                                                }
                                                subreport.getEngine().setReportTitle( location );
                                                break;
                                            }
                                        }
                                        // On-demand and the default page layout apply to every
                                        // dialog type, and the data model is told about the new
                                        // engine.
                                        subreport.setOnDemand( d.isOnDemand() );

                                        // automatically set margins for embedded subreport
                                        EmbeddedUtils.setDefaultPageLayout( subreport.getEngine() );
                                        elt = subreport;

                                        DesignerApp.dataModel.addedSubreport( subreport.getEngine() );
                                        break;
                                    }
                                    case 42: {
                                        // The chart is added first and then shown in its
                                        // properties dialog. While its reference is in
                                        // pendingElement, setEngine creates no editor for this
                                        // element.
                                        Chart2 chart = topSection.getSection().addChart2(
                                            BarStyle.BAR2D,
                                            selectionRect.x,
                                            selectionRect.y - sy,
                                            selectionRect.width,
                                            selectionRect.height );
                                        pendingElement = getEditorView().getHost().createReference( chart );
                                        boolean proceed = false;
                                        if( chart instanceof Chart2 ) {
                                            proceed = DesignerApp.applyToElements( new Element[]{chart}, null );
                                            // The dialog may change the active editor, so page is
                                            // taken from it for the restore and for creating the
                                            // editor later.
                                            page = ActiveViews.getActiveReportEditor( false ).getPage();
                                        }
                                        // Cancelling removes the chart from its section and
                                        // restores the document host.
                                        if( !proceed ) {
                                            topSection.getSection().remove( chart );
                                            elt = null;
                                            page.getEditorView().getHost().restore();
                                            break;
                                        }
                                        // The element is taken back from the reference, not from
                                        // the local variable.
                                        elt = pendingElement.getValue();
                                        break;
                                    }
                                    case 49: {
                                        CrossTab crossTab = topSection.getSection().addCrossTab(
                                            selectionRect.x,
                                            selectionRect.y - sy,
                                            null );
                                        pendingElement = getEditorView().getHost().createReference( crossTab );
                                        // Same flow as the chart, opening the crosstab data panel.
                                        boolean showDialog = DesignerApp.applyToElements( new Element[]{crossTab}, PropertiesEditorInit.crossTabDataPanel );
                                        page = ActiveViews.getActiveReportEditor( false ).getPage();
                                        if( !showDialog ) {
                                            topSection.getSection().remove( crossTab );
                                            elt = null;
                                            page.getEditorView().getHost().restore();
                                            break;
                                        }
                                        elt = pendingElement.getValue();
                                        break;
                                    }
                                    case 68: {
                                        String item = JavaBeanDialog.getSelectedBeanClass();
                                        elt = topSection.getSection().addJavaBean(
                                            item,
                                            insertRect.x,
                                            insertRect.y - sy,
                                            insertRect.width,
                                            insertRect.height );
                                        break;
                                    }
                                    case 70: {
                                        SignatureForm field = topSection.getSection().addSignatureForm(
                                            insertRect.x,
                                            insertRect.y - sy,
                                            insertRect.width,
                                            insertRect.height );
                                        pendingElement = getEditorView().getHost().createReference( field );

                                        // Signature forms start with writing of the certificate
                                        // subject name and date enabled, before their dialog
                                        // opens.
                                        field.setWriteCertificateSubjectName( true );
                                        field.setWriteCertificateDate( true );
                                        boolean showDialog = DesignerApp.applyToElements( new Element[]{field}, PropertiesEditorInit.signaturePanel );
                                        page = ActiveViews.getActiveReportEditor( false ).getPage();
                                        if( !showDialog ) {
                                            topSection.getSection().remove( field );
                                            elt = null;
                                            ReportUtils.getActiveEditor().getEditorView().getHost().restore();
                                            break;
                                        }
                                        elt = pendingElement.getValue();
                                        break;
                                    }
                                    case 71: {
                                        FormFieldElement formField = topSection.getSection().addFormField(
                                            insertRect.x,
                                            insertRect.y - sy,
                                            insertRect.width,
                                            insertRect.height );
                                        pendingElement = getEditorView().getHost().createReference( formField );
                                        // Same flow as the chart, opening the form field panel;
                                        // after it, some form field types get a border.
                                        boolean showDialog = DesignerApp.applyToElements( new Element[]{formField}, PropertiesEditorInit.formFieldPanel );
                                        page = ActiveViews.getActiveReportEditor( false ).getPage();
                                        if( !showDialog ) {
                                            topSection.getSection().remove( formField );
                                            elt = null;
                                            page.getEditorView().getHost().restore();
                                            break;
                                        }
                                        elt = pendingElement.getValue();
                                        // these form field types get a border if they have none
                                        boolean needsBorder = ((FormFieldElement)elt).getFormFieldType() == 1
                                            || ((FormFieldElement)elt).getFormFieldType() == 0
                                            || ((FormFieldElement)elt).getFormFieldType() == 4;
                                        boolean noBorder = elt.getLeftLineStyle() == 0 && elt.getRightLineStyle() == 0
                                            && elt.getTopLineStyle() == 0 && elt.getBottomLineStyle() == 0;
                                        if( needsBorder && noBorder ) {
                                            elt.setLeftLineStyle( 1 );
                                            elt.setRightLineStyle( 1 );
                                            elt.setTopLineStyle( 1 );
                                            elt.setBottomLineStyle( 1 );
                                        }
                                        break;
                                    }
                                    case 72: {
                                        elt = topSection.getSection().addInteractiveSorting(
                                            null,
                                            insertRect.x,
                                            insertRect.y - sy,
                                            insertRect.width,
                                            insertRect.height );
                                        pendingElement = getEditorView().getHost().createReference( elt );
                                        // Interactive sorting keeps the element from the add call;
                                        // a cancelled dialog removes it and restores the host.
                                        boolean showDialog = DesignerApp.applyToElements( new Element[]{elt}, PropertiesEditorInit.interactiveSortingPanel );
                                        page = ActiveViews.getActiveReportEditor( false ).getPage();
                                        if( !showDialog ) {
                                            topSection.getSection().remove( elt );
                                            elt = null;
                                            page.getEditorView().getHost().restore();
                                        }
                                        break;
                                    }
                                    default:
                                        // Unknown types are only logged when DesignerUtils.DEBUG
                                        // is set.
                                        if( DesignerUtils.DEBUG ) {
                                            DesignerLog.logDebug( "Unknown insert command:" + DesignerApp.getActiveMode() );
                                        }
                                        break;
                                }
                            }
                            if( elt != null ) {
                                // A created element gets its editor on the page that is active
                                // now; it is selected, snapped and written back, and the bands are
                                // resized.
                                DesignElement editor = page.addDefaultElement( topSection, elt );
                                page.getSelectionModel().addElement( editor );

                                // move to snap position
                                page.snapEditorToGrid( editor );
                                editor.applyBoundsToElement();
                                page.sectionList.resetBandHeights();

                                // Inserts that went through a properties dialog add no insert
                                // undo step here.
                                if( pendingElement == null ) {
                                    page.getEditorView().getHost().addUndoStep(
                                        Messages.getMessage1( "EditorPage.insert_", ReportUtils.getElementName( elt ) ), true );
                                }
                                // Refreshes the new element's editor, found through
                                // DesignerApp.findEditorFor.
                                page.refreshEditors( new Element[]{elt} );

                                // Text elements go straight into text editing.
                                if( editor instanceof TextElementEditor ) {
                                    // start editing right away
                                    ((TextElementEditor)editor).startEditing();
                                }
                                return;
                            }
                            // add the editors within the rubber band to the selection
                            DesignElement[] editors = page.getEditors();
                            List<DesignElement> selection = new ArrayList<DesignElement>();
                            for( DesignElement o : editors ) {
                                Rectangle r = o.getEditBounds();
                                // Intersection, not containment, selects an editor, and nested
                                // editors are left out. The editors are added to the selection,
                                // which the press already cleared unless Control or Meta was held.
                                if( insertRect.x < r.x + r.width && insertRect.y < r.y + r.height
                                    && insertRect.x + insertRect.width > r.x
                                    && insertRect.y + insertRect.height > r.y
                                    && o.getNestedEditor() == null ) {
                                    selection.add( o );
                                }
                            }
                            if( selection.size() > 0 ) {
                                page.getSelectionModel().addAllElements( selection );
                            }
                        }
                    }
                    return;
                }
                // Label divider release: the state is reset, and with a label height set the label
                // format becomes user defined before the undo step.
                pressedSection = null;
                labelResizing = false;
                if( getEngine().getReportProperties().getLabelHeight() != 0 ) {
                    getEngine().getReportProperties().setLabelName( LabelFormat.USER_DEFINED.getLabel() );
                }

                getEditorView().getHost().addUndoStep( Messages.getMessage( "EditorPage.resize_multi" ), true );
                return;
            } catch( Throwable t ) {
                // Any failure is shown to the user; the finally block still runs.
                DesignerMessages.showError( t );
                return;
            } finally {
                // Runs on every path, including the early returns: the pending element, tool,
                // cursor, drag flags and the shared rectangle are reset on the page in use.
                pendingElement = null;
                DesignerApp.setActiveTool( null );
                page.setCursor( Cursor.getDefaultCursor() );

                page.sectionResizing = false;
                page.dragSection = null;
                page.mouseDown = false;
                insertRect.x = 0;
                insertRect.y = 0;
                insertRect.width = 0;
                insertRect.height = 0;

                page.repaint();
            }
        }

        /**
         * Handles mouse move: sets the cursor for label column dividers, section dividers and the active insert tool and
         * paints the preview of a pending image.
         */
        public void mouseMoved( MouseEvent e )
        {
            // Cursor feedback in order of priority: label column divider, label zone with a tool,
            // section divider, insert tool, and finally the default cursor.
            int x = toUnits( e.getX() );
            int y = toUnits( e.getY() );

            // Check if the mouse is in the label column of the sections
            if( isInLabelZone( x, y ) ) {
                mouseStartX = e.getX();
                labelScale = getColumnAt( mouseStartX );
                if( labelScale > 0 ) {
                    setCursor( Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) );
                    return;
                }
                if( DesignerApp.getActiveMode() != null ) {
                    // show NO DROP cursor
                    setCursor( DesignerIcons.getCursor( "nodrop.gif" ) );
                    return;
                }
            }

            /*
             * Check if the mouse is over a section divider.
             */
            int n = sectionList.getBandCount();
            for( int i = 0; i < n; i++ ) {
                int bottom = sectionList.getBandBottom( i );
                // The 60-twip zone below each band bottom is the divider. Hovering over it sets
                // hoverSection, which mousePressed and mouseDragged use for section resizing.
                if( y <= bottom + 60 && y >= bottom ) {
                    hoverSection = sectionList.getBand( i );
                    setCursor( Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR ) );
                    return;
                }
            }

            InsertItem insertedElement = DesignerApp.getActiveTool();
            if( insertedElement != null ) {
                hoverSection = null;
                Band originBand = sectionList.bandAtY( y );
                int type = originBand.getSection().getType();
                // Chart and crosstab tools show the no-drop cursor over sections of type 1, 2 or
                // 4.
                if( insertedElement != InsertItemKind.CHART && insertedElement != InsertItemKind.CROSSTAB ) {
                    setCursor( insertedElement.getCursor() );
                } else if( type != 2 && type != 4 && type != 1 ) {
                    setCursor( insertedElement.getCursor() );
                } else {
                    // show NO DROP cursor
                    setCursor( DesignerIcons.getCursor( "nodrop.gif" ) );
                }
                // Picture preview: the size follows the pending image at the current zoom, and the
                // selection rectangle moves to the pointer in twips.
                if( insertedElement == InsertItemKind.PICTURE ) {
                    imageRect.width = toUnits( (int)Math.round( pendingImage.widthPoints * getZoomFactor() ) );
                    imageRect.height = toUnits( (int)Math.round( pendingImage.heightPoints * getZoomFactor() ) );
                    selectionRect.width = imageRect.width;
                    selectionRect.height = imageRect.height;
                    selectionRect.x = x;
                    selectionRect.y = y;
                    
                    // 1. clear old preview
                    imageRect = toPixelRectangle( imageRect );
                    imageRect.width++;
                    imageRect.height++;
                    paintImmediately( imageRect );
                    // 2. paint new preview
                    if( pendingImage != null ) {
                        Graphics g = getGraphics();
                        int w = (int)Math.round( pendingImage.widthPoints * getZoomFactor() );
                        int h = (int)Math.round( pendingImage.heightPoints * getZoomFactor() );
                        g.setColor( Color.ORANGE );
                        g.drawRect( e.getX(), e.getY(), w, h );
                    }
                    imageRect.x = selectionRect.x;
                    imageRect.y = selectionRect.y;
                }
                return;
            }
            // Away from dividers and without a tool, hovering resets the divider state and the
            // cursor.
            hoverSection = null;
            setCursor( Cursor.getDefaultCursor() );
        }

        /**
         * Handles mouse drag for rubberband selection, element insertion, section resizing and label column resizing.
         */
        public void mouseDragged( MouseEvent e )
        {
            // Drags only count after a left-button press on this view.
            if( !mouseDown ) {
                // mouse button is up
                return;
            }

            if( pressedSection != null ) {
                // There is an ongoing size change on a label column division.
                dragLabelWidth( e );
                return;
            }
            imageRect.x = selectionRect.x;
            imageRect.y = selectionRect.y;
            imageRect.width = selectionRect.width;
            imageRect.height = selectionRect.height;
            // A 1x1 rectangle at the pointer is scrolled into view for autoscroll while dragging.
            scrollRect.x = e.getX();
            scrollRect.y = e.getY();
            scrollRectToVisible( scrollRect );
            if( hoverSection != null ) {
                // There is an ongoing size change on a section divider.
                dragSectionSeparator( e );
            } else {
                // Negative pointer positions are set to 0 before conversion to twips.
                int x = toUnits( e.getX() >= 0 ? e.getX() : 0 );
                int y = toUnits( e.getY() >= 0 ? e.getY() : 0 );

                // With a tool and snapping on, the end point is snapped inside its band, like the
                // anchor.
                if( isSnapToGrid() && DesignerApp.getActiveMode() != null ) {
                    int offset = sectionList.bandAtY( y ).getPosition();
                    Point ofs = gridSnapper.snapPoint( x, y - offset );
                    x = ofs.x;
                    y = offset + ofs.y;
                }
                if( DesignerApp.getActiveMode() == null ) {
                    DesignerMessages.logToWindowIfOpen( Messages.getMessage( "Selection" ) );
                }
                // anchorPoint can be null after setEngine reset it; then the first drag point
                // becomes the anchor.
                if( anchorPoint == null ) {
                    anchorPoint = new Point( x, y );
                }
                // The rectangle is normalised so width and height are positive: anchor 500 and
                // pointer 300 give x 300 and width 200.
                selectionRect.x = anchorPoint.x;
                selectionRect.y = anchorPoint.y;
                selectionRect.width = x - anchorPoint.x;
                selectionRect.height = y - anchorPoint.y;
                // "negative" rectangle?
                if( selectionRect.width < 0 ) {
                    selectionRect.x = selectionRect.width + selectionRect.x;
                    selectionRect.width = selectionRect.width * -1;
                }
                if( selectionRect.height < 0 ) {
                    selectionRect.y = selectionRect.height + selectionRect.y;
                    selectionRect.height = selectionRect.height * -1;
                }

                // keep the rectangle within the sections
                int maxWidth = sectionList.getMaxWidth();

                int maxHeight = sectionList.getTotalHeight();
                // In the label zone the right limit is the label width, which isInLabelZone stores
                // in labelWidthLimit.
                boolean labelZone = isInLabelZone( selectionRect.x + selectionRect.width, selectionRect.y );
                if( labelZone ) {
                    maxWidth = labelWidthLimit;
                }
                // X
                if( selectionRect.x > maxWidth ) {
                    selectionRect.x = maxWidth;
                }
                // Y
                if( selectionRect.y > maxHeight ) {
                    selectionRect.y = maxHeight;
                }
                // height out of range?
                if( selectionRect.height + selectionRect.y > maxHeight ) {
                    selectionRect.height = maxHeight - selectionRect.y;
                }
                // width out of range?
                if( selectionRect.width + selectionRect.x > maxWidth ) {
                    selectionRect.width = maxWidth - selectionRect.x;
                }

                repaint();
            }
            // Marks that a drag happened; without it mouseReleased neither resizes a section nor
            // inserts nor selects.
            sectionResizing = true;
        }
    }

    /**
     * Inserts dropped data at the drop location.
     */
    class ElementDropTarget extends DropTarget
    {

        @Override
        public void drop( DropTargetDropEvent e )
        {
            // A drop cancels any pending image.
            pendingImage = null;
            DropTargetContext context = e.getDropTargetContext();
            int x = toUnits( e.getLocation().x );
            int y = toUnits( e.getLocation().y );
            Transferable data = e.getTransferable();

            Band currentBand = sectionList.bandAtY( y );
            if( currentBand.getAreaType() == 2 ) { // consider drop limits of items over label border
                int labelWidth = 0;
                try {
                    labelWidth = engine.getReportProperties().getLabelWidth();
                } catch( ReportException exc ) {
                    // report engine closed at moment
                }
                // In label column sections the drop x moves left, so the widest dropped content
                // ends at the label width: label width 2000, content width 800 and a drop at 1500
                // give 1200.
                if( labelWidth > 0 ) {
                    int maxX = ClipboardTransfer.getMaxDataX( data, DesignView.this );
                    if( x + maxX > labelWidth ) {
                        x = labelWidth - maxX;
                    }
                }
            }
            Point dropPoint = new Point( x, y );

            // The drop is accepted before pasting, and dropComplete(true) is reported even when
            // pasting fails; only a successful paste adds an undo step.
            e.acceptDrop( e.getDropAction() );
            ClipboardTransfer.ExceptionHolder holder = new ClipboardTransfer.ExceptionHolder();
            if( ClipboardTransfer.pasteTransferable( DesignView.this, data, dropPoint, holder ) ) {
                context.dropComplete( true );
                getEditorView().getHost().addUndoStep( Messages.getMessage( "Insert" ), true );
            } else {
                Exception ex = holder.getException();
                if( ex != null ) {
                    // A null exception message adds nothing; any other message follows after a
                    // space.
                    String msg = ex.getMessage();
                    if( msg == null ) {
                        msg = "";
                    } else {
                        msg = " " + msg;
                    }
                    DesignerMessages.logException( Messages.getMessage( "copypaste.incompatible" ) + msg, ex );
                }
                context.dropComplete( true );
            }
        }
    }

    /**
     * Searches group headers from the last group to the first, and their sections from bottom to
     * top, for the first section that is not suppressed and is at least height twips high;
     * suppressed headers are skipped. Without a match, area 0 of a sub engine or area 1 of a main
     * report is searched the same way. A ReportException silently ends the current search stage,
     * and null means no section fits.
     */
    public Band findSectionAtHeight( Engine engine, int height )
    {
        try {
            // the last group header that is not suppressed
            for( int i = engine.getGroupCount(); i > 0; i-- ) {
                Area area = engine.getGroup( i ).getHeader();
                if( !area.isSuppress() ) {
                    for( int j = area.getSectionCount() - 1; j >= 0; j-- ) {
                        Section section = area.getSection( j );
                        if( !section.isSuppress() ) {
                            if( section.getHeight() >= height ) {
                                return findSectionModel( section );
                            }
                        }
                    }
                }
            }
        } catch( ReportException e ) {
        }
        try {
            Area area;
            if( engine.isSubEngine() ) {
                area = engine.getArea( 0 );
            } else {
                area = engine.getArea( 1 );
            }
            for( int i = area.getSectionCount() - 1; i >= 0; i-- ) {
                Section section = area.getSection( i );
                if( !section.isSuppress() ) {
                    if( section.getHeight() >= height ) {
                        return findSectionModel( section );
                    }
                }
            }
        } catch( ReportException e ) {
        }
        return null;
    }

    /**
     * In order to close the editor clean up some stuff
     */
    public void dispose()
    {
        // The container watcher is removed at once. The rest is deferred to the event thread, so
        // events already queued run first; then the editors are cleaned up and references dropped.
        // fileChooser is static, so the next use by any view creates a new one.
        removeContainerListener( containerWatcher );
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                for( DesignElement c : getEditors() ) {
                    c.cleanUp();
                }
                pressedSection = null;
                dragStart = null;
                dropTarget = null;
                sectionList = null;
                editorView = null;
                engine = null;
                fileChooser = null;
                anchorPoint = null;
                hoverSection = null;
                historyManager.clearAll();
            }
        } );
    }

    @Override
    public DropTarget getDropTarget()
    {
        // Returns the ElementDropTarget field, which is null after the deferred part of dispose
        // has run.
        return dropTarget;
    }

    private static class ResizeHandle extends JLabel
    {

        private Color lightColor;

        private Color darkColor;

        public ResizeHandle()
        {
            // Colors for the gradient end and the grip marks.
            lightColor = new Color( 220, 220, 220 );
            darkColor = new Color( 150, 150, 150 );
        }

        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent( g );
            Graphics2D g2D = (Graphics2D)g;

            AffineTransform originalTransform = g2D.getTransform();

            int w = getWidth();
            int h = getHeight();

            // Rotated by 270 degrees and shifted by the height, so the gradient, painted with
            // width and height swapped, runs across the handle's width. The original transform is
            // restored before the grip is drawn.
            g2D.transform( AffineTransform.getRotateInstance( Math.PI * 3 / 2 ) );
            g2D.transform( AffineTransform.getTranslateInstance( -getHeight(), 0 ) );

            InetLookAndFeel.paintGradient(
                g,
                new Color( 220, 220, 220, 100 ),
                darkColor,
                0,
                0,
                h,
                w );
            g2D.setTransform( originalTransform );

            // grip
            if( w > 14 ) {
                g2D.setColor( lightColor );
                int s = 10;
                g2D.fillRect( w / 2 - s / 2, h / 2 - s / 2, s, s );

                g2D.setColor( new Color( 120, 120, 120 ) );
                g2D.fillRect( w / 2 - 4, h / 2 - 4, 2, 2 );
                g2D.fillRect( w / 2 - 1, h / 2 - 4, 2, 2 );
                g2D.fillRect( w / 2 + 2, h / 2 - 4, 2, 2 );

                g2D.setColor( darkColor );
                g2D.fillRect( w / 2 - 4, h / 2 - 2, 2, 6 );
                g2D.fillRect( w / 2 - 1, h / 2 - 2, 2, 6 );
                g2D.fillRect( w / 2 + 2, h / 2 - 2, 2, 6 );

                g2D.setColor( new Color( 170, 170, 170 ) );
                g2D.fillRect( w / 2 - 4, h / 2 + 2, 2, 2 );
                g2D.fillRect( w / 2 - 1, h / 2 + 2, 2, 2 );
                g2D.fillRect( w / 2 + 2, h / 2 + 2, 2, 2 );
            }

            GlassButtonBorder.drawButtonBorder( g, 0, 0, w, h );
        }

        /**
         * Sets the resize handle size.
         * 
         * @param width handle width in pixels
         * @param height height in pixels
         */
        public void setHandleSize( int width, int height )
        {
            setSize( width, height );
        }
    }

    static void drawHatch(
            int x,
            int y,
            int w,
            int h,
            Insets insets,
            Graphics g,
            Color color,
            int hatchWidth )
    {
        // Draws diagonal lines hatchWidth apart across the rectangle. The start index is aligned
        // to the origin given by the insets, so hatches of neighbouring areas line up. Up to h a
        // line starts on the left edge, beyond it on the bottom; up to w it ends on the top edge,
        // beyond it on the right. w 20, h 10 and i 15 give a line from (x+5, y+10) to (x+15, y).
        Color oldColor = g.getColor();
        g.setColor( color );
        for( int i = hatchWidth - (x - insets.left + y - insets.top) % hatchWidth; i < w + h; i += hatchWidth ) {
            g.drawLine(
                i <= h ? x : (x + i) - h,
                i <= h ? (y + i) : y + h,
                i <= w ? x + i : x + w,
                i <= w ? y : (y + i) - w );
        }
        // The caller's color is restored.
        g.setColor( oldColor );
    }

    /**
     * Searches for a section model in the list that matches the data model.
     * 
     * @param section data model
     * @return list model
     */
    public Band findSectionModel( Section section )
    {
        // Matches by identity against this view's bands; null for a null section or a section
        // without a band.
        if( section == null ) {
            return null;
        }
        for( int i = 0; i < sectionList.getBandCount(); i++ ) {
            Band s = sectionList.getBand( i );
            if( s.getSection() == section ) {
                return s;
            }
        }
        return null;
    }

    /**
     * Refreshes and returns the editors of the given elements.
     * 
     * @param roots array of objects to find editors for.
     */
    public ArrayList<DesignElement> createEditors( Object[] roots )
    {
        // Only editors that already exist are found, through DesignerApp.findEditorFor, and
        // initialised again. Non-elements and elements without an editor are left out of the
        // result.
        ArrayList<DesignElement> rc = new ArrayList<DesignElement>();
        for( Object object : roots ) {
            if( object instanceof Element ) {
                Element model = (Element)object;
                DesignElement node = DesignerApp.findEditorFor( model );
                if( node != null ) {
                    node.init();
                    node.refresh();
                    rc.add( node );
                }
            }
        }
        return rc;
    }

    /**
     * Refreshes all editors for the given elements.
     * 
     * @param changed objects to refresh (now)
     */
    public void refreshEditors( Object[] changed )
    {
        // Non-elements and elements without an editor are skipped; the others refresh their view
        // and repaint.
        for( Object element : changed ) {
            if( element instanceof Element ) {
                DesignElement editor = DesignerApp.findEditorFor( (Element)element );
                if( editor != null ) {
                    editor.refreshView();
                    editor.repaint();
                }
            }
        }
    }

    /**
     * Check if it is possible to create an element at <code>pt</code>.
     * 
     * @param type the type of object to add
     * @param pt the location to check
     * @return <code>true</code> if the element can be created
     */
    public boolean canInsertAt( int type, Point pt )
    {
        // Includes the section type check for charts and crosstabs.
        return canInsertElement( type, pt, true );
    }

    /**
     * Check if it is possible to create an element of the type at the location.
     * 
     * @param type the type of object to add
     * @param pt the location to check. If this parameter is null, only checks that don't depend on the location are
     *            done.
     * @param checkSection whether charts and crosstabs are checked against the section type
     * @return <code>true</code> if the element can be created
     */
    protected boolean canInsertElement( int type, Point pt, boolean checkSection )
    {
        // Checks in this order: data model permission, label zone, x beyond the band width, then
        // rules per type.
        if( !DesignerApp.dataModel.isAddElementAllowed( type ) ) {
            return false;
        }

        if( pt != null && isInLabelZone( pt.x, pt.y ) ) {
            return false;
        }
        if( pt != null ) {
            Band band = sectionList.bandAtY( pt.y );
            if( pt.x > band.getSectionWidth() ) {
                return false;
            }
        }

        switch( type ) {
            case 39:
                // subreports can not contain subreports
                try {
                    if( getEngine().isSubEngine() ) {
                        return false;
                    }
                } catch( ReportException e ) { //ok to ignore
                }
                break;

            case 42:
            case 49:
                // Area types 1, 2 and 4 refuse types 42 and 49; mousePressed and mouseMoved apply
                // the same numbers as section types. With checkSection false, or no point, this
                // rule is skipped.
                if( checkSection && pt != null ) {
                    // Crosstabs and charts are not allowed in some sections.
                    int st = sectionList.bandAtY( pt.y ).getAreaType();
                    if( st == 1 || st == 4 || st == 2 ) {
                        return false;
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }


    /**
     * Listener for the zoom and snap to grid settings.
     */
    class ZoomListener implements PropertyChangeListener
    {
        public void propertyChange( PropertyChangeEvent evt )
        {
            // "zoom" lays out only this view again; "snapToGrid" refreshes every open editor
            // through the static refreshGridSettings.
            if( evt.getPropertyName().equals( "zoom" ) ) {
                relayout();
            } else if( evt.getPropertyName().equals( "snapToGrid" ) ) {
                refreshGridSettings();
            }
        }
    }

    /**
     * Removes the editors of elements that were removed from the report.
     */
    class ElementRemover implements RDC.ElementRemoveListener
    {
        public void remove( Element element )
        {
            // Element removed outside removeEditor: its editor stops listening and leaves the
            // layer manager, and its former area is repainted. The component itself is not removed
            // here.
            DesignElement editor = DesignerApp.findEditorFor( element );
            if( editor != null ) {
                editor.getElement().removeListener( elementRemover );
                historyManager.detach( editor );
                repaint( editor.getBounds() );
            }
        }
    }

    void registerEditor( DesignElement editor )
    {
        // Puts the editor at the back of the layer stack.
        historyManager.sendToBack( editor );
    }

    void refreshEditor( DesignElement editor )
    {
        // Brings the editor to the front of the layer stack.
        historyManager.bringToFront( editor );
    }

    void notifyEditor( LinkedElement editor )
    {
        // Applies the layer rules of the layer manager to a linked element's editor.
        historyManager.applyLayer( editor );
    }

    /**
     * Scrolls the selection into view.
     */
    public void scrollToSelection()
    {
        // The selection bounds are in twips and are converted to pixels before scrolling.
        scrollRectToVisible( toPixelRectangle( selectionModel.getBounds() ) );
    }

}
