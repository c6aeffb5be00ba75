package com.inet.designer.plugin.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.JavaProcess;

/**
 * The library editor of the Eclipse plug-in writes the runtime libraries of the plug-in's plugin.xml: the libraries
 * that the plug-in needs, then the ones that the user added, and keeps the rest of the file; without a plugin.xml it
 * says so.
 */
public class Helper_AddLibrarysToPluginXMLTest
{
    @TempDir
    Path folder;

    /**
     * Runs the editor in the working folder of the process, where it finds the plug-in folder, and confirms it.
     *
     * @param args not used
     */
    public static void main( String[] args )
    {
        // JavaProcess starts this method, so the editor runs with the temp folder as its working
        // folder.
        new Helper_AddLibrarysToPluginXML().ok();
    }

    @Test
    void writesTheNeededAndTheUserLibraries() throws Exception
    {
        // The editor looks for this path under its working folder, and the third test's message
        // names the same path.
        Path xml = Files.createDirectories( folder.resolve( "plugins/com.inet.designer.plugin.eclipse" ) ).resolve( "plugin.xml" );
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugin id=\"com.inet.designer.plugin.eclipse\" version=\"26.10\">\n   <runtime>";
        String tail = "</runtime>\n   <requires>\n      <import plugin=\"org.eclipse.ui\"/>\n   </requires>\n</plugin>\n";
        Files.writeString( xml, head + "\n      <library name=\"DesignerPlugin.jar\">\n         <export name=\"*\"/>\n      </library>\n"
                                + "      <library name=\"lib/extra.jar\"/>\n   " + tail );

        JavaProcess editor = JavaProcess.run( folder, folder, Helper_AddLibrarysToPluginXMLTest.class );

        assertEquals( 0, editor.exitCode, editor.err );
        // The needed libraries come out with the platform separator, while the user's
        // "lib/extra.jar" keeps its slash.
        String lib = "lib" + File.separator;
        // DesignerPlugin.jar comes first, then the three needed libraries, then the user's
        // library. The export child is dropped and lines are indented with tabs. Text outside
        // runtime is kept as it was.
        assertEquals( head + "\n\t\t<library name=\"DesignerPlugin.jar\" />\n\t\t<library name=\"" + lib + "JavaClientSwing.jar\" />\n\t\t<library name=\""
                          + lib + "CrystalClear.jar\" />\n\t\t<library name=\"" + lib + "jhall.jar\" />\n\t\t<library name=\"lib/extra.jar\" />\n\t"
                          + tail, Files.readString( xml ) );
    }

    @Test
    void keepsAPluginXmlWithoutRuntimeLibraries() throws Exception
    {
        Path xml = Files.createDirectories( folder.resolve( "plugins/com.inet.designer.plugin.eclipse" ) ).resolve( "plugin.xml" );
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugin>\n   <extension point=\"org.eclipse.ui.editors\"/>\n</plugin>\n";
        Files.writeString( xml, content );

        JavaProcess editor = JavaProcess.run( folder, folder, Helper_AddLibrarysToPluginXMLTest.class );

        assertEquals( 0, editor.exitCode, editor.err );
        // Without runtime libraries the file is left alone and nothing is reported.
        assertTrue( editor.err.isBlank(), editor.err );
        assertEquals( content, Files.readString( xml ) );
    }

    @Test
    void saysThatThePluginXmlIsMissing() throws Exception
    {
        JavaProcess editor = JavaProcess.run( folder, folder, Helper_AddLibrarysToPluginXMLTest.class );

        // A missing plugin.xml still ends with exit code 0; only the error output names the path.
        assertEquals( 0, editor.exitCode, editor.err );
        assertTrue( editor.err.contains( "plugins" + File.separator + "com.inet.designer.plugin.eclipse" + File.separator + "plugin.xml" ), editor.err );
    }
}
