package com.inet.designer.plugin.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Node;
import com.inet.designer.ActiveEditorHolder;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldsBrowser;
import com.inet.designer.i18n.Messages;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

/**
 * Keeps the fields browser window of each IDE window and lets it follow the active report of the Designer.
 */
class OpenToolListener implements PropertyChangeListener {

    /** the fields browser window of each IDE window */
    private final Map<Browser, JDialog> windows = new HashMap<>();

    /**
     * Returns the fields browser window of the IDE window, created on the first call. The window shows the fields
     * browser of the report node whose viewer is active in the IDE window.
     *
     * @param browser the IDE window
     * @return the window, not shown yet
     */
    JDialog getFieldsBrowserWindow( Browser browser ) {
        // One window per IDE window. It stays in the map for the lifetime of the listener.
        JDialog window = windows.get( browser );
        if( window == null ) {
            // Not modal, so fields can be dragged from it into the report while it is open.
            window = new JDialog( browser, Messages.getMsg( "ViewActions.Field_Browser" ), false );
            window.setSize( 250, 400 );
            window.setLocationRelativeTo( browser );
            windows.put( browser, window );
        }
        Node node = browser.getActiveNode();
        Container content = window.getContentPane();
        // The content is swapped only when the active node is a report whose browser is not shown
        // yet. For any other node the last browser stays.
        if( node instanceof ReportFileNode && ((ReportFileNode)node).fieldsBrowser.getParent() != content ) {
            content.removeAll();
            // Adding the browser here takes it out of any other window that showed it before.
            content.add( ((ReportFileNode)node).fieldsBrowser );
            content.validate();
        }
        return window;
    }

    /**
     * Shows the fields of the selected report (main report or subreport) of the active editor in the fields browser
     * windows.
     *
     * @param evt the change of the Designer's active editor or of its selected report
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // Other property changes are ignored.
        if( "reportTabPanelChanged".equals( evt.getPropertyName() ) ) {
            ReportEditor editor = ActiveEditorHolder.getActiveEditor();
            for( JDialog window : windows.values() ) {
                for( Component component : window.getContentPane().getComponents() ) {
                    // A window that never showed a report has no FieldsBrowser and is skipped.
                    // With no active editor the browsers get a null engine.
                    if( component instanceof FieldsBrowser ) {
                        ((FieldsBrowser)component).setEngine( editor == null ? null : editor.getSelectedEngine() );
                    }
                }
            }
        }
    }
}
