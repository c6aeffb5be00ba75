import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Build step (run by the pom with the java launcher): makes the plugins folder that the plugin manager reads. Every
 * folder {@code <top folder>/src/main/plugins/<plugin id>/} becomes {@code <plugin id>.zip} with the files of that
 * folder and the files that the build made for the plugin in {@code <generated>/<plugin id>/}. The manager opens a
 * plugin only if its file holds {@code server.jar} (or {@code <plugin id>.jar}) and the jars that plugin.properties
 * names as {@code internal}; the classes come from the class path (system property DEBUG_LOCAL_CLASSPATH), so a jar
 * that no folder gives holds a manifest only.
 * <p>
 * Arguments: the project folder, the folder of the generated files, the plugins folder to write.
 */
public class PluginZips
{
    /**
     * Writes the zip of every plugin folder.
     *
     * @param args the project folder, the folder of the generated files, the plugins folder
     * @throws IOException if a file can not be read or written
     */
    public static void main( String[] args ) throws IOException
    {
        File project = new File( args[0] );
        File generated = new File( args[1] );
        File plugins = new File( args[2] );
        plugins.mkdirs();
        // Old zips are deleted, so a plugin folder that was removed leaves no zip behind.
        for( File old : plugins.listFiles( ( dir, name ) -> name.endsWith( ".zip" ) ) )
        {
            Files.delete( old.toPath() );
        }
        File[] tops = project.listFiles();
        // listFiles gives no order; sorted, a plugin id found under two top folders is written by
        // the last one.
        Arrays.sort( tops );
        for( File top : tops )
        {
            // Gives null if the top entry is a file or has no plugins folder.
            File[] folders = new File( top, "src/main/plugins" ).listFiles( File::isDirectory );
            if( folders != null )
            {
                for( File folder : folders )
                {
                    zip( folder, new File( generated, folder.getName() ), new File( plugins, folder.getName() + ".zip" ) );
                }
            }
        }
    }

    /**
     * Writes the zip of one plugin.
     *
     * @param folder the folder of the plugin's files
     * @param generated the folder of the files that the build made for the plugin, may not exist
     * @param zip the zip file
     * @throws IOException if a file can not be read or written
     */
    private static void zip( File folder, File generated, File zip ) throws IOException
    {
        Properties properties = new Properties();
        // Every plugin folder must hold plugin.properties, or the build stops here.
        try( InputStream in = new FileInputStream( new File( folder, "plugin.properties" ) ) )
        {
            properties.load( in );
        }
        // Keeps the order: server.jar first, then the internal jars as listed, each once.
        Set<String> jars = new LinkedHashSet<>();
        jars.add( "server.jar" );
        // A list like "a.jar;;b.jar;" has empty parts, which are skipped.
        for( String name : properties.getProperty( "internal", "" ).split( ";" ) )
        {
            if( !name.trim().isEmpty() )
            {
                jars.add( name.trim() );
            }
        }
        try( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zip ) ) )
        {
            Set<String> folders = new HashSet<>();
            // A file that is in both folders gives a duplicate entry, which the zip stream
            // rejects.
            add( out, folder, "", jars, folders );
            if( generated.isDirectory() )
            {
                add( out, generated, "", jars, folders );
            }
            // Only the jars that no folder gave are left here.
            for( String jar : jars )
            {
                out.putNextEntry( new ZipEntry( jar ) );
                out.write( manifestOnlyJar() );
                out.closeEntry();
            }
        }
    }

    /**
     * Adds the files of a folder and its sub folders.
     *
     * @param out the zip
     * @param dir the folder
     * @param path the path of the folder in the zip, empty or ending with a slash
     * @param jars the jars still missing; a jar that is added is removed
     * @param folders the folders added so far
     * @throws IOException if a file can not be read
     */
    private static void add( ZipOutputStream out, File dir, String path, Set<String> jars, Set<String> folders ) throws IOException
    {
        File[] files = dir.listFiles();
        // Sorted so that the order of the entries does not depend on the file system.
        Arrays.sort( files );
        for( File file : files )
        {
            String name = path + file.getName();
            if( file.isDirectory() )
            {
                // the folder may come from both the plugin's folder and the generated files
                if( folders.add( name ) )
                {
                    // A folder entry of a zip is named with a final slash.
                    out.putNextEntry( new ZipEntry( name + '/' ) );
                    out.closeEntry();
                }
                add( out, file, name + '/', jars, folders );
            }
            else
            {
                ZipEntry entry = new ZipEntry( name );
                entry.setTime( file.lastModified() );
                out.putNextEntry( entry );
                out.write( Files.readAllBytes( file.toPath() ) );
                out.closeEntry();
                // The names are built with "/", so an internal "lib/a.jar" matches the file
                // lib/a.jar of either folder.
                jars.remove( name );
            }
        }
    }

    /**
     * Returns a jar that holds a manifest only.
     *
     * @return the bytes of the jar
     * @throws IOException never, the jar is written to memory
     */
    private static byte[] manifestOnlyJar() throws IOException
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put( Attributes.Name.MANIFEST_VERSION, "1.0" );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The jar's bytes are complete only after close writes the end of the archive.
        new JarOutputStream( bytes, manifest ).close();
        return bytes.toByteArray();
    }
}
