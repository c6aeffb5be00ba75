/*
 * Shows and edits a report's viewer restrictions in a Swing panel: group tree visibility,
 * printing, clipboard, export, and an optional filter that limits which export formats are
 * allowed. load copies the values from the engine's ReportProperties into the checkboxes. The item
 * listeners keep enablement consistent: the export box gates the filter box, and the filter box
 * gates the format boxes. verify rejects a selected filter that has no format ticked. commit
 * writes back only the values that differ and records this in modified. load must run before
 * commit, because commit reads and writes the ReportProperties that load fetched and cleanUp
 * clears.
 */
package com.inet.designer.dialog.reportproperties;

import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportProperties;
import com.inet.swing.InetTitleLine;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Restrictions Settings Panel for viewer
 *
 */
public class RestrictionsPanel extends ControlPanel {

    /**
     * The four viewer switches sit in rows 0 to 3. Each one maps to one boolean getter/setter pair
     * of ReportProperties in load and commit.
     */
    private JCheckBox groupTreeCheckBox = new JCheckBox(Messages.getMessage("ViewerProperties.groupTreeVisible")); //$NON-NLS-1$
    private JCheckBox exportCheckBox = new JCheckBox(Messages.getMessage("ViewerProperties.enabledExport")); //$NON-NLS-1$
    private JCheckBox clipboardCheckBox = new JCheckBox(Messages.getMessage("ViewerProperties.enabledClipboard")); //$NON-NLS-1$
    private JCheckBox printingCheckBox = new JCheckBox(Messages.getMessage("ViewerProperties.enabledPrinting")); //$NON-NLS-1$

    /**
     * A selected filter box means the report stores an explicit array of enabled formats. An
     * unselected filter box means that array is null, which load and commit both treat as every
     * format allowed.
     */
    private InetTitleLine formatsTitleLine = new InetTitleLine(Messages.getMessage("SupportedFormats.title")); //$NON-NLS-1$
    private JCheckBox filterCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.enableFilter")); //$NON-NLS-1$

    /**
     * Each format box stands for one lowercase key in the enabled-formats array, for example "pdf"
     * or "xlsx". textCheckBox is the exception and maps to "txt". A new format needs matching
     * edits in initLayout, the listener registration, setFormatsEnabled, load, verify and commit.
     */
    private JCheckBox javaCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.java")); //$NON-NLS-1$
    private JCheckBox jraCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.jra")); //$NON-NLS-1$
    private JCheckBox odsCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.ods")); //$NON-NLS-1$
    private JCheckBox pdfCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.pdf")); //$NON-NLS-1$
    private JCheckBox psCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.ps")); //$NON-NLS-1$
    private JCheckBox svgCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.svg")); //$NON-NLS-1$

    private JCheckBox docxCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.docx")); //$NON-NLS-1$
    private JCheckBox rtfCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.rtf")); //$NON-NLS-1$
    private JCheckBox xlsCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.xls")); //$NON-NLS-1$
    private JCheckBox xlsxCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.xlsx")); //$NON-NLS-1$

    private JCheckBox csvCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.csv")); //$NON-NLS-1$
    private JCheckBox jsonCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.json")); //$NON-NLS-1$
    private JCheckBox textCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.text")); //$NON-NLS-1$
    private JCheckBox htmlCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.html")); //$NON-NLS-1$
    private JCheckBox xmlCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.xml")); //$NON-NLS-1$
    private JCheckBox pngCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.png")); //$NON-NLS-1$
    private JCheckBox gifCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.gif")); //$NON-NLS-1$
    private JCheckBox jpgCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.jpg")); //$NON-NLS-1$
    private JCheckBox bmpCheckBox = new JCheckBox(Messages.getMessage("SupportedFormats.bmp")); //$NON-NLS-1$

    /**
     * commit sets this to true whenever it writes any value, and nothing here ever resets it. Once
     * true, it stays true for the lifetime of the panel, and later commits see it already set.
     */
    private boolean modified = false;
    /**
     * load assigns this and cleanUp sets it to null. commit dereferences it without a check, so
     * commit needs a preceding load that succeeded.
     */
    private ReportProperties reportProperties;

    /**
     * create the restrictions panel
     */
    RestrictionsPanel() {
        // The localized title goes to ControlPanel first. The field initializers have already
        // created every checkbox, so initLayout can add them right away.
        super(Messages.getMessage("RestrictionsPanel.title"));
        initLayout();
    }

    /**
     * init the layout
     */
    private void initLayout() {
        // Layout: the viewer switches, the title line and the filter box span both columns. The
        // format boxes follow in two columns from row 6 to row 15, and the left column gets a
        // 30-pixel left inset so the formats appear indented under the filter.
        setLayout(new GridBagLayout());
        add(groupTreeCheckBox, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(printingCheckBox, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(clipboardCheckBox, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(exportCheckBox, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

        // weightx 1 on the title line and the filter row lets the grid take the spare horizontal
        // width, so the title line stretches across the panel.
        add(formatsTitleLine, new GridBagConstraints(0, 4, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(filterCheckBox, new GridBagConstraints(0, 5, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

        // two column LAYOUT
        add(javaCheckBox, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(pdfCheckBox, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(docxCheckBox, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(rtfCheckBox, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(htmlCheckBox, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(xmlCheckBox, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(jpgCheckBox, new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(pngCheckBox, new GridBagConstraints(0, 13, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(svgCheckBox, new GridBagConstraints(0, 14, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));
        add(jraCheckBox, new GridBagConstraints(0, 15, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 30, 0, 10), 0, 0));

        // The right column starts at row 7, so the cell to the right of javaCheckBox in row 6
        // stays empty.
        add(psCheckBox, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(xlsCheckBox, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(xlsxCheckBox, new GridBagConstraints(1, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(odsCheckBox, new GridBagConstraints(1, 10, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(csvCheckBox, new GridBagConstraints(1, 11, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(jsonCheckBox, new GridBagConstraints(1, 12, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(textCheckBox, new GridBagConstraints(1, 13, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(bmpCheckBox, new GridBagConstraints(1, 14, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        add(gifCheckBox, new GridBagConstraints(1, 15, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        // This empty label sits in row 17 with weighty 1 and absorbs all leftover vertical space,
        // which keeps every row pinned to the top. Row 16 holds nothing.
        add(new JLabel(), new GridBagConstraints(0, 17, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 10, 0));

        // Ticking the filter enables the format boxes, and unticking disables them without
        // changing their selection. requestVerify then lets verify re-check the new state.
        filterCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setFormatsEnabled(e.getStateChange() == ItemEvent.SELECTED);
                requestVerify();
            }
        });
        // Export gates the filter. setFilterEnabled also recomputes whether the format boxes are
        // enabled, because they depend on both boxes.
        exportCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setFilterEnabled(e.getStateChange() == ItemEvent.SELECTED);
                requestVerify();
            }
        });
        // One shared listener serves all 19 format boxes. It changes no state and only asks for
        // re-verification, so the "select a format" message appears or clears as boxes are ticked.
        ItemListener formatListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                requestVerify();
            }
        };
        javaCheckBox.addItemListener(formatListener);
        jraCheckBox.addItemListener(formatListener);
        odsCheckBox.addItemListener(formatListener);
        pdfCheckBox.addItemListener(formatListener);
        psCheckBox.addItemListener(formatListener);
        svgCheckBox.addItemListener(formatListener);
        docxCheckBox.addItemListener(formatListener);
        rtfCheckBox.addItemListener(formatListener);
        xlsCheckBox.addItemListener(formatListener);
        xlsxCheckBox.addItemListener(formatListener);
        csvCheckBox.addItemListener(formatListener);
        jsonCheckBox.addItemListener(formatListener);
        textCheckBox.addItemListener(formatListener);
        htmlCheckBox.addItemListener(formatListener);
        xmlCheckBox.addItemListener(formatListener);
        bmpCheckBox.addItemListener(formatListener);
        pngCheckBox.addItemListener(formatListener);
        gifCheckBox.addItemListener(formatListener);
        jpgCheckBox.addItemListener(formatListener);
    }

    /**
     * Disables or enables the format selection.
     *
     * @param status the format selection GUI element are enabled if this value
     *        is true.
     */
    void setFormatsEnabled(boolean status) {
        // This changes only the enabled state. Selections survive, so turning the filter off and
        // on again restores the earlier choice of formats.
        javaCheckBox.setEnabled(status);
        jraCheckBox.setEnabled(status);
        odsCheckBox.setEnabled(status);
        pdfCheckBox.setEnabled(status);
        psCheckBox.setEnabled(status);
        svgCheckBox.setEnabled(status);
        docxCheckBox.setEnabled(status);
        rtfCheckBox.setEnabled(status);
        xlsCheckBox.setEnabled(status);
        xlsxCheckBox.setEnabled(status);
        csvCheckBox.setEnabled(status);
        jsonCheckBox.setEnabled(status);
        textCheckBox.setEnabled(status);
        htmlCheckBox.setEnabled(status);
        xmlCheckBox.setEnabled(status);
        bmpCheckBox.setEnabled(status);
        pngCheckBox.setEnabled(status);
        gifCheckBox.setEnabled(status);
        jpgCheckBox.setEnabled(status);
    }

    /**
     * Enables or disables the format filter check box. The format selection is
     * only enabled if the filter is enabled and selected.
     *
     * @param status true, if the format filter check box is enabled.
     */
    void setFilterEnabled(boolean status) {
        // Example: export off gives a disabled filter and disabled formats. Export on with the
        // filter unticked gives an enabled filter and disabled formats. Export on with the filter
        // ticked enables everything.
        filterCheckBox.setEnabled(status);
        setFormatsEnabled(status && filterCheckBox.isSelected());
    }

    /**
     * load the report properties
     *
     * @param engine  report engine
     */
    void load(Engine engine) {
        // If getReportProperties or any later getter throws ReportException, the rest of the
        // method is skipped. The checkboxes keep whatever state they already had.
        try {
            reportProperties = engine.getReportProperties();

            // build a ArrayList of enabled formats.
            String[] formats = reportProperties.getEnabledFormats();
            // A null array from getEnabledFormats keeps the list null, which means no filter, so
            // every format box below is ticked. Example: {"pdf","csv"} ticks only pdfCheckBox and
            // csvCheckBox.
            ArrayList<String> enabledFormatList = null;
            if (formats != null) {
                enabledFormatList = new ArrayList<String>();
                for (int i = 0; i < formats.length; i++) {
                    enabledFormatList.add(formats[i]);
                }
            }

            // set CheckBoxes, select formats that are in the list
            javaCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("java")); //$NON-NLS-1$
            jraCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("jra"));
            odsCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("ods"));
            pdfCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("pdf")); //$NON-NLS-1$
            psCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("ps")); //$NON-NLS-1$
            svgCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("svg")); //$NON-NLS-1$
            docxCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("docx")); //$NON-NLS-1$
            rtfCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("rtf")); //$NON-NLS-1$
            xlsCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("xls")); //$NON-NLS-1$
            xlsxCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("xlsx"));
            csvCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("csv")); //$NON-NLS-1$
            jsonCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("json"));
            textCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("txt")); //$NON-NLS-1$
            htmlCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("html")); //$NON-NLS-1$
            xmlCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("xml")); //$NON-NLS-1$
            bmpCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("bmp")); //$NON-NLS-1$
            pngCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("png")); //$NON-NLS-1$
            gifCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("gif")); //$NON-NLS-1$
            jpgCheckBox.setSelected(enabledFormatList == null || enabledFormatList.contains("jpg")); //$NON-NLS-1$

            // Any non-null array selects the filter, including an empty one. An empty array
            // therefore leaves the filter on with no format ticked, and verify then reports an
            // error.
            filterCheckBox.setSelected(formats != null);

            // setSelected fires the item listeners only when the state actually changes. Because
            // of that, the enablement is set explicitly below instead of relying on the listeners.
            clipboardCheckBox.setSelected(reportProperties.isClipboardEnabled());
            exportCheckBox.setSelected(reportProperties.isExportEnabled());
            printingCheckBox.setSelected(reportProperties.isPrintingEnabled());
            groupTreeCheckBox.setSelected(reportProperties.isGroupTreeVisible());

            // Order matters here: this first sets the formats from the filter state, then
            // setFilterEnabled narrows both by the export state. Example: a stored list with
            // export off ends with the filter and all formats disabled.
            setFormatsEnabled(formats != null);
            setFilterEnabled(exportCheckBox.isSelected());
        } catch (ReportException ex) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify(boolean isCommit) {
        // verify looks at isSelected, not isEnabled. A ticked filter with no formats is rejected
        // even while export is off and the filter is greyed out. isCommit does not affect the
        // result, and null means the input is valid.
        if (filterCheckBox.isSelected()) {
            if (!csvCheckBox.isSelected() && !htmlCheckBox.isSelected() && !javaCheckBox.isSelected()
                    && !jraCheckBox.isSelected()
                    && !odsCheckBox.isSelected() && !pdfCheckBox.isSelected() && !psCheckBox.isSelected()
                    && !docxCheckBox.isSelected()
                    && !jsonCheckBox.isSelected() && !rtfCheckBox.isSelected() && !svgCheckBox.isSelected()
                    && !textCheckBox.isSelected() && !xlsCheckBox.isSelected()
                    && !xlsxCheckBox.isSelected() && !xmlCheckBox.isSelected()
                    && !bmpCheckBox.isSelected() && !pngCheckBox.isSelected()
                    && !gifCheckBox.isSelected() && !jpgCheckBox.isSelected()) {
                return new Message(1, Messages.getMessage("SupportedFormats.selectFormatOrDisableFilter"));
            }
        }
        return null;
    }

    /**
     * Returns true when any commit has written a changed value into the ReportProperties.
     */
    boolean isModified() {
        return modified;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {

        // An unticked filter stores null, which means all formats. The write happens only when a
        // list currently exists, so committing twice with the filter off does not flag a change.
        if (!filterCheckBox.isSelected()) {
            // enable all formats
            if (reportProperties.getEnabledFormats() != null) {
                reportProperties.setEnabledFormats(null);
                modified = true;
            }
        } else {
            // some formats disabled set the list of enabled formats
            ArrayList<String> list = new ArrayList<String>();

            if (javaCheckBox.isSelected()) {
                list.add("java");
            }
            if (jraCheckBox.isSelected()) {
                list.add("jra");
            }
            if (odsCheckBox.isSelected()) {
                list.add("ods");
            }
            if (pdfCheckBox.isSelected()) {
                list.add("pdf");
            }
            if (psCheckBox.isSelected()) {
                list.add("ps");
            }
            if (svgCheckBox.isSelected()) {
                list.add("svg");
            }
            if (docxCheckBox.isSelected()) {
                list.add("docx");
            }
            if (rtfCheckBox.isSelected()) {
                list.add("rtf");
            }
            if (xlsCheckBox.isSelected()) {
                list.add("xls");
            }
            if (xlsxCheckBox.isSelected()) {
                list.add("xlsx");
            }
            if (csvCheckBox.isSelected()) {
                list.add("csv");
            }
            if (jsonCheckBox.isSelected()) {
                list.add("json");
            }
            if (textCheckBox.isSelected()) {
                list.add("txt");
            }
            if (htmlCheckBox.isSelected()) {
                list.add("html");
            }
            if (xmlCheckBox.isSelected()) {
                list.add("xml");
            }
            if (bmpCheckBox.isSelected()) {
                list.add("bmp");
            }
            if (pngCheckBox.isSelected()) {
                list.add("png");
            }
            if (gifCheckBox.isSelected()) {
                list.add("gif");
            }
            if (jpgCheckBox.isSelected()) {
                list.add("jpg");
            }

            // is the list equal to old list ?
            if (reportProperties.getEnabledFormats() != null) {
                ArrayList<String> oldList = new ArrayList<String>();

                String[] formats = reportProperties.getEnabledFormats();
                for (int i = 0; i < formats.length; i++) {
                    oldList.add(formats[i]);
                }

                for (int i = 0; i < oldList.size(); i++) {
                    if (!list.contains(oldList.get(i))) {
                        modified = true;
                        break;
                    }
                }

                // If modified is already true from an earlier commit, the second loop is skipped.
                // The block below then rewrites the list even when it is equal to the stored one.
                if (!modified) {
                    for (int i = 0; i < list.size(); i++) {
                        if (!oldList.contains(list.get(i))) {
                            modified = true;
                            break;
                        }
                    }
                }

                if (modified) {
                    // list is not equal to old list set the new one
                    String[] enabledFormats = new String[list.size()];
                    list.toArray(enabledFormats);
                    reportProperties.setEnabledFormats(enabledFormats);
                }
            } else {
                // set the enabled formats, format filter was disabled before
                String[] enabledFormats = new String[list.size()];
                list.toArray(enabledFormats);
                reportProperties.setEnabledFormats(enabledFormats);
                modified = true;
            }
        }

        // Each switch is compared with its stored value, and only a value that differs is written
        // and flagged, so an unchanged panel leaves modified as it was.
        if (reportProperties.isClipboardEnabled() != clipboardCheckBox.isSelected()) {
            reportProperties.setClipboardEnabled(clipboardCheckBox.isSelected());
            modified = true;
        }
        if (reportProperties.isExportEnabled() != exportCheckBox.isSelected()) {
            reportProperties.setExportEnabled(exportCheckBox.isSelected());
            modified = true;
        }
        if (reportProperties.isGroupTreeVisible() != groupTreeCheckBox.isSelected()) {
            reportProperties.setGroupTreeVisible(groupTreeCheckBox.isSelected());
            modified = true;
        }
        if (reportProperties.isPrintingEnabled() != printingCheckBox.isSelected()) {
            reportProperties.setPrintingEnabled(printingCheckBox.isSelected());
            modified = true;
        }
    }

    @Override
    public void cleanUp() {
        // Drops the properties reference. A later commit needs a new load before it can run.
        reportProperties = null;
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        // Returns the localized text that describes this panel.
        return Messages.getMessage("RestrictionsPanel.description"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public Icon getIcon() {
        // Returns the 32-pixel export icon for this panel, loaded through DesignerIcons from the
        // path given.
        return DesignerIcons.getIcon("large/export_32.gif"); //$NON-NLS-1$
    }

    @Override
    public String help() {
        // Returns the fixed help key "Restrictions"; it is not localized.
        return "Restrictions";
    }

}
