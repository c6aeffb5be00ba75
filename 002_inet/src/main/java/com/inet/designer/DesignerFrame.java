package com.inet.designer;

import com.inet.designer.actions.DesignerAction;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.ZoomActions;
import com.inet.designer.actions.toolbar.DesignerToolBar;
import com.inet.designer.actions.toolbar.ToolBarPanel;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.SelectableComponent;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.MessageLog;
import com.inet.designer.editor.datatransfer.ClipboardTransfer;
import com.inet.designer.editor.datatransfer.ClipboardTransfer.ExceptionHolder;
import com.inet.designer.i18n.Messages;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.swing.configuration.LicenseKeyRenderer;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.welcome.designer.Handler;
import com.inet.help.swing.HelpView;
import com.inet.lib.io.URLProtocolManager;
import com.inet.swing.configuration.renderer.Renderer;
import com.inet.swing.configuration.renderer.RendererFactory;
import com.inet.swing.configuration.util.DataFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.SuppressFBWarnings;
import javax.swing.ActionMap;
import javax.swing.DefaultDesktopManager;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;

/**
 * The main frame of Designer.
 */
public class DesignerFrame extends JFrame {

    /**
     * MDI style Main panel/desktop, which houses all JInternalFrames.
     */
    private JDesktopPane desktopPane = new JDesktopPane();

    /**
     * Model of the active views.
     */
    private final ActiveViews model = new ActiveViews();

    private DropTarget dropTarget = new DropTarget(); //for Drag and Drop

    /**
     * Content panel, with Toolbar, MDI Desktop, and StatusBar.
     */
    private JPanel contentPanel;

    /** A statusbar to display status/log messages. */
    private MessageLog statusBar;

    private com.inet.designer.welcome.WelcomeFrame welcomeFrame;

    /**
     * For Modeling the Main toolbar.
     */
    private com.inet.designer.actions.toolbar.DesignerToolBar toolBar;

    /**
     * Split pane between the browser tabs and the report checker.
     */
    private JSplitPane checkerSplit;

    /**
     * the static instance for the designer frame
     */
    public static DesignerFrame instance = null;

    /** used to synchronize the creation of the instance */
    public static final Object lock = new Object();

    /** Indicates if the Frame is in the process of closing. */
    public boolean closing = false;

    private static ArrayList<DesignerListener> listeners = new ArrayList<DesignerListener>();

    static {
        // Handler for the designer URLs
        URLProtocolManager.register("designer", new Handler());
    }

    /**
     * Default Constructor.
     */
    public DesignerFrame() {
        // Exit if another instance already exists.
        synchronized (lock) {
            // A second frame does not replace the first; the application exits, and only then is
            // the field pointed at this frame.
            if (instance != null && instance != this) {
                FileActions.exitApplication();
            }
            instance = this;
        }

        // Initialize Frame object parts, and submodules.
        statusBar = new MessageLog();
        // desktop manager and listener to save the size and state of the window
        DesktopWindowHandler handler = new DesktopWindowHandler();
        desktopPane.setDesktopManager(handler);

        // EditActions must be initialized with this frame before initializeActions and initUi,
        // since initUi adds DesignerApp.fieldBrowser to the browser tabs.
        DesignerApp.setRootWindow(DesignerFrame.this);

        // receive window events, e.g. closing
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        DesignerApp.loadLastOpened();

        // A failure while building the UI is only logged, so the frame still gets its toolbar,
        // drop target and window listeners; the layout may then be incomplete.
        try {
            // Initialize Frame UI elements:
            // * Icon Images,
            // * Content Panel,
            // * Menus,
            // * Toolbar
            // * MDI Desktop
            // * StatusBar
            initUi();
        } catch (Exception ex) {
            DesignerLog.logWarn(ex);
        }

        // This toolbar is built after initUi, so initUi places
        // DesignerToolBar.getToolBar() and not this field; getToolBar returns null until
        // the constructor gets here.
        toolBar = new com.inet.designer.actions.toolbar.DesignerToolBar();
        com.inet.designer.actions.toolbar.DesignerToolBar.getToolBar();
        toolBar.setName("designerToolbar");

        // Setup Drag and Drop
        setDropTarget(dropTarget);

        // The size and state listeners are added last, so resizes made during setup are not
        // written back to the preferences before the frame is complete.
        addWindowStateListener(handler);
        addComponentListener(handler);
    }

    /**
     * Processes the command line arguments in a separate thread.
     */
    void handleArguments(String[] args) {
        // Null or empty arguments start no thread; otherwise the reports are opened off the event
        // thread, so the window shows while they load.
        if (args != null && args.length > 0) {
            Runnable runner = new ArgumentProcessor(Arrays.asList(args));
            new Thread(runner).start();
        }
    }

    /**
     * Initialize frame UI elements.
     */
    @SuppressWarnings("serial")
    private void initUi() throws Exception {
        // Property lists named "ItemListlicensekey" are drawn with the license key renderer; each
        // call creates a new renderer.
        RendererFactory.addRenderer("ItemListlicensekey", new RendererFactory() {
            @Override
            public Renderer createRenderer(String propName, DataFactory configuration, boolean b) {
                return new LicenseKeyRenderer(propName, configuration);
            }
        });
        ToolBarPanel.register(new DesignerToolBar());
        
        // Closing is handled in processWindowEvent.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Setup Drag and Drop listener
        dropTarget.addDropTargetListener(new DropTarget() {
            @Override
            public void drop(DropTargetDropEvent dtde) {
                handleDrop(dtde);
            }

            @Override
            public void dragOver(DropTargetDragEvent dtde) {
                handleDragOver(dtde);
            }
        });

        // Setup main window size, and menu
        setSize(DesignerPrefs.getUserInt("prefs", "width", 700), DesignerPrefs.getUserInt("prefs", "height", 450));
        // The saved size is restored above, but the window can never be made smaller than 300 x
        // 200 pixels.
        setMinimumSize(new Dimension(300, 200));
        setTitle(Messages.getMsg("inet_Designer"));
        setJMenuBar(DesignerMenus.instance);

        // Setup the Main panel for the frame.
        // Place Toolbar and StatusBar on opposite ends of the content panel.
        // Place the MDI Desktop in the CENTER.
        contentPanel = (JPanel)getContentPane();
        contentPanel.setLayout(new BorderLayout());

        // WHEN_IN_FOCUSED_WINDOW makes the zoom keys work wherever the focus is inside the frame.
        InputMap inputMap = contentPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = contentPanel.getActionMap();

        // Both the main-row 0 key and numpad 0, with the menu shortcut modifier, reset the zoom.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, //
            DesignerAction.getMenuShortcutMask()), "zoom0");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, //
            DesignerAction.getMenuShortcutMask()), "zoom0");
        actionMap.put("zoom0", ZoomActions.OriginalSizeAction);

        // Equals, numpad add and plus all zoom in, since keyboards give plus through different key
        // codes.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, //
            DesignerAction.getMenuShortcutMask()), "zoomIn");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, //
            DesignerAction.getMenuShortcutMask()), "zoomIn");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, //
            DesignerAction.getMenuShortcutMask()), "zoomIn");
        actionMap.put("zoomIn", ZoomActions.ZoomInAction);

        // Numpad subtract and minus both zoom out.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, //
            DesignerAction.getMenuShortcutMask()), "zoomOut");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, //
            DesignerAction.getMenuShortcutMask()), "zoomOut");
        actionMap.put("zoomOut", ZoomActions.ZoomOutAction);

        //Setup Main Layout JSplit pane. Left side is Report Browser, and Right side is Work Frames.
        JSplitPane jSplitPaneMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        jSplitPaneMain.setDividerSize(6);

        JTabbedPane tabBrowsers = new JTabbedPane() {
            @Override
            public void setEnabledAt(int index, boolean enabled) {
                super.setEnabledAt(index, enabled);
                Component component = getTabComponentAt(index);
                if (component != null) {
                    component.setEnabled(enabled);
                }
            }
        };
        tabBrowsers.setName("Designer.tabBrowsers");
        tabBrowsers.add(Messages.getMsg("FieldsBrowser.fields"), DesignerApp.fieldBrowser);
        tabBrowsers.add(Messages.getMsg("ReportBrowser.report"), ReportBrowser.getInstance());
        tabBrowsers.setMinimumSize(new Dimension(100, 150));
        ReportBrowser.getInstance().addModelListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The "NullEngine" event turns the report tab on or off; a value that is not a
                // Boolean, or a missing tab, is ignored.
                if ("NullEngine".equals(evt.getPropertyName())) {
                    Object obj = evt.getNewValue();
                    if (obj instanceof Boolean) {
                        int ix = tabBrowsers.indexOfComponent(ReportBrowser.getInstance());
                        if (ix != -1) {
                            tabBrowsers.setEnabledAt(ix, (Boolean)obj);
                        }
                    }
                }
            }
        });

        checkerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        checkerSplit.setDividerSize(6);
        // Extra height goes three quarters to the browser tabs and one quarter to the checker.
        checkerSplit.setResizeWeight(0.75);

        //Remove border and setup component
        checkerSplit.setBorder(null);
        checkerSplit.setName("SplitPaneChecker");
        checkerSplit.setTopComponent(tabBrowsers);

        // The divider listener restores the checker divider once the frame is first shown, and
        // records later moves.
        DividerListener divListener = new DividerListener();
        this.addComponentListener(divListener);
        checkerSplit.addPropertyChangeListener("dividerLocation", divListener);

        //init content of Split Pane
        setCheckerVisible(com.inet.designer.checker.ReportChecker.isOpened());

        // checkers split pane is the left side
        jSplitPaneMain.setLeftComponent(checkerSplit);

        //Remove border from the fields browser
        DesignerApp.fieldBrowser.setBorder(null);

        // The MDI desktop is the right side
        jSplitPaneMain.setRightComponent(desktopPane);
        // The main divider starts one pixel to the right of the browser tabs' preferred width.
        jSplitPaneMain.setDividerLocation(tabBrowsers.getPreferredSize().width + 1);

        // allow collapsing of the left side by a single mouse click
        jSplitPaneMain.setOneTouchExpandable(true);
        contentPanel.add(jSplitPaneMain, BorderLayout.CENTER);

        // Toolbar goes on top.
        contentPanel.add(com.inet.designer.actions.toolbar.DesignerToolBar.getToolBar(), BorderLayout.NORTH);

        // StatusBar goes on the bottom.
        contentPanel.add(statusBar, BorderLayout.SOUTH);
        // This is shown until the first status message replaces it.
        statusBar.showMessage(0, Messages.getMsg("Status.default"));

        // Set the designer icons
        ImageIcon icon1 = (ImageIcon)DesignerIcons.getIcon("cc_64.png");
        ImageIcon icon2 = (ImageIcon)DesignerIcons.getIcon("cc_16.png");
        // A 64 and a 16 pixel icon are given so the platform can pick the size it needs.
        setIconImages(Arrays.asList(new Image[] {icon1.getImage(), icon2.getImage()}));
        HelpView.setIcons(icon1.getImage(), DesignerIcons.getIcon("undo_16.png"), DesignerIcons.getIcon("redo_16.png"));

        // The welcome screen shows at startup unless the "welcome_show" preference was set to
        // false.
        if (DesignerPrefs.getUserBoolean("prefs", "welcome_show", true) == true) {
            showWelcomeFrame();
        }
    }

    /**
     * @return the desktopPane
     */
    public JDesktopPane getDesktopPane() {
        return desktopPane;
    }

    /**
     * @return the toolBar
     */
    public com.inet.designer.actions.toolbar.DesignerToolBar getToolBar() {
        return toolBar;
    }

    /**
     * @return the model
     */
    public ActiveViews getModel() {
        return model;
    }

    /**
     * Get the current active document/MDI Frame.
     *
     * @return Report-editor for the frame that currently has the focus.
     */
    public static ReportEditor getCurrentDocument() {
        // Fails with NullPointerException if no frame has been constructed yet.
        return instance.getModel().getActiveEditor();
    }

    /**
     * Setup the Welcome Frame.
     */
    private void createWelcomeFrame() {
        welcomeFrame = new com.inet.designer.welcome.WelcomeFrame();
        welcomeFrame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        desktopPane.add(welcomeFrame);
        welcomeFrame.setSize(500, 400);
        welcomeFrame.setLocation(100, 100);
        welcomeFrame.setFrameIcon(DesignerIcons.getIcon("cc_16.png"));
        // Closing events are ignored; DISPOSE_ON_CLOSE still closes the frame, and
        // showWelcomeFrame then builds a new one.
        welcomeFrame.addInternalFrameListener(new DesignerMenus.FrameListener(DesignerApp.fieldBrowser) {
            @Override
            public void internalFrameClosing(InternalFrameEvent event) {
                // the closing event is ignored for the welcome frame
            }
        });
    }

    /** Show the dialog created in createWelcomeFrame.
    */
    public void showWelcomeFrame() {
        // A frame that has been closed cannot be shown again, so it is recreated; an open one is
        // refreshed.
        if (welcomeFrame == null || welcomeFrame.isClosed()) {
            createWelcomeFrame();
        } else {
            welcomeFrame.refresh();
        }
        try {
            // Maximizing or selecting may be vetoed; the frame is still made visible.
            welcomeFrame.setMaximum(true);
            welcomeFrame.setSelected(true);
        } catch (PropertyVetoException e) {
            // ignored
        }
        
        welcomeFrame.setVisible(true);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // Closing is done here, not by a default close operation, so the exit runs only after the
        // window event has been processed.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            FileActions.exitApplication();
        }
    }

    /**
     * Get all open frames. This returns all frames in the desktop pane (including minimized ones).
     *
     * @return the open frames.
     */
    public JInternalFrame[] getOpenFrames() {
        return desktopPane.getAllFrames();
    }

    /**
     * @return the static instance for the status bar
     */
    public static MessageLog getStatusBar() {
        // Returns null before the first frame is constructed, unlike the other static getters,
        // which need the instance.
        return instance != null ? instance.statusBar : null;
    }

    /**
     * Add a designer listener to inform about opening and closing the designer
     */
    public static void addDesignerListener(DesignerListener listener) {
        // The listener list is static and not synchronized, so it is shared by every frame and not
        // safe across threads.
        listeners.add(listener);
    }

    /**
     * Remove a designer listener
     */
    public static void removeDesignerListener(DesignerListener listener) {
        listeners.remove(listener);
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    void handleDrop(DropTargetDropEvent dtde) {
        DropTargetContext dtc = dtde.getDropTargetContext();
        DataFlavor[] flavors = dtde.getCurrentDataFlavors();

        // The drop is accepted before its data is read; every path ends with dropComplete.
        dtde.acceptDrop(dtde.getDropAction());
        Transferable t = dtde.getTransferable();

        if (flavors.length > 0) {

            Point remoteLocation = dtde.getLocation();
            Point location = SwingUtilities.convertPoint(DesignerFrame.this, remoteLocation, desktopPane);
            // A drop on an open report editor pastes the content at the drop point; anything else
            // is opened as files.
            Component comp = desktopPane.getComponentAt(location);
            if (comp instanceof SelectableComponent) {
                DesignerDocument container = ((EditorComponent)((SelectableComponent)comp).getEditorWindow()).getSelectedTab();
                if (container != null) {
                    DesignView view = container.getPage();
                    Point viewPoint = SwingUtilities.convertPoint(DesignerFrame.this, remoteLocation, view);
                    // Only points strictly inside the view, with both coordinates above zero, are
                    // pasted; other drops fall through to file handling.
                    if (viewPoint.x > 0 && viewPoint.y > 0) {
                        // The drop point is converted from pixels to report units before pasting.
                        Point point = new Point(DesignView.pixelsToUnits(viewPoint.x), DesignView.pixelsToUnits(viewPoint.y));

                        ExceptionHolder errorHolder = new ExceptionHolder();
                        boolean success = ClipboardTransfer.pasteTransferable(view, t, point, errorHolder);
                        if (!success) {
                            if (errorHolder.getException() != null) {
                                DesignerMessages.logException(Messages.getMsg("copypaste.incompatible"), errorHolder.getException());
                            }
                        } else {
                            // A successful paste is committed as one undo step named after the
                            // paste action.
                            container.getHost().markForUndo(Messages.getMsg("EditActions.Paste"), true);
                        }
                        dtde.dropComplete(success);
                        return;
                    }
                }
            }

            DataFlavor fileFlavor = null;
            DataFlavor uri2Flavor = null;
            // If several flavors match, the last file-list flavor and the last uri-list flavor
            // win; the file list is used first.
            for (int j = 0; j < flavors.length; j++) {
                if (flavors[j].isFlavorJavaFileListType()) {
                    fileFlavor = flavors[j];
                } else if (isUriListFlavor(flavors[j])) {
                    uri2Flavor = flavors[j];
                }
            }
            try {
                if (fileFlavor != null) {
                    List<?> list = (List<?>)t.getTransferData(fileFlavor);

                    // Reports false because the files are opened as new documents, not moved into
                    // the frame.
                    dtc.dropComplete(false);
                    for (int i = 0; i < list.size(); i++) {
                        DesignerApp.openReportInBackground(this, (File)list.get(i));
                    }
                } else if (uri2Flavor != null) {
                    String textPlain = (String)t.getTransferData(uri2Flavor);
                    // A URI list can use CRLF, CR or LF line ends; each line must be a valid URI
                    // or the whole list is dropped with a logged error.
                    String[] strs = textPlain.split("(\r\n|\r|\n)");
                    List<File> files = new ArrayList<File>();
                    for (String str : strs) {
                        URI uri = new URI(str);
                        // Only the path of each URI is kept, so scheme and host are dropped.
                        String path = uri.getPath();
                        files.add(new File(path));
                    }
                    for (File file : files) {
                        DesignerApp.openReportInBackground(this, file);
                    }
                }
            } catch (Throwable ex) {
                DesignerMessages.logException(null, ex);
            }
        }
    }

    /**
     * Checks whether the flavor is a uri list with a String representation.
     * @param flavor the flavor to check
     * @return true, if it is a uri list flavor
     */
    private boolean isUriListFlavor(DataFlavor flavor) {
        // Only a uri list read as a String counts; the mime type may carry parameters after the
        // base type.
        return flavor.getMimeType().startsWith("text/uri-list") //"text/uri-list;class=java.lang.String"
            && flavor.getRepresentationClass() == String.class;
    }

    /**
     * Rejects the drag if it offers neither a file list nor a uri list.
     * @param dtde the drag event
     */
    void handleDragOver(DropTargetDragEvent dtde) {
        DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        boolean accept = false;
        for (int j = 0; j < flavors.length; j++) {
            // One usable flavor is enough for the drag to be accepted.
            if (flavors[j].isFlavorJavaFileListType() || isUriListFlavor(flavors[j])) {
                accept = true;
                break;
            }
        }
        if (accept == false) {
            dtde.rejectDrag();
        }
    }

    /**
     * Locks or unlocks the toolbar.
     */
    public void setToolBarLocked(boolean lock) {
        toolBar.setLocked(lock);
    }

    /**
     * Get the height of the desktop pane.
     */
    public static int getDesktopHeight() {
        return instance.desktopPane.getHeight();
    }

    /**
     * Get the width of the desktop pane.
     */
    public static int getDesktopWidth() {
        return instance.desktopPane.getWidth();
    }

    /**
     * Get the currently selected frame.
     */
    public JInternalFrame getSelectedFrame() {
        return desktopPane.getSelectedFrame();
    }

    /**
     * Informs all listeners that the Designer closes
     */
    public void fireDesignerClosing() {
        for (int id = 0; id < listeners.size(); id++) {
            listeners.get(id).closeDesigner();
        }
    }

    /**
     * Informs all listeners that a report was opened
     *
     * @param reportURL the URL of the report
     */
    public void fireReportOpened(URL reportURL) {
        for (int id = 0; id < listeners.size(); id++) {
            listeners.get(id).openReport(reportURL);
        }
        DesignerApp.addUrlToLastOpened(reportURL);

        refreshWelcomeFrame();
    }

    public void refreshWelcomeFrame() {
        if (welcomeFrame != null) {
            welcomeFrame.refresh();
        }
    }

    /**
     * Informs all listeners that a report was saved
     *
     * @param reportURL the URL of the report
     */
    public void fireReportSaved(URL reportURL) {
        for (int id = 0; id < listeners.size(); id++) {
            listeners.get(id).saveReport(reportURL);
        }
        refreshWelcomeFrame();
    }
    
    private class DesktopWindowHandler extends DefaultDesktopManager implements ComponentListener, WindowStateListener {

        @Override
        public void closeFrame(JInternalFrame desktopFrame) {
            super.closeFrame(desktopFrame);
            JInternalFrame[] list = desktopPane.getAllFrames();
            for (JInternalFrame frame : list) {
                // After a frame closes, the first other frame that is not minimized is selected
                // and brought to the front.
                if (frame != desktopFrame && !frame.isIcon()) {
                    try {
                        frame.setSelected(true);
                        desktopPane.setSelectedFrame(frame);
                    } catch (PropertyVetoException e) {
                    }
                    frame.toFront();
                    break;
                }
            }
        }

        @Override
        public void componentShown(ComponentEvent evt) {
            // nothing
        }

        @Override
        public void componentResized(ComponentEvent evt) {
            // With no Frame source the state stays 0, which counts as not maximized.
            int state = 0;
            if (evt.getComponent() instanceof Frame) {
                state = ((Frame)evt.getComponent()).getExtendedState();
            }
            Dimension size = getSize();
            // The size is saved only while the window is not fully maximized, so the normal size
            // is restored next time.
            if (size != null && Frame.MAXIMIZED_BOTH != state) {
                DesignerPrefs.putUserInt("prefs", "width", size.width);
                DesignerPrefs.putUserInt("prefs", "height", size.height);
            }
            saveMaximizedState();
        }

        @Override
        public void windowStateChanged(WindowEvent evt) {
            saveMaximizedState();
        }

        @Override
        public void componentHidden(ComponentEvent evt) {
            // nothing
        }

        @Override
        public void componentMoved(ComponentEvent evt) {
            // nothing
        }

    }

    /**
     *  Checks if the state of the main frame has changed (i.e. maximized / normal state), and saves it in the prefs, if needed
     */
    static void saveMaximizedState() {
        int state = instance.getExtendedState();
        // Vertical maximizing alone is also stored as maximized.
        boolean newMaximise = (state & Frame.MAXIMIZED_VERT) != 0 || (state & Frame.MAXIMIZED_BOTH) != 0;
        // The preference is written only when its value changes.
        if (DesignerPrefs.getUserBoolean("prefs", "maximizeAtStartup", true) != newMaximise) {
            DesignerPrefs.putUserBoolean("prefs", "maximizeAtStartup", newMaximise);
        }
    }

    /** Shows or hides the report checker below the browser tabs.
     * 
     * @param visible true, to show the checker
     */
    public void setCheckerVisible(boolean visible) {
        com.inet.designer.checker.ReportChecker.getInstance().setVisible(visible);
        // Must run after setVisible, since the checker component it returns may depend on that
        // state.
        instance.checkerSplit.setBottomComponent(com.inet.designer.checker.ReportChecker.getInstance().getPanel());
        // With no bottom component, the divider is hidden by setting its width to 0.
        if (instance.checkerSplit.getBottomComponent() == null) {
            checkerSplit.setDividerSize(0);
        } else {
            checkerSplit.setDividerSize(6);
        }

        if (visible) {
            double value = com.inet.designer.checker.ReportChecker.getDividerLocation();

            // The saved value is a proportion of the height, not a pixel position.
            instance.checkerSplit.setDividerLocation(value);
        }
    }

    public static class DividerListener implements ComponentListener, PropertyChangeListener {

        /**
         * Divider moves are not saved until the saved position has been restored on first show, so
         * layout during startup cannot overwrite it.
         */
        private boolean dividerReady = false;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            JSplitPane pane = (JSplitPane)evt.getSource();
            if (pane.getBottomComponent() != null && pane.isShowing() && dividerReady) {
                // Stored as a proportion of the usable height, e.g. divider at 300 with height 406
                // and divider size 6 gives 300 / 400 = 0.75.
                com.inet.designer.util.DesignerPrefs.putUserDouble("ReportChecker", "ReportCheckerDivider", pane.getDividerLocation() / ((double)(pane.getHeight() - pane.getDividerSize())));
            }
        }

        @Override
        public void componentResized(ComponentEvent e) {
            //nothing
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            //nothing
        }

        @Override
        public void componentShown(ComponentEvent e) {
            double value = com.inet.designer.checker.ReportChecker.getDividerLocation();
            instance.checkerSplit.setDividerLocation(value);
            dividerReady = true;
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            //nothing
        }

    }

}
