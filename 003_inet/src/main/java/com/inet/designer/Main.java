/*
 * Checks the Java version and starts the designer. A static initializer runs when the class loads,
 * before main, and compares the JVM specification version against the supported range of 17 to 25.
 * When the version is outside that range it reports a message but lets startup continue. main then
 * sets up LockPane and system properties and hands off to Startup. Any failure that escapes shows
 * an error dialog and ends the process.
 */
package com.inet.designer;

import com.inet.annotations.InternalApi;
import com.inet.guilib.LockPane;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JOptionPane;

@InternalApi
public final class Main
{

    static
    {
        try
        {
            // Any Throwable from this block, including a parse error, is printed by the catch
            // below and never stops class loading.
            AccessController.doPrivileged((PrivilegedAction<String>)() -> {
                int minVersion = 17;
                int maxVersion = 25;
                String vmVersion = System.getProperty("java.vm.specification.version");
                // A spec version such as "21" parses to 21.0.
                double version = Double.parseDouble(vmVersion);
                String msg = null;
                if (version < minVersion)
                {
                    msg = "Your Java version " + vmVersion + " is too old. Please try a newer version of Java. "
                       + "The minimum version is " + minVersion + "\n" + "Current Java installation directory: "
                       + System.getProperty("java.home");
                }
                else if (version >= (maxVersion + 1))
                {
                    // This branch is reached when the version is at least maxVersion + 1. For
                    // example, "26" gives 26.0 >= 26, while "25" passes.
                    msg = "Your Java version " + vmVersion
                       + " is too new and has never been tested with this software. "
                       + "Please update to the latest version of the product or switch to Java version " + maxVersion
                       + "\n" + "Current Java installation directory: " + System.getProperty("java.home");
                }
                if (msg != null)
                {
                    // Without a display, JOptionPane cannot show a dialog, so the message goes to
                    // standard error instead.
                    if (GraphicsEnvironment.isHeadless())
                    {
                        System.err.println(msg);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(null, msg, "Setup Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                return null;
            });
        }
        catch (Throwable t)
        {
            //all AccessExceptions, NoClassDefFoundError and other exceptions/errors
            t.printStackTrace(System.err);
        }
    }

    /**
     * main entry point of the Designer.
     *
     * @param args args
     */
    public static final void main(String[] args)
    {
        try
        {
            LockPane.setInverse(true);
            // A SecurityException from setProperty is only printed, and launch still runs.
            try
            {
                System.setProperty("jdk.http.ntlm.transparentAuth", "allHosts");
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Report Studio");
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            launch(args);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            // Exit status 1 signals a failed start after the error dialog has been closed.
            System.exit(1);
        }
    }

    /**
     * Starts the designer via the Startup class.
     *
     * @param args args
     * @throws IllegalAccessException exception
     * @throws InvocationTargetException exception
     * @throws NoSuchMethodException exception
     * @throws Throwable exception
     * @throws ClassNotFoundException exception
     */
    private static void launch(String[] args)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, Throwable,
            ClassNotFoundException
    {
        Startup.main(args);
    }
}
