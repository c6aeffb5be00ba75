package com.inet;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class of the program in its own Java process, the way a user starts the tools: without a window (or with
 * the display of the tests), in a working folder, with the home folder, the Java preferences, the application data
 * and the temporary files in a folder of the test.
 */
public final class JavaProcess
{
    /** The exit code of the process. */
    public final int    exitCode;

    /** What the process wrote to standard out. */
    public final String out;

    /** What the process wrote to standard error. */
    public final String err;

    private JavaProcess( int exitCode, String out, String err )
    {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    /**
     * Runs a main class without a window with the class path of the tests and waits up to one minute for its end. The
     * plugins of the plugins folder take their classes from the class path (DEBUG_LOCAL_CLASSPATH), as in the README's
     * commands.
     *
     * @param home the home folder of the process, which also holds its preferences, application data and temporary files
     * @param workingDir the working folder
     * @param mainClass the class with the main method
     * @param args the arguments
     * @return the exit code and the output
     * @throws Exception if the process can not be started or does not end in time
     */
    public static JavaProcess run( Path home, Path workingDir, Class<?> mainClass, String... args ) throws Exception
    {
        // headless keeps the process from opening windows. DEBUG_LOCAL_CLASSPATH makes the plugins
        // take their classes from the class path.
        return run( home, workingDir, List.of( "-Djava.awt.headless=true", "-DDEBUG_LOCAL_CLASSPATH=true" ), mainClass, args );
    }

    /**
     * Runs a main class with the class path of the tests and waits up to one minute for its end.
     *
     * @param home the home folder of the process, which also holds its preferences, application data and temporary files
     * @param workingDir the working folder
     * @param options the options of the Java command, e.g. system properties
     * @param mainClass the class with the main method
     * @param args the arguments
     * @return the exit code and the output
     * @throws Exception if the process can not be started or does not end in time
     */
    public static JavaProcess run( Path home, Path workingDir, List<String> options, Class<?> mainClass, String... args ) throws Exception
    {
        // without this folder the system preferences would fall back to the ones of the Java installation
        Files.createDirectories( home.resolve( "systemprefs/.systemPrefs" ) );
        List<String> command = new ArrayList<>();
        // The same Java as the one running the tests.
        command.add( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java" );
        // The options come before the fixed properties. A later -D of the same name replaces an
        // earlier one, so an option cannot move the home, the preferences or the temporary folder.
        command.addAll( options );
        command.add( "-Duser.home=" + home );
        command.add( "-Djava.util.prefs.userRoot=" + home.resolve( "userprefs" ) );
        command.add( "-Djava.util.prefs.systemRoot=" + home.resolve( "systemprefs" ) );
        command.add( "-DAppDataPath=" + home.resolve( "appdata" ) );
        // createDirectories returns the path, so the folder exists before the process starts.
        command.add( "-Djava.io.tmpdir=" + Files.createDirectories( home.resolve( "tmp" ) ) );
        command.add( "-cp" );
        // The child gets the class path of the tests.
        command.add( System.getProperty( "java.class.path" ) );
        command.add( mainClass.getName() );
        command.addAll( Arrays.asList( args ) );
        // The output files are created in the temporary folder of the tests, not of the child.
        // Writing to files means the child never blocks on a full pipe while this thread waits.
        Path out = Files.createTempFile( "stdout", ".txt" );
        Path err = Files.createTempFile( "stderr", ".txt" );
        try
        {
            Process process = new ProcessBuilder( command ).directory( workingDir.toFile() ).redirectOutput( out.toFile() ).redirectError( err.toFile() )
                                                           .start();
            // Waits at most 60 seconds for the process to end.
            if( !process.waitFor( 60, TimeUnit.SECONDS ) )
            {
                // The process is killed first so it does not outlive the test. The output so far
                // goes into the message.
                process.destroyForcibly();
                throw new IllegalStateException( mainClass.getName() + " did not end:\n" + Files.readString( out ) + Files.readString( err ) );
            }
            // exitValue is valid here because the process has ended.
            return new JavaProcess( process.exitValue(), Files.readString( out ), Files.readString( err ) );
        }
        finally
        {
            // The output files are removed on every path, also after a timeout or a failed start.
            Files.deleteIfExists( out );
            Files.deleteIfExists( err );
        }
    }
}
