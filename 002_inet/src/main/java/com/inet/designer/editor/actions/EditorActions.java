/*
 * Builds the Swing actions that the report design editor uses in its menus and context menu, and
 * fills that context menu. createAction maps an integer command id to a new action bound to this
 * object's DesignView, and ids with no case give null. Every action reads the client property
 * "reference" of the component that fired it and hands it to perform, which is how popup items
 * built in buildPopupMenu pass on the click point or the band under it. Most actions work on the
 * view's current selection or its grid settings. Cut, delete, minimize and a successful paste
 * record an undo step after they change the document.
 */
package com.inet.designer.editor.actions;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.designeroptions.GridOptions;
import com.inet.designer.editor.Band;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.EditorConstants.Alignment;
import com.inet.designer.editor.EditorConstants.SizeMatch;
import com.inet.designer.editor.datatransfer.ClipboardTransfer;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.MeasureUnit;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This class contains all actions which are used in the editor context menu and in the menu.
 */
public class EditorActions {

    /** The DesignView in which the actions are performed. */
    private final DesignView view;

    /**
     * Creates the action factory for the given editor
     *
     * @param view the editor
     */
    public EditorActions( DesignView view ) {
        // The single view shared by every inner action, reached through getView() or directly
        // through this field.
        this.view = view;
    }

    /**
     * Util method to get the Action for a command
     *
     * @param command The command id
     * @return action The action, can be null
     */
    public AbstractAction createAction( int command ) {
        // Each call returns a fresh instance, so two calls with the same id give two separate
        // actions with separate Action property maps.
        AbstractAction action = null;
        // Ids with no case, such as 2, 3, 17 to 25 and 29, fall through the switch and leave
        // action null. Note that 14 is copy, 15 is paste and 16 is cut, not in case order.
        switch( command ) {
            case 0:
            {
                action = new MoveToFrontAction();
                break;
            }
            case 1:
            {
                action = new MoveToBackAction();
                break;
            }
            case 4:
            {
                action = new AlignAction( Alignment.LEFT );
                break;
            }
            case 5:
            {
                action = new AlignAction( Alignment.RIGHT );
                break;
            }

            case 6:
            {
                action = new AlignAction( Alignment.TOP );
                break;
            }
            case 7:
            {
                action = new AlignAction( Alignment.BOTTOM );
                break;
            }
            case 8:
            {
                action = new ResizeAction( SizeMatch.LARGEST );
                break;
            }
            case 9:
            {
                action = new ResizeAction( SizeMatch.SMALLEST );
                break;
            }
            case 10:
            {
                action = new ResizeAction( SizeMatch.WIDEST );
                break;
            }
            case 11:
            {
                action = new ResizeAction( SizeMatch.NARROWEST );
                break;
            }
            case 12:
            {
                action = new ResizeAction( SizeMatch.HIGHEST );
                break;
            }
            case 13:
            {
                action = new ResizeAction( SizeMatch.LOWEST );
                break;
            }
            case 14:
            {
                action = new CopyAction();
                break;
            }
            case 16:
            {
                action = new CutAction();
                break;
            }
            case 15:
            {
                action = new PasteAction();
                break;
            }
            case 42:
            {
                action = new DuplicateAction();
                break;
            }
            case 43:
            {
                action = new DeleteAction();
                break;
            }
            case 26:
            {
                action = new GridAction();
                break;
            }
            case 27:
            {
                action = new SnapToGridAction();
                break;
            }
            case 28:
            {
                action = new ThresholdAction();
                break;
            }

            case 30:
            {
                action = new SectionPropertiesAction();
                break;
            }

            case 31:
            {
                action = new PageLayoutAction();
                break;
            }
            case 32:
            {
                action = new HelpAction();
                break;
            }
            case 33:
            {
                action = new MoveAction( Direction.LEFT );
                break;
            }
            case 34:
            {
                action = new MoveAction( Direction.RIGHT );
                break;
            }
            case 35:
            {
                action = new MoveAction( Direction.UP );
                break;
            }
            case 36:
            {
                action = new MoveAction( Direction.DOWN );
                break;
            }
            case 37:
            {
                action = new SizeAction( Direction.LEFT );
                break;
            }
            case 38:
            {
                action = new SizeAction( Direction.RIGHT );
                break;
            }
            case 39:
            {
                action = new SizeAction( Direction.UP );
                break;
            }
            case 40:
            {
                action = new SizeAction( Direction.DOWN );
                break;
            }
            case 41:
            {
                action = new SelectAllAction();
                break;
            }
        }
        return action;
    }

    /**
     * Direction to move an object
     */
    public enum Direction {
        /**
         * Picks both the axis and the sign for MoveAction and SizeAction: LEFT and UP give a
         * negative step, RIGHT and DOWN a positive one.
         */
        UP, DOWN, LEFT, RIGHT;
    }

    /**
     * Base action for actions in the editor
     */
    private abstract class BaseAction extends AbstractAction {

        /**
         * The construtor of BaseAction
         */
        protected BaseAction() {
            // nothing
        }

        /**
         * The construtor of BaseAction
         *
         * @param command The action command
         * @param name The name of the action
         * @param icon The path to the icon, can be null
         */
        protected BaseAction( String command, String name, String icon ) {
            // Configures right away. Subclasses that use the no-argument constructor must call
            // configure themselves, or the action has no name or command.
            configure( command, name, icon );
        }

        /**
         * Configure this action
         *
         * @param command The action command
         * @param name The name of the action
         * @param icon The path to the icon, can be null
         */
        protected final void configure( String command, String name, String icon ) {
            // The command string identifies the action and the name becomes the menu text.
            // SMALL_ICON is set only when an icon path is given, so a null path leaves the item
            // without an icon.
            putValue( Action.ACTION_COMMAND_KEY, command );
            putValue( Action.NAME, name );
            if( icon != null ) {
                putValue( Action.SMALL_ICON, DesignerIcons.getIcon( icon ) );
            }
        }

        /**
         * Returns the editor in which the action is performed
         *
         * @return the editor
         */
        protected final DesignView getView() {
            // The qualified this resolves to the enclosing EditorActions, so each action always
            // works on the view of the factory that created it.
            return EditorActions.this.view;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void actionPerformed( ActionEvent e ) {
            // Final so every subclass gets the same dispatch. The event source must be a
            // JComponent, or the cast throws ClassCastException. getClientProperty returns null
            // when no "reference" was put on the item, so perform must accept null unless its item
            // always sets one.
            perform( ( ( JComponent )e.getSource() ).getClientProperty( "reference" ) );
        }

        /**
         * Executes the method with the needed or param can be null
         *
         * @param param an extra param, can be null
         */
        protected abstract void perform( Object param );

    }

    /**
     * Dispatches like BaseAction, but it has only the default constructor, so subclasses must call
     * configure, and actionPerformed is not final here. The reference is passed to perform
     * unchanged.
     */
    private abstract class ReferenceAction extends AbstractAction {

        /**
         * Configure this action
         *
         * @param command The action command
         * @param name The name of the action
         * @param icon The path to the icon, can be null
         */
        protected final void configure( String command, String name, String icon ) {
            putValue( Action.ACTION_COMMAND_KEY, command );
            putValue( Action.NAME, name );
            if( icon != null ) {
                putValue( Action.SMALL_ICON, DesignerIcons.getIcon( icon ) );
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Reads the same "reference" client property as BaseAction, so whoever builds the menu
            // item must set it to the object the subclass expects.
            perform( ( ( JComponent )e.getSource() ).getClientProperty( "reference" ) );
        }

        /**
         * Executes the method with the needed or param can be null
         *
         * @param param an extra param, can be null
         */
        protected abstract void perform( Object param );

    }

    /**
     * Put the DesignelementParent to the front
     */
    private class MoveToFrontAction extends ReferenceAction {

        /**
         * The construtor of MoveToFrontAction
         */
        public MoveToFrontAction() {
            // perform casts the reference straight to DesignElement and calls moveToFront on it,
            // so the menu item must carry the element as its "reference". A missing reference ends
            // in a NullPointerException and any other type in a ClassCastException.
            configure( "cmd.dobject.move.front", Messages.getMsg( "DObject.Move_to_Front" ), "toforeground.gif" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            ( ( DesignElement )param ).moveToFront();
        }
    }

    /**
     * Put the DesignelementParent to the back
     */
    private class MoveToBackAction extends ReferenceAction {

        /**
         * The construtor of MoveToBackAction
         */
        public MoveToBackAction() {
            // Like MoveToFrontAction, perform needs a DesignElement as the item's "reference" and
            // calls moveToBack on it.
            configure( "cmd.dobject.move.back", Messages.getMsg( "DObject.Move_to_Back" ), "tobackground.gif" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            ( ( DesignElement )param ).moveToBack();
        }
    }

    /**
     * Align DesignElements to an specific Alignment
     */
    private class AlignAction extends BaseAction {

        /** The alignment */
        private final Alignment alignment;

        /**
         * The construtor of AlignAction
         *
         * @param alignment the align identifier
         */
        public AlignAction( Alignment alignment ) {
            // Stored before the switch so perform uses the same value the label and command were
            // built from.
            this.alignment = alignment;
            switch( alignment ) {
                case LEFT:
                    configure( "cmd.dobjects.align.left", alignment.getLabel(), null );
                    break;
                case RIGHT:
                    configure( "cmd.dobjects.align.right", alignment.getLabel(), null );
                    break;
                case TOP:
                    configure( "cmd.dobjects.align.top", alignment.getLabel(), null );
                    break;
                case BOTTOM:
                    configure( "cmd.dobjects.align.bottom", alignment.getLabel(), null );
                    break;
                default:
                    // Any Alignment besides these four throws at construction, so no action is
                    // ever created for an alignment it cannot label.
                    throw new IllegalArgumentException( "Unknown Align: " + alignment.name() );
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The reference is ignored. The alignment always applies to the view's current
            // selection.
            getView().alignSelection( alignment );
        }

    }

    /**
     * Resize the selected DesignElements to an specific size
     */
    private class ResizeAction extends BaseAction {

        /** The match for the size */
        private final SizeMatch sizeMatch;

        /**
         * The construtor of ResizeAction
         *
         * @param sizeMatch the size identifier
         */
        @SuppressWarnings("synthetic-access")
        public ResizeAction( SizeMatch sizeMatch ) {
            this.sizeMatch = sizeMatch;
            // Covers the six SizeMatch values that createAction uses. Unlike AlignAction there is
            // no default branch, so a value outside these six would leave the action without a
            // command or name.
            switch( sizeMatch ) {
                case HIGHEST:
                    configure( "cmd.dobjects.resize.highest", sizeMatch.getLabel(), null );
                    break;
                case LARGEST:
                    configure( "cmd.dobjects.resize.largest", sizeMatch.getLabel(), null );
                    break;
                case LOWEST:
                    configure( "cmd.dobjects.resize.lowest", sizeMatch.getLabel(), null );
                    break;
                case NARROWEST:
                    configure( "cmd.dobjects.resize.narrowest", sizeMatch.getLabel(), null );
                    break;
                case SMALLEST:
                    configure( "cmd.dobjects.resize.smallest", sizeMatch.getLabel(), null );
                    break;
                case WIDEST:
                    configure( "cmd.dobjects.resize.widest", sizeMatch.getLabel(), null );
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The reference is ignored. The view resizes its selection to match the chosen size
            // rule.
            getView().sameSize( sizeMatch );
        }

    }

    /**
     * Copy the selected DesignElements to Clipboard
     */
    private class CopyAction extends BaseAction {

        /**
         * The construtor of CopyAction
         */
        @SuppressWarnings("synthetic-access")
        public CopyAction() {
            // Copy uses the duplicate icon, and its label comes from the "EditActions.Copy"
            // message key.
            super( "cmd.dobjects.copy", Messages.getMsg( "EditActions.Copy" ), "duplicate_16.gif" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // Copies only the view's selection. No undo step is recorded because the document does
            // not change.
            ClipboardTransfer.copySelection( getView() );
        }
    }

    /**
     * Copy the selected DesignElements to Clipboard and remove them from the Document
     */
    private class CutAction extends BaseAction {

        /**
         * The construtor of CutAction
         */
        @SuppressWarnings("synthetic-access")
        public CutAction() {
            super( "cmd.dobjects.cut", Messages.getMsg( "EditActions.Cut" ), "cut.gif" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The undo step is added after the cut, so it records the state once the elements are
            // gone. The label reuses the action's own message key.
            ClipboardTransfer.cutSelection( getView() );
            getView().getEditorView().getHost().addUndoStep( Messages.getMsg( "EditActions.Cut" ), true );
        }

    }

    /**
     * Paste the stored DesignElements from Clipboard
     */
    private class PasteAction extends BaseAction {

        /**
         * The construtor of PasteAction
         */
        public PasteAction() {
            super( "cmd.dobjects.paste", Messages.getMsg( "EditActions.Paste" ), "paste.gif" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The reference is either null or the popup click Point in pixels, which
            // buildPopupMenu puts on the paste item.
            Point location = ( Point )param;
            if( location != null ) {
                // Each pixel coordinate is converted to editor units on its own. A new Point is
                // built, so the Point stored on the menu item is left unchanged.
                location = new Point( getView().toUnits( location.x ), getView().toUnits( location.y ) );
            }
            // Collects any exception raised while pasting, so an incompatible clipboard can be
            // logged instead of thrown.
            ClipboardTransfer.ExceptionHolder incompatible = new ClipboardTransfer.ExceptionHolder();
            // On failure an error is logged only when the holder caught an exception, and no undo
            // step is added in either failure case.
            if( !ClipboardTransfer.pasteFromClipboardAt( getView(), location, incompatible ) ) {
                if( incompatible.getException() != null ) {
                    DesignerMessages.logException( Messages.getMsg( "copypaste.incompatible" ), incompatible.getException() );
                }
            } else {
                // An undo step is recorded only after a successful paste.
                getView().getEditorView().getHost().addUndoStep( Messages.getMsg( "EditActions.Paste" ), true );
            }
        }
    }

    /**
     * Duplicate selected DesignElements
     */
    private class DuplicateAction extends BaseAction {

        /**
         * The construtor of DuplicateAction
         */
        @SuppressWarnings("synthetic-access")
        public DuplicateAction() {
            super( "cmd.dobjects.duplicate", Messages.getMsg( "EditActions.Duplicate" ), null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The copy must run before the paste, because the paste reads the clipboard state the
            // copy leaves behind. The clipboard's previous contents are replaced as a side effect.
            ClipboardTransfer.copySelection( getView() );
            ClipboardTransfer.ExceptionHolder incompatible = new ClipboardTransfer.ExceptionHolder();
            // Uses pasteFromClipboard with no location, unlike PasteAction. A failure is logged
            // only when an exception was captured, and this action adds no undo step of its own.
            if( !ClipboardTransfer.pasteFromClipboard( view, incompatible ) ) {
                if( incompatible.getException() != null ) {
                    DesignerMessages.logException( Messages.getMsg( "copypaste.incompatible" ), incompatible.getException() );
                }
            }
        }

    }

    /**
     * Toggle the grid
     */
    private class GridAction extends BaseAction {

        /**
         * The construtor of GridAction
         */
        @SuppressWarnings("synthetic-access")
        public GridAction() {
            // Calls the no-argument constructor and then configure, which gives the same result as
            // the three-argument constructor.
            super();
            configure( "cmd.editorpage.grid", Messages.getMsg( "Show_Grid" ), null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // Flips the current grid visibility. The popup check box shows the state read when the
            // menu was built, which is the state before this toggle.
            getView().setGridVisible( !getView().isGridVisible() );
        }

    }

    /**
     * Toggle snap to grid
     */
    private class SnapToGridAction extends BaseAction {

        /**
         * The construtor of SnapToGridAction
         */
        @SuppressWarnings("synthetic-access")
        public SnapToGridAction() {
            super();
            configure( "cmd.editorpage.snaptogrid", Messages.getMsg( "Snap_to_Grid" ), null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // Toggles snapping by writing the negation of isSnapToGrid through setLayoutFlag.
            getView().setLayoutFlag( !getView().isSnapToGrid() );
        }

    }

    /**
     * Toggle threshold
     */
    private class ThresholdAction extends BaseAction {

        /**
         * The construtor of ThresholdAction
         */
        @SuppressWarnings("synthetic-access")
        public ThresholdAction() {
            super();
            configure( "cmd.editorpage.threshold", Messages.getMsg( "EditorPage.Threshold" ), null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // Toggles the threshold by writing the negation of isAlignEnabled through setLockFlag,
            // the same getter buildPopupMenu uses for the check mark.
            getView().setLockFlag( !getView().isAlignEnabled() );
        }

    }

    /**
     * Opens the sections properties
     */
    private class SectionPropertiesAction extends BaseAction {

        /**
         * The construtor of SectionPropertiesAction
         */
        @SuppressWarnings("synthetic-access")
        public SectionPropertiesAction() {
            super();
            configure( "cmd.dialog.sectionproperties", Messages.getMsg( "Section_Properties_" ), null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            Band section = ( Band )param;
            // The reference must be the Band set by buildPopupMenu; it is null when no band lies
            // under the click, and no dialog is opened then.
            if( section == null ) {
                return;
            }
            // Opens the dialog for the Band's underlying section, not for the Band itself.
            DesignerApp.dataModel.openSectionDialog( section.getSection() );
        }

    }

    /**
     * Opens the Page Options
     */
    private class PageLayoutAction extends BaseAction {

        /**
         * The construtor of PageLayoutAction
         */
        @SuppressWarnings("synthetic-access")
        public PageLayoutAction() {
            super();
            configure( "cmd.dialog.pagelayout", Messages.getMsg( "Page_Layout" ), "pagelayout.gif" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The reference is ignored. The page layout dialog is opened through the application's
            // shared data model, not through the view.
            DesignerApp.dataModel.openPageLayoutDialog();
        }
    }

    /**
     * Changes the Measure Unit
     */
    private class UnitAction extends BaseAction {

        /** The Measure Unit */
        private final MeasureUnit unit;

        /**
         * The construtor of UnitAction
         *
         * @param unit the new unit
         */
        @SuppressWarnings("synthetic-access")
        public UnitAction( MeasureUnit unit ) {
            // All unit actions share the command "cmd.unit". Only the stored unit and its toString
            // label tell them apart.
            this.unit = unit;
            configure( "cmd.unit", unit.toString(), null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The unit is set on both the design view and its editor view, so the two stay in
            // step.
            view.setMeasureUnit( unit );
            view.getEditorView().setUnit( unit );
        }

    }

    /**
     * Minimizes the section
     */
    private class MinimizeSectionAction extends BaseAction {

        /** The Band */
        private Band section;

        /**
         * The construtor of MinimizeSectionAction
         *
         * @param section the band
         */
        @SuppressWarnings("synthetic-access")
        public MinimizeSectionAction( Band section ) {
            super();
            configure( "cmd.editorpage.minimizesection", Messages.getMsg( "Minimize" ), "minimize.gif" );
            // The band is fixed when the action is built, from the point of the popup. The
            // reference is not used by this action.
            this.section = section;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // No band lies under the click, so there is nothing to minimize.
            if( section == null ) {
                return;
            }
            section.refreshHeight();
            // The undo step goes to the frame's active editor, not to the view's host as in the
            // other actions. It is added after refreshHeight has changed the band.
            DesignerFrame.instance.getModel().getActiveEditor().addUndoStep( Messages.getMsg( "Minimize" ), true );
        }
    }

    /**
     * Opens the help for the Editor
     */
    private class HelpAction extends BaseAction {

        /**
         * The construtor of HelpAction
         */
        @SuppressWarnings("synthetic-access")
        public HelpAction() {
            super();
            configure( "cmd.help", Messages.getMsg( "Help" ), "help_16.png" );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            getView().showContextHelp();
        }
    }

    /**
     * Move the selected Elements
     */
    private class MoveAction extends BaseAction {

        /** The direction */
        private final Direction direction;

        /**
         * The construtor of MoveAction
         *
         * @param direction the direction to move
         */
        @SuppressWarnings("synthetic-access")
        public MoveAction( Direction direction ) {
            this.direction = direction;
            // The labels here are raw strings, not looked up through Messages.
            switch( direction ) {
                case UP:
                    configure( "cmd.dobjects.move.up", "move.up", null );
                    break;
                case DOWN:
                    configure( "cmd.dobjects.move.down", "move.down", null );
                    break;
                case LEFT:
                    configure( "cmd.dobjects.move.left", "move.left", null );
                    break;
                case RIGHT:
                    configure( "cmd.dobjects.move.right", "move.right", null );
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("synthetic-access")
        @Override
        protected void perform( Object param ) {
            // Ends any in-place editing before the selection is moved.
            getView().stopEditing();
            int moveX = 0, moveY = 0;
            boolean moveLeft = false, moveRight = false, moveUp = false, moveDown = false;
            // The step per key is one grid cell when snapping is on, and otherwise toUnits(1), one
            // pixel in editor units. For example, with snap on and a 10-pixel-wide grid cell,
            // RIGHT gives moveX = 10 and moveY = 0.
            int sizeX = view.isSnapToGrid() ? GridOptions.getGridWidthPixels() : view.toUnits( 1 );
            int sizeY = view.isSnapToGrid() ? GridOptions.getGridHeightPixels() : view.toUnits( 1 );
            // Only one axis gets a non-zero step and only the matching flag is set. For example,
            // LEFT gives moveX = -sizeX, moveY = 0 and only moveLeft set.
            switch( direction ) {
                case UP:
                    moveY = -sizeY;
                    moveUp = true;
                    break;
                case DOWN:
                    moveY = sizeY;
                    moveDown = true;
                    break;
                case LEFT:
                    moveX = -sizeX;
                    moveLeft = true;
                    break;
                case RIGHT:
                    moveX = sizeX;
                    moveRight = true;
                    break;
            }
            // The four flags tell nudgeSelection which direction the step came from, along with
            // the signed offsets.
            getView().nudgeSelection( moveX, moveY, moveLeft, moveRight, moveUp, moveDown );
            // The selection bounds are in editor units, so they are converted to pixels before
            // scrolling the moved elements into view.
            final Rectangle bounds = view.toPixelRectangle( view.getSelectionModel().getBounds() );
            view.scrollRectToVisible( bounds );
        }
    }

    /**
     * Size the selected Elements
     */
    private class SizeAction extends BaseAction {

        /** The direction */
        private final Direction direction;

        /**
         * The construtor of SizeAction
         *
         * @param direction the direction to size
         */
        @SuppressWarnings("synthetic-access")
        public SizeAction( Direction direction ) {
            this.direction = direction;
            // As in MoveAction, the labels are plain strings, not message lookups.
            switch( direction ) {
                case UP:
                    configure( "cmd.dobjects.size.up", "size.up", null );
                    break;
                case DOWN:
                    configure( "cmd.dobjects.size.down", "size.down", null );
                    break;
                case LEFT:
                    configure( "cmd.dobjects.size.left", "size.left", null );
                    break;
                case RIGHT:
                    configure( "cmd.dobjects.size.right", "size.right", null );
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("synthetic-access")
        @Override
        protected void perform( Object param ) {
            // Ends any in-place editing before the selection is resized.
            getView().stopEditing();
            int sizeX = 0, sizeY = 0;
            // Uses the same step rule as MoveAction: grid width or height in pixels with snapping
            // on, otherwise toUnits(1).
            int moveUnit = view.isSnapToGrid() ? GridOptions.getGridWidthPixels() : view.toUnits( 1 );
            int moveHeight = view.isSnapToGrid() ? GridOptions.getGridHeightPixels() : view.toUnits( 1 );

            // UP and LEFT shrink height or width by one step, and DOWN and RIGHT grow them. For
            // example, with snap off, DOWN gives sizeX = 0 and sizeY = toUnits(1).
            switch( direction ) {
                case UP:
                    sizeY = -moveHeight;
                    break;
                case DOWN:
                    sizeY = moveHeight;
                    break;
                case LEFT:
                    sizeX = -moveUnit;
                    break;
                case RIGHT:
                    sizeX = moveUnit;
                    break;
            }
            // Unlike MoveAction, no scrolling follows the resize.
            getView().resizeSelectionBy( sizeX, sizeY );
        }
    }

    /**
     * Select all Elements
     */
    private class SelectAllAction extends BaseAction {

        /**
         * The construtor of SelectAllAction
         */
        @SuppressWarnings("synthetic-access")
        public SelectAllAction() {
            super();
            // The label is the raw string "select_all", not a Messages lookup.
            configure( "cmd.editorpage.selectall", "select_all", null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // The reference is ignored. Every element in the view is selected.
            getView().selectAll();
        }

    }

    /**
     * Deletes the selected Elements
     */
    private class DeleteAction extends BaseAction {

        /**
         * The construtor of DeleteAction
         */
        @SuppressWarnings("synthetic-access")
        public DeleteAction() {
            super();
            configure( "cmd.delete", Messages.getMsg( "Delete" ), null );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void perform( Object param ) {
            // Deletes first and then records the undo step, so the step holds the state after
            // deletion.
            getView().deleteSelected();
            view.getEditorView().getHost().addUndoStep( Messages.getMsg( "Delete" ), true );
        }

    }

    /**
     * Create a Menuitem with the given action
     *
     * @param action the action
     * @return The item
     */
    private JMenuItem createMenuItem( Action action ) {
        // The item takes its text, icon and enabled state from the action, so one action drives
        // both label and behaviour.
        return new JMenuItem( action );
    }

    /**
     * Fill the popup menu for the input point
     *
     * @param menu the menu to fill
     * @param p the point
     */
    public void buildPopupMenu( JPopupMenu menu, final Point p ) {
        // Items are appended to the given menu, and nothing is removed from it first.
        final JPopupMenu item = menu;
        // The click's y in pixels is converted to units to find the band under it. The result may
        // be null, which the section and minimize actions handle by doing nothing.
        Band section = view.sectionList.bandAtY( view.toUnits( p.y ) );

        // Each check box starts with the view's current state, so a click on it inverts that state
        // through the action's toggle.
        JCheckBoxMenuItem gridMenuItem = new JCheckBoxMenuItem( createAction( 26 ) );
        gridMenuItem.setState( view.isGridVisible() );
        JCheckBoxMenuItem snapMenuItem = new JCheckBoxMenuItem( createAction( 27 ) );
        snapMenuItem.setState( view.isSnapToGrid() );
        JCheckBoxMenuItem thresholdMenuItem = new JCheckBoxMenuItem( createAction( 28 ) );
        thresholdMenuItem.setState( view.isAlignEnabled() );
        // Builds a submenu with one check item per selectable unit. The ButtonGroup keeps exactly
        // one of them checked at a time.
        JMenu units = new JMenu( Messages.getMsg( "EditorPage.Measuring_Unit" ) );
        ArrayList<MeasureUnit> units2 = MeasureUnit.getSelectableUnits();
        MeasureUnit currentUnit = view.getMeasureUnit();
        ButtonGroup group = new ButtonGroup();
        for( int i = 0; i < units2.size(); i++ ) {
            JCheckBoxMenuItem item2 = new JCheckBoxMenuItem( new UnitAction( units2.get( i ) ) );
            // The check mark is set by equals against the view's current unit.
            item2.setState( currentUnit.equals( units2.get( i ) ) );
            group.add( item2 );
            units.add( item2 );
        }

        final JMenuItem pageLayout = createMenuItem( createAction( 31 ) );
        // Minimize gets the band through its constructor. The point set as its reference is not
        // read by its perform.
        final JMenuItem minimize = createMenuItem( new MinimizeSectionAction( section ) );
        minimize.putClientProperty( "reference", p );
        final JMenuItem paste = createMenuItem( createAction( 15 ) );
        // Paste reads this pixel point as the target location and converts it to units itself.
        paste.putClientProperty( "reference", p );
        // Paste is disabled when nothing pasteable is on the clipboard, so perform runs only when
        // the item was enabled as the menu was built.
        paste.setEnabled( ClipboardTransfer.canPaste() );
        final JMenuItem sectionProperties = createMenuItem(
                createAction( 30 ) );
        // SectionPropertiesAction casts this reference to Band. A null band makes it return
        // without opening a dialog.
        sectionProperties.putClientProperty( "reference", section );

        // The final order is: the view toggles, the units submenu, a separator, page layout, paste
        // and minimize, then a separator before section properties.
        item.add( gridMenuItem );
        item.add( snapMenuItem );
        item.add( thresholdMenuItem );
        item.add( units );
        item.addSeparator();
        item.add( pageLayout );
        item.add( paste );
        item.add( minimize );
        item.addSeparator();
        item.add( sectionProperties );
    }
}
