/*
 * Lays out a file-name field, a file-type combo and, for save dialogs, a location combo and a path
 * combo, and keeps them in step with a shared FileSelection model. In open dialogs every edit of
 * the name becomes the filter model's filter text; other dialog types get a NameValidator on the
 * field instead. A file or URL dropped on the field is resolved against the roots and pushed into
 * the selection model. Picking a location refills the path combo through
 * FileChooserIcons.runWithLock, and pendingPath carries the folder to select across that refill.
 * Selection events from other components come back through onSelectionChanged and
 * syncLocationSelection.
 */
package com.inet.report.filechooser.locationbar;

import com.inet.guilib.AsyncCallback;
import com.inet.lib.core.OS;
import com.inet.lib.io.SuffixFilter;
import com.inet.lib.util.IOFunctions;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.report.filechooser.transferable.FileTransferable;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.report.filechooser.utils.NameValidator;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * The panel that contains the file name and the filter selection.
 */
public class FileNamePanel extends JPanel implements SelectionListener, ActionListener
{

    /**
     * Action of the save-mode toggle button: a selected button hides the location and path rows,
     * and an unselected one shows them again.
     */
    private AbstractAction toggleAction = new AbstractAction()
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Only a JButton source is handled; the one such button is the toggle created in
            // buildUi for save dialogs.
            if( e.getSource() instanceof JButton )
            {
                JButton button = (JButton)e.getSource();
                // The selected flag is flipped here by hand, and the button's own setSelected
                // override switches its text between the open and close messages.
                button.setSelected( !button.isSelected() );
                if( button.isSelected() )
                {
                    hideLocationControls();
                }
                else
                {
                    showLocationControls();
                }
                // The grid only re-lays itself out after invalidate plus validate on the parent,
                // so rows added or removed become visible; the panel must already have a parent
                // here.
                invalidate();
                getParent().validate();
            }
        }

        @Override
        public Object getValue( String key )
        {
            // Name and icon are looked up on every request rather than stored with putValue, so
            // the button's first text and icon come from here; other keys fall back to the stored
            // values.
            if( Action.NAME.equals( key ) )
            {
                return Messages.get( "dialog.filebrowser.togglebutton.name.open" );
            }
            if( Action.SMALL_ICON.equals( key ) )
            {
                return FileChooserIcons.loadIcon( "filebrowser.png" );
            }
            return super.getValue( key );
        }
    };

    /**
     * Location widgets are created lazily by showLocationControls and kept, so hiding and showing
     * again reuses the same instances and their current selection.
     */
    private JLabel locationLabel;

    private JLabel pathLabel;

    private JComboBox filterBox;

    private JComboBox locationBox;

    private JComboBox pathBox;

    /**
     * Used both to list the locations and to resolve dropped URLs.
     */
    private final Set<RootEntry> roots;

    private FilterModel filterModel;

    private final FileSelection selectionModel;

    /**
     * Decides open versus save behaviour throughout: filter typing, validator, toggle button and
     * location rows.
     */
    private final int dialogType;

    /**
     * Folder that the path combo should select once a location refill has finished; set by
     * syncLocationSelection and cleared by finishSelection or the path branch of actionPerformed.
     */
    private FolderEntry pendingPath;

    private JPanel contentPanel;

    private JTextField fileNameField;

    private final String initialFileName;

    /**
     * Only created for dialog types other than open, so it stays null in open dialogs.
     */
    private NameValidator completer;

    /**
     * Creates the panel.
     *
     * @param roots the roots of the file browser
     * @param filterModel the filter model
     * @param dialogType the type of chooser dialog, one of
     *            {@link JFileChooser#OPEN_DIALOG},{@link JFileChooser#SAVE_DIALOG},
     *            {@link JFileChooser#CUSTOM_DIALOG}
     * @param selectionModel the selection model of the dialog
     * @param initialFileName the initially given file name (relevant for
     *            saveas)
     */
    public FileNamePanel( Set<RootEntry> roots, FilterModel filterModel, int dialogType, FileSelection selectionModel, String initialFileName )
    {
        // All fields must be set before buildUi, which reads every one of them.
        this.roots = roots;
        this.filterModel = filterModel;

        this.dialogType = dialogType;
        this.selectionModel = selectionModel;
        this.initialFileName = initialFileName;

        buildUi();
    }

    private void buildUi()
    {

        // On Windows the grid sits directly on this panel; elsewhere it goes into a nested panel
        // centred by a FlowLayout with zero gaps, so the grid keeps its preferred size instead of
        // stretching.
        contentPanel = this;

        if( !OS.isWindows() )
        {
            contentPanel = new JPanel();
            setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
            add( contentPanel );
        }

        GridBagLayout layout = new GridBagLayout();
        contentPanel.setLayout( layout );
        contentPanel.setBorder( new EmptyBorder( 10, 10, 5, 10 ) );

        JLabel label = new JLabel( //
            Messages.get( dialogType == JFileChooser.SAVE_DIALOG ? "dialog.saveas" : "dialog.filename" ) );
        // GridBagLayout orders rows by their number only: name is row 20, file type row 21, and
        // the location rows are 0 and 1 on Windows (above the name) or 30 and 31 elsewhere (below
        // the file type).
        contentPanel.add( label, new GridBagConstraints( 0, 20, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                         GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );

        fileNameField = new JTextField();
        fileNameField.setColumns( 30 );
        fileNameField.setName( "com.inet.report.filechooser.UnifiedFilechooser.filename" );
        // With an initial name "report.pdf", lastIndexOf gives 6 and only "report" is selected, so
        // typing replaces the base name but keeps the extension; for ".cfg" the index is 0 and
        // nothing is selected.
        if( dialogType == JFileChooser.SAVE_DIALOG && initialFileName != null )
        {
            fileNameField.setText( initialFileName );
            int i = initialFileName.lastIndexOf( "." );
            if( i > 0 )
            {
                fileNameField.select( 0, i );
            }
        }
        // Deferred to the event queue so the focus request runs after construction has finished,
        // when the field can take focus.
        SwingUtilities.invokeLater( new Runnable()
        {

            @Override
            public void run()
            {
                fileNameField.requestFocusInWindow();
            }
        } );

        if( dialogType == JFileChooser.OPEN_DIALOG )
        {
            // Insert, remove and attribute changes all push the whole current text, so the filter
            // always matches what is shown, including text set by a drop.
            fileNameField.getDocument().addDocumentListener( new DocumentListener()
            {

                @Override
                public void removeUpdate( DocumentEvent e )
                {
                    filterModel.setFilterText( fileNameField.getText() );
                }

                @Override
                public void insertUpdate( DocumentEvent e )
                {
                    filterModel.setFilterText( fileNameField.getText() );
                }

                @Override
                public void changedUpdate( DocumentEvent e )
                {
                    filterModel.setFilterText( fileNameField.getText() );
                }
            } );
        }
        else
        {
            // Every non-open dialog, save and custom alike, gets the validator; cleanUp uninstalls
            // it.
            completer = new NameValidator( fileNameField, true );
            completer.install();
        }

        // Lets files dragged onto the name field select them in the chooser.
        fileNameField.setDropTarget( new DropTarget( fileNameField, new DropTargetListener()
        {

            @Override
            public void dropActionChanged( DropTargetDragEvent dtde )
            {
                handleDragEvent( dtde );
            }

            /**
             * Called when a drag and drop event is finished. Resolves the
             * dropped file or URL and selects it.
             *
             * @param dtde event parameters
             */
            @SuppressWarnings({ "unchecked", "resource" })
            @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
            @Override
            public void drop( DropTargetDropEvent dtde )
            {
                // The drop is accepted as a copy before the data is read, and dropComplete(true)
                // is reported at the end even when nothing could be resolved.
                dtde.acceptDrop( DnDConstants.ACTION_COPY );
                Transferable transferable = dtde.getTransferable();
                URL url = null;
                // Flavors are tried in the order FileTransferable gives them, and the first one
                // that yields a URL ends the loop.
                for( DataFlavor flavor : FileTransferable.getSupportedFlavors() )
                {
                    try
                    {
                        Object data = transferable.getTransferData( flavor );
                        if( data != null )
                        {
                            // From a list, the first File that exists wins, and a File that does
                            // not exist is skipped; an FsEntry ends the scan at once, whatever its
                            // path.
                            if( data instanceof List )
                            {
                                for( Object o : (List<Object>)data )
                                {
                                    if( o instanceof File )
                                    {
                                        File file = (File)o;
                                        if( file.exists() )
                                        {
                                            url = file.toURI().toURL();
                                            break;
                                        }
                                    }
                                    else if( o instanceof FsEntry )
                                    {
                                        FsEntry desktopFile = (FsEntry)o;
                                        // A path that is not a valid URL throws
                                        // MalformedURLException, an IOException, which sends the
                                        // loop on to the next flavor.
                                        url = new URL( desktopFile.getPath() );
                                        break;
                                    }
                                }
                            }
                            else if( data instanceof InputStream )
                            {
                                // Stream content is decoded with the platform default charset and
                                // split at newlines; only the first line is used, as a file URL
                                // when it names an existing file, otherwise parsed directly as a
                                // URL.
                                byte[] content = IOFunctions.readBytes( (InputStream)data );
                                String s = new String( content );
                                if( s != null )
                                {
                                    String[] string = s.split( "\n" );
                                    // just add the first for now
                                    for( int i = 0; i < string.length; i++ )
                                    {
                                        String string2 = string[i];
                                        string2 = string2.trim();
                                        File file = new File( string2 );
                                        if( file.exists() )
                                        {
                                            url = file.toURI().toURL();
                                        }
                                        else
                                        {
                                            url = new URL( string2 );
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    catch( UnsupportedFlavorException | IOException e )
                    {
                        // An unsupported flavor or a read or URL error just moves on to the next
                        // flavor.
                        continue;
                    }
                    if( url != null )
                    {
                        break;
                    }
                }
                if( url != null )
                {
                    // The lookup is retried with the flag set to false when the first lookup finds
                    // no entry.
                    FsEntry entry = FileResolver.resolve( roots.toArray( new RootEntry[0] ), url, true );
                    if( entry == null )
                    {
                        entry = FileResolver.resolve( roots.toArray( new RootEntry[0] ), url, false );
                    }

                    // A file selects its parent folder together with the file, and its name goes
                    // into the field, which in open dialogs also updates the filter text through
                    // the document listener.
                    if( entry instanceof FileEntry )
                    {
                        FileEntry file = (FileEntry)entry;
                        FileNamePanel.this.selectionModel.fireNodeAndFilesChanged( fileNameField, file.getParent(), file );
                        String fileName = file.getName();
                        FileNamePanel.this.fileNameField.setText( fileName );
                        File f = new File( fileName );
                        FileFilter current = FileNamePanel.this.filterModel.getSelectedFilter();
                        // When the current filter rejects the dropped name, the first filter that
                        // accepts it is selected; setSelectedItem fires actionPerformed, which
                        // updates the filter model.
                        if( current != null && !current.accept( f ) )
                        {
                            for( FileFilter filter : FileNamePanel.this.filterModel.getFilters() )
                            {
                                if( filter.accept( f ) )
                                {
                                    FileNamePanel.this.filterBox.setSelectedItem( filter );
                                    break;
                                }
                            }
                        }
                    }
                    else if( entry instanceof FolderEntry )
                    {
                        // A folder only changes the current node; the name field is left as it is.
                        FolderEntry folder = (FolderEntry)entry;
                        FileNamePanel.this.selectionModel.fireNodeChanged( fileNameField, folder );
                    }
                }
                dtde.dropComplete( true );
            }

            @Override
            public void dragOver( DropTargetDragEvent dtde )
            {
                handleDragEvent( dtde );
            }

            @Override
            public void dragExit( DropTargetEvent dte )
            {
                // not needed

            }

            @Override
            public void dragEnter( DropTargetDragEvent dtde )
            {
                handleDragEvent( dtde );
            }

            /**
             * Called on drag events. Does nothing.
             *
             * @param dtde event parameters
             */
            @SuppressWarnings("unused")
            private void handleDragEvent( DropTargetDragEvent dtde )
            {
            }
        } ) );

        // Up and down keys announce "keynavigation" with true for down and false for up; old and
        // new values always differ, so every such key release reaches the property listeners.
        fileNameField.addKeyListener( new KeyAdapter()
        {

            @Override
            public void keyReleased( KeyEvent e )
            {
                super.keyReleased( e );
                if( e.getKeyCode() == KeyEvent.VK_DOWN )
                {
                    FileNamePanel.this.firePropertyChange( "keynavigation", false, true );
                }
                else if( e.getKeyCode() == KeyEvent.VK_UP )
                {
                    FileNamePanel.this.firePropertyChange( "keynavigation", true, false );
                }

            }
        } );

        // In save dialogs the field spans one column to leave column 2 for the toggle button;
        // otherwise it spans two.
        contentPanel.add( fileNameField,
                          new GridBagConstraints( 1, 20, dialogType == JFileChooser.SAVE_DIALOG ? 1 : 2, 1, 1, 0, GridBagConstraints.WEST,
                                                  GridBagConstraints.BOTH, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
        if( dialogType == JFileChooser.SAVE_DIALOG )
        {
            // The override keeps the button text in step with its selected flag, whichever way
            // that flag changes.
            JButton button = new JButton( toggleAction )
            {

                @Override
                public void setSelected( boolean b )
                {
                    super.setSelected( b );
                    if( b )
                    {
                        setText( Messages.get( "dialog.filebrowser.togglebutton.name.close" ) );
                    }
                    else
                    {
                        setText( Messages.get( "dialog.filebrowser.togglebutton.name.open" ) );
                    }
                }
            };
            // Calls setSelected with the unchanged value so the override runs once and the text
            // matches the current state.
            button.setSelected( button.isSelected() );
            contentPanel.add( button,
                              new GridBagConstraints( 2, 20, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                      new Insets( 0, 5, 5, 0 ), 0, 0 ) );
        }

        List<FileFilter> filters = filterModel.getFilters();
        // A null filter list becomes empty, so no file type row is shown.
        if( filters == null )
        {
            filters = new ArrayList<>();
        }
        else if( filters.size() > 0 )
        {
            // A non-empty list gets a catch-all filter appended at its end that accepts every
            // file; an empty list gets none.
            filters.add( new FileFilter()
            {

                @Override
                public String getDescription()
                {
                    return Messages.get( "filefilter.allfiles" );
                }

                @Override
                public boolean accept( File f )
                {
                    return true;
                }
            } );
        }

        // JComboBox selects the first array item, so the filter model starts with the first
        // filter, or with null when the list is empty.
        filterBox = new JComboBox( filters.toArray( new FileFilter[0] ) );
        filterBox.addActionListener( this );
        filterModel.setSelectedFilter( (FileFilter)filterBox.getSelectedItem() );
        filterBox.setRenderer( new FilterCellRenderer() );
        // The combo is created even without filters so the source checks in actionPerformed still
        // work, but it is only laid out when at least one filter exists.
        if( filters.size() > 0 )
        {
            JLabel labelFt = new JLabel( Messages.get( "dialog.filetype" ) );
            contentPanel.add( labelFt, new GridBagConstraints( 0, 21, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                               new Insets( 0, 0, 5, 0 ), 0, 0 ) );
            contentPanel.add( filterBox, new GridBagConstraints( 1, 21, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                                 new Insets( 0, 5, 5, 0 ), 0, 0 ) );
        }

        // Save dialogs start with the location rows shown; the toggle hides them.
        if( dialogType == JFileChooser.SAVE_DIALOG )
        {
            showLocationControls();
        }

        // Events whose source is this panel are ignored in onSelectionChanged.
        selectionModel.addListener( this );
    }

    private void showLocationControls()
    {
        // Only filled on the first call, when the location combo is created; later calls re-add
        // the existing widgets.
        List<FolderEntry> locations = new ArrayList<>();
        if( locationLabel == null )
        {
            locationLabel = new JLabel( Messages.get( "dialog.location" ) );
        }
        if( locationBox == null )
        {
            for( RootEntry root : roots )
            {
                for( FolderEntry folder : root.getRootFolders() )
                {
                    // Local folders with mark 5 are left out of the locations.
                    if( folder instanceof LocalFolder && ((LocalFolder)folder).getMark() == 5 )
                    {
                        continue;
                    }
                    locations.add( folder );
                }
            }
            locationBox = new JComboBox(locations.toArray(new FolderEntry[0]));
            locationBox.setRenderer( new LocationCellRenderer() );
            // With fewer than two locations there is nothing to choose, so the combo is disabled.
            locationBox.setEnabled( locations.size() > 1 );
            if( selectionModel.getNode() != null )
            {
                // Preselected before the listener is added, so this does not trigger a path reload
                // through actionPerformed.
                locationBox.setSelectedItem( selectionModel.getNode().getRootFolder() );
            }
            locationBox.addActionListener( this );
        }

        if( pathLabel == null )
        {
            pathLabel = new JLabel( Messages.get( "dialog.path" ) );
        }
        if( pathBox == null )
        {
            pathBox = new JComboBox();
            pathBox.setRenderer( new LocationCellRenderer() );
            // The folder set is built in call and applied in onSuccess, or onFailure when call
            // throws.
            FileChooserIcons.runWithLock( this, new AsyncCallback<TreeSet<FolderEntry>, Integer>()
            {

                @Override
                public TreeSet<FolderEntry> call()
                    throws Exception
                {
                    // With no locations the result is null; applyPathItems then skips the model
                    // and only adds the listener.
                    if( locations.size() > 0 )
                    {
                        if( selectionModel.getNode() != null )
                        {
							// The root of the current node wins; without a node the first location
							// is used.
							return collectPathItems( selectionModel.getNode().getRootFolder() );
                        }
                        return collectPathItems( locations.get( 0 ) );
                    }
                    return null;
                }

                private void applyPathItems( TreeSet<FolderEntry> folders )
                {
                    if( locations.size() > 0 )
                    {
                        // The sorted folders replace the model; the path listener is only added
                        // afterwards, so these programmatic selections do not reach
                        // actionPerformed.
                        FileNamePanel.this.pathBox.setModel( new DefaultComboBoxModel( folders.toArray( new FolderEntry[0] ) ) );

                        if( selectionModel.getNode() != null )
                        {
                            selectPathItem( selectionModel.getNode() );
                        }
                        else
                        {
                            // Without a current node, the folder the new model selected first is
                            // announced as the node, or null when the model holds no folder.
                            FileNamePanel.this.selectionModel.fireNodeChanged( this, FileNamePanel.this.pathBox.getSelectedItem() instanceof FolderEntry ? (FolderEntry)FileNamePanel.this.pathBox.getSelectedItem() : null );
                        }
                    }
                    FileNamePanel.this.pathBox.addActionListener( FileNamePanel.this );
                }

                @Override
                public void onFailure( Throwable caught )
                {
                    // collectPathItems throws IllegalStateException for a null folder; the combo
                    // is then disabled and shows a single message string, and its listener is
                    // never added.
                    if( caught instanceof IllegalStateException )
                    {
                        FileNamePanel.this.pathBox.setEnabled( false );
                        FileNamePanel.this.pathBox.setModel( new DefaultComboBoxModel(
                            new String[] { Messages.get( "location.error.unavailable" ) } ) );
                    }
                    else
                    {
                        super.onFailure( caught );
                    }
                }

                @Override
                public void onSuccess( TreeSet<FolderEntry> result )
                {
                    applyPathItems( result );
                }
            } );
        }
        // Adding a component that is already in the container just moves it, so repeated toggling
        // does not duplicate rows.
        contentPanel.add( locationLabel, new GridBagConstraints( 0, OS.isWindows() ? 0 : 30, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                                 GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        contentPanel.add( locationBox, new GridBagConstraints( 1, OS.isWindows() ? 0 : 30, 2, 1, 1, 0, GridBagConstraints.WEST,
                                                               GridBagConstraints.BOTH, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
        contentPanel.add( pathLabel, new GridBagConstraints( 0, OS.isWindows() ? 1 : 31, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                             GridBagConstraints.BOTH, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
        contentPanel.add( pathBox, new GridBagConstraints( 1, OS.isWindows() ? 1 : 31, 2, 1, 1, 0, GridBagConstraints.WEST,
                                                           GridBagConstraints.BOTH, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
        // Both property changes always fire because their old and new values differ;
        // hideLocationControls fires the reverse pairs.
        firePropertyChange( "filebrowser", false, true );
        firePropertyChange( "packRequired", true, false );
        // Aligns the location and path combos with the current node after the rows are shown
        // again.
        syncLocationSelection();

    }

    /**
     * Only removes the rows; the widgets and their models are kept for the next show, and the null
     * checks cover rows never created.
     */
    private void hideLocationControls()
    {
        if( locationLabel != null )
        {
            contentPanel.remove( locationLabel );
        }
        if( locationBox != null )
        {
            contentPanel.remove( locationBox );
        }
        if( pathLabel != null )
        {
            contentPanel.remove( pathLabel );
        }
        if( pathBox != null )
        {
            contentPanel.remove( pathBox );
        }
        invalidate();
        getParent().validate();
        firePropertyChange( "filebrowser", true, false );
        firePropertyChange( "packRequired", false, true );
    }

    /**
     * Returns all subfolders of a certain folder and, for a root folder, the
     * folder itself. Sets the state of the folder.
     *
     * @param folder the folder to be prepared
     * @return all subfolders and, for a root folder, the folder itself
     * @throws IllegalStateException if the folder is null
     */
    private TreeSet<FolderEntry> collectPathItems( FolderEntry folder ) throws IllegalStateException
    {
        // Sort order: drive folders first, then repository folders, then parentless folders, then
        // paths compared ignoring case. A TreeSet drops items that compare as 0, so two parentless
        // folders of the same kind, or paths that differ only in case, keep only the first added.
        TreeSet<FolderEntry> deep = new TreeSet<>( new Comparator<FolderEntry>()
        {

            private int compareNodes( FolderEntry f1, FolderEntry f2 )
            {
                // Two drive folders fall through to the repository, parent and path checks; a
                // non-drive folder compared with a drive folder returns 1.
                if( f1.isDriveFolder() )
                {
                    if( !f2.isDriveFolder() )
                    {
                        return -1;
                    }
                }
                else if( f2.isDriveFolder() && !f1.isDriveFolder() )
                {
                    return 1;
                }
                if( f1.isRepositoryFolder() )
                {
                    if( !f2.isRepositoryFolder() )
                    {
                        return -1;
                    }
                }
                else if( f2.isRepositoryFolder() && !f1.isRepositoryFolder() )
                {
                    return 1;
                }
                if( f1.getParent() == null )
                {
                    // Two parentless folders compare as equal here, before their paths are looked
                    // at.
                    return f2.getParent() == null ? 0 : -1;
                }
                if( f2.getParent() == null )
                {
                    return f1.getParent() == null ? 0 : 1;
                }
                return f1.getPath().compareToIgnoreCase( f2.getPath() );
            }

            @Override
            public int compare( FolderEntry folder1, FolderEntry folder2 )
            {
                return compareNodes( folder1, folder2 );
            }

        } );
		if( folder != null )
		{
            // Only direct subfolders are collected.
            List<FolderEntry> found = folder.getFolders();
			if( found.size() >= 1 )
			{
				deep.addAll( found );
			}
            // A root folder is listed itself as well as its subfolders and gets state 3; any other
            // folder gets state 4 and is not listed itself.
            if( folder.isRootFolder() )
            {
                folder.setState( 3 );
                deep.add( folder );
            }
            else
            {
                folder.setState( 4 );
            }
		}
		else
		{
			// Reported to the callbacks as the unavailable case.
			throw new IllegalStateException();
		}
        return deep;
    }

    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    public void actionPerformed( ActionEvent e )
    {
        // Dispatches by source to the location, path or filter combo.
        if( e.getSource().equals( locationBox ) )
        {
            // location is changed
            if( locationBox.getSelectedItem() instanceof FolderEntry )
            {
                final FolderEntry selectedLocation = (FolderEntry)locationBox.getSelectedItem();
                // The root is announced at once, and the path combo stays disabled until the
                // refill succeeds.
                selectionModel.fireNodeChanged( this, selectedLocation );
                pathBox.setEnabled( false );
                FileChooserIcons.runWithLock( this, new AsyncCallback<TreeSet<FolderEntry>, Integer>()
                {

                    @Override
                    public TreeSet<FolderEntry> call()
                        throws Exception
                    {
                        TreeSet<FolderEntry> result = collectPathItems( selectedLocation );
                        // A root folder always contributes itself, so the set can only be empty
                        // for a non-root location without subfolders; the thrown message is shown
                        // by onFailure as the combo's only item.
                        if( result == null || result.size() == 0 )
                        {
                            throw new IllegalStateException( Messages.get( "location.error.unavailable" ) );
                        }
                        return result;
                    }

                    private void applyPathItems( TreeSet<FolderEntry> folders )
                    {
                        // The new model selects its first folder in sorted order.
                        FileNamePanel.this.pathBox.setModel( new DefaultComboBoxModel<>( folders.toArray( new FolderEntry[0] ) ) );
						FileNamePanel.this.pathBox.setEnabled( true );
                        finishSelection();
                    }

                    private void finishSelection()
                    {
                        // selectPathItem fires the path combo's action; the path branch sees that
                        // the selection equals pendingPath and skips a second node event, so the
                        // node set by the selection model is not announced again.
                        if( pendingPath != null )
                        {
                            selectPathItem( pendingPath );
                            pendingPath = null;
                        }
                        else
                        {
                            // Without a pending folder the new first item becomes the node, so the
                            // selection follows the location change.
                            FileNamePanel.this.selectionModel.fireNodeChanged( FileNamePanel.this,  FileNamePanel.this.pathBox.getSelectedItem() instanceof FolderEntry ? (FolderEntry)FileNamePanel.this.pathBox.getSelectedItem() : null );
                        }
                    }

                    @Override
                    public void onFailure( Throwable caught )
                    {
                        // The failure message replaces the items, and a pending folder is still
                        // selected, which adds it to that model.
                        FileNamePanel.this.pathBox.setEnabled( false );
                        FileNamePanel.this.pathBox.setModel( new DefaultComboBoxModel(
                            new String[] { caught.getMessage() } ) );
						finishSelection();
                    }

                    @Override
                    public int getMinimumTime()
                    {
                        return 500;
                    }

                    @Override
                    public int getSleepTime()
                    {
                        return 500;
                    }

                    @Override
                    public void onSuccess( TreeSet<FolderEntry> result )
                    {
                        applyPathItems( result );
                    }
                } );
            }
        }
        else if( e.getSource().equals( pathBox ) )
        {
            // Skips the node event when the selection is the folder that syncLocationSelection
            // asked for, and always clears pendingPath afterwards.
            if( pendingPath == null || !pendingPath.equals( pathBox.getSelectedItem() ) )
            {
                selectionModel.fireNodeChanged( this, (FolderEntry)pathBox.getSelectedItem() );
            }
            pendingPath = null;
        }
        else if( e.getSource().equals( filterBox ) )
        {
            // Only save dialogs rewrite the file name on a filter change.
            if( dialogType == JFileChooser.SAVE_DIALOG )
            {
                // The model still holds the previous filter here, because it is updated at the end
                // of this branch.
                FileFilter filter = filterModel.getSelectedFilter();
                String fileName = getFileName();
                Object selectedFilter = filterBox.getSelectedItem();
                if( selectedFilter instanceof SuffixFilter )
                {
                    // The name is only rewritten when the previous filter accepted it:
                    // "report.pdf" has its last dot at 6, becomes "report", and correctFile's
                    // result name goes into the field; a name the old filter rejected stays as
                    // typed.
                    if( filter != null && filter.accept( new File( fileName ) ) )
                    {
                        int i = fileName.lastIndexOf( '.' );
                        if( i > 0 )
                        {
                            fileName = fileName.substring( 0, i );
                        }
                        File target = ((SuffixFilter)selectedFilter).correctFile( new File( fileName ) );
                        fileName = target.getName();
                        fileNameField.setText( fileName );
                    }
                }
            }
            // Done for every dialog type, after the name change above.
            filterModel.setSelectedFilter( (FileFilter)filterBox.getSelectedItem() );
        }
    }

    private void selectPathItem( FolderEntry value )
    {
        // Every model set in this class is a DefaultComboBoxModel, which the cast and addElement
        // rely on.
        DefaultComboBoxModel model = (DefaultComboBoxModel)pathBox.getModel();
        // A null folder leaves the selection untouched.
        if( value != null )
        {
            boolean present = false;

            // Membership is checked with equals by a linear scan over the model.
            for( int i = 0; i < model.getSize(); i++ )
            {
                if( value.equals( model.getElementAt( i ) ) )
                {
                    present = true;
                    break;
                }
            }
            // A non-editable JComboBox ignores an item that is not in its model, so a missing folder,
            // as one below the location's subfolders, is appended first.
            if( !present )
            {
                model.addElement( value );
            }

            // Selecting fires the combo's action listeners, so actionPerformed's path branch runs
            // unless the listener is not yet added.
            pathBox.setSelectedItem( value );
        }
    }

    @Override
    public void onSelectionChanged( SelectionEvent event )
    {
        // Null events and events from this panel are ignored, so the panel does not react to its
        // own changes.
        if( event == null )
        {
            return;
        }
        if( FileNamePanel.this.equals( event.getSource() ) )
        {
            return;
        }
        // Kinds 0 and 1 realign the location and path combos, but only while the location combo is
        // created and currently laid out; after hideLocationControls its parent is null.
        if( event.getKind() == 0 || event.getKind() == 1 )
        {
			if( locationBox == null || locationBox.getParent() == null )
			{
				return;
			}
            syncLocationSelection();
        }
        else if( dialogType == JFileChooser.SAVE_DIALOG )
        {
            // For other kinds in save dialogs, exactly one selected file copies its name into the
            // field; zero or several files leave the field alone, and open dialogs ignore these
            // kinds.
            FileEntry[] files = event.getFiles();
            if( files != null && files.length == 1 )
            {
                final String fileName = files[0].getName();
                // The update is deferred to the event queue; the base name before the last dot is
                // selected, as in buildUi.
                SwingUtilities.invokeLater( new Runnable()
                {

                    @Override
                    public void run()
                    {
                        fileNameField.setText( fileName );
                        fileNameField.requestFocusInWindow();
                        int i = fileName.lastIndexOf( "." );
                        if( i > 0 )
                        {
                            fileNameField.select( 0, i );
                        }
                    }
                } );
            }
        }
    }

    private void syncLocationSelection()
    {
        // Does nothing without a current node; otherwise compares that node's root with the
        // location combo.
        FolderEntry selected = selectionModel.getNode();
        FolderEntry node = selected;
        if( selected != null )
        {
            node = node.getRootFolder();
        }
        if( node != null )
        {
            // When the location differs, the node is parked in pendingPath and the root selected,
            // so the location branch of actionPerformed refills the path combo and then selects
            // it.
            if( !node.equals( locationBox.getSelectedItem() ) )
            {
                if( selected != null )
                {
                    pendingPath = selected;
                }
                locationBox.setSelectedItem( node );
            }
            else if( selected != null && !selected.equals( pathBox.getSelectedItem() ) )
            {
                selectPathItem( selected );
            }
        }

    }

    /**
     * @return the file name
     */
    public String getFileName()
    {
        // The raw field text, with no trimming and no extension added.
        return fileNameField.getText();
    }

    /**
     * Uninstalls the name validator of the file name field, if any.
     */
    public void cleanUp()
    {
        // Open dialogs have no validator, so nothing is done for them.
        if( completer != null )
        {
            completer.uninstall();
        }
    }
}
