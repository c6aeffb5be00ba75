/*
 * Shows a modal dialog that hosts the AdHoc wizard panel and, once the user finishes, turns the
 * wizard's result into a report engine. openWizard builds the dialog, restores saved bounds,
 * starts the wizard and blocks in setVisible until the dialog is disposed through Cancel, Escape
 * or Finish. Only Finish sets the flag that lets buildReportEngine return an engine. The wizard's
 * repository manager talks to one request processor shared by every dialog, plus a connector for
 * each remote repository. Page changes update the title bar, the Finish button and the embedded
 * help preview, which loads manual pages bundled beside the designer plugin class.
 */
package com.inet.designer.reportwizard;

import com.inet.adhoc.base.HelpProvider;
import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.RepositoryManager;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.page.BasePage;
import com.inet.adhoc.client.page.DatasourceEditor;
import com.inet.adhoc.client.page.TableSourcePane;
import com.inet.adhoc.client.page.VisualLinkPage;
import com.inet.adhoc.io.DefaultRequestFactory;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.server.AdHocServerProvider;
import com.inet.adhoc.server.handler.EngineProvider;
import com.inet.adhoc.server.visualdb.RemoteVisualDb;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.EmbeddedUtils;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.visualdb2.VisualDbTreeBuilder;
import com.inet.designer.plugin.DesignerServerPlugin;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.remote.RemoteAdHocConnector;
import com.inet.designer.remote.StringHolder;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.ReportProperties;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.swing.DataSourceManagerDialog;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.formula.javafunctions.JavaFunctions;
import com.inet.swing.control.TitleBar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;
import javax.management.ServiceNotFoundException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Dialog that allows to create a new report with the AdHoc wizard.
 */
public class ReportWizardDialog extends JDialog implements ActionListener {

    /**
     * Created lazily by the first dialog and then reused by every later dialog in the same JVM, so
     * the server-side processor is built only once.
     */
    private static RequestProcessor sharedSource;

    private WizardPanel adhocClient;

    private TitleBar titleBar = new TitleBar() {
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // The height is pinned at 70 pixels whatever the title and description need; the width
            // still comes from the title bar itself.
            d.height = 70;
            return d;
        }
    };

    /**
     * Set only by the Finish action. buildReportEngine checks it so that a cancelled or closed
     * dialog yields null instead of an engine.
     */
    private boolean finished;

    /** UI that displays parts of the AdHoc user manual. */
    private HtmlPreviewPanel helpPanel = new HtmlPreviewPanel(this);

    /**
     * Constructor
     * 
     * @param owner parent window
     */
    private ReportWizardDialog(Frame owner) {
        // The true flag makes the dialog modal, which is why setVisible in openWizard blocks until
        // the dialog is disposed.
        super(owner, "", true);

        // The help resolver must be set before the WizardPanel is built from this manager. Its
        // callbacks use helpPanel, which the field initializer created before this constructor
        // body runs.
        RepositoryManager repositoryMgr = createClient();
        repositoryMgr.setHelpProvider(createHelpResolver());
        adhocClient = new WizardPanel(repositoryMgr);

        setName("adhoc.reportwizard");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JComponent contentPane = (JComponent)getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        contentPane.add(titleBar, BorderLayout.NORTH);
        contentPane.add(adhocClient, BorderLayout.CENTER);

        setTitle(adhocClient.getWindowTitle(".designer"));

        titleBar.setIcon(DesignerIcons.getIcon("AdHocIcon48.png"));
        updateTitle();

        registerListeners();

        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape is bound for the whole focused window and is routed through actionPerformed as a
        // cancel, so it disposes the dialog just as the Cancel button does.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeStroke, "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                ReportWizardDialog.this.actionPerformed(new ActionEvent(event.getSource(), event.getID(), "ACTION_CANCEL"));
            }
        });

        // A single-step wizard gets neither a default Finish button nor the navigation shortcuts.
        if (!adhocClient.getClientContext().isSingleStep()) {
            getRootPane().setDefaultButton(adhocClient.getActionBar().getButton("ACTION_FINISH"));
            installKeyBindings();
        }
    }

    /**
     * Adds keyboard shortcuts for Next, Back and Finish. They reach the action bar buttons through
     * a global key dispatcher that lives only as long as this dialog.
     */
    private void installKeyBindings() {
        final AbstractAction commandAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String actionCommand = e.getActionCommand();
                JButton button = adhocClient.getActionBar().getButton(actionCommand);
                if (button.isEnabled()) {
                    button.doClick();
                }
            }
        };
        // The dispatcher sees key events for every window of the application, not just this
        // dialog, so the active check below is what keeps it limited to the wizard.
        KeyEventDispatcher keyDispatcher = new KeyEventDispatcher() {

            public boolean dispatchKeyEvent(KeyEvent e) {
                String actionCommand = null;
                if (!isActive()) {
                    return false;
                }
                // navigate between the pages via shortcuts
                int id = e.getID();
                int modifiers = e.getModifiers();
                // The modifiers must equal the menu shortcut mask exactly. For example, the
                // shortcut key plus Right maps to Next, but adding Shift gives no match and the
                // event passes on.
                if (id == KeyEvent.KEY_PRESSED && modifiers == DesignerAction.getMenuShortcutMask()) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_RIGHT:
                            actionCommand = "ACTION_NEXT";
                            break;
                        case KeyEvent.VK_LEFT:
                            actionCommand = "ACTION_BACK";
                            break;
                        case KeyEvent.VK_ENTER:
                            actionCommand = "ACTION_FINISH";
                            break;
                    }
                }
                if (actionCommand != null) {
                    final String commandCopy = actionCommand;
                    // The click is deferred to a later event-queue run, and commandAction only
                    // clicks a button that is enabled at that time, so a shortcut on a disabled
                    // step does nothing.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            commandAction.actionPerformed(new ActionEvent(this, 0, commandCopy));
                        }
                    });
                    // Returning true consumes the key event, so the focused component never
                    // receives it.
                    return true;
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Removing the dispatcher when the dialog closes stops it from staying registered
                // with the focus manager. The listener then removes itself as well.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
                ReportWizardDialog.this.removeWindowListener(this);
            }
        });
    }

    /**
     * Routes only Cancel and Finish from the wizard's action bar to actionPerformed; the other
     * buttons are handled by the wizard panel itself.
     */
    private void registerListeners() {
        adhocClient.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                boolean page_change = "PROP_PAGE_CHANGE".equals(propertyName);
                // A user-data change counts only when its old value is the Report page type, which
                // is how the listener tells that the data change came from that page.
                boolean data_change = "PROP_USER_DATA_CHANGE".equals(propertyName)
                        && evt.getOldValue() == PageType.Report;
                if (page_change || data_change) {
                    if (data_change || page_change) {
                        adhocClient.getActionBar().getButton("ACTION_FINISH").setEnabled(true);
                    }
                    if (page_change) {
                        updateTitle();
                        HelpProvider help = adhocClient.getClientContext().getHelpProvider();
                        if (help != null) {
                            // After a page change the help provider is asked to resolve that
                            // page's help, which refreshes the preview only if it is already
                            // shown.
                            help.setDocsUrl(
                                    help.resolvePage(XmlUtil.createHelpPage(adhocClient.getCurrentPage().getPageType())));
                        }
                    }
                    // The window title is recomputed for both kinds of change, not just for page
                    // changes.
                    setTitle(adhocClient.getWindowTitle(".designer"));
                }
            }
        });
        adhocClient.setActionListener(this, "ACTION_CANCEL", "ACTION_FINISH");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Other commands are ignored here. Finish marks the dialog finished before dispose, and
        // that flag is what buildReportEngine reads after setVisible returns.
        if ("ACTION_CANCEL".equals(e.getActionCommand())) {
            dispose();
        } else if ("ACTION_FINISH".equals(e.getActionCommand())) {
            finished = true;
            dispose();
        }
    }

    /**
     * Sets the title bar's title and description to those of the current page.
     */
    private void updateTitle() {
        // There may be no current page yet, for example before the wizard has started; then the
        // title bar keeps its previous text.
        BasePage currentPage = adhocClient.getCurrentPage();
        if (currentPage != null) {
            PageType id = currentPage.getPageType();

            String key = id.getKey();
            // A designer-specific variant of each message is preferred when it exists: for key k
            // the text of k.designer is used, and otherwise the text of k.
            if (Messages.hasMessage(key + ".designer")) {
                key += ".designer";
            }
            titleBar.setTitle(Messages.getMessage(key));

            key = id.getDescriptionKey();
            if (Messages.hasMessage(key + ".designer")) {
                key += ".designer";
            }
            titleBar.setDescription(Messages.getMessage(key));
        }
    }

    /**
     * Create help page resolver.
     * 
     * @return help resolver
     */
    private HelpProvider createHelpResolver() {
        // The resolver maps wizard pages to bundled manual pages and shows them in helpPanel.
        // Resolved locations are cached for the lifetime of this dialog.
        return new HelpProvider() {

            // Maps a URL made by resolvePage to the bundled resource that was found for it, so
            // repeated lookups skip the resource search.
            private HashMap<URL, URL> resolvedUrls = new HashMap<URL, URL>();

            @Override
            public URL resolvePage(HelpProvider.HelpPage2 page) {
                try {
                    // Only the path of this URL matters. For example, a page file named x.html
                    // gives the path /x.html, which setBaseUrl later turns into a resource name.
                    return new URL("http://localhost/" + page.getFileName());
                } catch (IOException ioe) {
                    DesignerLog.logDebug(ioe);
                }
                return null;
            }

            @Override
            public void setDocsUrl(URL url) {
                // Page changes do not open the preview on their own; they only update it while it
                // is already visible.
                if (helpPanel.isPreviewShown()) {
                    setBaseUrl(url);
                }
            }

            @Override
            @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "fix resource file")
            public void setBaseUrl(URL url) {
                // A URL with no path is ignored. A cached hit shows the stored document at once
                // and skips the locale search.
                if (url != null && url.getPath() != null) {
                    if (resolvedUrls.containsKey(url)) {
                        helpPanel.showPreview(resolvedUrls.get(url));
                        return;
                    }
                    Locale l = Locale.getDefault();
                    String lang = l.getLanguage();
                    // Anything after an underscore in the language is removed so that only the
                    // bare language code is used in the resource path.
                    int pos = lang.indexOf('_');
                    if (pos != -1) {
                        lang = lang.substring(0, pos);
                    }
                    String path = url.getPath();
                    // With the leading slash removed, the path /x.html becomes
                    // help/designer/adhoc/de/adhoc/gui/x.html under a German default locale.
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    // The default language is tried first, then English. If neither resource
                    // exists, nothing is shown and nothing is cached.
                    String[] langs = new String[] {lang, "en"};
                    for (String curLang : langs) {
                        URL doc = DesignerServerPlugin.class
                                .getResource("help/designer/adhoc/" + curLang + "/adhoc/gui/" + path);
                        if (doc != null) {
                            helpPanel.showPreview(doc);
                            // Only a found resource is cached, so a failed lookup is searched
                            // again the next time.
                            resolvedUrls.put(url, doc);
                            break;
                        }
                    }
                }
            }

            @Override
            public void reset() {
                // Resetting the help closes the preview pane and shrinks the window back to its
                // content.
                helpPanel.hidePreview();
            }
        };
    }

    /**
     * Create the adhoc client for the report wizard.
     * 
     * @return repository manager which provides data and resources for the wizard.
     */
    private static RepositoryManager createClient() {
        RequestProcessor requestProcessor = null;
        Locale loc = Locale.getDefault();
        Object srt = null;
        List<Repository> connections = RemoteConnections.getRepositories(true);
        try {
            // The shared processor is wrapped in DelegatingAdHocSource so that every request from
            // any wizard is sent with designer mode enabled.
            if (sharedSource == null) {
                ValueAccessor va = RemoteReports.getInstance().getDefaultCache();
                sharedSource = new DelegatingAdHocSource(
                        AdHocServerProvider.create(true, true).getProcessorFor(loc, va));
            }
            requestProcessor = sharedSource;

        } catch (ServiceNotFoundException e) {
            // Without an AdHoc server service the wizard cannot run, so the checked exception
            // becomes an unchecked one and the dialog is not built.
            throw new IllegalStateException(e);
        }

        RepositoryManager repositoryManager = new RepositoryManager(requestProcessor, new DefaultRequestFactory(),
                false);
        try {
            if (connections.size() > 0) {
                for (Repository adHocCon : connections) {
                    if (adHocCon == srt) {
                        continue;
                    }
                    // One connector is added per repository. Since the try surrounds the loop, a
                    // malformed URL stops adding the remaining repositories, and the error is only
                    // logged.
                    repositoryManager.addRepository(RemoteReports.getInstance().createConnector(adHocCon, connections));
                }
            }
        } catch (MalformedURLException mue) {
            DesignerLog.logError(mue);
        }
        // Editing a data source opens the data source manager with the configuration of the same
        // name, or with none when no data source is given. The dialog is parented to the wizard's
        // window when that is a dialog or a frame.
        repositoryManager.setDatasourceEditor(new DatasourceEditor() {

            @Override
            public void edit(Window parent, DataSource ds) {
                DataSourceConfiguration dsc = null;
                if (ds != null) {
                    dsc = DataSourceConfigurationManager.getDataSourceConfiguration(ds.getName(), 3);
                }
                if (parent instanceof Dialog) {
                    DataSourceManagerDialog.show((Dialog)parent, dsc);
                } else if (parent instanceof Frame) {
                    DataSourceManagerDialog.show((Frame)parent, dsc);
                } else {
                    DataSourceManagerDialog.show((Frame)null, dsc);
                }
            }
        });
        // Caching is disabled and lazy loading is enabled on the manager that the wizard panel
        // uses.
        repositoryManager.setCacheEnabled(false);
        repositoryManager.setLazyLoad(true);
        // set the default author for client side requests
        repositoryManager.setDefaultAuthor(DesignerPrefs.getDefaultAuthor());
        return repositoryManager;
    }

    /**
     * Return the adhoc client for the report wizard.
     * 
     * @return the wizard panel of this dialog.
     */
    public WizardPanel getClient() {
        return adhocClient;
    }

    /**
     * Create the report {@link Engine} with the data from the visual db.
     * 
     * @return new engine (null, if the dialog was canceld)
     * @throws ReportException is thrown, if the engine could not be created.
     */
    public Engine buildReportEngine() throws ReportException {
        // A cancelled or closed wizard returns null without contacting the request processor.
        if (finished) {
            boolean emptyModel = false;
            Properties userProperties = new Properties();
            RequestProcessor source = adhocClient.getClientContext().getRequestProcessor();
            // The engine comes from whatever processor the wizard's context holds at this point,
            // which may be the shared source or a remote connector, filled through an empty user
            // property set.
            Engine rptEngine = ((EngineProvider)source).createEngine(userProperties);
            // Remote engines record their connector URL and are marked as unsaved remote reports,
            // and they use the server's functions for formulas.
            if (source instanceof RemoteAdHocConnector) {
                rptEngine.getMetaProperties().put("ConnectorURLString",
                        new StringHolder(((RemoteAdHocConnector)source).getOriginalUrl().toString()));
                if (rptEngine.getUserProperties() == null) {
                    rptEngine.setUserProperties(new Properties());
                }
                // The user properties are created first when missing, so the flag can always be
                // stored.
                rptEngine.getUserProperties().setProperty("UnsavedRemote", Boolean.TRUE.toString());
                // register the server functions in the report engine.
                JavaFunctions.setMethodProvider(rptEngine, new RemoteVisualDb(source, rptEngine, null, 0).getFunctionProvider());
            }
            // set the default author and page layout for a new report
            BasePage reportPage = adhocClient.getPage(PageType.Report, false);
            ModelElement model = reportPage != null ? reportPage.getModel2() : null;
            // A negative number from the Report page marks an empty model. Only then are the
            // author and the page layout defaults applied.
            if (model instanceof NumberValue) {
                emptyModel = ((NumberValue)model).getValue().intValue() < 0;
            }
            if (emptyModel && (rptEngine.getSummaryInfo().getAuthor() == null
                    || rptEngine.getSummaryInfo().getAuthor().length() == 0)) {
                rptEngine.getSummaryInfo().setAuthor(DesignerPrefs.getDefaultAuthor());
                // A layout chosen as landscape stays landscape, on the paper and margins of the default.
                ReportProperties props = rptEngine.getReportProperties();
                // The orientation is captured before the defaults overwrite the paper size. For
                // example, 800 wide by 600 high counts as landscape; if the defaults then give 600
                // by 800, the sizes are swapped back to 800 by 600.
                boolean landscape = props.getPaperWidth() > props.getPaperHeight();
                EmbeddedUtils.setDefaultPageLayout(rptEngine);
                int width = props.getPaperWidth();
                int height = props.getPaperHeight();
                if (landscape && width < height) {
                    props.setPaperOrient(2, props.getPaperFormat());
                    props.setPaperWidth(height);
                    props.setPaperHeight(width);
                }
            }
            // The table positions and sort states from the visual linking diagram are saved in the
            // engine's meta properties, if that page was ever created.
            BasePage visualPage = adhocClient.getPage(PageType.VisualLinking, false);
            if (visualPage != null) {
                TableSourcePane[] tables = ((VisualLinkPage)visualPage).getDiagramPanel().getTablePanels();
                VisualDbTreeBuilder.saveBounds(tables, rptEngine.getMetaProperties());
                VisualDbTreeBuilder.saveSortState(tables, rptEngine.getMetaProperties());
            }
            return rptEngine;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(850, 520);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // While the help preview is open, the stored width is reduced to the visible width of the
        // wizard part plus the window insets, so the next dialog opens without the help pane's
        // width.
        Rectangle bounds = getBounds();
        if (helpPanel.isPreviewShown()) {
            JSplitPane splitter = (JSplitPane)getContentPane();
            Insets insets = getInsets();
            bounds.width = ((JComponent)splitter.getLeftComponent()).getVisibleRect().width + insets.left + insets.right;
        }
        // The bounds are saved before the window is disposed, and openWizard reads them back for
        // the next dialog.
        DesignerApp.setBounds(ReportWizardDialog.class, bounds);
        super.dispose();
    }

    /**
     * Create the {@link ReportWizardDialog} and return a new {@link Engine} build from the data of the Visual DB.
     * 
     * @param parent the parent of the dialog.
     * @return the engine of the new report, or null, if the dialog was canceled.
     * @throws ReportException is thrown, if the wizard dialog could not be initialized.
     */
    public static Engine openWizard(Frame parent) throws ReportException {
        final ReportWizardDialog dialog = new ReportWizardDialog(parent);
        // Without saved bounds the dialog is packed to its preferred 850 by 520 size and centred
        // on its parent.
        Rectangle bounds = DesignerApp.getBounds(ReportWizardDialog.class);
        if (bounds == null) {
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getParent());
        } else {
            dialog.setBounds(bounds);
        }
        dialog.getClient().startWizard();
        // Pinging is enabled only while the modal dialog is shown, because setVisible blocks until
        // the dialog is disposed.
        dialog.getClient().setPingEnabled(true);
        dialog.setVisible(true);
        dialog.getClient().setPingEnabled(false);
        Engine rptEngine;
        try {
            // The engine is built after the dialog closes, with the owner window locked until the
            // call returns. Any failure reaches the caller as a ReportException.
            rptEngine = LockPane.callAndWait(dialog.getOwner(), new AsyncWorker<Engine, Void>() {

                @Override
                public Engine call() throws Exception {
                    return dialog.buildReportEngine();
                }

                @Override
                public void onSuccess(Engine result) {
                    // nothing to do
                }

                @Override
                public void onFailure(Throwable e) {
                    // nothing to do
                }

            });
        } catch (Exception e) {
            throw ReportExceptionFactory.createReportExceptionWithCause(e);
        }
        // Engines that are not remote are relocated to a bare file URL; remote engines are
        // returned as they are.
        if (rptEngine != null && !RemoteReports.isRemoteEngine(rptEngine)) {
            try {
                rptEngine.relocateFile(new URL("file:"));
            } catch (MalformedURLException e) {
                throw ReportExceptionFactory.createReportExceptionWithCause(e);
            }
        }
        return rptEngine;
    }

}
