/*
 * Provides the import, export and reset buttons under the default-values list. One
 * ButtonActionHandler serves all three and tells them apart by event source. Reset asks for
 * confirmation, resets the shared DefaultPropertiesStore and makes the owner reload its editors.
 * Export first commits the owner's pending edits, so the file holds what is on screen, and asks
 * before overwriting an existing file. Import loads a file into the store and then reloads the
 * editors.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.defaultproperties.DefaultPropertiesStore;
import com.inet.designer.i18n.Messages;
import com.inet.swing.LaF;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Defaults options page button panel with export, import and reset button
 * 
 */
public class DefaultsButtonPanel extends JPanel
{

    private JButton importButton;
    private JButton exportButton;
    private JButton resetButton;
    private ButtonActionHandler actionHandler;
    /**
     * Same store that the owning DefaultValuesPanel edits.
     */
    private DefaultPropertiesStore defaults;
    /**
     * Owner whose commit runs before export and whose resetEntries runs after reset and import.
     */
    private DefaultValuesPanel owner;

    /**
     * Create new button panel
     * 
     * @param defaults DefaultPropertiesModel
     * @param owner DefaultValuesPanel
     */
    public DefaultsButtonPanel(DefaultPropertiesStore defaults, DefaultValuesPanel owner)
    {
        this.importButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getMessage("DesignerOptionsDefaultResetTab.Import"));
        this.exportButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getMessage("DesignerOptionsDefaultResetTab.Export"));
        this.resetButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getMessage("DesignerOptionsDefaultResetTab.Reset"));

        this.actionHandler = new ButtonActionHandler();
        this.defaults = defaults;
        this.owner = owner;
        buildLayout();
    }

    private void buildLayout()
    {
        // One column filling the width and three rows at preferred height, 10 pixels apart, one
        // row per button.
        double b = TableLayout.PREFERRED;
        double f = TableLayout.FILL;
        double[][] layout = new double[][]{{f}, {b, b, b}};
        TableLayout tableLayout = new TableLayout(layout);
        tableLayout.setVGap(10);
        setLayout(tableLayout);

        // All three buttons get the widest preferred width so they line up. Example: widths 80, 95
        // and 70 all become 95, while each keeps its own height.
        int maxed = Math.max(importButton.getPreferredSize().width,
                             Math.max(exportButton.getPreferredSize().width,
                                      resetButton.getPreferredSize().width));

        importButton.setPreferredSize(new Dimension(maxed, importButton.getPreferredSize().height));
        exportButton.setPreferredSize(new Dimension(maxed, exportButton.getPreferredSize().height));
        resetButton.setPreferredSize(new Dimension(maxed, resetButton.getPreferredSize().height));
        // Constraints read column, row, then centered horizontally and vertically.
        add(importButton, "0,0,c,c");
        add(exportButton, "0,1,c,c");
        add(resetButton, "0,2,c,c");

        exportButton.addActionListener(actionHandler);
        importButton.addActionListener(actionHandler);
        resetButton.addActionListener(actionHandler);

    }

    /**
     * Handles button actions
     */
    class ButtonActionHandler implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            if (evt.getSource() == resetButton)
            {
                if (JOptionPane.showConfirmDialog(DefaultsButtonPanel.this,
                                                  Messages.getMessage("DesignerOptionsDefaultResetTab.ResetDefaultsLong"),
                                                  Messages.getMessage("DesignerOptionsDefaultResetTab.ResetDefaults"),
                                                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    // Store first, then editors, so the editors reload the reset values.
                    defaults.reset();
                    owner.resetEntries();
                }
            }
            else if (evt.getSource() == exportButton)
            {
                File f = chooseFile(false);
                if (f != null)
                {
                    if (f.exists())
                    {
                        // The default confirm dialog offers yes, no and cancel. Only OK_OPTION,
                        // the same value as YES_OPTION, exports; any other answer does nothing.
                        switch (JOptionPane.showConfirmDialog(DefaultsButtonPanel.this,
                                                              Messages.getMessage("FileActions.File_exists_overwrite")))
                        {
                            case JOptionPane.OK_OPTION:
                                // Commit before export so edits not yet applied go into the file.
                                owner.commit();
                                String message = defaults.exportTo(f);
                                // A non-null message from exportTo means the export failed; it is
                                // logged as detail under a localized title.
                                if (message != null)
                                    DesignerMessages.logWithDetail(Messages.getMessage("DesignerOptionsDefaultResetTab.ExportError"),
                                                                   message);
                        }
                    }
                    else
                    {
                        // A new file takes the same commit-then-export path without asking.
                        owner.commit();
                        String message = defaults.exportTo(f);
                        if (message != null)
                            DesignerMessages.logWithDetail(Messages.getMessage("DesignerOptionsDefaultResetTab.ExportError"),
                                                           message);
                    }
                }
            }
            else if (evt.getSource() == importButton)
            {
                File f = chooseFile(true);
                if (f != null)
                {
                    // Editors are reset after the import so they show the imported values.
                    defaults.importFrom(f);
                    owner.resetEntries();
                }
            }
        }

        /**
         * Returns the chosen file, or null when the dialog is cancelled or closed.
         */
        private File chooseFile(boolean open)
        {
            JFileChooser fc = new JFileChooser();
            Window window = DesignerApp.getRootWindow();
            // Adds a filter that shows directories for navigation and files ending in .def in any
            // letter case.
            fc.addChoosableFileFilter(new FileFilter()
            {
                @Override
                public String getDescription()
                {
                    return Messages.getMessage("DesignerOptionsDialog.DefaultValues") + " (*.def)";
                }

                @Override
                public boolean accept(File f)
                {
                    return f.isDirectory() || f.getName().toLowerCase().endsWith(".def");
                }
            });
            int showDialog;
            if (open)
                showDialog = fc.showOpenDialog(window);
            else
            {
                // The save dialog proposes "defaults.def" in the chooser's starting directory.
                fc.setSelectedFile(new File("defaults.def"));
                showDialog = fc.showSaveDialog(window);
            }
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (showDialog == JFileChooser.APPROVE_OPTION)
            {
                return fc.getSelectedFile();
            }
            return null;
        }
    }

}
