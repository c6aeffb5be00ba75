/*
 * Writes a store into a temporary file with writeStore, points a FileUserStore at that file with
 * setFile, and checks that the name and the second string read back, the second through getSql.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings of an ad hoc report that a user stored in a file.
 */
public class FileUserStoreTest
{
    @TempDir
    File folder;

    @Test
    void storedFileReadsBack() throws Exception
    {
        File file = new File( folder, "adhoc.data" );
        FileUserStore store = new FileUserStore();
        try( OutputStream out = new FileOutputStream( file ) )
        {
            // The try block closes the stream before setFile reads the file, so it is complete;
            // the list of further items is empty.
            store.writeStore( "Sales", "reports/sales.rpt", List.of(), out );
        }
        store.setFile( file );
        assertEquals( "Sales", store.getName() );
        assertEquals( "reports/sales.rpt", store.getSql() );
    }
}
