package com.inet.help.swing;

import com.inet.annotations.InternalApi;
import com.inet.plugin.ServerPluginManager;

import java.awt.Component;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Utility class for showing help pages
 */
@InternalApi
public class HelpManager {

    /** Points to the current help viewer. */
    private static HelpView helpPageViewer;

    public static ImageIcon icon;

    /**
     * Locale of the current viewer; showHelp overwrites it before rebuilding.
     */
    public static Locale helpLocale = Locale.ENGLISH;

    private HelpManager() {
        // nothing
    }

    /**
     * Shows the help for the given key using the default locale. Requires an initialized plugin manager with a
     * loaded help plugin.
     *
     * @see HelpView#showHelp
     *
     * @param helpPageKey Help key for the help page
     * @param comp Component to center the displayed help window. Might be null.
     */
    public static void showHelp( String helpPageKey, Component comp ) {
        // Uses the JVM default locale, not helpLocale.
        showHelp(helpPageKey, comp, Locale.getDefault());
    }

    /**
     * Shows the help for the given key and locale. Requires an initialized plugin manager with a loaded help plugin.
     *
     * @see HelpView#showHelp
     *
     * @param helpPageKey Help key for the help page
     * @param comp Component to center the displayed help window. Might be null.
     * @param language the locale of the help
     */
    public static void showHelp( String helpPageKey, Component comp, Locale language ) {
        ServerPluginManager pluginManager = ServerPluginManager.getInstance();
        // Help is silently skipped (only logged) unless the plugin manager is in INIT state.
        if (pluginManager.getState() != ServerPluginManager.ServerPluginManagerState.INIT) {
            HelpView.LOG.info("Help: PluginManager not init");
            return;
        }
        if (!pluginManager.isPluginLoaded("help")) {
            HelpView.LOG.info("Help: help plugin not loaded");
            return;
        }
        try {
            // The viewer is bound to one locale, so a new one is built on first use or whenever
            // the locale differs; the check compares references, so an equal but distinct Locale
            // instance still rebuilds.
            if (helpPageViewer == null || language != helpLocale) {
                helpLocale = language;
                createViewer();
            }
            helpPageViewer.showHelp(helpPageKey, comp);
        } catch (Throwable ex) {
            HelpView.LOG.error(ex);
            // Logs and then rethrows, so callers still see every failure, including errors from
            // creating the viewer.
            throw ex;
        }
    }

    private static void createViewer() {
        helpPageViewer = new HelpView(helpLocale);
    }
}
