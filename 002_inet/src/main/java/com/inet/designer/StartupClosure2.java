package com.inet.designer;

import com.inet.designer.dialog.DialogSetup;
import com.inet.designer.dialog.SortRecordsDialog;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.remote.RemoteConnections;
import com.inet.logging.LogManager;
import com.inet.viewer.client.InetCookieHandler;

import java.net.Authenticator;
import java.net.CookieHandler;

/**
 * Just to perform some initialization of the client when it is created.
 */
class StartupClosure2 implements Runnable {

    /**
     * Creates a new instance of <code>StartupClosure2</code>.
     * 
     * @param init the startup that creates this initializer
     */
    StartupClosure2( Startup init ) {
    }

    /**
     * Perform some initialization.
     */
    @Override
    public void run() {
        // Installed first, so any HTTP authentication challenge raised by the later init calls
        // already reaches the Swing prompt.
        Authenticator.setDefault( new CredentialAuthenticator( this ) );

        // initialise the cookie handler
        try {
            // The handler is replaced only if a different one is set, so running this again keeps
            // an installed InetCookieHandler and its cookies.
            if( !( CookieHandler.getDefault() instanceof InetCookieHandler ) ) {
                CookieHandler.setDefault( new InetCookieHandler() );
            }
        } catch( SecurityException ex ) {
            // Only the cookie handler is skipped when the security manager refuses. Startup
            // continues with the remaining steps.
            LogManager.getApplicationLogger().error( "Unable to set the ad-hoc client cookie handler." );
        }
        
        RemoteConnections.startPreloader();
        PropertiesEditorInit.initIcons();
        DialogSetup.noOp();
        // Called only for its side effect of loading the class.
        SortRecordsDialog.noOp();

        // initialise components
        DesignerIcons.preload();

        BasicDesignerDataModel.init();
    }
}
