/*
 * Stores one http location with port 80 and one https location with port 443 in the user
 * preferences, loads them back, and checks that neither drive URL keeps the port. The "repository"
 * node is cleared in finally, so that no location is left for other tests.
 */
package com.inet.designer.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.filechooser.model.Repository;

/**
 * The stored repository locations: one saved with the default port of its scheme is reached on its own host.
 */
public class RemoteConnectionsTest
{
    @Test
    void loadsLocationsSavedWithTheDefaultPort()
    {
        TestSetup.init();
        try
        {
            DesignerPrefs.putUserString( "repository", "repository1", "http://myhost\n80\n/app/drive\n\n" );
            DesignerPrefs.putUserString( "repository", "repository2", "https://myhost\n443\n/app/drive\n\n" );
            List<Repository> locations = RemoteConnections.loadRepositories();
            assertEquals( List.of( "http://myhost/app/drive", "https://myhost/app/drive" ),
                          locations.stream().map( Repository::getDriveUrlText ).collect( Collectors.toList() ) );
        }
        finally
        {
            DesignerPrefs.clearUserNode( "repository" );
        }
    }
}
