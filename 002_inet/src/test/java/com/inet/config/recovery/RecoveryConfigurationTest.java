/*
 * Runs RecoveryConfiguration as a separate Java process with the temporary folder as its working
 * folder and checks its exit code, standard output and error output. properties writes a one-key
 * file for the tool to import, and exported reads a file that the tool wrote in XML properties
 * form back to that key's value. Each test passes a chain of options in one run, and the
 * assertions rely on them being handled in the given order.
 */
package com.inet.config.recovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.JavaProcess;

/**
 * The recovery tool without a window: it imports, exports and lists the configurations from the command line and
 * ends.
 */
public class RecoveryConfigurationTest
{
    @TempDir
    Path folder;

    private Path properties( String name, String value ) throws Exception
    {
        Path file = folder.resolve( name + ".properties" );
        Files.writeString( file, "key=" + value + "\n" );
        return file;
    }

    private String exported( String name ) throws Exception
    {
        Properties props = new Properties();
        try( InputStream in = Files.newInputStream( folder.resolve( name ) ) )
        {
            // The export is read with loadFromXML because the tool writes XML properties, not the
            // plain key=value form.
            props.loadFromXML( in );
        }
        return props.getProperty( "key" );
    }

    @Test
    void importsAndListsConfigurations() throws Exception
    {
        JavaProcess tool = JavaProcess.run( folder, folder, RecoveryConfiguration.class, "-importConfig", "User/listed", properties( "a", "1" ).toString(),
                                            "-listconfigurations" );
        // The error output is the failure message, so a non-zero exit shows why.
        assertEquals( 0, tool.exitCode, tool.err );
        // Carriage returns are dropped so the newline-only block below also matches Windows line
        // endings.
        String out = tool.out.replace( "\r", "" );
        assertTrue( out.contains( "User Scope\n----------\nlisted\n" ), out );
    }

    @Test
    void withoutAWindowPointsToTheServerModeAndEnds() throws Exception
    {
        JavaProcess tool = JavaProcess.run( folder, folder, RecoveryConfiguration.class );
        // With no arguments the tool exits with 1 and prints usage that names the -client.ip
        // option.
        assertEquals( 1, tool.exitCode, tool.err );
        assertTrue( tool.out.contains( "-client.ip <ip-address>" ), tool.out );
    }

    @Test
    void replacesAnExistingConfigurationOnlyWhenForced() throws Exception
    {
        String a = properties( "a", "first" ).toString();
        String b = properties( "b", "second" ).toString();
        // Second plain import of the same name is refused, so kept.xml still holds "first"; the
        // forced import replaces it with "second"; scope "Nope" is refused; exporting the missing
        // User/none writes no file.
        JavaProcess tool = JavaProcess.run( folder, folder, RecoveryConfiguration.class, "-importConfig", "User/replaced", a, "-importConfig", "User/replaced", b,
                                            "-exportConfig", "User/replaced", "kept.xml", "-forceImportConfig", "User/replaced", b, "-exportConfig",
                                            "User/replaced", "forced.xml", "-importConfig", "Nope/replaced", a, "-exportConfig", "User/none", "none.xml" );
        assertEquals( 0, tool.exitCode, tool.err );
        assertEquals( "first", exported( "kept.xml" ) );
        assertEquals( "second", exported( "forced.xml" ) );
        assertFalse( Files.exists( folder.resolve( "none.xml" ) ) );
        assertTrue( tool.err.contains( "already exists" ), tool.err );
        assertTrue( tool.err.contains( "Only the import to scope" ), tool.err );
        assertTrue( tool.err.contains( "User/none does not exist" ), tool.err );
    }
}
