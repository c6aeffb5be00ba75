package com.inet.search.veto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.inet.plugin.veto.VetoSemaphore;

/**
 * The veto of a search index ends when the index initialization ends.
 */
public class SearchIndexVetoTest
{
    @Test
    void aFailedInitializationReleasesTheWaiting()
    {
        SearchIndexVeto veto = new SearchIndexVeto( "Test Index" );
        VetoSemaphore semaphore = veto.getVetoSemaphore();
        veto.setStatusToFailedInitOfIndex();
        assertTrue( semaphore.isDone() );
    }
}
