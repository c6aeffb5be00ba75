/*
 * Checks at class load that the running Java version is between 11 and 21, and only warns if not,
 * then starts the server. main finds a core server plugin description, optionally by the id in the
 * first argument, drops that argument when it names the found plugin, and passes the remaining
 * arguments to the plugin's argument holder. The plugin may be launched through a process starter;
 * if that returns true, main ends, otherwise the plugin manager initializes the plugin in this
 * process. Any failure prints diagnostics, stops the log spooler and exits with -13.
 */
package com.inet;

import com.inet.logging.LogManager;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.process.ProcessStarter;

import java.awt.GraphicsEnvironment;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class Start {

    static {
        // Any failure here, such as a version property that is not a decimal number, is only
        // printed, so class loading and main still go on.
        try {
            AccessController.doPrivileged((PrivilegedAction<String>)() -> {
                String validJavaVersion = System.getProperty("java.vm.specification.version");

                String msg = null;
                // only Java versions 11 up to 21 are supported
                double javaVersion = Double.parseDouble(validJavaVersion);
                // The property is compared as a number: "1.8" gives 1.8 and is too old, "17"
                // passes, and "22" is too new.
                if (javaVersion < 11) {
                    msg = "Your Java version " + validJavaVersion
                        + " is too old. Please try a newer version of Java. The minimum version is 11\nCurrent Java installation directory: "
                        + System.getProperty("java.home");
                } else if (javaVersion >= 22) {
                    msg = "Your Java version " + validJavaVersion
                        + " is too new and has never been tested with this software. Please update to the latest version of the product or switch to Java version 21\nCurrent Java installation directory: "
                        + System.getProperty("java.home");
                }

                if (msg != null) {
                    // With no display the message goes to standard error; otherwise a modal dialog
                    // waits until the user closes it.
                    if (GraphicsEnvironment.isHeadless()) {
                        System.err.println(msg);
                    } else {
                        JOptionPane.showMessageDialog(null, msg, "Setup Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                return null;
            });
        } catch (Throwable ex) {
            ex.printStackTrace(System.err);
        }
    }

    public static void main(String[] args) throws Exception {
        try {
            // With no arguments the lookup receives a null plugin id.
            String pluginId = args.length == 0 ? null : args[0];
            ServerPluginManager plMan = ServerPluginManager.getInstance();
            ServerPluginDescription plDesc = plMan.loadCoreServerPluginDescriptionForServerStart(pluginId);
            if (plDesc == null) {
                System.err.println("ERROR: Core Plugin not found in " + ServerPluginManager.getInstance().getPluginDir());
                System.err.println();
                System.err.println("Syntax: java -cp inetcore.jar " + Start.class.getName() + " <Plugin ID>");
                // Exit code -12 marks a missing core plugin, separate from -13 for other startup
                // failures.
                System.exit(-12);
                return;
            }
            String[] newArgs = args;
            // The first argument is removed only if it matches the found plugin's id, ignoring
            // case; with arguments "Foo a b" and id "foo", the plugin gets "a b".
            if (plDesc.getId().equalsIgnoreCase(pluginId)) {
                newArgs = Arrays.copyOfRange(newArgs, 1, newArgs.length);
            }
            CoreServerPlugin.Start.setArgs(newArgs);

            CoreServerPlugin plugin = (CoreServerPlugin)plDesc.getServerPlugin();
            String defaultConfig = plugin.getDefaultConfig();
            if (plugin.startWithProcessStarter()) {
                // The process starter receives the original arguments, not the shortened ones; a
                // false result falls through to starting the plugin in this process.
                if (ProcessStarter.start(Start.class, args, defaultConfig, plDesc.getId())) {
                    return;
                }
            }
            ServerPluginManager.getInstance().init(plDesc);
        } catch (Throwable ex) {
            System.err.println("ERROR: fatal error on starting the process." + ServerPluginManager.getDiagnostic());
            ex.printStackTrace(System.err);
            // The spooler is stopped and both streams are flushed so pending output is written
            // before the JVM exits.
            LogManager.stopSpooler();
            System.err.flush();
            System.out.flush();
            System.exit(-13);
        }
    }
}
