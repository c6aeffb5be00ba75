/*
 * Supplies the menu actions that open the designer options dialog at a chosen page, together with
 * the loading and follow-up work around that dialog. Each page action clears the active insert
 * tool and calls openOptionsDialog with a fixed page index. Inside LockPane.callAtomic,
 * openOptionsDialog builds the five option controls and returns them with the previous default
 * configuration name and scope. onLoaded then shows OptionsDialogPanel and starts a background
 * thread. That thread stores a changed current configuration as the new default, warns about an
 * old compatibility level, reapplies the configuration properties and repaints the active editor
 * on the Swing thread.
 */
package com.inet.designer.actions.menu;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.InsertItem;
import com.inet.designer.Startup;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.defaultproperties.DefaultPropertiesStore;
import com.inet.designer.dialog.DefaultValuesPanel;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.dialog.OptionsDialogPanel;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RepositoryConfigPanel;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.LockPane;
import com.inet.report.config.datasource.swing.DataSourceManagerPanel;
import com.inet.swing.configuration.view.ConfigurationFilter;
import com.inet.swing.configuration.view.ConfigurationPanel;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlManager;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Menu handler whose getActions lists the five page actions; DESIGNER_OPTIONS_MENU_ACTION stays
 * outside that list and carries the "opened" value that onLoaded switches on and the reload thread
 * switches off.
 */
public class DesignerOptionsMenu extends DesignerAction
{
    /**
     * Localized titles, each passed to its NamedAction twice, once as the name and once as the
     * last constructor argument.
     */
    public static final String DESIGNER_OPTIONS_TITLE = Messages.getMessage("Designer_Options_");

    public static final String DEFAULT_PROPERTIES_TITLE = Messages.getMessage("DesignerOptionsDialog2.default");

    public static final String CRYSTAL_CLEAR_OPTIONS_TITLE = Messages.getMessage("FileActions.inet_Crystal_Clear_Options");

    public static final String DATABASE_CONFIG_TITLE = Messages.getMessage("DatabaseActions.Database_Configuration_");

    public static final String REPOSITORY_TITLE = Messages.getMessage("DesignerOptionsDialog2.repo");

    // designer options
    public static final NamedAction GENERAL_OPTIONS_ACTION =
                                                           new NamedAction(DESIGNER_OPTIONS_TITLE,
                                                                   DesignerIcons.getIcon("general_16.gif"),
                                                                   DESIGNER_OPTIONS_TITLE)
                                                           {
                                                               @Override
                                                               public void actionPerformed(ActionEvent e)
                                                               {
                                                                   // Every action in this class first clears any
                                                                   // selected insert tool, so no half-finished
                                                                   // placement survives while the options dialog is
                                                                   // open.
                                                                   DesignerApp.setActiveTool((InsertItem)null);
                                                                   // 0 is the slot of DialogSettings in the controls
                                                                   // array that openOptionsDialog builds.
                                                                   DesignerOptionsMenu.openOptionsDialog(
                                                                                                         0);
                                                               }
                                                           };

    public static final NamedAction DEFAULT_PROPERTIES_ACTION =
                                                               new NamedAction(
                                                                       DEFAULT_PROPERTIES_TITLE,
                                                                       DesignerIcons.getIcon("default_properties_16.png"),
                                                                       DEFAULT_PROPERTIES_TITLE)
                                                               {
                                                                   @Override
                                                                   public void actionPerformed(ActionEvent e)

                                                                   {
                                                                       DesignerApp.setActiveTool((InsertItem)null);
                                                                       // 1 is the slot of DefaultValuesPanel in the
                                                                       // controls array.
                                                                       DesignerOptionsMenu.openOptionsDialog(1);
                                                                   }
                                                               };

    public static final NamedAction CONFIG_ACTION =
                                                  new NamedAction(
                                                          CRYSTAL_CLEAR_OPTIONS_TITLE,
                                                          DesignerIcons.getIcon("config_16.png"),
                                                          CRYSTAL_CLEAR_OPTIONS_TITLE)
                                                  {
                                                      @Override
                                                      public void actionPerformed(ActionEvent e)
                                                      {
                                                          DesignerApp.setActiveTool((InsertItem)null);
                                                          // 2 is the slot of the ConfigurationPanel in the
                                                          // controls array.
                                                          DesignerOptionsMenu.openOptionsDialog(2);
                                                      }
                                                  };

    public static final NamedAction DATABASE_ACTION =
                                                    new NamedAction(
                                                            DATABASE_CONFIG_TITLE,
                                                            DesignerIcons.getIcon("datasource_16.png"),
                                                            DATABASE_CONFIG_TITLE)
                                                    {
                                                        @Override
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            DesignerApp.setActiveTool((InsertItem)null);
                                                            // 3 is the slot of DataSourceManagerPanel in the
                                                            // controls array.
                                                            DesignerOptionsMenu.openOptionsDialog(3);
                                                        }
                                                    };

    public static final NamedAction REPOSITORY_ACTION =
                                                      new NamedAction(
                                                              REPOSITORY_TITLE,
                                                              DesignerIcons.getIcon("drive_16.png"),
                                                              REPOSITORY_TITLE)
                                                      {
                                                          @Override
                                                          public void actionPerformed(ActionEvent e)
                                                          {
                                                              DesignerApp.setActiveTool((InsertItem)null);
                                                              // 4 is the last slot, RepositoryConfigPanel.
                                                              DesignerOptionsMenu.openOptionsDialog(4);
                                                          }
                                                      };

    /**
     * Opens page 0 like GENERAL_OPTIONS_ACTION but has no icon, and it is not returned by
     * getActions.
     */
    public static final NamedAction DESIGNER_OPTIONS_MENU_ACTION =
                                                                 new NamedAction(Messages.getMessage(
                                                                         "FileActions.Designer_Options"),
                                                                         Messages.getMessage(
                                                                                             "FileActions.Designer_Options"))
                                                                 {
                                                                     @Override
                                                                     public void actionPerformed(ActionEvent e)
                                                                     {
                                                                         DesignerApp.setActiveTool((InsertItem)null);
                                                                         DesignerOptionsMenu.openOptionsDialog(0);
                                                                     }
                                                                 };

    /**
     * Loads the option pages and opens the options dialog.
     * 
     * @param num the index of the page that is shown first
     */
    public static void openOptionsDialog(final int num)
    {
        // Held as a final local so that the reload thread started in onLoaded can ask it for the
        // configuration that is current once the dialog code has run.
        final ConfigurationManager configurationManager = ConfigurationManager.getInstance();

        // call() prepares the data, its array reaches onLoaded through onSuccess, and an exception
        // is shown through onFailure instead.
        LockPane.callAtomic(DesignerFrame.instance, new AsyncCallback<Object[], Void>(0)
        {

            @Override
            public Object[] call() throws Exception
            {
                // Loading text shown while the controls below are built.
                setMessage(Messages.getMessage("DesignerOptionsDialog.loading"));
                // The original configuration is restored before the default name and scope are
                // read, so the values returned below describe the state the dialog starts from;
                // the reload thread compares against them afterwards.
                DesignerUtils.restoreOriginalConfiguration();
                String oldConfigName = DesignerPrefs.getDefaultConfigName();

                // Control manager
                ConfigurationFilter filter = new ConfigurationFilter();
                // Keeps the key "categorygroup.ai" out of what the ConfigurationPanel below
                // offers.
                filter.addNotAllowedKey("categorygroup.ai");
                // The slot order matches the indices 0 to 4 passed by the actions above, so
                // reordering the slots and changing those indices must go together.
                final Control[] controls = new Control[5];
                controls[0] = new DialogSettings(false);
                controls[1] = new DefaultValuesPanel(new DefaultPropertiesStore(), false);
                // Errors reported by the configuration panel are shown through
                // DesignerMessages.showError.
                controls[2] = new ConfigurationPanel(Messages.getMessage("config_select.name"),
                                                     event -> DesignerMessages.showError(event), filter);
                controls[3] = new DataSourceManagerPanel(null, false);
                controls[4] = new RepositoryConfigPanel(false);
                // HelpControl wraps all five controls into the single ControlManager that
                // OptionsDialogPanel receives.
                ControlManager controlManager = new HelpControl(controls, null);

                // Positions are fixed: 0 is the previous default name, 1 its scope and 2 the
                // control manager. onLoaded and its thread cast by these positions, so any new
                // entry must keep them.
                return new Object[]{oldConfigName, DesignerPrefs.getDefaultConfigScope(), controlManager};
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onSuccess(Object[] result)
            {
                onLoaded(result);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onFailure(Throwable caught)
            {
                // Errors thrown in call() are shown to the user here; only onSuccess leads on to
                // onLoaded, so no dialog is created in this case.
                DesignerMessages.showError(caught);
            }

            /**
             * Opens the options dialog and afterwards reloads the properties of the current configuration in a
             * separate thread.
             * 
             * @param loadedDefaultConfigNameAndDefaultConfigScope the default config name, the default config scope
             *            and the control manager returned by {@link #call()}
             */
            public void onLoaded(Object[] loadedDefaultConfigNameAndDefaultConfigScope)
            {
                // Marks the dialog as open before the panel is built; the reload thread sets the
                // value back to FALSE as its first step.
                DESIGNER_OPTIONS_MENU_ACTION.putValue("opened", Boolean.TRUE);
                // The panel is created only for its side effects and the reference is not kept;
                // the reload thread below starts only after this constructor returns.
                new OptionsDialogPanel(num, (ControlManager)loadedDefaultConfigNameAndDefaultConfigScope[2]);
                // The reload runs on its own thread at Thread.MIN_PRIORITY rather than on the
                // Swing event thread, so reading and applying properties does not hold up the UI.
                Thread reloadPropertiesThread = new Thread("CC property reload")
                {
                    @Override
                    public void run()
                    {
                        DESIGNER_OPTIONS_MENU_ACTION.putValue("opened", Boolean.FALSE);
                        Configuration newCurrentConfig = configurationManager.getCurrent();
                        // A current configuration with scope 4 is never written back as the
                        // designer default.
                        if (newCurrentConfig.getScope() != 4)
                        {
                            String oldConfigName = (String)loadedDefaultConfigNameAndDefaultConfigScope[0];
                            int oldConfigScope = (Integer)loadedDefaultConfigNameAndDefaultConfigScope[1];
                            // Preferences are written only when the name or the scope differs from
                            // the values read in call(); for example, the same name with a changed
                            // scope still counts as a change.
                            if (!(newCurrentConfig.getName().equals(oldConfigName)
                                    && newCurrentConfig.getScope() == oldConfigScope))
                            {
                                DesignerPrefs.setDefaultConfigName(newCurrentConfig.getName());
                                DesignerPrefs.setDefaultConfigScope(newCurrentConfig.getScope());
                            }
                        }
                        // The level is read as a string, so it may be null or non-numeric.
                        String compatibilityVersion = newCurrentConfig.get(ConfigKey.COMPATIBILITY_LEVEL.getKey());
                        try
                        {
                            // A null level skips the check. A value such as "7" triggers the
                            // warning and "12" does not. A non-numeric value throws
                            // NumberFormatException, which is swallowed so the reload goes on.
                            if (compatibilityVersion != null
                                    && Integer.valueOf(compatibilityVersion) < 8)
                            {
                                DesignerMessages.showWarning(
                                                             Messages.getMessage(
                                                                     "DesignerUtils.Warning_Dialog_Title"),
                                                             Messages.getMessage2(
                                                                                 "Startup.Warning_Compatibility_Version",
                                                                                 compatibilityVersion,
                                                                                 26),
                                                             4697);
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            //ignore
                        }
                        // Runs on every path through this thread, after the preference and warning
                        // steps.
                        Startup.setProperties(newCurrentConfig.getProperties());
                        // Swing components must be touched on the event dispatch thread, so the
                        // repaint is posted there instead of running on this background thread.
                        SwingUtilities.invokeLater(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
                                // When no editor is open, nothing is repainted.
                                if (activeEditor != null)
                                {
                                    activeEditor.getComponent().repaint();
                                }
                            }
                        });
                    }
                };
                reloadPropertiesThread.setPriority(Thread.MIN_PRIORITY);
                reloadPropertiesThread.start();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Action[] getActions()
    {
        // Only the five page actions; DESIGNER_OPTIONS_MENU_ACTION is not part of this list.
        return new Action[]{GENERAL_OPTIONS_ACTION,
                            DEFAULT_PROPERTIES_ACTION,
                            CONFIG_ACTION,
                            DATABASE_ACTION,
                            REPOSITORY_ACTION};
    }

}
