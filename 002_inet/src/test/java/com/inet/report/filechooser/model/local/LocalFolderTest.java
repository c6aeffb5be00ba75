/*
 * Tests the local folder model against a JUnit temporary directory. The setup fills the directory
 * with a visible report, a hidden report, a visible subfolder and a hidden subfolder, then wraps
 * it in a LocalFolder. Each test then changes entries through the model and checks the result both
 * through the model and directly on disk with Files. After a change, the test calls refresh before
 * it lists the folder again.
 */
package com.inet.report.filechooser.model.local;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;

/**
 * The local model of the file chooser lists a folder of the file system and creates, renames and deletes its files
 * and folders.
 */
public class LocalFolderTest
{
    /**
     * JUnit makes a new directory for each test and removes it afterwards, so files one test
     * leaves behind never reach another test.
     */
    @TempDir
    Path dir;

    private LocalFolder folder;

    @BeforeEach
    void createFolder() throws IOException
    {
        // Runs the shared test setup before any model object is created.
        TestSetup.init();
        Files.write( dir.resolve( "a.rpt" ), new byte[] { 1 } );
        // The names starting with a dot let the listing tests check that hidden entries are left
        // out: only a.rpt and sub are expected.
        Files.write( dir.resolve( ".hidden.rpt" ), new byte[] { 1 } );
        Files.createDirectory( dir.resolve( "sub" ) );
        Files.createDirectory( dir.resolve( ".hidden" ) );
        // The folder is given null as its parent.
        folder = new LocalFolder( dir.toFile(), null, new LocalRoot() );
    }

    @Test
    void listsCreatesRenamesAndDeletesReports() throws IOException
    {
        // Reports and folders are listed separately, and neither listing contains .hidden.rpt or
        // .hidden.
        assertEquals( List.of( "a.rpt" ), names( folder.getReports() ) );
        assertEquals( List.of( "sub" ), names( folder.getFolders() ) );

        // The bytes of the stream become the file's content, which is read back and compared right
        // after.
        FileEntry created = folder.createReport( "b.rpt", new ByteArrayInputStream( "report".getBytes( StandardCharsets.UTF_8 ) ) );
        assertTrue( created.exists() );
        try( InputStream in = folder.getReport( "b.rpt" ).getInputStream() )
        {
            assertArrayEquals( "report".getBytes( StandardCharsets.UTF_8 ), in.readAllBytes() );
        }
        folder.refresh();
        // The names are sorted before comparing because the listing order is not asserted
        // anywhere.
        assertEquals( List.of( "a.rpt", "b.rpt" ), names( folder.getReports() ).stream().sorted().collect( Collectors.toList() ) );

        assertTrue( folder.getReport( "b.rpt" ).rename( "c.rpt" ) );
        // After the rename, a lookup by the old name finds nothing.
        assertNull( folder.getReport( "b.rpt" ) );
        FileEntry renamed = folder.getReport( "c.rpt" );
        assertEquals( folder, renamed.getParent() );

        assertTrue( renamed.delete() );
        assertFalse( renamed.exists() );
        folder.refresh();
        assertEquals( List.of( "a.rpt" ), names( folder.getReports() ) );
    }

    /**
     * A folder is created once; a name taken by a folder or a file, or a missing name or content, is refused. A folder
     * is renamed, and deleted only when it is empty.
     */
    @Test
    void createsRenamesAndDeletesFolders() throws IOException
    {
        FolderEntry created = folder.createFolder( "new" );
        assertTrue( Files.isDirectory( dir.resolve( "new" ) ) );
        assertEquals( folder, created.getParent() );
        assertThrows( IllegalArgumentException.class, () -> folder.createFolder( "new" ) );
        // A name taken by a file gives an IOException, while a name taken by a folder gives an
        // IllegalArgumentException.
        assertThrows( IOException.class, () -> folder.createFolder( "a.rpt" ) );
        assertThrows( IllegalArgumentException.class, () -> folder.createFolder( null ) );
        assertThrows( IllegalArgumentException.class, () -> folder.createReport( "x.rpt", null ) );
        // Lookups are per kind: a file is not returned as a folder, and a folder is not returned
        // as a report.
        assertNull( folder.getFolder( "a.rpt" ) );
        assertNull( folder.getReport( "sub" ) );

        assertTrue( created.rename( "renamed" ) );
        FolderEntry renamed = folder.getFolder( "renamed" );
        assertTrue( renamed.exists() );
        renamed.createReport( "r.rpt", new ByteArrayInputStream( new byte[] { 1 } ) );
        // Deleting a folder that still holds a file returns false instead of throwing.
        assertFalse( renamed.delete() );
        assertTrue( renamed.getReport( "r.rpt" ).delete() );
        assertTrue( renamed.delete() );
        assertFalse( Files.exists( dir.resolve( "renamed" ) ) );
    }

    private static List<String> names( List<? extends FsEntry> entries )
    {
        return entries.stream().map( FsEntry::getName ).collect( Collectors.toList() );
    }
}
