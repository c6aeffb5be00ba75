/*
 * Sets up the shared file chooser models, builds a modal dialog around them and returns the
 * ViewState once the dialog closes. Callers configure it with addEntry, addFilter, setOwner,
 * setCurrentDirectory and the other setters, then call showOpenDialog or showSaveDialog. Those set
 * dialogType before the dialog and its title are created. setupContent places a FileNamePanel, a
 * FileChooserPanel and a ButtonBarPanel in the dialog, all handed the same selection, filter and
 * approval objects. The file panel is built at once for opening, but for saving only on a
 * "filebrowser" change. Closing the window stops the background loaders and releases the file
 * panel.
 */
package com.inet.report.filechooser;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.approve.ApprovalNotifier;
import com.inet.report.filechooser.buttonbar.ButtonBarPanel;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.locationbar.FileNamePanel;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalRoot;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.report.filechooser.state.ViewState;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.view.ThumbnailLoader;
import com.inet.report.filechooser.view.WebDavResourceQueue;
import com.inet.report.repository.ssl.SslTrustHolder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * A controller that creates the UI of the file chooser, as well as it initializes the model and
 * fills it with content.
 */
public class UnifiedFileChooser {

  /**
   * Local roots sort before all others, and within each group entries sort by display name,
   * ignoring case. For example, a local root "Zeta" comes before a repository "Alpha". TreeSet
   * treats a comparator result of 0 as a duplicate, so a second entry of the same kind whose name
   * differs only in case is not added.
   */
  private TreeSet<RootEntry> sortedEntries = new TreeSet<RootEntry>( new Comparator() {
    public int compareEntries( RootEntry o1, RootEntry o2 ) {
      if( o1 instanceof LocalRoot && ! ( o2 instanceof LocalRoot ) ) {
        return -1;
      }
      if( ! ( o1 instanceof LocalRoot ) && o2 instanceof LocalRoot ) {
        return 1;
      }
      return o1.getDisplayName().compareToIgnoreCase( o2.getDisplayName() );
    }

    @Override
    public int compare( Object o1, Object o2 ) {
      return compareEntries( (RootEntry)o1, (RootEntry)o2 );
    }
  } );

  /**
   * Indicator if we show a dialog for saving (1) or opening (0) files.
   */
  private int dialogType = 0;

  /**
   * These models are single instances passed to the panels that setupContent creates.
   */
  private FileSelection selectionModel = new FileSelection();

  private TreeStructure structureModel = new TreeStructure();

  private SearchModel searchModel = new SearchModel();

  private FilterModel filterModel = new FilterModel();

  private WebDavResourceQueue fileView = new WebDavResourceQueue();

  private ThumbnailLoader viewSettings = new ThumbnailLoader();

  private ClipboardFileCopier transferModel = new ClipboardFileCopier();

  private ApprovalNotifier approveModel = new ApprovalNotifier();

  private FileActions actionModel =
                                  new FileActions( selectionModel, structureModel, transferModel,
                                                   searchModel );

  /**
   * Passed to the button bar in setupContent and returned by showDialog once the dialog closes.
   */
  private ViewState state = new ViewState();

  /**
   * Null until setupContent or the filebrowser listener builds it. It is reset to null in
   * windowClosed, so the listener's null check builds a fresh panel next time.
   */
  private FileChooserPanel mainPanel;

  private Window owner;

  private String startPath;

  private boolean buttonBarVisible = true;

  private FileNamePanel locationBar;

  /**
   * Adds a fixed root entry (or a repository).
   * 
   * @param newEntry the entry to add.
   */
  public void addEntry( RootEntry newEntry ) {
    sortedEntries.add( newEntry );
  }

  /**
   * Add a filter to the list of valid extensions for saving/opening a file.
   * 
   * @param aFilter the filter to add.
   */
  public void addFilter( FileFilter aFilter ) {
    filterModel.addFilter( aFilter );
  }

  /**
   * Set the parent window used to center the file chooser window.
   * 
   * @param owner the parent window to use, may be <code>null</code>.
   */
  public void setOwner( Window owner ) {
    this.owner = owner;
  }

  /**
   * Set the default current folder used by the file chooser when it is first opened.
   * 
   * @param currentDirectory the folder to use, may be <code>null</code>.
   */
  public void setCurrentDirectory( FolderEntry currentDirectory ) {
    // A null directory clears the node but leaves the folder as it was.
    if( currentDirectory != null ) {
      selectionModel.setFolder( currentDirectory.getRepository() );
    }
    selectionModel.setNode( currentDirectory );
  }

  /**
   * Show the file chooser as modal for opening a file.
   * 
   * @return the state of the dialog after it was closed.
   */
  public ViewState showOpenDialog() {
    dialogType = 0;
    return showDialog();
  }

  /**
   * Show the file chooser as modal for saving a file.
   * 
   * @return the state of the dialog after it was closed.
   */
  public ViewState showSaveDialog() {
    dialogType = 1;
    return showDialog();
  }

  public void setButtonBarVisible( boolean visible ) {
    this.buttonBarVisible = visible;
  }

  public void setSelectionMode( int mode ) {
    selectionModel.setViewMode( mode );
  }

  /**
   * Create and display the file chooser as a modal dialog for opening or saving a file.
   * 
   * @return the model indicating whether the user selected a file, or not, as well as the selected file, if any.
   */
  private ViewState showDialog() {
    // dialogType must already be set here, since createDialog picks the title from it.
    JDialog chooser = createDialog();
    // The acceptor's parent is the chooser only while the dialog is shown, and is cleared after
    // the modal call returns.
    SslTrustHolder.getAcceptor().setParent( chooser );
    // Both loaders are started before setupContent builds the views that receive them.
    // windowClosed interrupts them again.
    fileView.start();
    viewSettings.start();
    setupContent( chooser );
    selectionModel.addListener( new SelectionListener() {
      private FolderEntry currentFolder;

      @Override
      public void onSelectionChanged( SelectionEvent event ) {
        if( event == null ) {
          return;
        }
        // For event kinds 0 and 1 only, the file view queue is reset when the current node is not
        // the same object as the last one seen.
        if( event.getKind() == 0 || event.getKind() == 1 ) {
          FolderEntry folder = selectionModel.getNode();
          if( folder != currentFolder ) {
            fileView.reset();
          }
          currentFolder = folder;
        }
      }
    } );
    chooser.pack();
    if( owner != null ) {
      chooser.setLocationRelativeTo( owner );
    }
    // Blocks here because the dialog is modal. The lines below run after the dialog is disposed.
    chooser.setVisible( true );
    SslTrustHolder.getAcceptor().setParent( null );
    return state;
  }

  public void closeDialog() {
    JDialog chooser = createDialog();
    setupContent( chooser );
    chooser.dispose();
  }

  private JDialog createDialog() {
    JDialog result = null;
    // A Frame or Dialog owner becomes the parent of the new dialog. Any other owner, or null,
    // gives an ownerless dialog, although showDialog still centers it on a non-null owner.
    if( owner instanceof Frame ) {
      Frame parent = (Frame)owner;
      result = new JDialog( parent );
    } else if( owner instanceof Dialog ) {
      Dialog parent = (Dialog)owner;
      result = new JDialog( parent );
    } else {
      result = new JDialog();
    }
    result.setName( "com.inet.report.filechooser.UnifiedFilechooser" );
    result.setTitle( Messages.get( dialogType == 0 ? "dialog.title.open"
        : "dialog.title.save" ) );
    result.setModal( true );
    result.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
    result.addWindowListener( new WindowAdapter() {
      // Runs when the dialog is disposed. It stops both loaders, unregisters and cleans up the
      // file panel, and clears mainPanel so that the lazy creation in setupContent starts over.
      @Override
      public void windowClosed( WindowEvent e ) {
        fileView.interrupt();
        viewSettings.interrupt();
        if( mainPanel != null ) {
          mainPanel.deactivate();
          mainPanel.cleanUp();
          mainPanel = null;
        }
        if( locationBar != null ) {
          locationBar.cleanUp();
        }
      }
    } );
    return result;
  }

  private void setupContent( JDialog aDialog ) {

    JPanel pane = (JPanel)aDialog.getContentPane();
    pane.setLayout( new BorderLayout() );

    JPanel contentCenter = new JPanel();
    contentCenter.setLayout( new BorderLayout() );
    pane.add( contentCenter, BorderLayout.CENTER );

    // One positioner is shared by the location bar and the button bar, and reacts to their
    // packRequired events.
    final DialogPositioner positioner = new DialogPositioner( aDialog );
    locationBar =
                new FileNamePanel( sortedEntries, filterModel, dialogType, selectionModel, startPath );

    // Creates the file panel on first use, which happens for save dialogs. A new value of
    // Boolean.FALSE adds and activates the panel. Any other value, including null, deactivates and
    // removes it.
    PropertyChangeListener filebrowserListener = new PropertyChangeListener() {
      public void propertyChange( PropertyChangeEvent evt ) {
        if( mainPanel == null ) {
          mainPanel = new FileChooserPanel( dialogType, sortedEntries, selectionModel, structureModel, fileView, viewSettings, filterModel, actionModel, searchModel, transferModel, approveModel );
          locationBar.addPropertyChangeListener( mainPanel );
        }
        if( Boolean.FALSE.equals( evt.getNewValue() ) ) {
          contentCenter.add( mainPanel, BorderLayout.CENTER );
          mainPanel.activate();
        } else {
          mainPanel.deactivate();
          contentCenter.remove( mainPanel );
        }
      }
    };

    locationBar.addPropertyChangeListener( "packRequired", positioner );
    locationBar.addPropertyChangeListener( "filebrowser", filebrowserListener );
    // The location bar sits below the file panel on Windows and above it elsewhere.
    contentCenter.add( locationBar, OS.isWindows() ? BorderLayout.SOUTH : BorderLayout.NORTH );
    // Open dialogs show the file panel from the start, while save dialogs wait for the filebrowser
    // listener.
    if( dialogType == 0 ) {
      mainPanel =
                new FileChooserPanel( dialogType, sortedEntries, selectionModel, structureModel, fileView, viewSettings, filterModel, actionModel, searchModel, transferModel, approveModel );
      locationBar.addPropertyChangeListener( mainPanel );

      contentCenter.add( mainPanel, BorderLayout.CENTER );
      mainPanel.activate();
    }

    // The button bar
    ButtonBarPanel buttonBarPanel = new ButtonBarPanel( sortedEntries, dialogType, aDialog,
                                                        buttonBarVisible, selectionModel,
                                                        approveModel, locationBar, filterModel,
                                                        state );

    buttonBarPanel.addPropertyChangeListener( "packRequired", positioner );
    pane.add( buttonBarPanel, BorderLayout.SOUTH );
    buttonBarPanel.init();

    // The keyboard and actions
    InputMap imap = pane.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT binds these keys only while focus is inside the content
    // pane. Plain Enter and Enter with the platform menu shortcut key both approve, and Escape
    // rejects.
    imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "approve" );
    imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, Toolkit.getDefaultToolkit()
                                                                .getMenuShortcutKeyMask() ),
              "approve" );
    imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" );

    ActionMap amap = pane.getActionMap();
    amap.put( "approve", new AbstractAction() {
      public void actionPerformed( ActionEvent e ) {
        // Goes through approveModel, the same notifier that the views and the button bar receive.
        approveModel.notifyApproved();
      }
    } );
    amap.put( "cancel", new AbstractAction() {
      public void actionPerformed( ActionEvent e ) {
        approveModel.notifyRejected();
      }
    } );
  }

  public void setStartPath( String path ) {
    this.startPath = path;
  }

}
