package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.i18n.Messages;

/**
 * The designer's authenticator asks the user for the login of a server that is no repository.
 */
public class CredentialAuthenticatorTest
{
    @Test
    void aServerOfAnotherRealmIsNamedInThePrompt() throws Exception
    {
        TestSetup.init();
        CredentialAuthenticator authenticator = new CredentialAuthenticator( null );
        assertEquals( Messages.getMsg( "HttpAuthPanel.server", "first.example", "Realm A" ),
                      prompt( authenticator, new URL( "http://first.example:8731/a.rpt" ), "Realm A" ) );
        assertEquals( Messages.getMsg( "HttpAuthPanel.server", "second.example", "Realm B" ),
                      prompt( authenticator, new URL( "http://second.example:8732/b.rpt" ), "Realm B" ) );
    }

    /**
     * Asks the authenticator for a login as the HTTP connection does, and cancels the prompt that shows.
     *
     * @param authenticator the authenticator
     * @param url the requested URL
     * @param realm the realm of the server
     * @return the text of the prompt
     * @throws Exception if no prompt shows
     */
    private static String prompt( Authenticator authenticator, URL url, String realm ) throws Exception
    {
        CompletableFuture<Object> request = CompletableFuture.supplyAsync( () -> Authenticator.requestPasswordAuthentication(
                        authenticator, url.getHost(), null, url.getPort(), "http", realm, "basic", url, RequestorType.SERVER ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "HttpAuthPanel.title" ) );
        String text = RunningDesigner.find( dialog.getContentPane(), JLabel.class, null ).getText();
        dialog.dispose();
        request.get();
        return text;
    }
}
