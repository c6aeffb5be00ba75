/*
 * Holds one process-wide CertificateAcceptor and SslSocketConfig, both created in the static
 * initializer; the config's decider sends every untrusted-certificate question to decide. decide
 * answers from remembered decisions first; otherwise it shows the modal dialog on the event
 * dispatch thread and blocks the calling thread until an answer exists. If building the config
 * throws, the trace is printed and getSslConfig returns null.
 */
package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateDecider.FailureReason;

import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Creates and holds the {@link SslSocketConfig} instance which asks the user about untrusted certificates.
 * 
 */
public class SslTrustHolder
{

    private static CertificateAcceptor acceptor;

    private static SslSocketConfig sslConfig;

    static
    {
        acceptor = new CertificateAcceptor();
        try
        {
            sslConfig = new SslSocketConfig( new CertificateDecider(){

                @Override
                public boolean isTrusted( final Certificate[] c, final FailureReason reason )
                {
                    return decide( c, reason );
                }
            } );
        }
        catch( Throwable e )
        {
            e.printStackTrace();
        }
    }

    private static boolean decide( final Certificate[] chain, final FailureReason reason )
    {
        // Remembered answers return without any UI, so a chain the user already judged is not
        // asked about again.
        Boolean prevDec = acceptor.checkPreviousDecision( chain );
        if( prevDec != null )
        {
            return prevDec.booleanValue();
        }

        // Callers off the EDT must not build Swing components themselves, so the work is posted to
        // the EDT.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            final AtomicBoolean done = new AtomicBoolean( false );
            final AtomicBoolean result = new AtomicBoolean( false );
            SwingUtilities.invokeLater( new Runnable(){
                @Override
                public void run()
                {
                    // Re-posting while a dialog is visible keeps to one dialog at a time, since
                    // the shared acceptor holds a single dialog and certificate array.
                    if( acceptor.isDialogShowing() )
                    {
                        // a dialog is still open, try again later
                        SwingUtilities.invokeLater( this );
                    }
                    else
                    {
                        // Show dialog
                        result.set( acceptor.askUser( chain, reason ).isAccepted() );
                        done.set( true );
                    }
                }
            } );
            // Polls every 50 ms until the EDT task has stored its answer.
            while( !done.get() )
            {
                try
                {
                    Thread.sleep( 50 );
                }
                catch( InterruptedException ex )
                {
                    // An interrupt ends the wait, and result then reads false unless the dialog
                    // had already answered.
                    break;
                }
            }
            return result.get();
        }
        else
        {
            // On the EDT, the modal dialog blocks inside askUser until it closes, so isAccepted is
            // already final.
            return acceptor.askUser( chain, reason ).isAccepted();
        }
    }

    /**
     * @return a cert acceptor
     */
    public static CertificateAcceptor getAcceptor()
    {
        return acceptor;
    }

    /**
     * @return a ssl config
     */
    public static SslSocketConfig getSslConfig()
    {
        return sslConfig;
    }

}
