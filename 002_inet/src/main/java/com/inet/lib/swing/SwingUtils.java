/*
 * Saves and restores a JTree's selection and expansion state, finds the frame that owns a
 * component, styles split panes and keeps labels' enabled state in step with their components.
 * Tree state is stored as names only, because each node is turned into its String.valueOf text.
 * getTreeState builds a Vector whose slot 0 holds the selection (null, or a Vector of name arrays)
 * and whose other slots hold one name array per expanded row. setTreeState walks those names back
 * down from the current root with findChild, expands what it finds, then hands slot 0 to
 * setSelectedPaths.
 */
package com.inet.lib.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * utility functions for swing components
 */
public class SwingUtils {

    private static final AffineTransform      fontTransform      = new AffineTransform();

    /**
     * Render context with the identity transform, with antialiasing and fractional metrics turned
     * on.
     */
    private static final FontRenderContext    fontRenderContext  = new FontRenderContext( fontTransform, true, true );

    /**
     * expand all objects of this swingcomponent
     * 
     * @param ob
     *            the swing object
     */
    public static final void expandAll( JTree ob ) {
        // getRowCount is read again on every pass, and expanding a row inserts its children as new
        // rows below it, so the loop reaches those too and opens the whole tree from the top down.
        for( int i = 0; i < ob.getRowCount(); i++ )
            ob.expandRow( i );
    }

    /**
     * find the nearest owner frame for specified component
     * 
     * @param comp
     *            component to look for its owner
     * @return the nearest owner frame.
     */
    public static final Frame getParentFrame( Component comp ) {
        // The component may itself be a frame, which has no window ancestor to find.
        if( comp instanceof Frame ) {
            return (Frame)comp;
        }
        Window window = SwingUtilities.getWindowAncestor( comp );
        // For a dialog the owner chain is followed: a frame owner is returned, and any other owner
        // window recurses, so nested dialogs resolve to the first frame up the chain; if none is
        // found the result is null.
        if( window instanceof Dialog ) {
            Window owner = ((Dialog)window).getOwner();
            if( owner instanceof Frame ) {
                return (Frame)owner;
            }
            // Comparing the owner with comp keeps the recursion from restarting on the component
            // it was called with.
            if( owner != null && owner != comp ) {
                return getParentFrame( owner );
            }
        } else if( window instanceof Frame ) {
            return (Frame)window;
        }
        return null;
    }

    /**
     * get selected paths from tree as vector
     */
    public static final Object getSelectedPaths( JTree tree ) {
        TreePath[] selPaths = tree.getSelectionPaths();
        // With no selection the result is null rather than an empty vector; setSelectedPaths
        // ignores null.
        if( selPaths == null || selPaths.length == 0 ) {
            return null;
        }
        Vector<Object[]> selPathsVec = new Vector<Object[]>();
        for( int i = 0; i < selPaths.length; i++ ) {
            Object[] path = selPaths[i].getPath();
            for( int e = 0; e < path.length; e++ ) {
                // Each node is replaced by its text, so the saved state holds names only;
                // findChild compares against the same text when restoring.
                path[e] = String.valueOf( path[e] );
            }
            selPathsVec.add( path );
        }
        return selPathsVec;
    }

    /**
     * apply an object from saved tree state
     */
    public static final void setSelectedPaths( JTree tree, Object ob ) {
        // The tree's selection model must be a DefaultTreeSelectionModel, or this cast fails.
        DefaultTreeSelectionModel selectionModel = (DefaultTreeSelectionModel)tree.getSelectionModel();
        if( ob == null || !(ob instanceof Vector<?>) ) {
            return;
        }
        Vector<?> v = (Vector<?>)ob;
        ArrayList<TreePath> paths = new ArrayList<TreePath>();
        for( int i = 0; i < v.size(); i++ ) {
            TreePath path = findPath( tree, (Object[])v.get( i ) );
            // Saved paths whose names no longer resolve are dropped, and the rest are added to the
            // current selection rather than replacing it.
            if( path != null ) {
                paths.add( path );
            }
        }
        selectionModel.addSelectionPaths( paths.toArray( new TreePath[paths.size()] ) );
    }

    /**
     * find the treepath from a path object
     */
    private static final TreePath findPath( JTree tree, Object[] stateItem ) {
        // Element 0 of the saved array is the root's name and is never compared. For
        // ["Root","A","B"] the walk goes from the current root to child "A", then to its child
        // "B"; if any name is missing the result is null.
        TreeNode node = (TreeNode)tree.getModel().getRoot();
        TreePath path = new TreePath( node );
        for( int i = 1; i < stateItem.length; i++ ) {
            node = findChild( node, (String)stateItem[i] );
            if( node == null ) {
                return null;
            }
            path = path.pathByAddingChild( node );
        }
        return path;
    }

    /**
     * find the node with the name in the parent
     */
    public static final TreeNode findChild( TreeNode parent, String name ) {
        for( int i = 0; i < parent.getChildCount(); i++ ) {
            TreeNode child = parent.getChildAt( i );
            // The first child whose text matches wins, so a later sibling with the same name can
            // never be reached.
            if( name.equals( String.valueOf( child ) ) ) {
                return child;
            }
        }
        return null;
    }

    /**
     * get the selection and expansion state of the tree
     */
    public static final Object getTreeState( JTree tree ) {
        Vector<Object> v = new Vector<Object>();
        // Slot 0 is always the selection, even when it is null, because setTreeState reads it by
        // position.
        v.add( SwingUtils.getSelectedPaths( tree ) );

        for( int i = 0; i < tree.getRowCount(); i++ ) {
            // Rows are visited in display order, so a parent's path is stored before the paths of
            // its children.
            if( tree.isExpanded( i ) ) {
                Object[] path = tree.getPathForRow( i ).getPath();
                for( int e = 0; e < path.length; e++ ) {
                    path[e] = String.valueOf( path[e] );
                }
                v.add( path );
            }
        }
        return v;
    }

    /**
     * restore the selection and expansion state of the tree
     */
    public static final void setTreeState( JTree tree, Object object ) {
        Vector<?> v = (Vector<?>)object;
        if( v.size() > 0 ) {
            // The first element is removed from the passed vector and kept as the selection, so
            // the loop sees only expansion paths.
            Object selectionState = v.remove( 0 );

            for( int i = 0; i < v.size(); i++ ) {
                Object[] stateArray = (Object[])v.get( i );
                TreeNode node = (TreeNode)tree.getModel().getRoot();
                TreePath path = new TreePath( node );
                // Each prefix of the path is expanded in turn; if a name no longer exists the walk
                // stops, and the ancestors already found stay expanded.
                for( int e = 1; e < stateArray.length; e++ ) {
                    node = SwingUtils.findChild( node, (String)stateArray[e] );
                    if( node == null ) {
                        break;
                    }
                    path = path.pathByAddingChild( node );
                    if( !tree.isExpanded( path ) ) {
                        tree.expandPath( path );
                    }
                }
            }
            // The selection is applied only after expansion, so the restored paths lead through
            // nodes that have just been expanded.
            setSelectedPaths( tree, selectionState );
        }
    }

    /**
     * format the split pane
     * 
     * @param splitPane the split pane to format.
     */
    public static void styleSplitPane( JSplitPane splitPane ) {
        // One 10-pixel unit sets both the empty border on all four sides and the divider's
        // thickness.
        final int em = 10;

        splitPane.setOneTouchExpandable( false );
        splitPane.setBorder( BorderFactory.createEmptyBorder( em, em, em, em ) );
        splitPane.setDividerSize( em );
        // On resize, 5% of any extra space goes to the left or top component and the rest to the
        // other.
        splitPane.setResizeWeight( 0.05 );

        SplitPaneUI splitPaneUI = splitPane.getUI();
        // The divider can only be reached through the basic UI; other look-and-feels keep their
        // divider border.
        if( splitPaneUI instanceof BasicSplitPaneUI ) {
            BasicSplitPaneDivider divider = ((BasicSplitPaneUI)splitPaneUI).getDivider();
            divider.setBorder( null );
        }
    }

    private static final PropertyChangeListener labelSyncListener = new PropertyChangeListener() {

        @Override
        public void propertyChange( PropertyChangeEvent evt ) {
            // Copies the component's enabled state to the label or labels stored under the client
            // property "cp.label", which holds either a single JLabel or a JLabel array.
            if( "enabled".equals( evt.getPropertyName() ) ) {
                JComponent ob = (JComponent)evt.getSource();
                Object label = ob.getClientProperty( "cp.label" );
                if( label instanceof JLabel ) {
                    ((JLabel)label).setEnabled( ob.isEnabled() );
                } else {
                    JLabel[] labels = (JLabel[])label;
                    for( int i = 0; i < labels.length; i++ ) {
                        labels[i].setEnabled( ob.isEnabled() );
                    }
                }
            }
        }
    };

}
