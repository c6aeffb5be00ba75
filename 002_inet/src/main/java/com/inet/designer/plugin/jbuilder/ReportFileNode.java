package com.inet.designer.plugin.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.DuplicateNodeException;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.InvalidUrlException;
import com.borland.primetime.vfs.Url;
import com.inet.designer.ActiveEditorHolder;
import com.inet.designer.DesignerApp;
import com.inet.designer.EmbeddedUtils;
import com.inet.designer.DesignerIcons;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldsBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.DesignerMessages;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Icon;

/**
 * <code>ReportFileNode</code> is the FileNode to handle report files in the IDE. So
 * it is a project entry. This node has a node viewer registered.
 */
public class ReportFileNode extends FileNode {

    public static final Icon ICON = DesignerIcons.getIcon( "cc_doc_16.gif" );

    private Engine engine;

    private ReportEditor reportEditor;

    final FieldsBrowser fieldsBrowser;

    /**
     * Builds this filenode
     * 
     * @param project a <code>Project</code> value Project
     * @param node a <code>Node</code> value
     * @param url an <code>Url</code> value
     * @throws DuplicateNodeException thrown by the <code>FileNode</code> constructor
     */
    public ReportFileNode( Project project, Node node, Url url ) throws DuplicateNodeException {
        super( project, node, url );
        fieldsBrowser = new FieldsBrowser();
        ActiveEditorHolder.registerFieldsBrowser( fieldsBrowser );
    }

    public Icon getDisplayIcon() {
        return ICON;
    }

    final synchronized Engine getEngine() {
        // Any failure while opening the file leaves engine null and returns null, so the next call
        // tries again.
        if( engine == null ) {
            try {
                Engine loaded = new Engine();
                // The file path is trimmed of surrounding whitespace before it is used as the
                // report file.
                loaded.setReportFile( getUrl().getFile().trim() );
                engine = loaded;
            } catch( ReportException ex1 ) {
                return null;
            } catch( Throwable ex1 ) {
                return null;
            }
        }
        return engine;
    }

    final synchronized ReportEditor getReportEditor() {
        if( reportEditor == null ) {
            getEngine();
            // When the engine is null a message goes to the status bar, and the editor is
            // created with an empty report.
            if( engine == null ) {
                // Engine could not be created
                Browser.findBrowser( this ).getStatusView().setText( Messages.getMsg( "plugin.viewer.fileNotExist" ), 2 );
                engine = new Engine();
            }
            reportEditor = EditorComponent.createEditor( engine, DesignerApp.fieldBrowser, false );
            Engine tabEngine = reportEditor.getSelectedEngine();
            fieldsBrowser.setEngine( tabEngine );
            ReportBrowser.getInstance().setReport( tabEngine );
        }
        return reportEditor;
    }

    public boolean isModified() {
        if( reportEditor != null && reportEditor.isChanged() ) {
            return true;
        } else {
            return false;
        }
    }

    final synchronized void createEmptyEngine() throws ReportException {
        engine = RDC.createEmptyEngine();
        EmbeddedUtils.setDefaultPageLayout( engine );
        Vector s = engine.getSections();
        for( int i = 0; i < s.size(); i++ ) {
            Section sec = (Section)s.elementAt( i );
            // Sections of type 2 get height 400 and all others 800.
            sec.setHeight( sec.getType() == 2 ? 400 : 800 );
        }
    }

    public synchronized void save() throws IOException, InvalidUrlException {
        try {
            // This saves the node's engine field, not reportEditor.getEngine(). It assumes
            // getEngine or createEmptyEngine has already set that field.
            RDC.saveEngine( new File( getUrl().getFile() ), engine );
        } catch( ReportException e ) {
            DesignerMessages.showError( e );
            // A ReportException is reported first and then rethrown as an IOException, which keeps
            // only its message.
            throw new IOException( e.getMessage() );
        }
        if( reportEditor != null ) {
            reportEditor.setNotChanged();
        }
    }

    public synchronized void revert() throws IOException {
        // The editor may not have been created yet, since reportEditor stays null until
        // getReportEditor runs.
        // The editor and the report are dropped, so the next call of getReportEditor loads the saved file again.
        if( reportEditor != null ) {
            reportEditor.dispose();
        }
        reportEditor = null;
        engine = null;
    }

    /**
     * A report node is always a leaf.
     */
    public Node[] getChildren() {
        return new Node[0];
    }

    public boolean hasChildren() {
        return false;
    }

}
