/*
 * Keeps one shared acceptance dialog and one SslConnectionFactory built in the static initializer.
 * Its decider answers from the dialog's cached decisions or else shows the dialog. A call from a
 * thread other than the event dispatch thread queues the dialog there and polls every 50 ms until
 * an answer is stored; a call on that thread shows the modal dialog directly. If the factory
 * constructor throws, the error is printed and getConnectionFactory returns null.
 */
package com.inet.report.repository.ssl;

import com.inet.report.repository.ssl.CertificateDecider.FailureReason;
import com.inet.report.repository.ssl.CertificateTrustDecider.CertificateProblem;

import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class TrustManagerHolder
{
    /**
     * Static initializers run in textual order, so this exists before the decider in the static
     * block uses it.
     */
    private static CertificateAcceptanceDialog dialog = new CertificateAcceptanceDialog();

    private static SslConnectionFactory connectionFactory;

    public static CertificateAcceptanceDialog getDialog()
    {
        return dialog;
    }

    static
    {
        try
        {
            connectionFactory = new SslConnectionFactory( new CertificateDecider()
            {
                @Override
                public boolean isTrusted( final Certificate[] certs, final FailureReason problem )
                {
                    Boolean cached = dialog.getCachedDecision( certs );
                    if( cached != null )
                    {
                        return cached;
                    }
                    if( !SwingUtilities.isEventDispatchThread() )
                    {
                        final AtomicBoolean ok = new AtomicBoolean( false );
                        final AtomicBoolean decision = new AtomicBoolean( false );
                        SwingUtilities.invokeLater( new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // wait until a dialog that is already open has been closed
                                if( dialog.isDialogShowing() )
                                {
                                    // Requeues itself, so the check runs again after pending
                                    // events until the open dialog is gone.
                                    SwingUtilities.invokeLater( this );
                                }
                                else
                                {

                                    // The FailureReason is mapped by constant name, so valueOf
                                    // throws IllegalArgumentException for a name
                                    // CertificateProblem lacks.
                                    decision.set( dialog.showDialog( certs, CertificateProblem.valueOf( problem.name() ) ).isAccepted() );
                                    ok.set( true );
                                }

                            }
                        } );

                        while( ok.get() == false )
                        {
                            try
                            {
                                Thread.sleep( 50 );
                            }
                            catch( InterruptedException ie )
                            {
                                // On interruption the wait ends early and decision keeps its
                                // initial false, so the certificates count as refused.
                                break;
                            }
                        }
                        return decision.get();
                    }
                    else
                    {
                        return dialog.showDialog( certs, CertificateProblem.valueOf( problem.name() ) ).isAccepted();
                    }
                }
            } );
        }
        catch( Throwable err )
        {
            err.printStackTrace();

        }
    }

    public static SslConnectionFactory getConnectionFactory()
    {
        return connectionFactory;
    }
}
