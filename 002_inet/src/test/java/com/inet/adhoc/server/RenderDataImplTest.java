/*
 * Checks when the server's snapshot history records a new entry.
 */
package com.inet.adhoc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

/**
 * The history of report snapshots that the server keeps per user.
 */
public class RenderDataImplTest
{
    @Test
    void unchangedSnapshotIsNotStoredTwice()
    {
        RenderDataImpl data = new RenderDataImpl();
        List<Page> pages = new ArrayList<>();
        pages.add( new Page( PageType.Report ) );
        data.setPages( pages );
        data.setPageFormat( 1 );
        // The first snapshot stores the page format 1 state.
        data.saveSnapshot( "A4" );
        data.setPageFormat( 2 );
        // The page format changed to 2, so this snapshot is new.
        data.saveSnapshot( "Letter" );
        data.saveSnapshot( "Letter" );
        // The repeated "Letter" snapshot with no change in between is dropped, leaving two
        // entries.
        assertEquals( 2, data.getHistory().size() );
    }
}
