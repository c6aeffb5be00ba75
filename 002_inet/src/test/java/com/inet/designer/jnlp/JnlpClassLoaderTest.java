/*
 * Builds two one-entry jars in a temporary folder and gives a JnlpClassLoader their paths relative
 * to that folder. Only after that does it get the folder as its base URL. The resource of the
 * package jar is expected as soon as the base is set, while the preloaded one is polled for
 * because it may arrive later.
 */
package com.inet.designer.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher's class loader takes the jars of the designer from the server: the preloaded ones at once, the jar of
 * a package when the package is first used.
 */
public class JnlpClassLoaderTest
{
    /**
     * JUnit fills this with a fresh directory for each test.
     */
    @TempDir
    Path folder;

    /**
     * Writes a jar that holds one entry with the given UTF-8 text, creating its parent folders
     * first.
     */
    private void jar( Path file, String entry, String content ) throws IOException
    {
        Files.createDirectories( file.getParent() );
        try( JarOutputStream out = new JarOutputStream( new FileOutputStream( file.toFile() ) ) )
        {
            out.putNextEntry( new JarEntry( entry ) );
            out.write( content.getBytes( StandardCharsets.UTF_8 ) );
        }
    }

    private static String read( URL url ) throws IOException
    {
        try( InputStream in = url.openStream() )
        {
            return new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
    }

    @Test
    void loadsPreloadedJarsAndTheJarOfAPackageOnFirstUse() throws Exception
    {
        jar( folder.resolve( "core/pre.jar" ), "sample/pre/data.txt", "preloaded" );
        jar( folder.resolve( "lib/lazy.jar" ), "sample/lazy/data.txt", "lazy" );
        try( JnlpClassLoader loader = new JnlpClassLoader( null ) )
        {
            loader.setPreLoadedJarFiles( List.of( "core/pre.jar" ) );
            loader.addPackage( "sample.lazy", "lib/lazy.jar" );
            // Without a base URL the package's jar cannot be fetched, so the resource is not found
            // yet.
            assertNull( loader.getResource( "sample/lazy/data.txt" ) );

            loader.setBaseURL( folder.toUri().toURL() );
            // The first lookup in the mapped package makes the loader fetch that package's jar
            // from the base URL.
            assertEquals( "lazy", read( loader.getResource( "sample/lazy/data.txt" ) ) );
            URL preloaded = null;
            // Polls up to 100 times at 50 ms, about five seconds, until the resource of the
            // preloaded jar appears.
            for( int i = 0; i < 100 && preloaded == null; i++ )
            {
                Thread.sleep( 50 );
                preloaded = loader.getResource( "sample/pre/data.txt" );
            }
            assertEquals( "preloaded", read( preloaded ) );
        }
    }
}
