/*
 * Builds a tab pane with one DataSourceConfigurationPanel per configuration scope that
 * DataSourceConfigurationManager reports as readable, and preselects the tab whose panel accepts
 * the given configuration. The layout is built only through init, either from the constructor or
 * by a later call. Action events from the tab panels are handled here by starting an edit on the
 * source panel. The description gains a warning text when this class was loaded from a jar fetched
 * over http.
 */
package com.inet.report.config.datasource.swing;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.swing.control.InitializableControlPanel;
import com.inet.swing.control.Message;
import com.inet.swing.image.ImageUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class DataSourceManagerPanel extends InitializableControlPanel implements ActionListener
{
    private final static DialogTexts bundle = DialogTexts.getInstance( Locale.getDefault() );

    private final String description;

    private final String warning;

    private JTabbedPane tabs;

    private DataSourceConfiguration configuration;

    /**
     * Create a new panel.
     *
     * @param configuration a selected configuration.
     * @param init if set, the layout is built immediately
     */
    public DataSourceManagerPanel( DataSourceConfiguration configuration, boolean init )
    {
        super( bundle.getText( "dsm.name" ) );
        description = bundle.getText( "dsm.description" );
        warning = bundle.getText( "config_select.warning" );
        this.configuration = configuration;
        if( init )
            init();
    }

    public synchronized void init()
    {
        // The isInit check together with synchronized keeps a second call, from the constructor
        // and later from outside, from building the tabs twice.
        if( !isInit() )
        {
            setInit();

            buildLayout();
        }
    }

    private void buildLayout()
    {
        setLayout( new BorderLayout() );

        tabs = new JTabbedPane();
        tabs.setName( "dsm.tabs" );
        // Scopes are tried in the order 1, 2, 4, and an unreadable scope gets no tab, so there may
        // be 0 to 3 tabs and a tab index does not equal its scope number.
        addTab( "dsm.systemtab", 1 );
        addTab( "dsm.usertab", 2 );
        addTab( "dsm.temptab", 4 );
        tabs.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        add( tabs, BorderLayout.CENTER );

        //
        // select a given configuration if there is one
        //
        if( configuration != null )
        {
            // Searching from the last tab down means that if several panels accept the
            // configuration, the highest-index one is selected; if none does, the default
            // selection stays.
            for( int i = tabs.getTabCount() - 1; i >= 0; i-- )
            {
                // The cast holds because addTab puts only DataSourceConfigurationPanel instances
                // into the tab pane.
                DataSourceConfigurationPanel panel = (DataSourceConfigurationPanel)tabs.getComponentAt( i );
                if( panel.selectConfiguration( configuration ) )
                {
                    tabs.setSelectedComponent( panel );
                    return;
                }
            }
        }
    }

    private void addTab( String key, int index )
    {
        if( !DataSourceConfigurationManager.isReadable( index ) )
        {
            return;
        }
        DataSourceConfigurationPanel panel = new DataSourceConfigurationPanel( index, false );
        panel.setName( key );
        panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        // Only scope 2 gets the login name appended, giving a title like the key's text followed
        // by " (" + user.name + ")".
        tabs.add( bundle.getText( key ) + ( index == 2 ? " (" + System.getProperty( "user.name" ) + ")" : "" ), panel );
        panel.addActionListener( this );
    }

    public Icon getIcon()
    {
        return ImageUtils.getImageIcon( "datasource_32.png", getClass() );
    }

    /**
     * The commit of this datastore is allways done directly
     */
    @Override
    public void commit()
    {
    }

    /**
     * @return always null
     */
    @Override
    public Message verify( boolean onCommit )
    {
        return null;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( e.getSource() instanceof DataSourceConfigurationPanel )
        {
            DataSourceConfigurationPanel panel = (DataSourceConfigurationPanel)e.getSource();
            panel.editConfiguration2();
        }
    }

    @Override
    public String help()
    {
        return "DatabaseConfiguration";
    }

    private boolean isLoadedOverHttp()
    {
        Class<DataSourceManagerPanel> clas = DataSourceManagerPanel.class;
        // For a class loaded from a jar, this resource URL opens a JarURLConnection whose
        // getJarFileURL is the outer jar location; "http" as a prefix matches both http and https.
        // If openConnection fails, con stays null and the method returns false.
        URL url = clas.getResource( clas.getSimpleName() + ".class" );
        URLConnection con = null;
        try
        {
            con = url.openConnection();
        }
        catch( IOException e )
        {
            // ignore
        }
        if( !( con instanceof JarURLConnection ) )
        {
            return false;
        }
        JarURLConnection jarConnection = (JarURLConnection)con;
        url = jarConnection.getJarFileURL();
        return url.getProtocol().startsWith( "http" );
    }

    /**
     * extension of a short description
     */
    public String getDescription()
    {
        if( isLoadedOverHttp() )
        {
            return description + " " + warning;
        }
        else
        {
            return description;
        }
    }

}
