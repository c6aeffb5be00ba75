package com.inet.adhoc.client;

import com.inet.adhoc.base.HelpProvider;
import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLLong;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.client.gui.HelpButton;
import com.inet.adhoc.client.gui.StoreToolBar;
import com.inet.adhoc.client.page.BasePage;
import com.inet.adhoc.client.page.ChartPage;
import com.inet.adhoc.client.page.ColumnPage;
import com.inet.adhoc.client.page.CrosstabPage;
import com.inet.adhoc.client.page.DataViewPage;
import com.inet.adhoc.client.page.DatasourcePage;
import com.inet.adhoc.client.page.DocumentPage;
import com.inet.adhoc.client.page.FilterPanel;
import com.inet.adhoc.client.page.GroupsPage;
import com.inet.adhoc.client.page.MailingLabelPage;
import com.inet.adhoc.client.page.ReportPage;
import com.inet.adhoc.client.page.SummaryPage;
import com.inet.adhoc.client.page.VisualLinkPage;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * The panel of the ad hoc report wizard. It shows one setup page at a time between the page tool bar and the
 * navigation bar, sends the requests of the pages to the request processor of the client context and shows the
 * pages of the responses.
 * <p>
 * It fires the property changes "PROP_PAGE_CHANGE" (old and new page type) when another page is shown,
 * "PROP_USER_DATA_CHANGE" (the page type and the new user choices) when the user changes a page and
 * "PROP_LAYOUT_CHANGE" (old and new layout id) when another layout is selected on the report page.
 */
public class WizardPanel extends JPanel implements ActionListener {

    /** Milliseconds between two pings that keep the server session alive. */
    private static final int PING_INTERVAL = 60000;

    private final RepositoryManager clientContext;

    /**
     * Pages are created at most once per type and are also added as a card named type.name().
     */
    private final Map<PageType, BasePage> pages = new EnumMap<PageType, BasePage>( PageType.class );

    private final CardLayout cards = new CardLayout();

    private final JPanel pageContainer = new JPanel( cards );

    private final NavigationBar actionBar = new NavigationBar( false );

    private final PageTypeToolBar pageTypeToolBar;

    private final StoreToolBar storeToolBar;

    private final Set<String> externalCommands = new HashSet<String>();

    private ActionListener externalListener;

    private BasePage currentPage;

    private List<PageType> availablePages = new ArrayList<PageType>();

    private List<PageType> enabledPages = new ArrayList<PageType>();

    /**
     * The value sent as KEY_LAST_UPDATE. resetLastUpdate sets it to 0 so the layouts are loaded
     * again.
     */
    private long lastUpdate;

    private boolean uploadActive;

    /**
     * -1 means no layout is chosen. notifyPages also uses -1 for a model that is not a number.
     */
    private int selectedLayout = -1;

    private Timer pingTimer;

    /**
     * Creates the wizard panel. The wizard starts with {@link #startWizard()}.
     *
     * @param clientContext the context with the request processors, the request factory and the options
     */
    public WizardPanel( RepositoryManager clientContext ) {
        super( new BorderLayout() );
        this.clientContext = clientContext;
        pageTypeToolBar = new PageTypeToolBar( this );
        pageTypeToolBar.setActionListener( this );
        storeToolBar = new StoreToolBar( this );
        addPropertyChangeListener( storeToolBar );
        actionBar.setActionListener( this );

        JPanel north = new JPanel( new BorderLayout() );
        north.add( pageTypeToolBar, BorderLayout.CENTER );
        JPanel tools = new JPanel( new BorderLayout() );
        tools.add( storeToolBar, BorderLayout.CENTER );
        if( clientContext.getHelpProvider() != null ) {
            HelpButton helpButton = new HelpButton( true );
            helpButton.setDelegate( this );
            tools.add( helpButton, BorderLayout.EAST );
        }
        north.add( tools, BorderLayout.EAST );
        // In single-step mode the page tool bar, the store tool bar and the help button are built
        // but never shown.
        if( !clientContext.isSingleStep() ) {
            add( north, BorderLayout.NORTH );
        }
        add( pageContainer, BorderLayout.CENTER );
        actionBar.setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 5 ) );
        add( actionBar, BorderLayout.SOUTH );
    }

    /**
     * @return the context with the request processors, the request factory and the options
     */
    public RepositoryManager getClientContext() {
        return clientContext;
    }

    /**
     * @return the bar with the navigation buttons
     */
    public NavigationBar getActionBar() {
        return actionBar;
    }

    /**
     * @return the page that is shown, or null before the first response
     */
    public BasePage getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the page of a page type.
     *
     * @param type the page type
     * @param create true to create the page if it does not exist yet
     * @return the page, or null if it does not exist or the type has no page
     */
    public BasePage getPage( PageType type, boolean create ) {
        BasePage page = pages.get( type );
        if( page == null && create ) {
            page = createPage( type );
            if( page != null ) {
                pages.put( type, page );
                // The card name must be type.name() because showPage shows the card by that name.
                pageContainer.add( page, type.name() );
            }
        }
        return page;
    }

    /**
     * @param type the page type
     * @return a new page for the type, or null if the type has no page
     */
    private BasePage createPage( PageType type ) {
        switch( type ) {
            case Report:
                return new ReportPage( this );
            case Datasource:
                return new DatasourcePage( this );
            case VisualLinking:
                return new VisualLinkPage( this );
            case DataView:
                return new DataViewPage( this );
            case Column:
                return new ColumnPage( this, true );
            case Filter:
                return new FilterPanel( this );
            case Groups:
                return new GroupsPage( this );
            case Summary:
                return new SummaryPage( this );
            case Chart:
                return new ChartPage( this );
            case Crosstab:
                return new CrosstabPage( this );
            case MailingLabel:
                return new MailingLabelPage( this );
            case Document:
                return new DocumentPage( this );
            default:
                return null;
        }
    }

    /**
     * Returns the title of the wizard window.
     *
     * @param suffix the suffix of the message key for a special host, for example ".designer"
     * @return the title
     */
    public String getWindowTitle( String suffix ) {
        // The suffixed key, for example "WizardPanel.title.designer", is used only if such a
        // message exists; otherwise the base title is used.
        String key = "WizardPanel.title";
        if( suffix != null && Messages.hasMessage( key + suffix ) ) {
            key += suffix;
        }
        return Messages.getMessage( key );
    }

    /**
     * Passes the actions with the given commands to a listener of the host instead of handling them here.
     *
     * @param listener the listener of the host
     * @param commands the action commands, for example "ACTION_CANCEL" and "ACTION_FINISH"
     */
    public void setActionListener( ActionListener listener, String... commands ) {
        this.externalListener = listener;
        // Replaces the commands of an earlier call. With no commands, every action is handled
        // here.
        externalCommands.clear();
        externalCommands.addAll( Arrays.asList( commands ) );
    }

    /**
     * Starts the wizard with the report page: sends the initial request to the current request processor.
     */
    public void startWizard() {
        lastUpdate = 0;
        selectedLayout = -1;
        // Without lazy loading all pages are built up front. Types for which createPage returns
        // null are skipped by getPage.
        if( !clientContext.isLazyLoad() ) {
            for( PageType type : PageType.values() ) {
                getPage( type, true );
            }
        }
        AdHocRequest request = clientContext.getRequestFactory().createInitRequest( getLocale() );
        if( clientContext.getDefaultAuthor() != null ) {
            request.getProperties().put( "KEY_CLIENT_AUTHOR", new XMLString( clientContext.getDefaultAuthor() ) );
        }
        // The result listener stores lastUpdate and the page lists and shows the first page.
        sendRequest( request, getResultListener(), ServerCommand.Init.name() );
    }

    /**
     * Starts or stops the pings that keep the session of the server alive while the wizard is open.
     *
     * @param enabled true to start, false to stop
     */
    public void setPingEnabled( boolean enabled ) {
        if( enabled ) {
            // A second enable while the timer runs does not start another timer.
            if( pingTimer == null ) {
                pingTimer = new Timer( PING_INTERVAL, new ActionListener() {
                    @Override
                    public void actionPerformed( ActionEvent e ) {
                        // Pings have no listener, so their responses are dropped, and their errors
                        // are not shown (see done()).
                        sendRequest( new DefaultRequest( ServerCommand.Ping, null, new HashMap<String, XMLValue>() ), null,
                                     ServerCommand.Ping.name() );
                    }
                } );
                pingTimer.start();
            }
        } else if( pingTimer != null ) {
            pingTimer.stop();
            pingTimer = null;
        }
    }

    /**
     * Sends a request to the current request processor of the client context. The request is processed in the
     * background; the listener is called in the event thread with the response as the source of the event. An error
     * is shown to the user and the listener is not called.
     *
     * @param request the request
     * @param listener the listener for the response, can be null
     * @param actionName the action command of the event passed to the listener, can be null
     */
    public void sendRequest( final AdHocRequest request, final ActionListener listener, final String actionName ) {
        // The processor is taken on the calling thread, so a later change of the context's
        // processor does not affect this request.
        final RequestProcessor processor = clientContext.getRequestProcessor();
        // A KEY_LAST_UPDATE already in the request is kept. Requests with null properties get
        // none. With the cache off, 0 is sent.
        if( request.getProperties() != null && !request.getProperties().containsKey( "KEY_LAST_UPDATE" ) ) {
            request.getProperties().put( "KEY_LAST_UPDATE", new XMLLong( clientContext.isCacheEnabled() ? lastUpdate : 0 ) );
        }
        new SwingWorker<Response, Void>() {
            @Override
            protected Response doInBackground() throws Exception {
                // Runs outside the event thread, so the processor must not touch Swing components.
                return processor.process( request, false );
            }

            @Override
            protected void done() {
                Response response;
                try {
                    response = get();
                } catch( InterruptedException e ) {
                    return;
                } catch( ExecutionException e ) {
                    if( request.getCommand() != ServerCommand.Ping ) {
                        showError( e.getCause() );
                    }
                    return;
                }
                // A null response calls no listener and shows no error.
                if( listener != null && response != null ) {
                    listener.actionPerformed( new ActionEvent( response, ActionEvent.ACTION_PERFORMED, actionName ) );
                }
            }
        }.execute();
    }

    /**
     * Returns the listener that shows the page of a response and takes over its page types and options.
     *
     * @return the listener; the source of its events must be a {@link Response}
     */
    public ActionListener getResultListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                applyResponse( (Response)e.getSource() );
            }
        };
    }

    /**
     * Takes over the page types, the options and the page of a response.
     *
     * @param response the response
     */
    private void applyResponse( Response response ) {
        HashMap<String, XMLValue> properties = response.getProperties();
        if( properties != null ) {
            // Values of the wrong type or missing values keep the previous state.
            if( properties.get( "KEY_LAST_UPDATE" ) instanceof XMLLong ) {
                lastUpdate = ((XMLLong)properties.get( "KEY_LAST_UPDATE" )).getValue();
            }
            if( properties.get( "KEY_UPLOAD_ACTIVE" ) instanceof XMLBoolean ) {
                uploadActive = ((XMLBoolean)properties.get( "KEY_UPLOAD_ACTIVE" )).getValue();
            }
            // The store bar is updated only if KEY_STORE_ACTIVE is present. Missing download keys
            // count as false.
            if( properties.containsKey( "KEY_STORE_ACTIVE" ) ) {
                storeToolBar.updateVisibility( isTrue( properties.get( "KEY_STORE_ACTIVE" ) ),
                                               isTrue( properties.get( "KEY_DOWNLOAD_DUMP_ACTIVE" ) ),
                                               isTrue( properties.get( "KEY_DOWNLOAD_RPT_ACTIVE" ) ) );
            }
        }
        // A null or empty list keeps the previous page lists. Null enabled pages become an empty
        // list, which disables Back.
        if( response.getAvailablePages() != null && !response.getAvailablePages().isEmpty() ) {
            availablePages = response.getAvailablePages();
            enabledPages = response.getEnabledPages() != null ? response.getEnabledPages() : new ArrayList<PageType>();
        }
        Page page = response.getPage();
        if( page != null ) {
            showPage( page, properties );
        }
    }

    /**
     * @param value a value of the response properties
     * @return true, if the value is a true boolean
     */
    private static boolean isTrue( XMLValue value ) {
        return value instanceof XMLBoolean && ((XMLBoolean)value).getValue();
    }

    /**
     * Shows a page of a response.
     *
     * @param page the page with the data of the server and the user choices
     * @param properties the properties of the response, passed to the page as client properties
     */
    private void showPage( Page page, Map<String, XMLValue> properties ) {
        BasePage basePage = getPage( page.getType(), true );
        // A page type without a page is ignored, and the current page stays as it is.
        if( basePage == null ) {
            return;
        }
        if( properties != null ) {
            for( Map.Entry<String, XMLValue> entry : properties.entrySet() ) {
                // Every response property becomes a client property of the page. Keys missing from
                // later responses keep their old values.
                basePage.putClientProperty( entry.getKey(), entry.getValue() );
            }
        }
        basePage.refreshView( page.getPageData() );
        basePage.setModel( page.getUserChoices() );
        if( page.getType() == PageType.Report && page.getUserChoices() instanceof NumberValue ) {
            // Keeps selectedLayout in step with the server without firing PROP_LAYOUT_CHANGE; only
            // notifyPages fires that event.
            selectedLayout = ((NumberValue)page.getUserChoices()).getValue().intValue();
        }
        // Read before currentPage is replaced. It is null for the first page shown.
        PageType oldType = currentPage != null ? currentPage.getPageType() : null;
        currentPage = basePage;
        // The card and the buttons are updated before the event, so listeners see the new page.
        cards.show( pageContainer, page.getType().name() );
        pageTypeToolBar.updateButtons( availablePages, enabledPages, page.getType() );
        pageTypeToolBar.repaint();
        updateNavigation();
        firePropertyChange( "PROP_PAGE_CHANGE", oldType, page.getType() );
    }

    /**
     * Enables the navigation buttons for the current page.
     */
    private void updateNavigation() {
        PageType type = currentPage != null ? currentPage.getPageType() : null;
        // A type missing from the enabled pages gives -1, which disables Back, as does the first
        // position 0.
        int index = type != null ? enabledPages.indexOf( type ) : -1;
        actionBar.getButton( "ACTION_BACK" ).setEnabled( index > 0 );
        boolean selected = currentPage != null && currentPage.getModel2() != null;
        // the pages behind the report page are known only once the server has the chosen layout
        actionBar.getButton( "ACTION_NEXT" ).setEnabled( selected && (type == PageType.Report || availablePages.indexOf( type ) < availablePages.size() - 1) );
        actionBar.getButton( "ACTION_FINISH" ).setEnabled( selected );
    }

    /**
     * @return true, if the user may choose data views instead of data sources
     */
    public boolean isDataViewAllowed() {
        return availablePages.contains( PageType.DataView );
    }

    /**
     * @return true, if the current request processor sends the requests to a remote server
     */
    public boolean isServerConnected() {
        RequestProcessor processor = clientContext.getRequestProcessor();
        return processor != null && processor.isServerConnected();
    }

    /**
     * @return true, if the server accepts uploaded CSV data
     */
    public boolean isUploadActive() {
        return uploadActive;
    }

    /**
     * Sends the user choices of the current page to the server and shows the requested page.
     *
     * @param target the requested page type, or {@link PageType#Next} or {@link PageType#Previous}; null for the
     *            current page
     */
    public void navigateTo( PageType target ) {
        navigateTo( target, false );
    }

    /**
     * Sends the user choices of the current page to the server and shows the requested page.
     *
     * @param target the requested page type, or {@link PageType#Next} or {@link PageType#Previous}; null for the
     *            current page
     * @param reload true to load the layouts of the report page again
     */
    public void navigateTo( PageType target, boolean reload ) {
        // Before the first response there is no page to send, so any navigation starts the wizard
        // again.
        if( currentPage == null ) {
            startWizard();
            return;
        }
        if( reload ) {
            resetLastUpdate();
        }
        PageType current = currentPage.getPageType();
        AdHocRequest request = clientContext.getRequestFactory()
                        .createPageRequest( current, target != null ? target : current, currentPage.getModel2(), false );
        sendRequest( request, getResultListener(), ServerCommand.GetPage.name() );
    }

    /**
     * Called by a page when the user changed its choices.
     *
     * @param type the type of the changed page
     */
    public void notifyPages( PageType type ) {
        BasePage page = pages.get( type );
        ModelElement model = page != null ? page.getModel2() : null;
        if( type == PageType.Report ) {
            // A model that is not a number counts as -1, so clearing the choice while no layout is
            // set fires no layout change.
            int layout = model instanceof NumberValue ? ((NumberValue)model).getValue().intValue() : -1;
            if( layout != selectedLayout ) {
                int oldLayout = selectedLayout;
                selectedLayout = layout;
                firePropertyChange( "PROP_LAYOUT_CHANGE", Integer.valueOf( oldLayout ), Integer.valueOf( layout ) );
            }
        }
        firePropertyChange( "PROP_USER_DATA_CHANGE", type, model );
        updateNavigation();
    }

    /**
     * Lets the next request load all layouts of the report page again.
     */
    public void resetLastUpdate() {
        lastUpdate = 0;
    }

    /**
     * Shows an error to the user.
     *
     * @param error the error
     */
    public void showError( Throwable error ) {
        String message = error != null ? error.getMessage() : null;
        // A ResponseException is passed without the throwable, so only its message is given for
        // display.
        clientContext.getConfig().showError( this, Messages.getMessage( "Error" ), message,
                                             error instanceof ResponseException ? null : error, JOptionPane.ERROR_MESSAGE );
    }

    /**
     * Handles the actions of the navigation bar, of the page tool bar and of the help button. The actions registered with
     * {@link #setActionListener(ActionListener, String...)} go to the listener of the host; a finish action first
     * sends the choices of the current page.
     *
     * @param e the action
     */
    @Override
    public void actionPerformed( final ActionEvent e ) {
        String command = e.getActionCommand();
        // A null command is dropped here; the switch on a null string would throw a
        // NullPointerException.
        if( command == null ) {
            return;
        }
        // A registered command with no host listener falls through to the handling below.
        if( externalCommands.contains( command ) && externalListener != null ) {
            // Finish first sends the current choices. The host gets the original event only after
            // a non-null response; on an error only the error is shown.
            if( "ACTION_FINISH".equals( command ) && currentPage != null ) {
                PageType current = currentPage.getPageType();
                AdHocRequest request = clientContext.getRequestFactory().createPageRequest( current, current, currentPage.getModel2(), false );
                sendRequest( request, new ActionListener() {
                    @Override
                    public void actionPerformed( ActionEvent response ) {
                        externalListener.actionPerformed( e );
                    }
                }, ServerCommand.GetPage.name() );
            } else {
                externalListener.actionPerformed( e );
            }
            return;
        }
        switch( command ) {
            case "ACTION_OPEN_HELP":
                HelpProvider help = clientContext.getHelpProvider();
                if( help != null && currentPage != null ) {
                    help.setBaseUrl( help.resolvePage( XmlUtil.createHelpPage( currentPage.getPageType() ) ) );
                }
                break;
            case "ACTION_CLOSE_HELP":
                if( clientContext.getHelpProvider() != null ) {
                    clientContext.getHelpProvider().reset();
                }
                break;
            case "ACTION_BACK":
                navigateTo( PageType.Previous );
                break;
            case "ACTION_NEXT":
                navigateTo( PageType.Next );
                break;
            case "ACTION_SHOW":
                // Sends the current choices and shows the current page again.
                navigateTo( null, false );
                break;
            default:
                try {
                    // Any other command is treated as a page type name, for example from the page
                    // tool bar. Unknown names make valueOf throw and are ignored.
                    navigateTo( PageType.valueOf( command ) );
                } catch( IllegalArgumentException ex ) {
                    // not a page type, nothing to do
                }
        }
    }
}
