/*
 * Shows details of the file chooser's current selection in three collapsible sections: a preview
 * image, a grid of read-only property fields, and a keyword panel. The panel listens to the shared
 * FileSelection, and every selection change starts a new daemon PropertiesUpdater thread. That
 * thread reads the selection and builds any thumbnail off the event thread, then posts the field
 * and label updates back to the event thread with invokeLater. The field updaterThread is shared
 * between those threads; each single-file task compares the thread that posted it with that field,
 * so results from a superseded update are dropped. The constructor ends by running one update so
 * the panel starts filled from whatever the selection already holds.
 */
package com.inet.report.filechooser.properties;

import com.inet.lib.objects.DateObject;
import com.inet.lib.objects.FileSizeObject;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.keywords.KeywordPanel;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.objects.RightsObject;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.report.util.image.ImageReflection;
import com.inet.swing.widgets.ExpandableComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Side panel of the file chooser for selected reports or folders.
 */
public class FilePropertiesPanel extends JPanel implements SelectionListener {

    /**
     * Shows either a scaled thumbnail icon or a text message; the updater tasks switch between the
     * two by clearing the other one.
     */
    private JLabel previewLabel;
    private JLabel pathLabel;
    private JLabel sizeLabel;
    private JLabel modifiedLabel;
    private JLabel rightsLabel;
    private JTextField nameField, pathField;
    private JTextField sizeField;
    private JTextField modifiedField;
    private JTextField rightsField;
    private JButton extendedButton;
    private JPanel detailsPanel;
    private JPanel previewPanel;
    /**
     * The same selection object is handed to the keyword panel and to the extended properties
     * dialog, so all three read one shared set of files.
     */
    private final FileSelection selection;
    private KeywordPanel keywordPanel;
    /**
     * Most recently started updater. onSelectionChanged writes it and event-thread tasks read it,
     * so a task can tell whether the worker that queued it is still the current one.
     */
    private Thread updaterThread;

    /**
     * Creates a new instance.
     *
     * @param selection the selected files
     */
    public FilePropertiesPanel(FileSelection selection) {
        this.selection = selection;
        selection.addListener(this);
        // setup the base and the main content panel
        this.setLayout(new BorderLayout());
        this.setAlignmentX(0);
        this.setAlignmentY(0);
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // create the preview label
        previewLabel = new JLabel("") {

            @Override
            public Dimension getPreferredSize() {
                // enforce a 96x96 preview image
                Dimension size = super.getPreferredSize();
                // Only the height is pinned; the width still comes from the content. Whatever the
                // text or icon needs, the height is 96 + 14 = 110, so the section keeps the same
                // height whether it shows a message or an image.
                size.height = 96 + 14;
                return size;
            }
        };
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        previewLabel.setVerticalAlignment(SwingConstants.CENTER);
        previewLabel.setBorder(new EmptyBorder(0, 0, 5, 0));
        // create the expandable preview section
        previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());
        previewPanel.add(previewLabel, BorderLayout.CENTER);
        ExpandableComponent previewComponent = new ExpandableComponent("repositoryfilechooser_preview", true); //$NON-NLS-1$
        SectionHeader previewTitle = new SectionHeader(Messages.get("properties.preview")); //$NON-NLS-1$
        previewComponent.addTitle(previewTitle);
        // The header forwards its mouse clicks to the expandable component's handler, so clicking
        // the title line expands or collapses the section.
        previewTitle.addMouseListener(previewComponent.getMouseHandler());
        previewTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        previewComponent.addContent(previewPanel);
        contentPanel.add(previewComponent);
        // create the properties section
        // create labels for fields to come
        pathLabel = new JLabel(Messages.get("properties.path") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        sizeLabel = new JLabel(Messages.get("properties.size") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        modifiedLabel = new JLabel(Messages.get("properties.modified") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        rightsLabel = new JLabel(Messages.get("properties.rights") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        // create the fields itself
        nameField = new JTextField();
        nameField.setEditable(false);
        // A basic UI with no border and a null background, which inherits the parent's background,
        // makes the field look like a plain label while its text can still be selected and copied.
        nameField.setUI(new BasicTextFieldUI());
        nameField.setBorder(null);
        nameField.setBackground(null);
        nameField.setFont(nameField.getFont().deriveFont(Font.BOLD));
        pathField = new JTextField();
        pathField.setEditable(false);
        pathField.setUI(new BasicTextFieldUI());
        pathField.setBorder(null);
        pathField.setBackground(null);
        sizeField = new JTextField();
        sizeField.setEditable(false);
        sizeField.setUI(new BasicTextFieldUI());
        sizeField.setBorder(null);
        sizeField.setBackground(null);
        modifiedField = new JTextField();
        modifiedField.setEditable(false);
        modifiedField.setUI(new BasicTextFieldUI());
        modifiedField.setBorder(null);
        modifiedField.setBackground(null);
        rightsField = new JTextField();
        rightsField.setEditable(false);
        rightsField.setUI(new BasicTextFieldUI());
        rightsField.setBorder(null);
        rightsField.setBackground(null);
        // add all of the fields
        detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());
        // The name spans both columns of row 0, above the label and value pairs.
        detailsPanel.add(nameField,
                         new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 5, 5));
        // createConstraints takes the row first and the column second, unlike the
        // GridBagConstraints constructor. Labels get weight 0 and values weight 1, so only the
        // value column grows when the panel widens.
        detailsPanel.add(pathLabel, createConstraints(1, 0, 0));
        detailsPanel.add(pathField, createConstraints(1, 1, 1));
        detailsPanel.add(sizeLabel, createConstraints(2, 0, 0));
        detailsPanel.add(sizeField, createConstraints(2, 1, 1));
        detailsPanel.add(modifiedLabel, createConstraints(3, 0, 0));
        detailsPanel.add(modifiedField, createConstraints(3, 1, 1));
        detailsPanel.add(rightsLabel, createConstraints(4, 0, 0));
        detailsPanel.add(rightsField, createConstraints(4, 1, 1));
        // Empty filler in column 0 of row 5, the cell to the left of the extended button.
        detailsPanel.add(new JLabel(), createConstraints(5, 0, 0));
        // create the extended properties button
        extendedButton = new JButton(Messages.get("properties.extended")); //$NON-NLS-1$
        extendedButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // When the panel sits inside a dialog, that dialog becomes the owner of the
                // extended dialog. A frame or no window at all leads to a null owner.
                Window w = SwingUtilities.getWindowAncestor(FilePropertiesPanel.this);
                if (w instanceof Dialog) {
                    new ExtendedPropertiesDialog(FilePropertiesPanel.this.selection, (Dialog)w);
                } else {
                    new ExtendedPropertiesDialog(FilePropertiesPanel.this.selection, null);
                }
            }

        });
        // Fill NONE keeps the button at its preferred size in column 1, below the values, with 5
        // pixels of space above and below.
        detailsPanel.add(extendedButton,
                         new GridBagConstraints(1, 5, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        // create the expandable details section
        ExpandableComponent detailsComponent = new ExpandableComponent("repositoryfilechooser_details",
                                                                       true); //$NON-NLS-1$
        SectionHeader detailsTitle = new SectionHeader(Messages.get("properties.properties")); //$NON-NLS-1$
        detailsComponent.addTitle(detailsTitle);
        detailsTitle.addMouseListener(detailsComponent.getMouseHandler());
        detailsTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        detailsComponent.addContent(detailsPanel);
        contentPanel.add(detailsComponent);
        // create the keyword assignment panel
        keywordPanel = new KeywordPanel(false, selection);
        // Starts with an empty file list; every update replaces it with the current files, or with
        // an empty list when nothing is selected.
        keywordPanel.setFiles(new ArrayList<FileEntry>());
        ExpandableComponent keywordComponent = new ExpandableComponent("repositoryfilechooser_tagging", true); //$NON-NLS-1$
        SectionHeader keywordTitle = new SectionHeader(Messages.get("properties.keywords")); //$NON-NLS-1$
        keywordComponent.addTitle(keywordTitle);
        keywordTitle.addMouseListener(keywordComponent.getMouseHandler());
        keywordTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        keywordComponent.addContent(keywordPanel);
        contentPanel.add(keywordComponent);
        // add to the final panel
        this.add(contentPanel, BorderLayout.CENTER);
        // force update
        onSelectionChanged(null);
    }

    /**
     * Creates the constraints for one of the detail fields.
     * 
     * @param row the row to use
     * @param col the column to use
     * @param weightx the horizontal weight
     * @return a new constraint set
     */
    private GridBagConstraints createConstraints(int row, int col, double weightx) {
        // gridx is the column and gridy the row, with one cell each, vertical weight 1, fill in
        // both directions and 5 pixels of internal padding. For example, createConstraints(2, 1,
        // 1) places a value in column 1 of row 2.
        return new GridBagConstraints(col,
                                      row,
                                      1,
                                      1,
                                      weightx,
                                      1,
                                      GridBagConstraints.NORTHWEST,
                                      GridBagConstraints.BOTH,
                                      new Insets(0, 0, 0, 0),
                                      5,
                                      5);
    }

    /**
     * A selection in the parent file chooser was changed.
     *
     * @see com.inet.report.filechooser.selection.SelectionListener#selectionChanged(com.inet.report.filechooser.selection.SelectionEvent)
     */
    @Override
    public void onSelectionChanged(SelectionEvent event) {
        // start a thread for updating
        try {
            // A new selection supersedes any running update, so the old thread is interrupted;
            // nothing here waits for it, so the single-file EDT tasks of a superseded thread
            // check the current updater thread and skip themselves.
            if (updaterThread != null && updaterThread.isAlive()) {
                // PropertiesUpdater never checks its own interrupt flag, so the interrupt does not
                // stop it. Any effect it has depends on what blocks inside the thumbnail lookup.
                updaterThread.interrupt();
            }
        } catch (Throwable e) {
            // ignore
        }
        // The event argument is never read; the worker takes the files from the selection itself,
        // which is why the constructor can pass null. Daemon status keeps a running update from
        // holding the JVM open.
        updaterThread = new Thread(new PropertiesUpdater(), "Properties Updater"); //$NON-NLS-1$
        updaterThread.setDaemon(true);
        updaterThread.start();
    }

    /**
     * Override to get a useful width.
     *
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        // Expects the parent to be a JViewport or null, because the cast fails for any other
        // parent.
        Dimension size = super.getPreferredSize();
        // forcefully enlarge in width
        JViewport p = (JViewport)getParent();
        if (p != null) {
            // Matching the visible width of the viewport keeps the panel from scrolling sideways.
            size.width = p.getViewRect().width;
        }
        // Covers a viewport that is not laid out yet. A view width of 0 or 30, for example,
        // becomes 200.
        if (size.width <= 50) {
            size.width = 200;
        }
        return size;
    }

    /**
     * Updater for the component details.
     */
    private class PropertiesUpdater implements Runnable {

        /**
         * Creates the details and preview for the selected file.
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // test file
            final FileEntry[] files = selection.getFiles();
            // Null, an empty array, or a null first entry all count as nothing selected. For
            // example, [null, a] shows the "no file" state even though a second entry exists.
            if (files == null || files.length == 0 || files[0] == null) {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Wrapping the message in html lets a long message wrap inside the label
                        // instead of widening it.
                        previewLabel.setText("<html>" + Messages.get("properties.nopreview") + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
                        previewLabel.setIcon(null);
                        nameField.setText(Messages.get("properties.nofile")); //$NON-NLS-1$
                        pathField.setText(""); //$NON-NLS-1$
                        sizeField.setText(""); //$NON-NLS-1$
                        modifiedField.setText(""); //$NON-NLS-1$
                        rightsField.setText(""); //$NON-NLS-1$
                        keywordPanel.setFiles(new ArrayList<FileEntry>());
                        // The extended dialog is offered only for a single file, so it is disabled
                        // in this case and in the multiple-selection case.
                        extendedButton.setEnabled(false);
                    }

                });
            } else if (files.length > 1) {
                // create the multiselection preview
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        previewLabel.setText(Messages.get("properties.multiselection")); //$NON-NLS-1$
                        previewLabel.setIcon(null);
                        nameField.setText(Messages.get("properties.multiselection")); //$NON-NLS-1$
                        pathField.setText(""); //$NON-NLS-1$
                        sizeField.setText(""); //$NON-NLS-1$
                        modifiedField.setText(""); //$NON-NLS-1$
                        rightsField.setText(""); //$NON-NLS-1$
                        // Every selected file goes to the keyword panel, so its assignments cover
                        // the whole selection.
                        keywordPanel.setFiles(Arrays.asList(files));
                        extendedButton.setEnabled(false);
                    }

                });
            } else {
                // determine the preview icon
                final FileEntry entry = files[0];
                // Captured here because the queued tasks run later on the event thread, where
                // currentThread() would no longer be this worker.
                final Thread current = Thread.currentThread();
                // The thumbnail is fetched on this worker thread, not on the event thread. Only
                // ImageIcon thumbnails provide an Image; any other Icon type, or a null thumbnail,
                // leads to the "no preview" text.
                Icon icon = entry.getThumbnail();
                Image image = (icon instanceof ImageIcon ? ((ImageIcon)icon).getImage() : null);
                if (image == null) {
                    // show the "no preview" text
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            if (current != updaterThread) {
                                return;
                            }
                            previewLabel.setText("<html>" + Messages.get("properties.nopreview") + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
                            previewLabel.setIcon(null);
                        }

                    });
                } else {
                    // create a scaled icon with a reflection
                    ImageReflection reflection = new ImageReflection();
                    // The image is scaled to 96 by 96, which matches the height reserved by
                    // previewLabel, centered, and given a light gray border, with the reflection
                    // size set to 0.
                    reflection.setReflectionSize(0, false);
                    reflection.setTargetSize(96, 96, false);
                    Color c = previewPanel.getBackground();
                    // A new Color built from the panel background's four components is passed as
                    // the background color for the generated image.
                    reflection.setReflectionBGColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha()));
                    reflection.setBorder(1, Color.LIGHT_GRAY);
                    reflection.setCenterMode(ImageReflection.CenterMode.center);
                    image = reflection.createReflection(image);
                    // The scaled image is wrapped here on the worker, so the event-thread task
                    // only has to swap the icon in.
                    final ImageIcon previewIcon = new ImageIcon(image);
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            if (current != updaterThread) {
                                return;
                            }
                            previewLabel.setIcon(previewIcon);
                            previewLabel.setText(""); //$NON-NLS-1$
                        }

                    });
                }
                // fill the details fields
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        if (current != updaterThread) {
                            return;
                        }
                        // Each getter below sits in its own try block, so a failure blanks only
                        // its own field. For example, if getParent() returns null, the path stays
                        // empty while size, date and rights are still filled.
                        nameField.setText(entry.getName());
                        try {
                            String parent = entry.getParent().getTitle();
                            pathField.setText(parent);
                        } catch (Throwable e) {
                            pathField.setText(""); //$NON-NLS-1$
                        }
                        try {
                            // Size and date are formatted for the default locale.
                            sizeField.setText(new FileSizeObject(entry.getSize(), Locale.getDefault()).toString());
                        } catch (Throwable e) {
                            sizeField.setText(""); //$NON-NLS-1$
                        }
                        try {
                            modifiedField.setText(new DateObject(entry.getModified(), Locale.getDefault()).toString());
                        } catch (Throwable e) {
                            modifiedField.setText(""); //$NON-NLS-1$
                        }
                        try {
                            rightsField.setText(new RightsObject(entry.getRights()).toString());
                        } catch (Throwable e) {
                            rightsField.setText(""); //$NON-NLS-1$
                        }
                        // set the current assignments for the keyword panel
                        keywordPanel.setFiles(Arrays.asList(files));
                        // Enabled only when the name ends in ".rpt", ignoring case. For example,
                        // "Sales.RPT" enables the button and a folder named "Reports" disables it.
                        extendedButton.setEnabled(entry.getName().toLowerCase().endsWith(".rpt")); //$NON-NLS-1$
                    }

                });
            }
            // force a revalidation
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // invokeLater runs tasks in the order they were queued, so this runs after the
                    // updates queued above in all three cases. It is not tied to the
                    // current-thread check.
                    revalidate();
                    // A caret at 0 shows the start of text that is too long for its field instead
                    // of the end.
                    nameField.setCaretPosition(0);
                    pathField.setCaretPosition(0);
                    sizeField.setCaretPosition(0);
                    modifiedField.setCaretPosition(0);
                    rightsField.setCaretPosition(0);
                }

            });
        }

    }

    /**
     * Panel for the section headers. They take the title as well as a separator line.
     */
    private class SectionHeader extends JPanel {

        /**
         * The title label keeps its own width in column 0, and the separator in column 1 takes all
         * remaining width, so the line runs from the title to the right edge.
         */
        public SectionHeader(String title) {
            super(new GridBagLayout());
            add(new JLabel(title),
                new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 5, 0));
            add(new JSeparator(),
                new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 5, 0));
        }

    }

}
