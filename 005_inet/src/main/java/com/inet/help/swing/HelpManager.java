package com.inet.help.swing;

import com.inet.annotations.InternalApi;
import com.inet.plugin.ServerPluginManager;

import java.awt.Component;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Use this class for showing help content of the help plugin.
 */
@InternalApi
public class HelpManager {

    private static HelpView helpView;

    /**
     * Contains an icon which can be used as replacement for a window standard icon.
     */
    public static ImageIcon icon;

    public static Locale helpLocale = Locale.ENGLISH;
    
    private HelpManager() {
        //private for helper classes
    }
    
    /**
     * Show the help content of the given page.
     *
     * @param helpPageKey the key of the given help page.
     * @param comp the component from which the call was made.
     */
    public static void showHelp(String helpPageKey, Component comp) {
        // Uses the JVM default locale, so the help view is rebuilt whenever it differs from the
        // locale that was used last.
        showHelp(helpPageKey, comp, Locale.getDefault());
    }
    
    /**
     * Show the help content of the given page in the given locale.
     * @param helpPageKey the key of the given help page.
     * @param comp the component from which the call was made.
     * @param language the language to be used
     */
    public static void showHelp(String helpPageKey, Component comp, Locale language) {
        ServerPluginManager manager = ServerPluginManager.getInstance();
        // Help is shown only while the plugin manager reports INIT; in any other state the call is
        // logged and ignored.
        if (manager.getState() != ServerPluginManager.ServerPluginManagerState.INIT) {
            HelpView.LOG.info("Help: PluginManager not init");
            return;
        }
        if (!manager.isPluginLoaded("help")) {
            HelpView.LOG.info("Help: help plugin not loaded");
            return;
        }
        try {
            // recreate help view when locale has changed
            if (helpView == null || language != helpLocale) {
                // Must be assigned before createHelpView, which reads helpLocale.
                helpLocale = language;
                createHelpView();
            }
            helpView.showHelp(helpPageKey, comp);
        } catch (Throwable e) { // also log Errors before rethrowing
            HelpView.LOG.error(e);
            throw e;
        }        
    }

    private static void createHelpView() {
        helpView = new HelpView(helpLocale);
    }
}
