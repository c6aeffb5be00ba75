/*
 * Boots the designer inside Eclipse from the constructor. It locates and loads the CrystalClear
 * configuration properties, checks that the JavaHelp classes load, starts the cache and the
 * embedded designer, and installs the Eclipse designer context. The properties path is remembered
 * in Java user preferences under the node for Startup's package. Static helpers forward error
 * display and logging to Eclipse_PluginLifeCycle and load classes by name.
 */
package com.inet.designer.plugin.eclipse;

import com.inet.designer.ActiveEditorHolder;
import com.inet.designer.DesignerApp;
import com.inet.designer.Startup;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.RDC;
import com.inet.report.cache.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Designer plugin for eclipse.
 */
public class Helper_PluginLifeCycle {

    public static final String SPECIAL = "cc_doc_16.gif";

    /**
     * @param pluginPlace - the location of the plugin in the filesystem, may be <code>null</code>.
     * @throws Exception if CrystalClear could not be successfully initialized.
     */
    public Helper_PluginLifeCycle(File pluginPlace, Eclipse_PluginLifeCycle activator) throws Exception {
        if (pluginPlace != null) {
            File reportreader = new File(pluginPlace, "ReportReader.exe");
            if (reportreader.isFile()) {
                // Published as a system property only when the executable actually exists in the
                // plugin directory.
                System.setProperty("exe.reportreader", reportreader.getAbsolutePath());
            }
        }
        Properties configurationProperties = new Properties();
        try {
            // The stored path defaults to the bare name crystalclear.properties, which resolves
            // against the working directory.
            String pName = preferencesNode("crystalclear").get("properties", "crystalclear.properties");
            File propertiesFile = new File(pName);
            // if the crystalclear.properties is not yet there, look in the plugin directory.
            if (!propertiesFile.exists()) {
                // With a null pluginPlace, File(File, String) falls back to the plain relative
                // name.
                propertiesFile = new File(pluginPlace, "crystalclear.properties");
            }
            // then in the user's home directory.
            if (!propertiesFile.exists()) {
                propertiesFile = new File(System.getProperty("user.home"),"crystalclear.properties");
            }
            if (!propertiesFile.exists()) {
                // As a last resort an error dialog is shown, then a file chooser. Cancelling ends
                // startup with FileNotFoundException; a chosen path is saved so the next start
                // checks it first.
                final Shell shell = activator.getWorkbench().getDisplay().getActiveShell();
                String errMsg = Messages.getMsg("Startup.Cannot_load_ccProps", pluginPlace);

				Helper_PluginLifeCycle.showStartupError(shell, errMsg);
                FileDialog fd = new FileDialog(shell, 0);
                fd.setFilterExtensions(new String[] { "crystalclear.properties" });
                pName = fd.open();
                if (pName == null) {
                    throw new FileNotFoundException(errMsg);
                } else {
                    propertiesFile = new File(pName);
                    storePreference("crystalclear","properties",pName);
                }
            }
            try {
                DesignerLog.logInfo("crystalclear properties = "+propertiesFile);
                configurationProperties.load(new FileInputStream(propertiesFile));
                // Records pName, which is still the stored preference value when the file was
                // found in the plugin or home directory.
                configurationProperties.put("crystalclear.properties", pName);
            } catch (Exception e) {
                // A load failure is only logged, and startup continues with whatever properties
                // were read.
                logError("Error while loading CrystalClear properties.", e);
            }
        } catch (SecurityException e) {
            // When preferences or files may not be read, the empty properties are still handed to
            // RDC.
            RDC.setConfigurationProperties(configurationProperties);
        }
        RDC.setConfigurationProperties(configurationProperties);

       // *** JavaHelp ***
		try {
			(helpClass == null ? helpClass = loadClass("javax.help.JHelp") : helpClass).getClass();
		} catch (NoClassDefFoundError e) {
            // loadClass turns a missing javax.help.JHelp into NoClassDefFoundError, which is
            // caught here so startup goes on without help.
            logError("Error while loading help classes.", e);
		}
        Cache.getCache();

        // Runs after RDC has received its configuration properties and the cache has been created.
        Startup.startEmbedded(null, new String[0]);
        ActiveEditorHolder.install(new Helper_DesignerContext());
    }

    private static void showStartupError(final Shell shell, String errMsg) throws FileNotFoundException {
        ErrorDialog.openError(shell, Messages.getMsg("Error"), null, new Status(IStatus.ERROR,
                "com.inet.designer.plugin.eclipse", 0, errMsg, null));
    }

	/**
	 * A non-null path is stored and a null path removes an existing key. An AccessControlException
	 * is logged as a warning, and the value is then not kept.
	 */
	private static void storePreference(final String subNode, final String key, final String path) {
        try {
            Preferences n = preferencesNode(subNode);
            if (path != null) {
                n.put(key, path);
            } else {
                if (n.get(key, null) != null) {
                    n.remove(key);
                } else {
                    return;
                }
            }
        } catch (AccessControlException e1) {
            DesignerLog.logWarn("cannot access preferences");
        }
    }

    private static Preferences preferencesNode(final String subNode) {
		// The Startup class is resolved once and cached in prefsClass; its package selects the
		// user preferences node, and subNode names the child.
		return Preferences.userNodeForPackage(prefsClass == null ? prefsClass = loadClass("com.inet.designer.Startup") : prefsClass).node(subNode);
    }

    public static URL getResource(String key) {
        return DesignerApp.getImageUrl(key);
    }

    public static void showError(String key) {
        Eclipse_PluginLifeCycle.showError(key);
    }

    public static void logError(String msg, Throwable throwable) {
		Eclipse_PluginLifeCycle.logError(msg, throwable);
    }

	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError, an Error, so callers need no
	 * checked handling.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException noClass) {
			throw new NoClassDefFoundError(noClass.getMessage());
		}
	}

	/**
	 * Lazily filled caches for the classes used by preferencesNode and the JavaHelp check.
	 */
	static Class prefsClass;
	static Class helpClass;
}
