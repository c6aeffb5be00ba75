/*
 * Builds the bottom bar of a file chooser dialog: an open or save button, a cancel button and, in
 * save dialogs, a toggle that shows or hides a keyword panel above the bar. The panel registers
 * itself with the selection model, the approval notifier and the filter model. Selection changes,
 * filter changes and approve or reject requests therefore all come back here to enable, relabel or
 * click its buttons. Pressing the main button runs the resolution of the selection or typed name
 * as an AsyncCallback inside FileChooserIcons.runWithLock, which writes the outcome into the
 * shared ViewState. A returned message pair is shown as an error, while a null result disposes the
 * dialog. Cancel writes mode 0, the current node and null files into the same ViewState before
 * disposing.
 */
package com.inet.report.filechooser.buttonbar;

import com.inet.guilib.AsyncCallback;
import com.inet.lib.io.SuffixFilter;
import com.inet.lib.util.EncodingFunctions;
import com.inet.report.filechooser.approve.ApprovalListener;
import com.inet.report.filechooser.approve.ApprovalNotifier;
import com.inet.report.filechooser.filter.FilterChangeListener;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.keywords.KeywordPanel;
import com.inet.report.filechooser.locationbar.FileNamePanel;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.state.ViewState;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.report.filechooser.utils.NameValidator;
import com.inet.swing.LaF;
import com.inet.swing.SwingFunctions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * ButtonBarPanel describes the bottom part of the file chooser. It contains an ok and a cancel
 * button and a keyword area that can be shown or hidden. The ok button is enabled if files are
 * selected or the location bar contains a file name. If cancel is pressed then the user
 * disapproves this chooser and the dialog will be closed.
 */
public class ButtonBarPanel extends JPanel implements ApprovalListener, FilterChangeListener, SelectionListener {

    /**
     * Clicked programmatically by onReject, so a reject request takes the same path as a user
     * pressing cancel.
     */
    private JButton cancelButton;

    /**
     * Becomes the root pane's default button in init; its enabled state and label are recomputed
     * in onSelectionChanged.
     */
    private JButton okButton;

    /**
     * Holds the whole open/save logic and is attached to okButton, so both a real click and
     * doClick from onApprove run it.
     */
    private AbstractAction openSaveAction;

    /**
     * The JFileChooser dialog type given to the constructor; only OPEN_DIALOG gets the open logic,
     * and every other value takes the save branches in the action and in onSelectionChanged.
     */
    private final int mode;

    /**
     * Supplies its label and icon lazily by overriding getValue instead of calling putValue, so
     * the toggle button reads them from Messages and FileChooserIcons when it is built from this
     * action.
     */
    private AbstractAction keywordToggleAction = new AbstractAction() {

        @Override
        public void actionPerformed( ActionEvent e ) {
            // Only a toggle button source is handled; its selected state after the click decides
            // whether the keyword panel is added or removed.
            if( e.getSource() instanceof JToggleButton ) {
                JToggleButton comp = (JToggleButton)e.getSource();
                if( comp.isSelected() ) {
                    showKeywordArea();
                } else {
                    hideKeywordArea();
                }
            }
        }

        @Override
        public Object getValue( String key ) {
            // "Name" and "SmallIcon" are the string values of Action.NAME and Action.SMALL_ICON,
            // the keys a Swing button reads its text and icon from.
            if( "Name".equals( key ) ) {
                return Messages.get( "keywordarea.togglebutton.name" );
            } else if( "SmallIcon".equals( key ) ) {
                return FileChooserIcons.loadIcon( "tag_16.gif" );
            }
            return super.getValue( key );
        }
    };

    /**
     * Created once in the constructor and then repeatedly added to and removed from the NORTH slot
     * of this panel by the toggle.
     */
    private KeywordPanel keywordArea;

    /**
     * Read for the current folder node and the selected files, both when the main button runs and
     * when the button state is recomputed.
     */
    private final FileSelection selectionModel;

    /**
     * Supplies the typed file name; resolveSelection and onSelectionChanged both read it, so
     * typing alone can enable the button.
     */
    private final FileNamePanel locationBar;

    /**
     * The roots set is captured by the action and passed to resolveSelection so typed paths
     * containing a separator can be resolved against every root.
     */
    public ButtonBarPanel( final TreeSet<RootEntry> roots, int mode, final JDialog dialog, final boolean confirmOverwrite,
            final FileSelection selectionModel, ApprovalNotifier approvalNotifier, FileNamePanel locationBar,
            final FilterModel filterModel, final ViewState viewState ) {
        super( new BorderLayout() );
        this.mode = mode;
        this.selectionModel = selectionModel;
        this.locationBar = locationBar;
        // Registering here means the panel receives selection, approval and filter callbacks from
        // the moment it is constructed, before it is visible.
        selectionModel.addListener( this );
        approvalNotifier.addListener( this );
        filterModel.addChangeListener( this );
        JPanel p = new JPanel( new BorderLayout() );
        p.setBorder( new CompoundBorder( LaF.getBorder( 1 ), new EmptyBorder( 10, 10, 10, 0 ) ) );
        add( p, BorderLayout.SOUTH );

        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 0 ) );

        p.add( buttonPanel, BorderLayout.CENTER );

        JPanel leftPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );

        // The left panel with the keyword toggle is placed only in save dialogs; in other modes
        // the toggle is still created but never shown.
        if( mode == JFileChooser.SAVE_DIALOG ) {
            p.add( leftPanel, BorderLayout.WEST );
        }

        cancelButton = new JButton( Messages.get( "dialog.cancel" ) );
        cancelButton.addActionListener( new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Cancelling stores the current node but null files, so whoever reads the view
                // state afterwards sees no chosen file.
                viewState.setMode( 0 );
                viewState.setNode( selectionModel.getNode() );
                viewState.setFiles( null );
                dialog.dispose();
            }
        } );

        okButton = new JButton();
        if( mode == JFileChooser.OPEN_DIALOG ) {
            okButton.setText( Messages.get( "dialog.open" ) );
        } else {
            okButton.setText( Messages.get( "dialog.save" ) );
        }

        openSaveAction = new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent event ) {
                // call() returns null on success, a two-element array of message and title for an
                // error, or an empty array to abort silently; onSuccess interprets these three
                // cases.
                FileChooserIcons.runWithLock( FileChooserIcons.resolveOwner( event.getSource() ), new AsyncCallback<String[], Void>() {

                    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "this is a file chooser" )
                    @Override
                    public String[] call() throws Exception {
                        // Mode 1 is set first; every early non-null return below resets it to 0,
                        // so only a completed choice leaves mode 1 in the view state.
                        viewState.setMode( 1 );

                        FolderEntry file = selectionModel.getNode();
                        if( file instanceof SearchResult2 ) { // use the folder behind a search result
                            file = ((SearchResult2)file).getParent2();
                        }
                        viewState.setNode( file );
                        // In open mode selected files take precedence; the typed name is consulted
                        // only when nothing is selected.
                        if( mode == JFileChooser.OPEN_DIALOG ) {
                            FileEntry[] files = selectionModel.getFiles();
                            if( files != null && files.length > 0 ) {
                                viewState.setFiles( files );
                            } else {
                                // The current folder's URL is the context, so a relative typed
                                // path resolves against it; without a folder the context is null.
                                Object obj = resolveSelection( roots, file == null ? null : createUrlFromPath( file.getPath() ) );
                                // A String array from resolveSelection is always an error pair and
                                // is passed straight back for display.
                                if( obj instanceof String[] ) {
                                    viewState.setMode( 0 );
                                    return (String[])obj;
                                }

                                String filename = "";
                                FileEntry fileEntry = null;

                                // The pair is scanned by type: a String is the typed name, a
                                // FileEntry is an existing file whose parent becomes the folder,
                                // and a FolderEntry replaces the folder.
                                if( obj instanceof Object[] ) {
                                    Object[] files2 = (Object[])obj;
                                    for( Object object : files2 ) {
                                        if( object instanceof String ) {
                                            filename = (String)object;
                                        } else if( object instanceof FileEntry ) {
                                            fileEntry = (FileEntry)object;
                                            file = fileEntry.getParent();
                                        } else if( object instanceof FolderEntry ) {
                                            file = (FolderEntry)object;
                                        }
                                    }
                                }

                                // Neither a name nor an existing file was found, so nothing can be
                                // opened.
                                if( filename.length() == 0 && fileEntry == null ) {
                                    viewState.setMode( 0 );
                                    return new String[]{ Messages.get( "save.error.nofilename.msg" ), Messages.get( "save.error.nofilename.title" ) };
                                }

                                // Without a folder the resolved file is used as is; with an empty
                                // name but a resolved file, that file is used; otherwise the name
                                // is looked up in the folder, for example folder X and name
                                // "sales" gives X.getReport("sales").
                                FileEntry resultEntry = file == null ? fileEntry : (filename.length() == 0 && fileEntry != null ? fileEntry : file.getReport( filename ));
                                if( resultEntry == null && file != null ) {
                                    FileFilter filter = filterModel.getSelectedFilter();
                                    // The suffix correction is tried only when the name has no dot
                                    // after its first character (indexOf is -1 or 0, as in "sales"
                                    // or ".x") and the selected filter is a SuffixFilter; the
                                    // corrected name is then looked up again.
                                    if( filename.indexOf( '.' ) <= 0 && filter instanceof SuffixFilter ) {
                                        filename = ((SuffixFilter)filter).correctFile( new File( filename ) ).getName();
                                    }
                                    resultEntry = file.getReport( filename );
                                }
                                if( resultEntry == null ) {
                                    viewState.setMode( 0 );
                                    return new String[]{ Messages.get( "save.error.filenotfound.msg" ), Messages.get( "save.error.filenotfound.title" ) };
                                }

                                viewState.setFiles( new FileEntry[]{ resultEntry } );
                            }
                        } else {
                            // In save mode only String and FolderEntry elements of the resolved
                            // pair are used; with no separator in the typed name the pair is
                            // {name, null} and the folder stays the selected node.
                            Object obj = resolveSelection( roots, file == null ? null : createUrlFromPath( file.getPath() ) );
                            if( obj instanceof String[] ) {
                                viewState.setMode( 0 );
                                return (String[])obj;
                            }

                            String filename = "";

                            if( obj instanceof Object[] ) {
                                Object[] files2 = (Object[])obj;
                                for( Object object : files2 ) {
                                    if( object instanceof String ) {
                                        filename = (String)object;
                                    } else if( object instanceof FolderEntry ) {
                                        file = (FolderEntry)object;
                                    }
                                }
                            }

                            if( filename.length() == 0 ) {
                                viewState.setMode( 0 );
                                return new String[]{ Messages.get( "save.error.nofilename.msg" ), Messages.get( "save.error.nofilename.title" ) };
                            }

                            // NameValidator returns null for an acceptable name, otherwise the
                            // message that is shown under the createfile title.
                            String msg = new NameValidator( null, false ).validate( filename );
                            if( msg != null ) {
                                viewState.setMode( 0 );
                                return new String[]{ msg, Messages.get( "save.error.createfile.title" ) };
                            } else {
                                FileFilter filter = filterModel.getSelectedFilter();
                                // Same suffix correction as in open mode, applied before the
                                // existence check so the lookup and the creation use the final
                                // name.
                                if( filename.indexOf( '.' ) <= 0 && filter instanceof SuffixFilter ) {
                                    filename = ((SuffixFilter)filter).correctFile( new File( filename ) ).getName();
                                }

                                // validate write access to the file itself
                                FileEntry reportEntry = file == null ? null : file.getReport( filename );
                                // Confirmation is only requested when the entry already exists
                                // and confirmOverwrite is set. Without confirmOverwrite
                                // the create below runs directly.
                                if( reportEntry != null ) {
                                    // An existing entry whose rights lack the bit with value 2 is
                                    // rejected with an error naming the file instead of asking to
                                    // overwrite it.
                                    if( confirmOverwrite ) {
                                        if( (reportEntry.getRights() & 2) <= 0 ) {
                                            viewState.setMode( 0 );
                                            return new String[]{ Messages.formatSingle( "save.error.nowriteright.msg", filename ),
                                                    Messages.get( "save.error.nowriteright.title" ) };
                                        }
                                        // The confirmation dialog is shown from inside call(),
                                        // parented to the window that contains this panel.
                                        int result = JOptionPane.showConfirmDialog( SwingUtilities.getWindowAncestor( ButtonBarPanel.this ),
                                                Messages.formatSingle( "save.error.overwrite.msg", filename ),
                                                Messages.get( "save.error.overwrite.title" ), javax.swing.JOptionPane.YES_NO_OPTION,
                                                javax.swing.JOptionPane.QUESTION_MESSAGE );
                                        // abort overwriting existing files if the user does not want it
                                        if( result != JOptionPane.YES_OPTION ) {
                                            viewState.setMode( 0 );
                                            // An empty array makes onSuccess neither dispose the
                                            // dialog nor show a message, so the user stays in the
                                            // chooser after declining.
                                            return new String[0];
                                        }
                                    }
                                }
                                try {
                                    // A missing target folder is reported as directory not found
                                    // rather than letting createReport run on null.
                                    if( file == null ) {
                                        viewState.setMode( 0 );
                                        return new String[]{ Messages.get( "save.error.directorynotfound.msg" ),
                                                Messages.get( "save.error.directorynotfound.title" ) };
                                    }
                                    // The report is created with zero bytes so the entry exists
                                    // when the dialog closes; any Throwable is printed and turned
                                    // into an error pair carrying its message.
                                    reportEntry = file.createReport( filename, new ByteArrayInputStream( new byte[0] ) );
                                } catch( Throwable e ) {
                                    e.printStackTrace();
                                    viewState.setMode( 0 );
                                    return new String[]{
                                            Messages.formatSingle( "save.error.createfile.msg", e.getMessage() ), Messages.get( "save.error.createfile.title" ) };
                                }
                                viewState.setFiles( new FileEntry[]{ reportEntry } );

                            }
                        }
                        // Null signals success for both modes; onSuccess then disposes the dialog.
                        return null;
                    }

                    @Override
                    public void onSuccess( String[] strings ) {
                        // The superclass handling runs before the result is interpreted.
                        super.onSuccess( strings );
                        String[] msg = strings;
                        if( msg == null ) {
                            dialog.dispose();
                        } else if( msg.length == 2 ) {
                            JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( ButtonBarPanel.this ), msg[0], msg[1],
                                                           javax.swing.JOptionPane.ERROR_MESSAGE );
                        }
                    }

                    @Override
                    public void onFailure( Throwable t ) {
                        // Reached when call() throws instead of returning; the exception message
                        // is shown under the generic error title.
                        super.onFailure( t );
                        t.printStackTrace();
                        JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( ButtonBarPanel.this ), t.getMessage(), Messages.get( "gui.label.error" ),
                                                       javax.swing.JOptionPane.ERROR_MESSAGE );
                    }

                } );
            }
        };

        okButton.addActionListener( openSaveAction );

        okButton.setName( "inet.lib.ok" );
        cancelButton.setName( "inet.lib.cancel" );
        JButton[] buttons = new JButton[]{ okButton, cancelButton };
        // The loop below adds the buttons in whatever order the array holds after sortButtons.
        SwingFunctions.sortButtons( buttons );
        for( int i = 0; i < buttons.length; i++ ) {
            if( i > 0 ) {
                add( Box.createHorizontalStrut( 10 ) );
            }
            buttonPanel.add( buttons[i] );
        }

        // The keyword panel starts with an empty file list.
        keywordArea = new KeywordPanel( true, selectionModel );
        keywordArea.setFiles( new ArrayList<>() );
        keywordArea.setBorder( new CompoundBorder( LaF.getBorder( 1 ), new EmptyBorder( 10, 10, 10, 10 ) ) );
        keywordArea.setPreferredSize( new Dimension( 200, 140 ) );

        // Constructing the toggle from the action makes it read the label and icon from the
        // overridden getValue.
        final JToggleButton keywordToggleButton = new JToggleButton( keywordToggleAction );
        leftPanel.add( keywordToggleButton );

        // Computes the initial enabled state and label once, before any selection event arrives.
        onSelectionChanged( null );
    }

    /**
     * Returns a String array pair on error, otherwise an Object[2] of {typed name or resolved
     * FileEntry, folder or null}; a name without a slash or backslash is returned as {name, null}
     * without any resolving.
     */
    private Object resolveSelection( TreeSet<RootEntry> roots, URL context ) {
        String filename = locationBar.getFileName();
        if( filename == null || filename.length() == 0 ) {
            return new String[]{ Messages.get( "save.error.nofilename.msg" ), Messages.get( "save.error.nofilename.title" ) };
        }
        Object[] result = new Object[2];

        result[0] = filename;

        // Backslashes are turned into slashes only for finding the last separator; the unmodified
        // name is what gets turned into a URL.
        String filenameForIndexOf = filename.replace( '\\', '/' );
        int sep = filenameForIndexOf.lastIndexOf( '/' );
        if( sep >= 0 ) { // resolve the file
            // try to resolve the node/file
            URL entryUrl;
            // A relative name is resolved against the context URL of the current folder; a null
            // URL means the name cannot form a URL at all.
            URL filenameUrl = createUrl( filename, context );
            if( filenameUrl == null ) {
                return new String[]{ Messages.get( "save.error.novalidfilename.msg" ), Messages.get( "save.error.novalidfilename.title" ) };
            }
            FsEntry resolvedEntry = FileResolver.resolveAny( roots.toArray( new RootEntry[roots.size()] ), filenameUrl );
            if( resolvedEntry != null ) {
                // now get the rest of the parameter
                entryUrl = createUrlFromPath( resolvedEntry.getPath() );
                if( entryUrl != null ) {
                    String cutFile = "";
                    String url1 = filenameUrl.toString();
                    String url2 = entryUrl.toString();
                    if( url1.length() > url2.length() ) {
                        cutFile = url1.substring( url2.length() );
                        if( cutFile.length() > 0 ) {
                            if( cutFile.startsWith( "/" ) ) {
                                cutFile = cutFile.substring( 1 );
                            }
                            // A remainder still containing a slash, or a typed name ending in a
                            // slash, means an intermediate folder does not exist, which is
                            // reported as directory not found.
                            if( cutFile.indexOf( '/' ) < 0 && !filenameForIndexOf.endsWith( "/" ) ) {
                                // ok, we detected a filename
                            } else {
                                return new String[]{ Messages.get( "save.error.directorynotfound.msg" ),
                                        Messages.get( "save.error.directorynotfound.title" ) };
                            }
                        }
                    }

                    // The remainder comes from a percent-encoded URL and is decoded back to a
                    // plain name; when the resolved entry is a file, the file itself replaces it.
                    result[0] = EncodingFunctions.decodeUrlParameter( cutFile );
                    if( resolvedEntry instanceof FileEntry ) {
                        result[0] = resolvedEntry;
                        result[1] = resolvedEntry.getParent();
                    } else if( resolvedEntry instanceof FolderEntry ) {
                        result[1] = resolvedEntry;
                    }

                } else {
                    return new String[]{ Messages.get( "save.error.novalidfilename.msg" ), Messages.get( "save.error.novalidfilename.title" ) };
                }

            } else {
                // if we get here, then resolving the file failed
                return new String[]{ Messages.get( "save.error.directorynotfound.msg" ), Messages.get( "save.error.directorynotfound.title" ) };
            }

        }
        return result;
    }

    /**
     * Builds an absolute URL from a path with no context to resolve against.
     */
    private URL createUrlFromPath( String path ) {
        return createUrl( path, null );
    }

    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "create the url from the file" )
    URL createUrl( String path, URL context ) {
        // A path starting with two backslashes is converted through File so it becomes a file URL;
        // if that fails the general cases below still run.
        if( path.startsWith( "\\\\" ) ) { // UNC for the file:////
            try {
                return new File( path ).toURI().toURL();
            } catch( MalformedURLException e ) {
                // if this fails, then fall to the next cases
            }
        }
        URL obj = null;
        try {
            // A null encoding is turned into an IOException so it takes the same fallback as a
            // malformed URL, since MalformedURLException is itself an IOException.
            String encodedPath = EncodingFunctions.encodeUrlPath( path );
            if( encodedPath == null ) {
                throw new IOException();
            }

            if( context != null ) {
                obj = new URL( context, encodedPath );
            } else {
                obj = new URL( encodedPath );
            }
        } catch( IOException e ) {
            boolean invalidURL = false;
            try {
                if( context != null ) {
                    try {
                        // resolve a relative file path against the context
                        File file = new File( path );
                        // A relative path is joined to the folder the context URL points to; if
                        // the context cannot become a URI, the path is used on its own.
                        if( !file.isAbsolute() ) {
                            file = new File( new File( context.toURI() ), path );
                        }
                        obj = file.toURI().toURL();
                    } catch( URISyntaxException e1 ) {
                        obj = new File( path ).toURI().toURL();
                    }
                } else {
                    obj = new File( path ).toURI().toURL();
                }
            } catch( IOException e1 ) {
                // Callers treat the null result as an invalid file name.
                invalidURL = true;
            }
            if( invalidURL ) {
                return null;
            }
        }
        return obj;
    }

    /**
     * The packRequired property change lets a listener resize the window to fit the added panel;
     * the old and new values differ so the event always fires.
     */
    private void showKeywordArea() {
        add( keywordArea, BorderLayout.NORTH );
        firePropertyChange( "packRequired", false, true );

    }

    /**
     * Fires packRequired with reversed values so a listener can shrink the window after removal.
     */
    private void hideKeywordArea() {
        remove( keywordArea );
        firePropertyChange( "packRequired", true, false );
    }

    @Override
    public void onSelectionChanged( SelectionEvent evt ) {
        FileEntry[] files = selectionModel.getFiles();
        // In open mode with nothing selected the button follows the typed name; with one file it
        // reads open and with several open all, and any selected file lacking the rights bit with
        // value 4 disables it.
        if( this.mode == JFileChooser.OPEN_DIALOG ) {
            boolean canWrite = true;
            // disable the button if any selected file lacks the required right
            if( files != null ) {
                for( FileEntry file : files ) {
                    if( (file.getRights() & 4) != 4 ) {
                        canWrite = false;
                    }
                }
            }
            if( files == null || files.length == 0 ) {
                okButton.setEnabled( locationBar.getFileName().length() > 0 );
                okButton.setText( Messages.get( "dialog.open" ) );
            } else if( files.length == 1 ) {
                okButton.setEnabled( canWrite );
                okButton.setText( Messages.get( "dialog.open" ) );
            } else {
                okButton.setEnabled( canWrite );
                okButton.setText( Messages.get( "dialog.openall" ) );
            }
        } else {
            // Save dialogs enable the button only when a file name has been typed, whatever is
            // selected.
            okButton.setEnabled( locationBar.getFileName().length() > 0 );
        }

    }

    @Override
    public void onApprove() {
        // doClick fires the same action a user click would, so an approval runs the full open/save
        // logic.
        okButton.doClick();
    }

    @Override
    public void onReject() {
        // Delegates to the cancel button so a reject updates the view state and disposes the
        // dialog exactly like a manual cancel.
        cancelButton.doClick();
    }

    /**
     * Needs the panel to already sit inside a root pane, because getRootPane is dereferenced
     * directly.
     */
    public void init() {
        getRootPane().setDefaultButton( okButton );
    }

    @Override
    public void onChanged() {
        // A filter change recomputes the button state exactly like a selection change.
        onSelectionChanged( null );
    }

}
