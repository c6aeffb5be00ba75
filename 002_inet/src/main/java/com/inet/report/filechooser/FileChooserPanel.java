package com.inet.report.filechooser;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.approve.ApprovalNotifier;
import com.inet.report.filechooser.directorytree.DirectoryTreePanel;
import com.inet.report.filechooser.filter.FilterChangeListener;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.model.DetailListener;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalRoot;
import com.inet.report.filechooser.properties.FilePropertiesPanel;
import com.inet.report.filechooser.search.SearchListener;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.search.SearchPanel;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.toolbar.ActionToolBar;
import com.inet.report.filechooser.toolbar.ViewToolBar;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.view.DetailView;
import com.inet.report.filechooser.view.FileBrowserView;
import com.inet.report.filechooser.view.FileViewer;
import com.inet.report.filechooser.view.ThumbnailLoader;
import com.inet.report.filechooser.view.WebDavResourceQueue;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The panel containing all views and modes of the file chooser.
 */
public class FileChooserPanel extends JPanel implements FilterChangeListener, SearchListener, PropertyChangeListener {

  /**
   * The set of root entries hosting all repositories on the toplevel of the file chooser.
   */
  private final TreeSet<RootEntry> entries;

  /**
   * The model of the current selection.
   */
  private final FileSelection selection;

  /**
   * The directory tree showing the repositories and the local folders.
   */
  private DirectoryTreePanel directoryTree;

  /**
   * The mode of the file chooser.
   */
  private final int mode;

  private boolean propertiesVisible = false;

  /**
   * The last selected width of the properties panel.
   */
  private int propertiesWidth;

  /**
   * Panel showing all properties of a selected file or folder.
   */
  private FilePropertiesPanel propertiesPanel;

  /**
   * Split pane with a view of the files and a properties panel.
   */
  private JSplitPane rightSplitPane;

  /**
   * The model of the folder structure.
   */
  private final TreeStructure structure;

  /**
   * The model used by the detail view.
   */
  private final WebDavResourceQueue views;

  /**
   * The currently active view. Changes by the view modes.
   */
  private FileViewer activeView;

  /**
   * All available view modes.
   */
  private FileViewer[] availableViews;

  /**
   * The center panel containing the search panel and folder view.
   */
  private JPanel centerPanel;

  /**
   * The model used by the file browser view.
   */
  private final ThumbnailLoader viewSettings;

  /**
   * The model of the file filters.
   */
  private final FilterModel filters;

  /**
   * The object providing actions implementation for all kind of buttons.
   */
  private final FileActions actions;

  /**
   * The model for searching folders.
   */
  private final SearchModel searchModel;

  /**
   * The object to initialize the cut and copy/paste button states and handle underlying actions.
   */
  private final ClipboardFileCopier transferHandler;

  /**
   * The object to initialize the Ok and Cancel button and handle underlying actions.
   */
  private final ApprovalNotifier approveHandler;

  /**
   * The bar to display the search state and to cancel the active search.
   */
  private SearchPanel searchBar;

  /**
   * Create and initialize a panel for the file chooser.
   * 
   * @param mode the file chooser's mode.
   * @param entries the root entries, may be empty but not <code>null</code>.
   * @param selection the model representing the current list selection, not <code>null</code>.
   * @param structure the model representing the folder structure, not <code>null</code>.
   * @param views the model for the detail view, not <code>null</code>.
   * @param viewSettings the model for the file browser view, not <code>null</code>.
   * @param filters the model for file filters, not <code>null</code>.
   * @param actions the model for all actions, not <code>null</code>.
   * @param searchModel the model for searching folders, not <code>null</code>.
   * @param transferHandler the model for enabling/disabling the cut and copy/paste buttons and implementing their
   *          action, not <code>null</code>.
   * @param approveHandler the model for enabling/disabling the Ok and Cancel buttons and implementing their action, not
   *          <code>null</code>.
   */
  public FileChooserPanel( int mode,
                           TreeSet<RootEntry> entries,
                                 FileSelection selection,
                                 TreeStructure structure,
                                 WebDavResourceQueue views,
                                 ThumbnailLoader viewSettings,
                                 FilterModel filters,
                                 FileActions actions,
                                 SearchModel searchModel,
                                 ClipboardFileCopier transferHandler,
                                 ApprovalNotifier approveHandler ) {
    // createViews must run before initComponents so that getView already returns the views when
    // the toolbars receive this panel.
    this.mode = mode;
    this.entries = entries;
    this.selection = selection;
    this.structure = structure;
    this.views = views;
    this.viewSettings = viewSettings;
    this.filters = filters;
    this.actions = actions;
    this.searchModel = searchModel;
    this.transferHandler = transferHandler;
    this.approveHandler = approveHandler;
    createViews();
    initComponents();
    // Registered last, after searchBar exists, because onResults and onClose use it.
    searchModel.addListener( this );
  }

  /**
   * Makes the listeners in the model known for changes in repositories and the file/root entries.
   */
  public void activate() {
    // Has to be paired with deactivate; the views stay registered with FileResolver until it is
    // called.
    for( FileViewer fileViewer : availableViews ) {
      if( fileViewer instanceof DetailListener ) {
        FileResolver.addListener( (DetailListener)fileViewer );
      }
    }
    filters.addChangeListener( this );
    directoryTree.refresh();
  }

  /**
   * Removes the listeners from the model for changes in repositories and the file/root entries.
   */
  public void deactivate() {
    for( FileViewer fileViewer : availableViews ) {
      if( fileViewer instanceof DetailListener ) {
        FileResolver.removeListener( (DetailListener)fileViewer );
      }
    }
    filters.removeChangeListener( this );
    directoryTree.stopLoading();
  }

  /**
   * Frees other references to this panel in the model.
   */
  public void cleanUp() {
    directoryTree.cleanUp();
  }

  /**
   * Create the components used to display the root entries, the folder content and the selected files.
   */
  private void initComponents() {
    setLayout( new BorderLayout() );

    // On Windows the location bar sits below this panel, so the padding goes on top; elsewhere it
    // goes on the bottom.
    setBorder( new CompoundBorder( LaF.getBorder( 1 ),
        new EmptyBorder( OS.isWindows() ? 10 : 0, 10, OS.isWindows() ? 0 : 10, 10 ) ) );

    JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true );
    // The divider is only reachable through BasicSplitPaneUI; other UIs keep their default divider
    // border.
    if( splitPane.getUI() instanceof BasicSplitPaneUI ) {
      ( (BasicSplitPaneUI)splitPane.getUI() ).getDivider().setBorder( null );
    }
    splitPane.setBorder( null );
    add( splitPane, BorderLayout.CENTER );

    JPanel leftPanel = new JPanel( new BorderLayout() );
    splitPane.setLeftComponent( leftPanel );
    leftPanel.add( new ActionToolBar( selection, actions, this ), BorderLayout.NORTH );
    directoryTree = new DirectoryTreePanel( entries, selection, structure, actions, transferHandler, searchModel );
    leftPanel.add( directoryTree, BorderLayout.CENTER );

    JPanel rightPanel = new JPanel( new BorderLayout() );
    splitPane.setRightComponent( rightPanel );
    final ViewToolBar viewToolBar = new ViewToolBar( selection, actions, this );
    rightPanel.add( viewToolBar, BorderLayout.NORTH );
    rightSplitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true );
    rightSplitPane.setBorder( new EmptyBorder( 5, 0, 0, 0 ) );
    // All extra width goes to the file view, so the properties panel keeps its width when the
    // dialog is resized.
    rightSplitPane.setResizeWeight( 1 );
    if( rightSplitPane.getUI() instanceof BasicSplitPaneUI ) {
      ( (BasicSplitPaneUI)rightSplitPane.getUI() ).getDivider().setBorder( null );
    }
    rightPanel.add( rightSplitPane, BorderLayout.CENTER );

    centerPanel = new JPanel( new BorderLayout() ) {
      /**
       * {@inheritDoc}
       */
      @Override
      public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if( viewToolBar.isPropertiesExpanded() ) {
          return size;
        }
        // Adds the 200 pixels the collapsed properties pane gives up, so the preferred total width
        // is the same whether it is shown or not.
        return new Dimension( size.width + 200, size.height );
      }
    };
    rightSplitPane.setLeftComponent( centerPanel );

    searchBar = new SearchPanel( searchModel, selection, actions );
    centerPanel.add( searchBar, BorderLayout.NORTH );

    propertiesPanel = new FilePropertiesPanel( selection );
    JScrollPane sc = new JScrollPane( propertiesPanel ) {
      @Override
      public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if( viewToolBar.isPropertiesExpanded() ) {
          return size;
        }
        // A collapsed properties pane asks for no width.
        return new Dimension( 0, size.height );
      }
    };
    // A minimum size of zero lets the divider move fully to the right to hide the pane.
    sc.setMinimumSize( new Dimension( 0, 0 ) );
    sc.setPreferredSize( new Dimension( 200, 200 ) );
    sc.addComponentListener( new ComponentAdapter() {
      /**
       * {@inheritDoc}
       */
      @Override
      public void componentResized( ComponentEvent e ) {
        super.componentResized( e );
        // Keeps the toolbar button in step with a divider dragged by hand; wider than 50 pixels
        // counts as shown. Old and new values differ so the event is always fired.
        viewToolBar.firePropertyChange( e.getComponent().getWidth() > 50 ? "presspropertybutton"
            : "unpresspropertybutton", false, true );
      }
    } );
    rightSplitPane.setRightComponent( sc );

    viewToolBar.addPropertyChangeListener( new PropertyChangeListener() {
      @Override
      public void propertyChange( PropertyChangeEvent evt ) {
        if( "showproperties".equals( evt.getPropertyName() ) ) {
          setPropertiesVisible( true );
        } else if( "hideproperties".equals( evt.getPropertyName() ) ) {
          setPropertiesVisible( false );
        }
      }
    } );
    viewToolBar.selectDefaultView();
    actions.installCopyPaste( this, true );

    // display the current folder, local folders are refreshed first
    final FolderEntry folder = selection.getNode();
    if( folder != null ) {
      if( folder.getRepository() instanceof LocalRoot ) {
        folder.refresh();
      }
      showFolder( folder );
    }
  }

  /**
   * Enable or disable the properties panel and remember the last width correctly.
   */
  private void applyPropertiesVisibility() {
    if( propertiesVisible ) {
      // A remembered width under 50, or a laid-out panel narrower than 50, falls back to the
      // preferred width. A width of 0 means the panel is not laid out yet and is not counted.
      if( propertiesWidth < 50 || propertiesPanel.getWidth() > 0 && propertiesPanel.getWidth() < 50 ) {
        propertiesWidth = propertiesPanel.getPreferredSize().width;
      }
      // Example: a split pane 800 wide with 200 remembered puts the divider at 600.
      rightSplitPane.setDividerLocation( rightSplitPane.getWidth() - propertiesWidth );
    } else {
      // Remembers the current width before hiding, for example 800 - 600 = 200.
      propertiesWidth = rightSplitPane.getWidth() - rightSplitPane.getDividerLocation();
      rightSplitPane.setDividerLocation( rightSplitPane.getWidth() );
    }
  }

  /**
   * Display/Hide the properties panel at the right of the files and folders panel.
   * 
   * @param visible whether the properties panel should be visible, or not
   */
  private void setPropertiesVisible( boolean visible ) {
    this.propertiesVisible = visible;
    applyPropertiesVisibility();
  }

  /**
   * @return the file chooser's mode.
   */
  public int getMode() {
    return mode;
  }

  /**
   * Make all available views known for the file chooser, except for the tree view having its own class.
   */
  private void createViews() {
    availableViews = new FileViewer[2];
    availableViews[0] = new DetailView( selection, structure, views, filters, actions, searchModel, transferHandler, approveHandler, mode );
    availableViews[1] = new FileBrowserView( selection, structure, viewSettings, filters, actions, transferHandler, approveHandler, mode );
  }

  /**
   * Set the view mode of the file chooser and updates the folder view accordingly.
   * 
   * @param view the view used to display the current folder content.
   */
  public void setActiveView( FileViewer view ) {
    // view must not be null. Selecting the active view again does nothing.
    if( view.equals( activeView ) ) {
      return;
    }
    if( activeView != null ) {
      centerPanel.remove( activeView.getPanel() );
    }
    this.activeView = view;
    centerPanel.add( activeView.getPanel(), BorderLayout.CENTER );
    // validate and repaint are needed after swapping a child of a visible container, otherwise the
    // old view stays on screen.
    centerPanel.validate();
    centerPanel.repaint();
  }

  /**
   * Display the content of a new current folder in the current view mode.
   * 
   * @param newNode the current folder whose content will be displayed.
   */
  public void showFolder( FolderEntry newNode ) {
    if( activeView != null ) {
      // Nothing is shown until a view has been made active.
      activeView.showItem( newNode, false );
    }
  }

  /**
   * Return a view given its screen position.
   * <ol>
   * <li>0: Detail view,</li>
   * <li>1: File browser.</li>
   * </ol>
   * 
   * @param index the view screen position.
   * @return view the view displayed on the screen at the specified position.
   */
  public FileViewer getView( int index ) {
    // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
    return availableViews[index];
  }

  /**
   * @return the active view, or <code>null</code> if none is set.
   */
  public FileViewer getActiveView() {
    return activeView;
  }

  /**
   * When filters changed, refresh the active view.
   */
  @Override
  public void onChanged() {
    if( activeView != null ) {
      activeView.refresh();
    }
  }

  /**
   * Forwards key navigation events to the active view.
   */
  @Override
  public void propertyChange( final PropertyChangeEvent evt ) {
    // Forwarded only when the active view is itself a PropertyChangeListener; other views ignore
    // key navigation.
    if( "keynavigation".equals( evt.getPropertyName() ) && ( activeView instanceof PropertyChangeListener ) ) {
      ( (PropertyChangeListener)activeView ).propertyChange( evt );
    }
  }

  /**
   * When search results arrive, display the search bar.
   */
  @Override
  public void onResults( List<FileEntry> paths ) {

    searchBar.setVisible( true );
  }

  /**
   * When search closed, hide the search bar.
   */
  @Override
  public void onClose() {

    searchBar.setVisible( false );
  }

}
