package com.inet.designer.plugin.eclipse;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * 
 * This class will be used by the Eclipse plugin system.
 * 
 * @see Helper_PluginLifeCycle
 */
public class Eclipse_PluginLifeCycle extends AbstractUIPlugin {

    // The plugin instance
    private static Eclipse_PluginLifeCycle plugin;

    // Resourcebundle for externalized Strings
    private ResourceBundle resourceBundle;

    public final static Font STANDARD_FONT = new Font("Tahoma", Font.PLAIN, 11);

    /** Warning messages **/
    public final static String WARNING_FILE_EXISTS = " already exists.\nDo you want to replace the existing file?";

    /** Error messages **/
    public final static String ERROR_OUTPUT_NO_FIELDSBORWSER = "A Fields Browser is not available.";
    public final static String ERROR_CREATE_EDITOR = "Unable to open the editor!";

    /** Texts **/
    public final static String NEW_FILE_DESCRIPTION = "Create a new i-net Crystal-Clear report";
    public final static String NEW_FILE_TITLE = "i-net Crystal-Clear Report Wizard";
    public final static String NEW_FILE_WINDOWTITLE = "i-net Crystal-Clear";
    public final static String SAVE_AS = "Save As";
    public final static String FIELDSBROWSER_NAME = "Fields Browser";

    /** IDs **/
    public final static String ID_NEWWIZARD = "com.inet.designer.plugin.eclipse.newWizard";

    public final static String ID_FIELDSBROWSER = "com.inet.designer.plugin.eclipse.FieldsBrowser";

    public final static String ID_EDITOR = "com.inet.designer.plugin.eclipse.editor";

    public static final String ID_PLUGIN = "com.inet.designer.plugin.eclipse";

    /**
     * The static instance is set here so getDefault works from the moment of construction.
     */
    public Eclipse_PluginLifeCycle( IPluginDescriptor descriptor ) {
        super(descriptor);
        plugin = this;
        try {
            resourceBundle =
                ResourceBundle.getBundle(
                    "com.inet.designer.plugin.eclipse.Eclipse_PluginLifeCycleResources");
        } catch (MissingResourceException x) {
            // A missing bundle is kept as null; getResourceString then returns the key itself.
            resourceBundle = null;
        }
    }

    /**
     * Initializes the helper with the plugin's lib folder.
     * 
     * @see org.eclipse.core.runtime.Plugin#start(BundleContext)
     */
    @Override
    public void start( BundleContext context ) throws Exception {
        super.start(context);
        // Passes the plugin's "lib" folder, or null if it cannot be resolved, to the helper.
        new Helper_PluginLifeCycle(getLocation("lib"), plugin);
    }

    /**
     * Resolves a path relative to the plugin to a canonical file.
     * 
     * @return the file, or null if the path is not found or cannot be resolved
     */
    public File getLocation( String value ) {
        URL url = find(new Path(value));
        if (url == null) {
            return null;
        }

        try {
            url = Platform.resolve(url);
            String sform = url.toExternalForm();
            // Drops the scheme up to the first colon, so "file:/C:/x/lib/" becomes "/C:/x/lib/".
            int i = sform.indexOf(':') + 1;
            sform = sform.substring(i);
            sform = sform.replace('\\', '/');
            // Leading double slashes are reduced to one and trailing slashes removed before
            // building the File.
            while (sform.startsWith("//")) {
                sform = sform.substring(1);
            }
            while (sform.endsWith("/")) {
                sform = sform.substring(0, sform.length() - 1);
            }
            File file = new File(sform);
            file = file.getCanonicalFile();

            return file;
        } catch (IOException ie) {
            getLog().log(
                new Status(
                    Status.WARNING,
                    ID_PLUGIN,
                    0,
                    ie.getMessage(),
                    ie));
        }
        return null;
    }

    /**
     * Returns the shared instance.
     * 
     * @return eclipsePluginInstance
     */
    public static Eclipse_PluginLifeCycle getDefault( ) {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     * 
     * @param key
     * @return String
     */
    public static String getResourceString( String key ) {
        ResourceBundle bundle =
            getDefault().getResourceBundle();
        try {
            // An unknown key falls back to the key text instead of throwing.
            return ((bundle != null)
                ? bundle.getString(key)
                : key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static void logMessage( String name ) {
        System.out.println(name);
    }

    /**
     * Tracks the given status object.
     * 
     * @param message
     *            status error message
     * @param e
     *            exception caused the problem
     */
    public static void logError( String message, Throwable e ) {
        if (plugin == null) {
            // Outside the workbench, as in the library editor started on its own, the message is printed.
            System.err.println(message);
            return;
        }
        Eclipse_PluginLifeCycle.getDefault().getLog().log(
            new Status(
                Status.ERROR,
                Eclipse_PluginLifeCycle.ID_PLUGIN,
                0,
                message,
                e));
    }

    /**
     * Shows a error message to the user.
     * 
     * @param message
     *            error message
     */
    public static void showError( final String message ) {

        // asyncExec lets this be called from any thread; the dialog opens later on the UI thread.
        plugin.getWorkbench().getDisplay().asyncExec(new Runnable() {

            public void run( ) {
                ErrorDialog.openError(
                    getPluginInstance().getWorkbench().getDisplay().getActiveShell(),
                    "Error", null, new Status(Status.ERROR,
                        Eclipse_PluginLifeCycle.ID_PLUGIN, 0, message, null));
            }
        });
    }

    /**
     * @return the resourceBundle used.
     */
    public ResourceBundle getResourceBundle( ) {
        return resourceBundle;
    }

    /**
     * @return the plugin instance
     */
    static Eclipse_PluginLifeCycle getPluginInstance( ) {
        return plugin;
    }
}
