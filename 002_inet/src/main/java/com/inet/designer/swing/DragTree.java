package com.inet.designer.swing;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.inet.designer.DesignerMessages;

/**
 * Special kind of tree with DnD functionality. Subclasses may adjust the DnD behavior by overriding.
 */
public class DragTree extends JTree {

    /** Internal drag source. */
    private DragSource dragSource;

    /** Internal drag gesture listener. */
    private TreeDragListener dragListener;

    /** Internal drop target. */
    private DropTarget dropTarget;

    /** Our action listeners. */
    private Vector<ActionListener> actionListeners;

    /**
     * Creates a new dragging tree.
     */
    public DragTree() {
        // Helpers must exist before setupGUI, which registers them as drag, drop and mouse
        // listeners.
        initHelpers();
        setupGUI();
    }

    /**
     * Returns the drag actions that should be supported by this drag tree.
     * 
     * @return a bit mask of drag actions supported by this drag tree
     */
    protected int getDragActions() {
        // Read once during construction, so an override must not rely on subclass fields that are
        // not yet initialized.
        return DnDConstants.ACTION_COPY_OR_MOVE;
    }

    /**
     * Returns whether or not the node specified by the mandatory parameter is activatable by double click.
     * 
     * @param node the node to check for activation
     * @return true if the node is activatable, false otherwise
     */
    protected boolean isNodeActivatable(TreeNode node) {
        return true;
    }

    /**
     * Returns true if this drag tree should support dropping.
     * 
     * @return true if dropping is accepted, false otherwise
     */
    protected boolean acceptsDrop() {
        // Also read during construction; returning false means the drop target is never installed.
        return true;
    }

    /**
     * Make a transferable wrapper object for the current selection.
     * 
     * @return transferable requested or null if not possible
     */
    protected Transferable createTransferable() {
        // Returning null cancels every drag gesture, so by default the tree cannot be dragged
        // from.
        return null;
    }

    /**
     * Choose the [for drop] best data-flavor for the given tree selection event. The data-flavors transmitted to this
     * method are supported. (see <b>javadocs for DropTargetDropEvent</b>).
     * 
     * @param flavor the available flavors to choose from
     * @return the best flavor or null if not possible
     */
    protected DataFlavor chooseFlavor(DataFlavor[] flavor) {
        // Returning null ignores the drop without accepting or rejecting it; this is the default.
        return null;
    }

    /**
     * Handles the dropped data with the chosen flavor.
     * 
     * @param flavor the chosen flavor
     * @param transferable the dropped data
     * @param p the drop location
     */
    protected void handleDrop(DataFlavor flavor, Transferable transferable, Point p) {
    }

    /**
     * Initializes all helper fields.
     */
    private void initHelpers() {
        // create drag and drop states
        dragSource = new DragSource();
        dragListener = new TreeDragListener();
        dropTarget = new TreeDropTarget();

        // prepare action listener array
        actionListeners = new Vector<>();
    }

    /**
     * Setup graphical appearance.
     */
    private void setupGUI() {
        // set borders and background color
        setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        // Only the Nimbus look and feel gets the opaque white background; others keep their
        // defaults.
        if (UIManager.getLookAndFeel() != null && UIManager.getLookAndFeel().getName().contains("Nimbus")) {
            // under Nimbus use an opaque white background
            setOpaque(true);
            setBackground(Color.WHITE);
        }

        // setup dnd
        dragSource.createDefaultDragGestureRecognizer(this, getDragActions(), dragListener);
        // The same listener serves as gesture listener, drag source listener and mouse listener.
        dragSource.addDragSourceListener(dragListener);
        if (acceptsDrop()) {
            // install our droptarget only
            // if we have to accept drops
            setDropTarget(dropTarget);
        }
        // add mouse listener for double click activation
        addMouseListener(dragListener);

    }

    /**
     * Adds a listener that is notified when a node is activated by double click.
     * 
     * @param l the listener to add
     */
    public void addActionListener(ActionListener l) {
        // Null is not rejected; a null entry would throw when an event fires.
        actionListeners.add(l);
    }

    /**
     * Notifies all registered action listeners.
     * 
     * @param e the event to send
     */
    private void fireActionPerformed(ActionEvent e) {
        // A snapshot, so listeners may add listeners while being notified without disturbing the
        // loop.
        ActionListener[] list = new ActionListener[actionListeners.size()];
        actionListeners.toArray(list);
        for (int i = 0; i < list.length; i++) {
            list[i].actionPerformed(e);
        }
    }

    /**
     * Returns the selected row or -1 if no row is selected.
     */
    public int getSelectedRowIndex() {
        TreePath path = super.getSelectionPath();
        if (path == null) {
            return -1;
        }
        return super.getRowForPath(path);
    }

    /**
     * Handles drag gestures and double clicks on the tree.
     */
    private class TreeDragListener extends DragSourceAdapter implements DragGestureListener, MouseListener {
        public void dragGestureRecognized(DragGestureEvent evt) {
            Transferable trans = createTransferable();
            if (trans != null) {
                // Null cursor lets the drag source choose a cursor from the drop action.
                dragSource.startDrag(evt, null, trans, null);
            }
        }

        @Override
        public void mousePressed(MouseEvent evt) {
        }

        @Override
        public void mouseClicked(MouseEvent evt) {
            // only allow node activiation if tree is enabled
            if (!isEnabled()) {
                return;
            }

            // seek for double click
            if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() > 1) {
                // get mouse position and determine row
                Point p = evt.getPoint();
                int row = getRowForLocation(p.x, p.y);
                if (row == -1) {
                    return;
                }

                // detect node activatation
                TreePath treePath = getPathForRow(row);
                Object obj = treePath.getLastPathComponent();
                TreeNode node = (TreeNode)obj;
                TreePath path = getSelectionPath();
                // Activation only happens when the clicked node is already the selected one, so a
                // double click on a different node does nothing here.
                if (path == null || path.getLastPathComponent() != node) {
                    return;
                }
                if (!isNodeActivatable(node)) {
                    return;
                }

                // at least: ensure row selection
                setSelectionInterval(row, row);
                // The action command is the row index as text, for example "3".
                fireActionPerformed(new ActionEvent(DragTree.this, ActionEvent.ACTION_PERFORMED, String
                        .valueOf(row)));
            }
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
        }

        @Override
        public void mouseEntered(MouseEvent evt) {
        }

        @Override
        public void mouseExited(MouseEvent evt) {
        }
    }

    /**
     * The drop target of the tree.
     */
    private class TreeDropTarget extends DropTarget {
        /**
         * Handle dropped objects and find a reasonable flavor of the data.
         */
        @Override
        public synchronized void drop(DropTargetDropEvent evt) {
            DataFlavor flavor = chooseFlavor(evt.getCurrentDataFlavors());
            if (flavor != null) {
                DropTargetContext context = evt.getDropTargetContext();
                // The drop is accepted before handling; a failure in handleDrop is then reported
                // as an incomplete drop and shown to the user.
                evt.acceptDrop(evt.getDropAction());

                // transfer successfully?
                try {
                    handleDrop(flavor, evt.getTransferable(), evt.getLocation());
                    context.dropComplete(true);
                } catch (Exception e) {
                    context.dropComplete(false);
                    DesignerMessages.showError(e);
                }
            }
        }
    }
}
