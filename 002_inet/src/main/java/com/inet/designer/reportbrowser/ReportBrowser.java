/*
 * Shows the structure of the current report as a tree in a single shared panel, and keeps the
 * tree's selection in step with the active report editor in both directions. setReport rebuilds
 * the tree model with ReportTreeBuilder, keeps the expansion state of the old tree, and fires a
 * "NullEngine" property change. One ReportTreeHandler object does four jobs: it renders cells,
 * handles mouse clicks, reacts to tree selection, and listens for changes to the editor selection.
 * Its suppressSelectionEvents flag stops the tree-to-editor path from running while the
 * editor-to-tree path updates the tree.
 */
package com.inet.designer.reportbrowser;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.ActiveViews;
import com.inet.designer.dialog.formulaeditor2.navigator.BaseFormulaNode;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.report.Area;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Section;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.SwingUtils;

/**
 * The tree which displays the engine structure
 */
public class ReportBrowser extends JPanel {

    /**
     * Created eagerly when the class loads; the constructor is private, so every caller of
     * getInstance shares this one panel and tree.
     */
    private static ReportBrowser instance = new ReportBrowser();

    private JTree tree;
    private Engine engine;
    /**
     * Placeholder root shown while no engine is set; it is built once and reused on every
     * setReport(null).
     */
    private TreeNode noReportNode;
    /**
     * One object is installed as cell renderer, mouse listener and tree selection listener, and is
     * later added as a change listener on the editor's selection model.
     */
    private ReportTreeHandler handler = new ReportTreeHandler();
    /**
     * Events fired here use this panel as their source; listeners register through
     * addModelListener.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

    private ReportBrowser() {
        super( new BorderLayout() );
        // Must run before setupGUI, because setupGUI calls setReport(null), which installs
        // noReportNode as the model root.
        initDefaults();
        setupGUI();
    }

    private void initDefaults() {
        this.engine = null;
        this.noReportNode = new ReportTreeBuilder.ComponentNode( Messages.getMessage( "ReportBrowser.no_report_selected" ),
                                               null, null );
    }

    private void setupGUI() {
        tree = new JTree();
        tree.setName( "ReportBrowserTree" );
        add( new JScrollPane( tree ), BorderLayout.CENTER );
        // Runs before the listeners are attached, so the first model swap reaches no handler; it
        // also disables the tree and fires "NullEngine" with false.
        setReport( null );
        tree.addTreeSelectionListener( handler );
        tree.addMouseListener( handler );
        // Lets several rows be selected at once, each mapping to its own element editor in
        // valueChanged.
        tree.getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
        tree.setBorder( new EmptyBorder( 3, 3, 3, 3 ) );
        // The renderer casts every node to BaseFormulaNode, so every model installed on this tree
        // must contain only such nodes, as ReportTreeBuilder and noReportNode do.
        tree.setCellRenderer( handler );
    }

    public void setReport( Engine engine ) {
        this.engine = engine;
        if( this.engine == null ) {
            tree.setModel( new DefaultTreeModel( noReportNode ) );
        } else {
            // save state
            Object expanded = SwingUtils.getTreeState( tree );
            // Passing false keeps sub-components out of the tree; only cross-tab description
            // elements are added below elements.
            tree.setModel( new DefaultTreeModel( new ReportTreeBuilder().buildTree( this.engine, false ) ) );
            // restore state
            SwingUtils.setTreeState( tree, expanded );
            // Registers the handler so that selection changes in the active editor are mirrored
            // into the tree by stateChanged.
            DesignerDocument document = ActiveViews.getActiveReportEditor( false );
            if( document != null ) {
                document.getPage().getSelectionModel().addChangeListener( handler );
            }
        }
        tree.setEnabled( engine != null );
        // The old value is null, so PropertyChangeSupport fires this event on every call, whether
        // or not the engine state changed.
        fireReportChange( "NullEngine", null, new Boolean( engine != null ) );
    }

    /**
     * When the given Element is null: Select no Rows in the Tree
     */
    public void selectElement( Element obj ) {
        if( obj == null ) {
            tree.setSelectionRow( -1 );
        }
    }

    public static ReportBrowser getInstance() {
        return instance;
    }

    /**
     * Adds a model Listener
     */
    public void addModelListener( PropertyChangeListener listener ) {
        // Listeners receive "NullEngine" events whose new Boolean is true while a report is set.
        changeSupport.addPropertyChangeListener( listener );
    }

    private void fireReportChange( String propName, Object oldValue, Object newValue ) {
        changeSupport.firePropertyChange( propName, oldValue, newValue );
    }

    /**
     * The handler for the ReportBrowser
     */
    private class ReportTreeHandler extends DefaultTreeCellRenderer implements MouseListener, ChangeListener, TreeSelectionListener {
        /**
         * True only while stateChanged writes the editor's selection into the tree; valueChanged
         * then returns at once, so the change is not sent back to the editor.
         */
        private boolean suppressSelectionEvents;

        /**
         * (non-Javadoc)
         * 
         * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
         *      java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        @Override
        public Component getTreeCellRendererComponent( JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasfocus ) {
            // Throws ClassCastException if the model holds a node that is not a BaseFormulaNode.
            BaseFormulaNode node = (BaseFormulaNode)value;
            JLabel cmp = (JLabel)super.getTreeCellRendererComponent( t, value, sel, expanded, leaf, row, hasfocus );
            cmp.setText( node.toString() );
            cmp.setIcon( node.getIcon() );
            // Sets the disabled icon to the normal icon, so a disabled tree still shows the same
            // icon rather than one derived from it.
            cmp.setDisabledIcon( cmp.getIcon() );
            cmp.revalidate();
            return cmp;
        }

        /**
         * Handles the selection event in the ReportBrowser (non-Javadoc)
         * 
         * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.
         *      event.TreeSelectionEvent)
         */
        @Override
        public void valueChanged( TreeSelectionEvent treeselectionevent ) {
            // Skips syncing when no report is loaded, and during the programmatic update in
            // stateChanged.
            if( engine == null || suppressSelectionEvents ) {
                return;
            }
            // This is null when the selection was cleared; the editor selection is then left as it
            // is.
            TreePath[] path = tree.getSelectionPaths();
            DesignerDocument document = ActiveViews.getActiveReportEditor( false );
            if( document != null && path != null ) {
                ArrayList<DesignElement> selection = new ArrayList<DesignElement>();
                for( int i = 0; i < path.length; i++ ) {
                    // Only nodes whose user object is an Element have an editor; area, section and
                    // root nodes are skipped. If no selected node has an editor, an empty array is
                    // passed to selectEditors.
                    Object obj = ((DefaultMutableTreeNode)path[i].getLastPathComponent()).getUserObject();
                    if( obj != null && obj instanceof Element ) {
                        DesignElement editor = DesignerApp.findEditorFor( (Element)obj );
                        if( editor != null ) {
                            selection.add( editor );
                        }
                    }
                }
                document.getPage().selectEditors( selection.toArray( new DesignElement[selection.size()] ) );
                if( selection.size() > 0 ) {
                    // Scrolls to the editor collected last, which belongs to the last path
                    // returned by getSelectionPaths.
                    ActiveViews.getActiveReportEditor( false ).getPage().scrollRectToVisible( selection.get( selection.size() - 1 ).getBounds() );
                }
            }

        }

        /**
         * Handles MouseEvents in the Tree
         */
        @Override
        public void mouseReleased( MouseEvent e ) {
            // Checks the panel, not the tree, so setEnabled(false) on the panel blocks all click
            // handling here.
            if( !ReportBrowser.this.isEnabled() ) {
                return;
            }
            // Only a popup trigger or a left double-click gets past this check. For example, a
            // single left click returns here and leaves selection to the JTree's own handling.
            if( !e.isPopupTrigger() && ( e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() < 2 ) ) {
                return;
            }
            int selRow = tree.getRowForLocation( e.getX(), e.getY() );
            TreePath selPath = tree.getPathForLocation( e.getX(), e.getY() );
            // Done before the row check, so a click on empty space passes null, clears the
            // selection, and then returns.
            tree.setSelectionPath( selPath );
            if( selRow == -1 ) {
                return;
            }
            // selPath is non-null here, because selRow is -1 exactly when no row lies under the
            // point.
            Object reportComponent = ((DefaultMutableTreeNode)selPath.getLastPathComponent()).getUserObject();

            if( e.isPopupTrigger() ) {
                if( reportComponent == null )
                    return;
                DesignerDocument document = ActiveViews.getActiveReportEditor( false );
                if( reportComponent instanceof Section ) {
                    Section section = (Section)reportComponent;
                    // Sections and areas both open the side bar popup for the matching section
                    // model; an area uses its first section.
                    document.getSideBar().showPopupMenu( e, document.getPage().findSectionModel( section ) );
                } else if( reportComponent instanceof Area ) {
                    Area area = (Area)reportComponent;
                    Section section = area.getSection( 0 );
                    document.getSideBar().showPopupMenu( e, document.getPage().findSectionModel( section ) );
                } else if( reportComponent instanceof Element ) {
                    DesignerApp.findEditorFor( (Element)reportComponent ).showPopupMenu( e );
                }
            }
            // For a double-click, an empty section opens the section dialog, an area opens it only
            // when it holds one empty section, and an element opens the properties dialog for a
            // selection made of that element.
            if( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1 ) {
                // no Action when the Object is not clickable
                if( reportComponent == null )
                    return;
                // if the click was on a section (without elements) we open the
                // SectionEditor
                if( reportComponent instanceof Section ) {
                    Section section = (Section)reportComponent;
                    if( section.getReportElementsCount() == 0 ) {
                        DesignerApp.dataModel.openSectionDialog( section );
                    }
                } else if( reportComponent instanceof Area ) {
                    Area area = (Area)reportComponent;
                    Section section = area.getSection( 0 );
                    if( area.getSectionCount() == 1 && section.getReportElementsCount() == 0 ) {
                        DesignerApp.dataModel.openSectionDialog( section );
                    }
                } else if( reportComponent instanceof Element ) {
                    // open the PropertiesEditor for Element
                    PropertiesEditorInit.showEditorDialog( DesignerFrame.instance.getModel().getActiveEditor().createSelection( new Object[]{ reportComponent } ), null );
                }
            }
            return;
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.
         *      MouseEvent)
         */
        @Override
        public void mouseEntered( MouseEvent mouseevent ) {
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.
         *      MouseEvent)
         */
        @Override
        public void mouseExited( MouseEvent mouseevent ) {
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.
         *      MouseEvent)
         */
        @Override
        public void mousePressed( MouseEvent mouseevent ) {
            // Platforms differ in whether the press or the release is the popup trigger.
            if( mouseevent.isPopupTrigger() ) {
                // Where the press is the trigger, the following release has isPopupTrigger false
                // and a non-left button, so mouseReleased returns early and the popup is not shown
                // twice.
                mouseReleased( mouseevent );
            }
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.
         *      MouseEvent)
         */
        @Override
        public void mouseClicked( MouseEvent mouseevent ) {
        }

        /**
         * Mirrors the editor's selection into the tree by matching each visible row's user object
         * against the selected elements. getRowCount counts only visible rows, so elements under
         * collapsed nodes are not selected.
         */
        @Override
        public void stateChanged( ChangeEvent changeevent ) {
            DesignerDocument document = ActiveViews.getActiveReportEditor( false );
            if( document != null ) {
                DesignElement[] selection = document.getPage().getSelectionModel().getElements();
                List<TreePath> newSelected = new ArrayList<TreePath>();

                for( int rowIndex = 0; rowIndex < tree.getRowCount(); rowIndex++ ) {
                    Object node = tree.getPathForRow( rowIndex ).getLastPathComponent();
                    if( node instanceof DefaultMutableTreeNode ) {
                        for( DesignElement des : selection ) {
                            if( ((Object)des.getElement()).equals( ((DefaultMutableTreeNode)node).getUserObject() ) ) {
                                newSelected.add( tree.getPathForRow( rowIndex ) );
                            }
                        }
                    }
                }
                // Raising the flag around setSelectionPaths stops valueChanged from sending this
                // selection back to the editor.
                suppressSelectionEvents = true;
                tree.getSelectionModel().setSelectionPaths( newSelected.toArray( new TreePath[newSelected.size()] ) );
                suppressSelectionEvents = false;
            }
        }
    }

    @Override
    public void setEnabled( boolean enabled ) {
        // Also enables the tree; setReport changes only the tree's enabled state, not the panel's.
        super.setEnabled( enabled );
        tree.setEnabled( enabled );
    }
}
