package com.inet.designer;

import com.inet.designer.remote.HttpAuthPanel;
import com.inet.designer.remote.RemoteConnections;
import com.inet.report.filechooser.model.Repository;

import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Prompts the user for a password using Swing dialogs.
 */
class CredentialAuthenticator extends Authenticator {

    /**
     * The panel for the prompt.
     */
    HttpAuthPanel promptPanel;

    /**
     * The server and realm that the prompt panel asks for.
     */
    private String promptFor;

    /**
     * One prompt panel per repository connection, so a repeated challenge for the same connection
     * reuses its panel.
     */
    private HashMap<Repository, HttpAuthPanel> authPanels;

    /**
     * Creates a new instance of <code>CredentialAuthenticator</code>.
     * 
     * @param init the initializer that creates this authenticator
     */
    CredentialAuthenticator( StartupClosure2 init ) {
        authPanels = new HashMap<>();
        promptPanel = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // get the repository connection
        Repository connection;
        // A request whose URL lies under a known repository gets that connection's prompt. Any
        // other URL gets the simple prompt.
        if( ( connection = findConnection( getRequestingURL() ) ) != null ) {
            // use a repository authentication panel if we are connecting to a repository
            return getConnectionAuthentication( connection );
        } else {
            // otherwise, use the simple authentication panel
            return getPromptAuthentication();
        }
    }

    /**
     * Returns the repository connection whose URL matches the given {@link URL}.
     * 
     * @param url the URL
     * @return the matching repository connection or null if there is none
     */
    private Repository findConnection( URL url ) {
        Iterator<Repository> i = RemoteConnections.getRepositories( false ).iterator();
        // Matching ignores case on both sides, so letters differing only in case still match.
        String u = url.toString().toLowerCase();
        while( i.hasNext() ) {
            Repository connection_i = i.next();
            String repositoryURL = connection_i.getUrl().toString().toLowerCase();
            if( repositoryURL.endsWith( "/repository" ) ) {
                repositoryURL = repositoryURL.substring( 0, repositoryURL.length() - "/repository".length() );
            } else if( repositoryURL.endsWith( "/drive" ) ) {
                repositoryURL = repositoryURL.substring( 0, repositoryURL.length() - "/drive".length() );
            }
            // The first connection whose trimmed URL is a prefix of the request wins, so the order
            // of the connection list decides between overlapping URLs.
            if( u.startsWith( repositoryURL ) ) {
                return connection_i;
            }
        }
        return null;
    }

    /**
     * Shows the password prompt that is associated with the given repository connection, creating a new password
     * prompt if there is none, and returns the entered credentials.
     *
     * @param connection the repository connection
     * @return the entered credentials or null
     */
    private synchronized PasswordAuthentication getConnectionAuthentication( final Repository connection ) {
        // read a mapped passwort prompt
        HttpAuthPanel d = authPanels.get( connection );
        // The panel is created lazily and kept for later prompts on the same connection. The
        // method is synchronized, so two threads never create two panels for one connection.
        if( d == null ) {
            d = new HttpAuthPanel( connection );
            authPanels.put( connection, d );
        }
        final HttpAuthPanel panel = d;

        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                panel.execute();
            }
        };
        // invokeAndWait throws if called on the event dispatch thread, so in that case the prompt
        // runs directly. Either way the panel has been shown and closed before its result is read
        // below.
        if( !SwingUtilities.isEventDispatchThread() ) {
            try {
                // An interruption leaves the prompt possibly unshown. The result read afterwards
                // may then be null, which means no credentials.
                SwingUtilities.invokeAndWait( uiRunnable );
            } catch( InterruptedException ex ) {
            } catch( InvocationTargetException ex ) {
                ex.printStackTrace();
            }
        } else {
            uiRunnable.run();
        }

        PasswordAuthentication authentication = d.getPasswordAuthentication();

        // if the password prompt has a result then write it and reset login status
        if( authentication != null ) {
            // Saved credentials are stored in the connection and persisted. Unsaved ones clear the
            // stored values and live only as a session login.
            if( d.isSaved() ) {
                connection.storeCredentials( authentication.getUserName(), new String( authentication.getPassword() ) );
            } else {
                connection.clearCredentials();
                connection.setUser( authentication.getUserName() );
                connection.setPassword( new String( authentication.getPassword() ) );
            }
            // Runs only when credentials were entered, so a cancelled prompt leaves the
            // connection's state untouched.
            connection.reset();
        }
        return authentication;
    }

    /**
     * Shows the simple password prompt and returns the entered credentials.
     *
     * @return the entered credentials or null
     */
    private PasswordAuthentication getPromptAuthentication() {
        // the panel for the prompt
        String requestFor = getRequestingHost() + ' ' + getRequestingPrompt();
        if( promptPanel == null || !requestFor.equals( promptFor ) ) {
            // The panel keeps the prompt text and URL of its request. Later requests of the same
            // server and realm reuse it, with the user name entered before.
            promptPanel = new HttpAuthPanel( getRequestingPrompt(), getRequestingURL() );
            promptFor = requestFor;
        }

        // show the panel to the user
        Runnable uiRunnable = new PromptExecutor( this );
        // The same thread rule as for repository prompts applies here: run directly on the event
        // dispatch thread, otherwise wait for it.
        if( !SwingUtilities.isEventDispatchThread() ) {
            try {
                SwingUtilities.invokeAndWait( uiRunnable );
            } catch( InterruptedException ex ) {
            } catch( InvocationTargetException ex ) {
                ex.printStackTrace();
            }
        } else {
            uiRunnable.run();
        }

        // retrieve the result and return it to the caller
        return promptPanel.getPasswordAuthentication();
    }

}
