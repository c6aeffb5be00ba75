/*
 * Runs the server in a child JVM that a parent "starter" JVM launches, and relaunches the child
 * each time it exits with 100. The parent copies its own JVM arguments and class path, adds
 * options from the preference-based configuration, and sets the restart.exitcode property; that
 * property is how start tells the child apart from the parent. The child returns false from start
 * and keeps running, while a monitor thread ends it when its stdin closes. Before each launch the
 * parent copies pending update files next to the jar. The child writes to the same files as the
 * parent's stdout and stderr. On shutdown the parent closes the child's stdin and waits up to 60
 * seconds for it to stop.
 */
package com.inet.process;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigurationManager;
import com.inet.http.security.CombinedProvider;
import com.inet.lib.util.DebugUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.PreferencesUtils;
import com.inet.logging.LogLevel;
import com.inet.logging.StaticLogger;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistenceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * Internal API: Class to provide the ability to start the server in its own process when executed in Java main
 * method.
 *
 */
@InternalApi
public class ProcessStarter {

    /**
     * If this flag is true, no sub process will be started.
     */
    public static final boolean DEBUG = DebugUtils.DEBUG;

    /**
     * Restart the application, when the old JVM exit with this exit code.<br>
     * With any other exit code the starter process stops with the same code.
     */
    public static final String RESTART_EXITCODE = "restart.exitcode";

    /**
     * Passed to the child as the value of restart.exitcode; when the child exits with this code
     * the starter thread launches a new child instead of exiting.
     */
    private static final int RESTART_EXITVALUE = 100;

    /**
     * The folder for all application persistence data
     */
    public static final String APP_DATA_PATH = "AppDataPath";

    /**
     * Name of the folder beside the running jar whose files are copied over the jar's neighbours
     * before each child launch.
     */
    public static final String UPDATE_PATH = "pending-update";

    /**
     * <p>
     * Start server main in sub process.
     * </p>
     * <p>
     * This is used to start the complete server in a new process and restart the server on exit code 100. For more
     * detail see {@link #RESTART_EXITCODE}.<br>
     * Inside the sub process a monitor stops the process if the parent process terminates.
     * </p>
     *
     * @param mainClass the main-class of the server.
     * @param args command line arguments.
     * @param configFileName the full file/preference path of the current config.
     * @param corePluginId the core plugin id
     * @return true, if the new process was started.
     */
    public static boolean start(Class<?> mainClass, String[] args, String configFileName, @Nonnull String corePluginId) {
        CombinedProvider.getKeystoreType();
        // In debug mode no child is started and the caller runs the server in the current JVM.
        if( DEBUG ) {
            return false;
        }
        // A missing property means this JVM is the top-level starter: it launches the child and
        // returns true so the caller does not start the server itself. A set property means this
        // JVM is the child.
        if( System.getProperty(RESTART_EXITCODE) == null ) {
            launchProcess(mainClass, args, configFileName, corePluginId);
            return true;
        }

        // The child's stdin is a pipe from the parent, because only output and error are
        // redirected. read() returns -1 once the parent closes the pipe or dies, and the child
        // then exits with 0; since 0 is not 100, the parent does not restart it.
        Thread monitor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (System.in.read() != -1) {
                        Thread.sleep(100);
                    }
                } catch (Throwable t) {
                    t.printStackTrace(System.err);
                }
                System.out.println("Parent process terminated. Stopping myself!");
                System.exit(0);
            }
        });
        monitor.setName("Server Starter Monitor");
        monitor.setPriority(Thread.MIN_PRIORITY);
        // As a daemon, the monitor does not keep the child JVM alive after the server's own
        // threads end.
        monitor.setDaemon(true);
        monitor.start();

        try {
            // Failure to register is only reported; the child still returns false and runs the
            // server.
            SignalHandler.registerHandler();
        } catch (Throwable th) {
            // ignore the handler. The server will work anyway. The normal shutdown via SIGTERM will not work
            System.err.println("The signal handler for restarting the sub-proces using SIGTERM is not available.");
        }
        return false;
    }

    private static void launchProcess(Class<?> mainClass, String[] args, String configFileName,
                                      @Nonnull String corePluginId)
            throws IllegalStateException {
        // The starter exits with code 1 if ConfigurationManager.ISINIT is already set in this JVM.
        if( ConfigurationManager.ISINIT ) {
            new IllegalStateException("ConfigurationManager was initialized in starter process.").printStackTrace(System.err);
            System.exit(1);
        }
        // The single-element array lets the anonymous starter thread hand the Process to the
        // shutdown hook. If the hook runs before the process is stored, the element is null and
        // the resulting exception is caught and printed there.
        final Process[] processHolder = new Process[1];
        Thread starter = new Thread(new Runnable() {
            @SuppressFBWarnings(value = "COMMAND_INJECTION", justification = "No client parameter are used")
            @Override
            public void run() {
                try {

                    List<String> command = new ArrayList<>();
                    // Uses the java executable of the JVM that is currently running.
                    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");

                    RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
                    // Copies the inherited JVM options except "exit", "abort" and any jdwp agent
                    // option, so the child does not load the debugger agent.
                    for (String arg : runtime.getInputArguments()) {
                        switch (arg) {
                            case "exit":
                            case "abort":
                                // the exit and abort options are not passed to the sub process
                                break;
                            default:
                                if( arg.startsWith("-agentlib:jdwp=") ) {
                                    // ignore if debugging is enabled
                                    break;
                                }
                                command.add(arg);
                                break;
                        }
                    }
                    command.add("-Djava.class.path=" + runtime.getClassPath());
                    // This property marks the command line as a child's, for example
                    // -Drestart.exitcode=100.
                    command.add("-D" + RESTART_EXITCODE + "=" + RESTART_EXITVALUE);

                    // Configured options come after the inherited ones; the JVM uses the last -Xmx
                    // it sees, so a configured heap size overrides an inherited one.
                    addConfigArguments(command, configFileName, corePluginId);

                    command.add(mainClass.getName());
                    command.addAll(Arrays.asList(args));

                    // Runs before every launch, including restarts, at a point when no child is
                    // running.
                    applyPendingUpdate();

                    ProcessBuilder builder = new ProcessBuilder(command);
                    // If the parent's stream is a file, the child appends to that same file;
                    // otherwise it inherits the console.
                    builder.redirectOutput(createRedirect(System.out));
                    builder.redirectError(createRedirect(System.err));
                    Process process = builder.start();
                    processHolder[0] = process;

                    // free the memory of the starter process some time after the sub process was started
                    ForkJoinPool.commonPool().execute(() -> {
                        try {
                            Thread.sleep(30000);
                            System.runFinalization();
                            System.gc();
                        } catch (InterruptedException e) {
                            // Do nothing
                        }
                    });
                    // Blocks this thread until the child ends. On exit code 100, launchProcess
                    // runs again from inside this thread: it starts a new starter thread and adds
                    // another shutdown hook, and then this thread ends.
                    int result = process.waitFor();
                    switch (result) {
                        case RESTART_EXITVALUE:
                            // Every restart goes through this call, so the update step and the
                            // configuration lookup are repeated each time.
                            launchProcess(mainClass, args, configFileName, corePluginId);
                            break;
                        default:
                            // exit with the exit code of the sub process
                            System.exit(process.exitValue());
                            break;
                    }
                } catch (IOException | InterruptedException ex) {
                    ex.printStackTrace(System.err);
                }
            }
        });

        starter.start();
        // When the parent shuts down, for example on Ctrl+C or after the System.exit above,
        // closing the child's stdin makes the child's monitor exit. The hook then waits at most 60
        // seconds for the child.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                try {
                    Process process = processHolder[0];
                    process.getOutputStream().close();
                    final long start = System.currentTimeMillis();
                    process.waitFor(60, TimeUnit.SECONDS);
                    System.out.println("Sub process stopped after: " + (System.currentTimeMillis() - start) + " ms");
                } catch (Throwable t) {
                    t.printStackTrace(System.err);
                }
            }
        }));
    }

    /**
     * Takes configFileName as "root/name", for example "System/Default": the root is the system
     * root when the part before the first '/' equals "System" in any case, otherwise the user
     * root, and the name is a child node of /com/inet/report/config/cc. The clearreports.config
     * property takes priority over the parameter. Every error is printed and swallowed, and
     * arguments added before the error stay in the command.
     */
    private static void addConfigArguments(List<String> command, @Nullable String configFileName, @Nonnull String corePluginId)
    {
        try {
            // Nothing is added unless file persistence is active.
            if( !Persistence.isFilePersistence() ) {
                return;
            }
            String cmdLineConfig = System.getProperty("clearreports.config");
            if( cmdLineConfig != null ) {
                configFileName = cmdLineConfig;
            }
            if( configFileName == null ) {
                return;
            }
            configFileName = configFileName.trim();
            // A name without '/' adds no arguments.
            int i = configFileName.indexOf('/');
            if( i < 0 ) {
                return;
            }
            String userRoot = configFileName.substring(0, i);
            String userName = configFileName.substring(i + 1);

            Preferences config;
            if( userRoot.equalsIgnoreCase("System") ) {
                config = PreferencesUtils.systemRoot();
            } else {
                config = PreferencesUtils.userRoot();
            }
            // sync to read the current stored values
            config.sync();
            config = config.node("/com/inet/report/config/cc");
            config.sync();
            // An unknown configuration node adds no arguments.
            if( config.nodeExists(userName) ) {
                config = config.node(userName);
            } else {
                return;
            }
            config.sync();
            // The value is in megabytes and must parse as an int: "2048" becomes -Xmx2048m. A
            // value like "2g" only prints a stack trace and adds nothing.
            String option = config.get("vm.maxHeapMemory", null);
            if( option != null && !option.isEmpty() ) {
                try {
                    Integer.parseInt(option);
                    command.add("-Xmx" + option + "m");
                } catch (Throwable t) {
                    t.printStackTrace(System.err);
                }
            }
            // language and country of the sub process from the configuration
            option = config.get("vm.user.language", null);
            if( option != null && !option.isEmpty() ) {
                command.add("-Duser.language=" + option);
            }
            option = config.get("vm.user.country", null);
            if( option != null && !option.isEmpty() ) {
                command.add("-Duser.country=" + option);
            }
            option = config.get("vm.arguments", null);
            if( option != null && !option.isEmpty() ) {
                // Each run of whitespace separates two arguments: "-Xss2m -Dfoo=bar" gives two
                // entries. A quoted value that contains spaces is therefore split as well.
                String[] options = option.split("\\s+");
                for (String op : options) {
                    command.add(op);
                }
            }
            // if file persistence create AppDataPath
            if( Persistence.isFilePersistence() ) {
                // This logger prints messages to stdout and throwables with their stack trace to
                // stderr.
                StaticLogger logger = new StaticLogger("Config") {
                    @Override
                    protected void log(LogLevel level, Object message) {
                        if( message instanceof Throwable ) {
                            ((Throwable)message).printStackTrace(System.err);
                        } else {
                            System.out.println(message);
                        }
                    }
                };
                // The stored AppDataPath may be null; the factory resolves the persistence folder
                // from it, and the resolved path is passed to the child.
                String appDataPath = config.get(APP_DATA_PATH, null);
                FilePersistenceFactory factory =
                    new FilePersistenceFactory(corePluginId, userRoot, userName, appDataPath, logger);
                command.add("-D" + APP_DATA_PATH + "=" + factory.getPersistenceFolder().toString());
            }
        } catch (Throwable th) {
            th.printStackTrace(System.err);
        }
    }

    @Nonnull
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    private static Redirect createRedirect(FilterOutputStream out) {
        // A null path leads to INHERIT, so output that goes to the console, or to a stream that
        // could not be resolved, is shared with the child.
        String fileName = getRedirectFilePath(out);
        return (fileName == null) ? Redirect.INHERIT : Redirect.appendTo(new File(fileName));
    }

    @Nullable
    private static String getRedirectFilePath(FilterOutputStream out) {
        try {
            // Uses reflection on the private "out" field. Under the module system this throws
            // unless java.io is opened, and the catch then reports that and returns null.
            Field field = FilterOutputStream.class.getDeclaredField("out");
            field.setAccessible(true);

            // Unwraps the stream chain (System.out is a PrintStream, which is a
            // FilterOutputStream) until it reaches a stream that is not a filter. A
            // FileOutputStream created from a file descriptor, as the plain console stream is, has
            // a null path and so also yields null.
            for(;;) {
                OutputStream current = (OutputStream)field.get(out);
                if( current instanceof FilterOutputStream ) {
                    out = (FilterOutputStream)current;
                    continue;
                }
                else if( current instanceof FileOutputStream ) {
                    field = FileOutputStream.class.getDeclaredField("path");
                    field.setAccessible(true);
                    return (String)field.get(current);
                }
                break;
            }
        } catch (Throwable t) {
            // the field may not accessible.
            System.out.println(
                "Possible redirection of stdout and stderr to a file cannot be detected. Add the following command line parameters if you need the redirection: '--add-opens java.base/java.io=ALL-UNNAMED'");
        }
        return null;
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
    private static void applyPendingUpdate() {
        try {
            // Update files go into the folder that holds the jar this class was loaded from.
            File codeLocation = IOFunctions.getFile(ProcessStarter.class.getProtectionDomain().getCodeSource().getLocation());
            if( !codeLocation.getName().endsWith(".jar") ) {
                // updates are only applied when running from a jar
                return;
            }
            File folder = codeLocation.getParentFile();
            File updateFolder = new File(folder, UPDATE_PATH);
            // listFiles returns null when the update folder does not exist, so there is no update
            // to apply.
            File[] files = updateFolder.listFiles();
            if( files == null ) {
                return;
            }

            System.out.println("Update directory found: " + updateFolder);

            for (File update : files) {
                File targetFile = new File(folder, update.getName());
                // A file is copied only if a file of the same name already exists next to the jar.
                // Every update file is deleted afterwards, whether or not it was copied.
                if( targetFile.exists() ) {
                    System.out.println("Update found: " + update);
                    try (FileInputStream in = new FileInputStream(update); FileOutputStream out = new FileOutputStream(targetFile)) {
                        in.transferTo(out);
                    }
                    // Copying the timestamp makes the replaced file carry the update's
                    // modification time.
                    targetFile.setLastModified(update.lastModified());
                }
                update.delete();
            }
            // Deletes the folder only after all its files are gone.
            updateFolder.delete();
        } catch (Throwable th) {
            th.printStackTrace(System.err);
        }
    }

    /**
     * @return true, when the server is started by the ProcessStarter
     */
    public static boolean isProcessStarterRunning() {
        // In a child the property holds "100" and parses; in the starter or a debug JVM it is
        // null, parseInt throws, and the method returns false.
        try {
            Integer.parseInt(System.getProperty(RESTART_EXITCODE));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
