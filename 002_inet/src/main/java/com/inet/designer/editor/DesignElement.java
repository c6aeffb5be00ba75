package com.inet.designer.editor;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.InsertItem;
import com.inet.designer.TransferPropsItem;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.MenuBuilder;
import com.inet.designer.editor.border.BorderFactory2;
import com.inet.designer.editor.border.BorderRenderer;
import com.inet.designer.editor.border.CompoundEditorBorder;
import com.inet.designer.editor.datatransfer.ClipboardTransfer;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.i18n.Messages;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.lib.core.OS;
import com.inet.lib.util.ColorUtils;
import com.inet.report.BorderProperties;
import com.inet.report.CrossTab;
import com.inet.report.Element;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;

/**
 * The root class for implementing an element editor to support visual editing
 * of a report element.<br>
 * Element editors usually maps one Element to one element within the report model.
 * 
 */
public abstract class DesignElement extends JComponent implements SectionProvider, ActionListener, MouseInputListener {

    /**
     * This is the border handle index for the current press, passed to the canvas with the drag
     * origin. It is set to -1 after release.
     */
    private int pressHandle = 0;

    private boolean dragging;

    /**
     * These are the element's edges in report units, with the band's position added to top and
     * bottom. moveTo and updateBounds change them without touching the model, and
     * applyBoundsToElement writes them back.
     */
    private int left;

    private int top;

    private int right;

    private int bottom;

    /**
     * One menu is shared by all editors. showPopupMenu empties, refills and rewires it on every
     * show, so only the editor that last showed it receives its actions.
     */
    private static EditorPopupMenu popupMenu = new EditorPopupMenu();

    private transient DesignView designCanvas;

    private Element element;

    private Band band;

    private ReportEditPart nestedEditor;

    private boolean layoutEnabled = true;

    private boolean resizable = true;

    private boolean borderEnabled = true;

    private boolean selected;

    /**
     * The distance in pixels from the press point to the component's right edge.
     */
    private int dragOffsetX = 0;

    /**
     * The reference point for the type 46 check in mouseDragged. It is cleared on each press.
     */
    private Point dropPoint;

    /**
     * This holds the plain default cursor. It marks an accepted drop position and the end of
     * copy-format mode.
     */
    private static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /**
     * This array is indexed by the border's handle index in mouseMoved. It holds eight positions
     * from north-west clockwise to west, then the move cursor at 8, so getHandleIndex must return
     * 0 to 8 here.
     */
    private static final Cursor[] resizeCursors = new Cursor[] {
                                                                 Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR),
                                                                 Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) };

    private static final Cursor colorMoveCursor = DesignerIcons.getCursor("chdColorMove.gif");

    /**
     * DesignElement constructor.
     * 
     * @param band the band the element belongs to
     * @param elem an element to apply to
     * @param canvas an editor
     */
    DesignElement( Band band, Element elem, DesignView canvas ) {
        this.band = band;
        element = elem;
        designCanvas = canvas;

        // band, element and designCanvas must be set first, because getElementBounds reads element
        // and band.
        final Rectangle dim = getElementBounds();
        setLeft( dim.x );
        setTop( dim.y );
        setRight( dim.x + dim.width );
        setBottom( dim.y + dim.height );

        addMouseListener( this );
        addMouseMotionListener( this );

        // setBorder recomputes the pixel bounds from the edges above through designCanvas, so it
        // must come last.
        setBorder( BorderFactory2.createBorder( this ) );
    }

    /**
     * Gets DEditor's popup menu editor.
     * 
     * @return <code>JPopupMenu</code> editor's popup menu
     */
    public static EditorPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Gets a band the element belongs to.
     * 
     * @return band
     */
    @Override
    public Band getBand() {
        return band;
    }

    /**
     * Sets a band where the current element will to be moved.
     * 
     * @param band Band
     */
    void setBand( Band band ) {

        // moveEditor runs while the field still holds the old band; the field is updated
        // afterwards. The comparison is by identity.
        if( this.band != band ) {
            this.band.moveElement( this, band );
            this.band = band;
        }
    }

    /**
     * Enables or disables border.
     * 
     * @param border border
     */
    public void setBorderEnabled( boolean border ) {

        if( borderEnabled != border ) {
            borderEnabled = border;
            // The border is rebuilt from this editor's state, so it follows the flag.
            setBorder( BorderFactory2.createBorder( this ) );
        }
    }

    /**
     * Checks if border enabled.
     * 
     * @return <code>boolean</code> true if border enabled, otherwise - false
     */
    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    /**
     * Initializes the component: loads the font style of the element and rebuilds the controls that show its content.
     */
    public void init() {
        loadFontStyle();
        rebuildControls();
    }

    /**
     * Loads the font style of the element into this editor. Default implementation does nothing.
     */
    public void loadFontStyle() {
        // nothing by default
    }

    /**
     * Rebuilds the controls that show the content of the element. The default implementation repaints.
     */
    public void rebuildControls() {
        repaint();
    }

    /**
     * Opens the editing of the form field attributes of the element. Default implementation does nothing.
     */
    protected void openFormFieldDialog() {
        // nothing by default
    }

    /**
     * Marks whether the content of the element was changed in this editor. A changed content is shown again.
     * 
     * @param changed true if the content was changed
     */
    public void setContentChanged( boolean changed ) {
        if( changed ) {
            refreshView();
        }
    }

    /**
     * Makes a clean up.
     */
    public void cleanUp() {
        // The nested part is cleaned and removed from the canvas before this component leaves its
        // parent. A second call finds nothing left and does nothing.
        if( nestedEditor != null ) {
            nestedEditor.cleanUp();
            designCanvas.remove( nestedEditor );
            nestedEditor = null;
        }
        final Container parent = getParent();
        if( parent != null ) {
            parent.remove( this );
            // The repaint clears the area the removed component covered.
            parent.repaint();
        }
    }

    /**
     * Sets the border; only a <code>CompoundEditorBorder</code> is allowed.
     *
     * @param border border
     */
    @Override
    public void setBorder( Border border ) {

        // Any other border throws, and so does null. paintBackground, applyBoundsToElement and the
        // handle lookups cast getBorder() to this type.
        if( !( border instanceof CompoundEditorBorder ) ) {
            throw new IllegalArgumentException( "Only DBorders allowed" );
        }
        super.setBorder( border );
        // A new border brings new insets, so the pixel bounds are rebuilt around the unchanged
        // edges.
        updateBounds( new Rectangle( getLeft(), getTop(), getRight() - getLeft(), getBottom() - getTop() ) );
    }

    /**
     * Paints a component.
     */
    @Override
    final protected void paintComponent( Graphics graphics ) {

        super.paintComponent( graphics );
        final Graphics2D gr2 = (Graphics2D)graphics;
        // Background first, then content, then corner ticks on top.
        paintBackground( gr2 );
        paintContent( gr2 );
        paintCorners( gr2 );
    }

    /**
     * Paints the component's background.
     * 
     * @param gr the screen manager
     */
    protected void paintBackground( Graphics2D gr ) {

        final java.awt.Color bc = ColorUtils.toJavaColor( element.getBackColor() );
        // Nothing is painted for a missing or fully transparent back colour. The fill stays inside
        // the border's combined insets.
        if( bc != null && bc.getAlpha() != 0 ) {
            gr.setColor( bc );
            final Insets insets = ( (CompoundEditorBorder)getBorder() ).getCombinedInsets( this );
            final int drawWidth = getWidth() - ( insets.left + insets.right );
            final int drawHeight = getHeight() - ( insets.top + insets.bottom );
            gr.fill( new Rectangle2D.Double( insets.left, insets.top, drawWidth, drawHeight ) );
        }
    }

    /**
     * Paints the component's border.
     * 
     * @param graphics the screen manager
     */
    @Override
    final protected void paintBorder( Graphics graphics ) {

        final java.awt.Color fc = ColorUtils.toJavaColor( element.getForeColor() );
        // The fore colour is set before the border paints.
        graphics.setColor( fc );
        super.paintBorder( graphics );
    }

    /**
     * Paints the component's corners.
     * 
     * @param gr the screen manager
     */
    private void paintCorners( Graphics gr ) {

        final Insets insets = getInsets();
        final int drawLeftPos = insets.left;
        final int drawTopPos = insets.top;
        final int drawWidth = getWidth() - ( insets.left + insets.right );
        final int drawHeight = getHeight() - ( insets.top + insets.bottom );

        // r and b are the last pixel column and row inside the insets. Example: a left inset of 4
        // and a width of 50 give r = 53.
        final int r = drawLeftPos + drawWidth - 1;
        final int b = drawTopPos + drawHeight - 1;

        final Rectangle oldClip = gr.getClipBounds();
        // The clip is narrowed to the inner area so the 6-pixel ticks stay inside it. It is
        // restored below.
        gr.setClip( oldClip.intersection( new Rectangle( drawLeftPos, drawTopPos, drawWidth, drawHeight ) ) );
        gr.setColor( Color.BLACK );

        // vertical ticks
        gr.drawLine( drawLeftPos, drawTopPos, drawLeftPos, drawTopPos + 5 );
        gr.drawLine( r, drawTopPos, r, drawTopPos + 5 );
        gr.drawLine( drawLeftPos, b, drawLeftPos, b - 5 );
        gr.drawLine( r, b, r, b - 5 );
        // horizontal ticks
        gr.drawLine( drawLeftPos, drawTopPos, drawLeftPos + 5, drawTopPos );
        gr.drawLine( r, drawTopPos, r - 5, drawTopPos );
        gr.drawLine( drawLeftPos, b, drawLeftPos + 5, b );
        gr.drawLine( r, b, r - 5, b );

        gr.setClip( oldClip );
    }

    /**
     * Paints the content. Default implementation does nothing.
     * 
     * @param g2 the screen manager which can be used to paint the content.
     */
    protected void paintContent( Graphics2D g2 ) {

    }

    /**
     * Translates a mouse event.
     * 
     * @param evt <code>MouseEvent</code> an event
     * @return <code>MouseEvent</code> a translated event
     */
    protected final MouseEvent translateEvent( MouseEvent evt ) {

        int x = evt.getX(), y = evt.getY();
        Component temp = (Component)evt.getSource();
        // The event source must be this component or one of its descendants. The walk adds each
        // ancestor's offset until it reaches this component. Example: a child at (10, 5) reporting
        // (3, 4) gives (13, 9).
        while( temp != this ) {
            x += temp.getX();
            y += temp.getY();
            temp = temp.getParent();
        }

        // A new event with this component as source is returned, and the original is left as it
        // was.
        return new MouseEvent( this, evt.getID(), evt.getWhen(), evt.getModifiers(), x, y, evt.getClickCount(),
                               evt.isPopupTrigger(), evt.getButton() );
    }

    /**
     * Gets a mouse event.
     * 
     * @param evt <code>MouseEvent</code> an event
     */
    @Override
    public void mouseClicked( MouseEvent evt ) {

        // The equality means no modifier keys are held. A plain double-click opens properties for
        // this element alone.
        if( evt.getModifiers() == InputEvent.BUTTON1_MASK && evt.getClickCount() > 1 ) {
            DesignerApp.applyToEditors( new DesignElement[]{this}, null );
        }
    }

    @Override
    public void mouseEntered( MouseEvent e ) {
        // nothing by default
    }

    @Override
    public void mouseExited( MouseEvent e ) {
        // nothing by default
    }

    @Override
    public void mousePressed( MouseEvent evt ) {
        DesignElement oldPrimary = null;
        try {
            oldPrimary = designCanvas.getSelectionModel().getFirst();
        } catch( Exception e ) {
            // It's no problem if there is no primary editor
        }
        dragging = false;

        // In copy format mode, copy the format from the primary editor to this element
        if( DesignerApp.getActiveTool() == TransferPropsItem.getInstance() ) {
            if( designCanvas.getSelectionModel().getElements().length == 1 ) {
                DesignerApp.copyFormat( oldPrimary.getElement(), getElement() );

                // Holding Ctrl, or Meta on macOS, keeps the tool active for further targets.
                if( !evt.isControlDown() && !( OS.isMac() && evt.isMetaDown() ) ) {
                    DesignerApp.setActiveTool( (InsertItem)null ); // Single click -- get out of this mode
                    setCursor( moveCursor );
                }

                // reposition this element within its section
                Band section = getBand();
                int index = designCanvas.sectionList.indexOfElements( section,
                                                                      new DesignElement[]{DesignElement.this} );
                designCanvas.sectionList.moveElementsTo( section, index );
                refreshView();
                designCanvas.getEditorView()
                            .getHost()
                            .addUndoStep( com.inet.designer.i18n.Messages.getMessage( "EditActions.TransferProps" ),
                                          true );
            }
            // In copy-format mode every press ends here. No selection change or drag starts, even
            // when the copy was skipped because not exactly one editor is selected.
            return;
        }
        dropPoint = null;
        MouseEvent event = translateEvent( evt );
        dragOffsetX = getWidth() - event.getX();
        if( event.getButton() == MouseEvent.BUTTON1 ) {
            if( !event.isShiftDown() && !event.isMetaDown() && !event.isControlDown() ) {
                // An already selected element keeps the whole selection, so a drag starting here
                // moves every selected element.
                if( !isSelected() ) {
                    designCanvas.getSelectionModel().clearSelection();
                    designCanvas.getSelectionModel().addElement( this );
                    ReportBrowser.getInstance().selectElement( element );
                }
            } else {
                // SHIFT, META or CTRL down: add to or remove from the selection
                if( !isSelected() ) {
                    designCanvas.getSelectionModel().addElement( this );
                } else {
                    // Toggling an editor that is already selected removes it.
                    designCanvas.getSelectionModel().toggle( this );
                }
                // Every editor still selected is passed to the report browser.
                DesignElement[] selEds = designCanvas.getSelectionModel().getElements();
                if( selEds.length > 0 ) {
                    for( int i = 0; i < selEds.length; i++ ) {
                        ReportBrowser.getInstance().selectElement( selEds[i].element );
                    }
                }
            }
            // update resize states.
            if( designCanvas.getSelectionModel().getElements().length > 0 && isSelected() ) {
                // an element that can not be resized is moved by its handles as well
                setPressHandle( resizable ? ( (CompoundEditorBorder)getBorder() ).getHandleIndex( event.getX(), event.getY() ) : 8 );
                // The drag origin is passed in the parent's coordinates; evt itself is left
                // unchanged.
                event.translatePoint( getX(), getY() );
                designCanvas.setDragOrigin( event.getPoint(), getPressHandle() );
            }
        } else {
            // not a BUTTON1-press:
            if( !isSelected() ) {
                designCanvas.getSelectionModel().clearSelection();
                designCanvas.getSelectionModel().addElement( this );
                ReportBrowser.getInstance().selectElement( element );
            }
        }
        // Popup triggers arrive on press on some platforms and on release on others, so both
        // handlers check.
        if( evt.isPopupTrigger() && !dragging ) {
            showPopupMenu( event );
        }
    }

    @Override
    public void mouseReleased( MouseEvent evt ) {
        // The equality fails when a modifier key is held, so Shift and Ctrl clicks keep the
        // selection built in mousePressed.
        if( evt.getModifiers() == MouseEvent.BUTTON1_MASK ) {
            if( dragging ) {
                evt.translatePoint( getX(), getY() );
                designCanvas.finishDrag( evt );
                DesignerMessages.logToWindowIfOpen( "" );
                dragging = false;
            } else {
                // A plain left click without a drag narrows a multi-selection to this element.
                // mousePressed kept the selection so that a drag could move it as a whole.
                designCanvas.getSelectionModel().clearSelection();
                designCanvas.getSelectionModel().addElement( this );
                ReportBrowser.getInstance().selectElement( element );
            }
        }
        // A release trigger shows the menu only for a selected element, in its own coordinates.
        if( ( evt.isPopupTrigger() && isSelected() ) ) {
            evt = translateEvent( evt );
            if( !dragging ) {
                showPopupMenu( evt );
            }
        }

        // -1 means no handle is pressed.
        setPressHandle( -1 );
    }

    @Override
    public void mouseDragged( MouseEvent evt ) {
        // Any drag counts, whatever the button, so the following release finishes it instead of
        // narrowing the selection.
        dragging = true;

        evt = translateEvent( evt );

        if( evt.getModifiers() == MouseEvent.BUTTON1_MASK ) {
            evt.translatePoint( getX(), getY() );

            // The x tested is where the element's right edge would be, not the pointer position,
            // because dragOffsetX was measured to the right edge on press. Example: a component
            // 100 px wide pressed at x 30 gives an offset of 70, so a pointer at parent x 250
            // tests 320 px, converted to units.
            Point loc = new Point( DesignView.pixelsToUnits( evt.getX() + dragOffsetX ),
                                   DesignView.pixelsToUnits( evt.getY() ) );

            // A rejected position changes only the cursor; updateDrag runs either way.
            boolean okHere = designCanvas.canInsertAt( getElement().getType(), loc );
            // for elements of type 46 a position is accepted if it is not right of the first rejected one
            if( !okHere && getElement().getType() == 46 ) {
                // The stored point only moves left during one drag. A rejection at x 500 stores
                // 500. Then x 480 is accepted and stores 480. Then x 490 is rejected because 480 <
                // 490. A new press clears the point.
                if( dropPoint != null ) {
                    okHere = ( dropPoint.getX() >= loc.getX() );
                }
                if( dropPoint == null || okHere ) {
                    dropPoint = loc;
                }
            }

            setCursor( okHere ? moveCursor : DesignerIcons.getCursor( "nodrop.gif" ) );
            designCanvas.updateDrag( evt );
        }

        // The canvas receives every drag as well, with the popup flag cleared.
        MouseEvent evt2 = new MouseEvent( getParent(), evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getX(),
                                          evt.getY(), evt.getClickCount(), false, evt.getButton() );
        getParent().dispatchEvent( evt2 );

    }
    @Override
    public void mouseMoved( MouseEvent evt ) {
        if( isSelected() ) {
            // update cursor image.
            MouseEvent event = translateEvent( evt );
            int handleIndex = resizable ? ( (CompoundEditorBorder)getBorder() ).getHandleIndex( event.getX(), event.getY() ) : 8;
            setCursor( resizeCursors[handleIndex] );
        } else if( DesignerApp.getActiveTool() == TransferPropsItem.getInstance() ) {
            setCursor( colorMoveCursor );
        } else {
            setCursor( designCanvas.getCursor() );
        }

        // The canvas receives moves shifted by this component's location.
        MouseEvent evt2 = new MouseEvent( getParent(), evt.getID(), evt.getWhen(), evt.getModifiers(),
                                          evt.getX() + getX(), evt.getY() + getY(), evt.getClickCount(), false,
                                          evt.getButton() );
        getParent().dispatchEvent( evt2 );
    }

    /**
     * Bounds are rebuilt only when the state flips. updateBounds reads the insets the border
     * reports at that moment.
     */
    public void setSelected( boolean selected ) {
        boolean selectionChanged = selected != this.selected;
        this.selected = selected;

        if( selectionChanged ) {
            updateBounds( new Rectangle( getLeft(), getTop(), getRight() - getLeft(), getBottom() - getTop() ) );
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Moves an element to back.
     */
    public void moveToBack() {

        designCanvas.registerEditor( this );
        try {
            // setting the index will move them.
            element.setIndex( 0 );
        } catch( ReportException ex ) {
            DesignerMessages.showError( ex );
        }
        // The browser is reloaded whether or not setIndex failed.
        ReportBrowser.getInstance().setReport( designCanvas.getEngine() );

    }

    /**
     * Moves an element to front.
     */
    public void moveToFront() {

        // The cast runs even when a nested editor replaces the index below, so the element's
        // parent must be a Section. Front is the last index: five elements give index 4.
        int index = ( (Section)element.getParent() ).getElements().length - 1;

        // cross-tab special case:
        if( nestedEditor != null ) {
            index = ( (CrossTab)nestedEditor.getElement() ).getDescriptionSection().getElementsV().size() - 1;
        }

        getEditor().refreshEditor( this );
        try {
            // Note: setting the index causes it to be moved...
            element.setIndex( index );
        } catch( Exception ex ) {
            DesignerMessages.showError( ex );
        }

        // The browser is reloaded whether or not setIndex failed.
        ReportBrowser.getInstance().setReport( designCanvas.getEngine() );
    }

    /**
     * Handles the actions of the popup menu items.
     * 
     * @param ev ActionEvent an action to apply
     */
    @Override
    public void actionPerformed( ActionEvent ev ) {
        Object source = ev.getSource();
        if( source == EditorPopupMenu.propertiesItem ) {
            // Properties and Position act on every selected editor, not only this one.
            DesignerApp.applyToEditors( getEditor().getSelectedEditors(), null );
        } else if( source == EditorPopupMenu.toFrontItem ) {
            moveToFront();
            getEditor().getEditorView()
                       .getHost()
                       .addUndoStep( com.inet.designer.i18n.Messages.getMessage( "DObject.Move_to_Front" ), true );
        } else if( source == EditorPopupMenu.toBackItem ) {
            moveToBack();
            getEditor().getEditorView()
                       .getHost()
                       .addUndoStep( com.inet.designer.i18n.Messages.getMessage( "DObject.Move_to_Back" ), true );
        } else if( source == EditorPopupMenu.alignLeftItem ) {
            designCanvas.alignSelection( EditorConstants.Alignment.LEFT );
        } else if( source == EditorPopupMenu.alignTopItem ) {
            designCanvas.alignSelection( EditorConstants.Alignment.TOP );
        } else if( source == EditorPopupMenu.alignBottomItem ) {
            designCanvas.alignSelection( EditorConstants.Alignment.BOTTOM );
        } else if( source == EditorPopupMenu.alignRightItem ) {
            designCanvas.alignSelection( EditorConstants.Alignment.RIGHT );
        } else if( source == EditorPopupMenu.largestItem ) {

            designCanvas.sameSize( EditorConstants.SizeMatch.LARGEST );

        } else if( source == EditorPopupMenu.smallestItem ) {

            designCanvas.sameSize( EditorConstants.SizeMatch.SMALLEST );

        } else if( source == EditorPopupMenu.widestItem ) {

            designCanvas.sameSize( EditorConstants.SizeMatch.WIDEST );

        } else if( source == EditorPopupMenu.narrowestItem ) {

            designCanvas.sameSize( EditorConstants.SizeMatch.NARROWEST );

        } else if( source == EditorPopupMenu.highestItem ) {

            designCanvas.sameSize( EditorConstants.SizeMatch.HIGHEST );

        } else if( source == EditorPopupMenu.lowestItem ) {

            designCanvas.sameSize( EditorConstants.SizeMatch.LOWEST );

        } else if( source == EditorPopupMenu.positionItem ) {

            DesignerApp.applyToEditors( getEditor().getSelectedEditors(), PropertiesEditorInit.POSITION_PAGE );
        } else if( source == EditorPopupMenu.copyItem ) {

            ClipboardTransfer.copySelection( designCanvas );
        } else if( source == EditorPopupMenu.cutItem ) {

            ClipboardTransfer.cutSelection( designCanvas );

            getEditor().getEditorView().getHost().addUndoStep( Messages.getMessage( "EditActions.Cut" ), true );

        } else if( source == EditorPopupMenu.deleteItem ) {

            // Delete goes through the canvas and removes the whole selection.
            designCanvas.deleteSelected();
            designCanvas.getEditorView().getHost().addUndoStep( Messages.getMessage( "Delete" ), true );

        }
    }

    /**
     * Adds menu items common to all DEditors objects: copy, delete, properties.
     */
    void addCommonMenuItems() {

        // With the border disabled, only Properties is offered. The caller empties the menu first.
        if( isBorderEnabled() ) {
            popupMenu.add( EditorPopupMenu.copyItem );
            popupMenu.add( EditorPopupMenu.cutItem );
            popupMenu.add( EditorPopupMenu.deleteItem );
            popupMenu.add( EditorPopupMenu.createSeparator() );

            popupMenu.add( EditorPopupMenu.positionItem );
            popupMenu.add( EditorPopupMenu.toBackItem );
            popupMenu.add( EditorPopupMenu.toFrontItem );
            popupMenu.add( EditorPopupMenu.createSeparator() );
        }

        popupMenu.add( EditorPopupMenu.propertiesItem );
    }

    /**
     * Fills the popup menu when this element is the only selected one. By default the common items are added.
     */
    void populateMenu() {
        addCommonMenuItems();
    }

    /**
     * Adapts this editor to a changed zoom factor of the view. By default the bounds are computed again.
     */
    public void updateZoom() {
        applyElementBounds();
    }

    /**
     * Builds the popup menu for the current selection and shows it.
     * 
     * @param evt a <code>MouseEvent</code>
     */
    public void showPopupMenu( MouseEvent evt ) {

        final boolean multiple = designCanvas.getSelectionModel().isMultiple();
        // Remove the old action listener from the menu items.
        if( popupMenu.actionListener != null ) {
            // Listeners are stripped while the items are still attached. After removeAll below,
            // the recursive walk could no longer reach them, and they would keep reporting to the
            // previous editor.
            EditorPopupMenu.removeListenerRecursive( popupMenu, popupMenu.actionListener );
            // Clearing the field is required. setActionListener returns early when it is handed
            // the listener it already holds, so without this line a second menu from the same
            // editor would leave the newly added items with no listener.
            popupMenu.actionListener = null;
        }
        // Create the new popup menu
        if( multiple ) {
            // A selection containing any nested editor gets only the Properties item.
            boolean crosstabSelected = false;
            popupMenu.removeAll();
            final DesignElement[] element = designCanvas.getSelectedEditors();
            for( final DesignElement element2 : element ) {
                if( element2.nestedEditor != null ) {
                    crosstabSelected = true;
                    break;
                }
            }
            if( !crosstabSelected ) {
                // Do not add Alignment menu items for crosstabs contents.
                popupMenu.add( EditorPopupMenu.resizeMenu );
                popupMenu.add( EditorPopupMenu.alignMenu );
                popupMenu.add( EditorPopupMenu.createSeparator() );

                popupMenu.add( EditorPopupMenu.copyItem );
                popupMenu.add( EditorPopupMenu.cutItem );
                popupMenu.add( EditorPopupMenu.deleteItem );
                popupMenu.add( EditorPopupMenu.createSeparator() );

                popupMenu.add( EditorPopupMenu.positionItem );

                popupMenu.add( EditorPopupMenu.createSeparator() );
            }
            popupMenu.add( EditorPopupMenu.propertiesItem );
        } else {
            popupMenu.removeAll();
            populateMenu();
        }
        // This editor is the single listener the items report to until the next build.
        popupMenu.setActionListener( this );
        // Show the menu.
        popupMenu.show( (Component)evt.getSource(), evt.getX(), evt.getY() );
    }

    /**
     * Refreshes the visual representation of the design element based on the
     * model.
     */
    public final void refresh() {
        // The model is written to the view first, then the hook runs.
        applyElementBounds();
        onBoundsUpdated();
    }

    /**
     * Sets the current element bounds.
     */
    void applyElementBounds() {
        updateBounds( getElementBounds() );
    }

    /**
     * Gets the element's position.
     * 
     * @return Rectangle
     */
    Rectangle getElementBounds() {
        final int x = element.getX();
        final int y = element.getY();
        // Example: a band at 2000 and an element y of 150 give a top of 2150.
        return new Rectangle( x, y + band.getPosition(), element.getWidth(), element.getHeight() );
    }

    /**
     * Applies the new bounds set by the canvas to the report element.
     */
    public void applyBoundsToElement() {
        int x = getLeft();
        int y = getTop();
        Band targetSection = designCanvas.sectionList.bandAtY( y );
        // A nested editor keeps the band of its nested part instead of the band under the top
        // edge.
        if( getNestedEditor() != null ) { // use the band of the nested editor
            targetSection = nestedEditor.getBand();
        }

        final int bandPosition = targetSection.getPosition();
        // The edges are canvas-wide, but the element stores a y relative to its band.
        y = y - bandPosition;

        int minLeft = 0;
        int minTop = 0;
        if( getElement() instanceof BorderProperties ) {
            BorderRenderer borderEditor = (BorderRenderer)( (CompoundEditorBorder)getBorder() ).getInsideBorder();
            Insets borderLineInsets = borderEditor.getLineInsets( this );
            minLeft = borderLineInsets.left;
            minTop = borderLineInsets.top;
        }

        // ensure x/y are valid
        if( x < minLeft ) {
            x = minLeft;
        }
        if( y < minTop ) {
            y = minTop;
        }

        element.setX( x );
        element.setY( y );

        int w = getRight() - getLeft();
        int h = getBottom() - getTop();
        // During a resize the edges can cross, so the model gets a zero size rather than a
        // negative one.
        if( w < 0 ) {
            w = 0;
        }
        if( h < 0 ) {
            h = 0;
        }
        element.setWidth( w );
        element.setHeight( h );
        setBand( targetSection );
        // This runs after setBand because getElementBounds adds the band's position. Reading the
        // model back also makes the edges reflect the clamping above. Example: a top of 2150 in a
        // band at 2000 is stored as y 150 and read back as 2150.
        applyElementBounds();
    }

    /**
     * Called after the bounds were refreshed. Default implementation does nothing.
     * 
     * @see #refresh()
     */
    protected void onBoundsUpdated() {
        return;
    }

    /**
     * Applies the new bounds set by the canvas to the report element and then
     * the post-processing.
     */
    public final void commitChanges() {
        // Geometry is written to the model before the afterCommit hook.
        applyBoundsToElement();
        afterCommit();
    }

    /**
     * Applies changes to the element that are not part of the position and
     * size.<br>
     * Default implementation does nothing.
     */
    protected void afterCommit() {
    }

    /**
     * Sets the layout mode.
     * <p>
     * The default is <code>true</code>.
     * 
     * @param layout the layout mode.
     * @see #isLayoutEnabled()
     */
    public final void setLayoutEnabled( boolean layout ) {
        this.layoutEnabled = layout;
    }

    /**
     * Returns the current layout mode.
     * 
     * @return the layout mode. Default is <code>true</code>.
     * @see #setLayoutEnabled(boolean)
     */
    public final boolean isLayoutEnabled() {
        return layoutEnabled;
    }

    /**
     * Sets whether the element can be resized, with the handles of its border or the keys; it can be moved either way.
     * <p>
     * The default is <code>true</code>.
     * 
     * @param resizable the resize mode
     * @see #isResizable()
     */
    public final void setResizable( boolean resizable ) {
        this.resizable = resizable;
    }

    /**
     * Returns whether the element can be resized.
     * 
     * @return the resize mode. Default is <code>true</code>.
     * @see #setResizable(boolean)
     */
    public final boolean isResizable() {
        return resizable;
    }

    /**
     * Gets a report element's string definition.
     * 
     * @return the class names and the element's dimension
     */
    @Override
    public String toString() {
        // Example output: Name()/Kind(dx=10, dy=20, w=300, h=100, ).
        StringBuffer buffer = new StringBuffer();
        String name = getClass().getName();
        buffer.append( name.substring( name.lastIndexOf( '.' ) + 1 ) );
        buffer.append( '(' );
        buffer.append( ')' );
        buffer.append( '/' );

        String cl = element.getClass().getName();
        buffer.append( cl.substring( cl.lastIndexOf( '.' ) + 1 ) );
        buffer.append( '(' );

        // Write the dimension
        buffer.append( "dx=" ).append( element.getX() ).append( ", " );
        buffer.append( "dy=" ).append( element.getY() ).append( ", " );
        buffer.append( "w=" ).append( element.getWidth() ).append( ", " );
        buffer.append( "h=" ).append( element.getHeight() ).append( ", " );
        buffer.append( ')' );

        return buffer.toString();
    }

    /**
     * Gets element's bounds.
     * 
     * @return <code>Rectangle</code> bounds
     */
    public Rectangle getEditBounds() {
        return new Rectangle( getLeft(), getTop(), getRight() - getLeft(), getBottom() - getTop() );
    }

    /**
     * Gets the bounds attached to the chosen borders
     * 
     * @param bounds original bounds
     * @return Rectangle adjusted bounds
     */
    public Rectangle getBorderAdjustedBounds( Rectangle bounds ) {

        Insets borderInsets = new Insets( 0, 0, 0, 0 );
        if( this.getElement() instanceof BorderProperties ) {
            CompoundEditorBorder compounded = (CompoundEditorBorder)getBorder();
            if( compounded.getInsideBorder() instanceof BorderRenderer ) {
                BorderRenderer editorBorder = (BorderRenderer)compounded.getInsideBorder();
                borderInsets = editorBorder.getLineInsets( this );
            }
        }

        // The bounds grow by the line insets on each side. Example: (100, 100, 50, 20) with insets
        // of 2 gives (98, 98, 54, 24). Elements without border properties are returned unchanged.
        return new Rectangle( bounds.x - borderInsets.left, bounds.y - borderInsets.top, bounds.width + borderInsets.left
                + borderInsets.right, bounds.height + borderInsets.top + borderInsets.bottom );
    }

    /**
     * Gets Insets for this object.
     * <p>
     * This call simply returns the insets defined by the border
     * </p>
     * 
     * @return <code>Insets</code> border's Insets.
     * @see #setBorder(Border)
     */
    @Override
    public Insets getInsets() {
        // The default insets are used while no border is set.
        if( getBorder() != null )
            return getBorder().getBorderInsets( this );
        return super.getInsets();
    }

    /**
     * Sets bounds for the element.
     * 
     * @param bounds the new bounds
     */
    public void updateBounds( final Rectangle bounds ) {
        // Edges are kept in report units with the band position included. Only setBounds works in
        // pixels.
        setLeft( bounds.x );
        setTop( bounds.y );
        setRight( bounds.x + bounds.width );
        setBottom( bounds.y + bounds.height );

        final Insets insets = getInsets();

        // The component is larger than the element area by the insets on every side, so the border
        // sits outside that area. Example: an element at 40 px with a left inset of 5 places the
        // component at 35.
        setBounds( designCanvas.toPixels( bounds.x ) - insets.left, designCanvas.toPixels( bounds.y ) - insets.top,
                   designCanvas.toPixels( bounds.width ) + insets.left + insets.right,
                   designCanvas.toPixels( bounds.height ) + insets.top + insets.bottom );
    }

    /**
     * Gets the allowed bounds for this element. The height is
     * {@link Integer#MAX_VALUE} unless the bounds are given by a nested
     * cross-tab editor.
     * 
     * @return the allowed bounds.
     */
    public Rectangle getAllowedBounds() {
        // By default the width is the section width and the height is unbounded. A bordered
        // cross-tab editor is limited to its description bounds.
        Rectangle allowedBounds = new Rectangle( 0, 0, designCanvas.sectionList.getMaxWidth(), Integer.MAX_VALUE );
        if( nestedEditor != null && nestedEditor instanceof CrossTabEditPart ) {
            CrossTabEditPart nestedCTEP = (CrossTabEditPart)getNestedEditor();
            if( isBorderEnabled() ) {
                allowedBounds = nestedCTEP.getDescriptionBounds();
            }
        }
        return allowedBounds;
    }

    /**
     * Gets top/left edges.
     * 
     * @return <code>Point</code> location of the element
     */
    public Point getTopLeft() {
        return new Point( getLeft(), getTop() );
    }

    /**
     * Sets new location for the element on its parents coordinate system
     * 
     * @param location the new position
     */
    public void moveTo( Point location ) {

        // The size is kept from the current edges, and setLocation leaves the pixel size as it is.
        int w = getRight() - getLeft();
        int h = getBottom() - getTop();

        setLeft( location.x );
        setTop( location.y );
        setRight( location.x + w );
        setBottom( location.y + h );

        final Insets insets = getInsets();

        setLocation( designCanvas.toPixels( location.x ) - insets.left, designCanvas.toPixels( location.y )
                - insets.top );
    }

    /**
     * Gets the preferred size for this component
     * 
     * @return Dimension
     */
    @Override
    public final Dimension getPreferredSize() {
        // The current size is reported, so a layout manager keeps the bounds set by updateBounds.
        return getSize();
    }

    /**
     * Gets the Minimal Size for this component
     * 
     * @return Dimension
     */
    @Override
    public final Dimension getMinimumSize() {
        return getSize();
    }

    /**
     * Gets a report element.
     * 
     * @return <code>Element</code> a report element
     */
    public Element getElement() {
        return element;
    }

    /**
     * Gets the report element, the same as {@link #getElement()}.
     * 
     * @return the report element
     */
    public Element getReportElement() {
        return element;
    }

    /**
     * Sets the bounds of this editor from the report element again.
     */
    public void updateBounds() {
        applyElementBounds();
    }

    /**
     * Gets the current editor.
     * 
     * @return <code>DEditor</code> a current editor
     */
    public final DesignView getEditor() {
        return designCanvas;
    }

    /**
     * Returns <code>false</code> while a mode is active, otherwise the result
     * of the default containment test.
     * 
     * @param x int
     * @param y int
     * @return <code>boolean</code> whether the point is contained
     */
    @Override
    final public boolean contains( int x, int y ) {
        // While any mode is active, the element reports that it contains no point, so it is not
        // hit by the pointer.
        if( DesignerApp.getActiveMode() != null ) {
            return false;
        } else {
            return containsPoint( x, y );
        }
    }

    /**
     * The plain containment test, whatever the mode.
     */
    boolean containsPoint( int x, int y ) {
        return super.contains( x, y );
    }

    /**
     * Repaints this element.
     */
    public void refreshView() {
        repaint();
    }

    /**
     * If the DesignElement is a nested editor (like Crosstab) then the editor
     * part is stored here.
     * 
     * @param subEditor ReportEditPart
     */
    final void setNestedEditor( ReportEditPart subEditor ) {
        nestedEditor = subEditor;
    }

    /**
     * Gets the nestedEditor report's editor.
     * 
     * @return <code>ReportEditPart</code> an editor
     */
    final public ReportEditPart getNestedEditor() {
        return nestedEditor;
    }

    /**
     * Sets a left edge.
     * 
     * @param e <code>int</code> the left edge
     */
    void setLeft( int e ) {
        left = e;
    }

    /**
     * Gets a left edge.
     * 
     * @return <code>int</code> the left edge
     */
    int getLeft() {
        return left;
    }

    /**
     * Sets a top edge.
     * 
     * @param e <code>int</code> the top edge
     */
    void setTop( int e ) {
        top = e;
    }

    /**
     * Gets a top edge.
     * 
     * @return <code>int</code> the top edge
     */
    int getTop() {
        return top;
    }

    /**
     * Sets a right edge.
     * 
     * @param e <code>int</code> the right edge
     */
    void setRight( int e ) {
        right = e;
    }

    /**
     * Gets a right edge.
     * 
     * @return <code>int</code> the right edge
     */
    int getRight() {
        return right;
    }

    /**
     * Sets a bottom edge.
     * 
     * @param e <code>int</code> the bottom edge
     */
    void setBottom( int e ) {
        bottom = e;
    }

    /**
     * Gets a bottom edge.
     * 
     * @return <code>int</code> the bottom edge
     */
    int getBottom() {
        return bottom;
    }

    void setPressHandle( int e ) {
        pressHandle = e;
    }

    int getPressHandle() {
        return pressHandle;
    }

    /**
     * Returns the way how the handles will be created.
     * 
     * @return the handle mode, 1 by default
     */
    public int getHandleMode() {
        return 1;
    }

    /**
     * Editor's popup menu.
     */
    final static class EditorPopupMenu extends JPopupMenu {

        public ActionListener actionListener;

        /**
         * The items are static and shared. A Swing component sits in one container at a time, so
         * each build moves them into this menu.
         */
        public static JMenuItem propertiesItem = new JMenuItem( Messages.getMessage( "Properties_" ) );

        public static JMenuItem toFrontItem = new JMenuItem( Messages.getMessage( "DObject.Move_to_Front" ) );

        public static JMenuItem toBackItem = new JMenuItem( Messages.getMessage( "DObject.Move_to_Back" ) );

        public static JMenuItem positionItem = new JMenuItem( Messages.getMessage( "DPropertiesPosition.Menu" ) );

        public static JMenuItem alignTopItem = new JMenuItem( Messages.getMessage( "DObject.Tops" ) );

        public static JMenuItem alignLeftItem = new JMenuItem( Messages.getMessage( "DObject.Lefts" ) );

        public static JMenuItem alignBottomItem = new JMenuItem( Messages.getMessage( "DObject.Bottoms" ) );

        public static JMenuItem alignRightItem = new JMenuItem( Messages.getMessage( "DObject.Rights" ) );

        public static JMenu alignMenu = new JMenu( Messages.getMessage( "DObject.Align" ) );

        public static JMenuItem widestItem = new JMenuItem( Messages.getMessage( "DObject.To_Widest" ) );

        public static JMenuItem narrowestItem = new JMenuItem( Messages.getMessage( "DObject.To_Narrowest" ) );

        public static JMenuItem largestItem = new JMenuItem( Messages.getMessage( "DObject.To_Largest" ) );

        public static JMenuItem smallestItem = new JMenuItem( Messages.getMessage( "DObject.To_Smallest" ) );

        public static JMenuItem highestItem = new JMenuItem( Messages.getMessage( "DObject.To_Highest" ) );

        public static JMenuItem lowestItem = new JMenuItem( Messages.getMessage( "DObject.To_Lowest" ) );

        public static JMenu resizeMenu = new JMenu( Messages.getMessage( "DObject.Resize" ) );

        public static JPopupMenu.Separator resizeSeparator = new JPopupMenu.Separator();

        public static JMenuItem fontPropertiesItem = new JMenuItem( Messages.getMessage( "Font_Properties_" ) );

        public static JMenuItem formatItem = new JMenuItem( Messages.getMessage( "Format_Field_" ) );

        public static JMenuItem borderPropertiesItem = new JMenuItem( Messages.getMessage( "Border_Properties" ) );

        public static JMenuItem orderMenu = new JMenu( Messages.getMessage( "Order" ) );

        public static JCheckBoxMenuItem ascendingItem = new JCheckBoxMenuItem( Messages.getMessage( "ascending_order" ) );

        public static JCheckBoxMenuItem descendingItem = new JCheckBoxMenuItem( Messages.getMessage( "descending_order" ) );

        public static JCheckBoxMenuItem originalOrderItem =
                                                          new JCheckBoxMenuItem( Messages.getMessage( "original_order" ) );

        public static JMenuItem editTextItem = new JMenuItem( Messages.getMessage( "DText.Edit_Text" ) );

        public static JMenuItem refreshItem = new JMenuItem( Messages.getMessage( "DPicture.Refresh" ) );

        public static JMenuItem openSubreportItem = new JMenuItem( Messages.getMessage( "Open_Subreport" ) );

        public static JMenuItem subreportLinksItem = new JMenuItem( Messages.getMessage( "Subreport_Links_" ) );

        public static JMenuItem changeSumItem = new JMenuItem( Messages.getMessage( "Change_Sum_" ) );

        public static JMenuItem changeFormulaItem = new JMenuItem( Messages.getMessage( "DField.Change_Formula" ) );

        public static JMenuItem groupPropertiesItem = new JMenuItem( Messages.getMessage( "Group_Properties_" ) );

        public static JMenuItem changeSqlItem = new JMenuItem( Messages.getMessage( "DField.Change_SQL_Expression" ) );

        public static JMenuItem changeParameterItem = new JMenuItem( Messages.getMessage( "DField.Change_Parameter" ) );

        public static JPopupMenu.Separator copySeparator = new JPopupMenu.Separator();

        public static JMenuItem copyItem = new JMenuItem( Messages.getMessage( "EditActions.Copy" ) );

        public static JMenuItem cutItem = new JMenuItem( Messages.getMessage( "EditActions.Cut" ) );

        public static JMenuItem deleteItem = new JMenuItem( Messages.getMessage( "Delete" ) );

        public static JMenuItem pasteItem = new JMenuItem( EditMenu.pasteLabel );

        static {
            // The submenus are built once for the class.
            MenuBuilder.addMenuPadding( resizeMenu );
            resizeMenu.add( largestItem );
            resizeMenu.add( smallestItem );
            resizeMenu.addSeparator();
            resizeMenu.add( widestItem );
            resizeMenu.add( narrowestItem );
            resizeMenu.addSeparator();
            resizeMenu.add( highestItem );
            resizeMenu.add( lowestItem );

            toFrontItem.setIcon( DesignerIcons.getIcon( "toforeground.gif" ) );
            toBackItem.setIcon( DesignerIcons.getIcon( "toBackground.gif" ) );

            MenuBuilder.addMenuPadding( alignMenu );
            alignMenu.add( alignTopItem );
            alignMenu.add( alignLeftItem );
            alignMenu.add( alignBottomItem );
            alignMenu.add( alignRightItem );

            propertiesItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F4, 0 ) );
            positionItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0 ) );
            changeFormulaItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E,
                                                                      DesignerAction.getMenuShortcutMask() ) );

            copyItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, DesignerAction.getMenuShortcutMask() ) );
            copyItem.setIcon( DesignerIcons.getIcon( "duplicate_16.gif" ) );

            cutItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, DesignerAction.getMenuShortcutMask() ) );
            cutItem.setIcon( DesignerIcons.getIcon( "cut.gif" ) );

            deleteItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ) );
            deleteItem.setIcon( DesignerIcons.getIcon( "delete_16.png" ) );

            pasteItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, DesignerAction.getMenuShortcutMask() ) );
            pasteItem.setIcon( DesignerIcons.getIcon( "paste.gif" ) );
        }

        public static JPopupMenu.Separator createSeparator() {
            return new JPopupMenu.Separator();
        }

        /**
         * Updates menu items with the specified action listener.
         * 
         * @param actionListener <code>ActionListener</code> an action listener
         */
        public final void setActionListener( ActionListener actionListener ) {
            // Setting the same listener again does nothing, so callers that removed listeners
            // themselves must clear the field first.
            if( this.actionListener == actionListener ) {
                return;
            }

            if( this.actionListener != null ) {
                removeListenerRecursive( this, this.actionListener );
            }

            this.actionListener = actionListener;

            if( actionListener != null ) {
                addListenerRecursive( this, this.actionListener );
            }
        }

        /**
         * The walk descends through submenus, so the items inside resizeMenu and alignMenu are
         * wired too.
         */
        public static void addListenerRecursive( MenuElement menuelement, ActionListener listener ) {
            if( menuelement instanceof JMenuItem ) {
                ( (JMenuItem)menuelement ).addActionListener( listener );
            }

            MenuElement[] submenu = menuelement.getSubElements();
            for( MenuElement element : submenu ) {
                addListenerRecursive( element, listener );
            }
        }

        public static void removeListenerRecursive( MenuElement menuelement, ActionListener listener ) {
            // Removing a listener that was never added has no effect.
            if( menuelement instanceof JMenuItem ) {
                ( (JMenuItem)menuelement ).removeActionListener( listener );
            }

            MenuElement[] submenu = menuelement.getSubElements();
            for( MenuElement element : submenu ) {
                removeListenerRecursive( element, listener );
            }
        }
    }
}
