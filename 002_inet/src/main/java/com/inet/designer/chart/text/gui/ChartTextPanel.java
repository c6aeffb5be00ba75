/*
 * Builds the chart dialog tab where the user chooses between automatic and hand-written texts for
 * titles, footnote and axes, and sets the font and color of each chart text. The fixed array of
 * text entries is the shared state: the check boxes and formula editors hold each entry's text,
 * while the list, the font toolbar and the preview read and change the selected entry's font and
 * color. The constructor lays out the components before registering listeners, and registers them
 * before loading the model, so that loaded check box states enable the matching editors. Changes
 * to the chart style or data on other dialog tabs arrive through propertyChange and cause a
 * refresh of the listed entries or of the automatic texts. Every edit ends in a "CHART_PROPERTY"
 * property change event, and getTextModel copies the listed entries back out as a new model.
 */
package com.inet.designer.chart.text.gui;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartPanelBase;
import com.inet.designer.chart.plot.gui.ValueComboBox;
import com.inet.designer.chart.combined.gui.CombinedChartPanel;
import com.inet.designer.chart.data.gui.ChartDataEditor;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.chart.text.model.ChartTextEntry;
import com.inet.designer.chart.text.model.ChartTextEntry.TextValue;
import com.inet.designer.chart.text.model.ChartTextModel;
import com.inet.designer.chart.ChartModel;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.fontbox.FontBoxFactory;
import com.inet.designer.swing.fontbox.FontComboBox;
import com.inet.designer.swing.ColorPickerButton;
import com.inet.lib.swing.widgets.CheckBoxWidget;
import com.inet.report.Engine;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The text descriptions tab.
 */
public class ChartTextPanel extends ChartPanelBase implements PropertyChangeListener {

    /**
     * Must be initialized before the check boxes below, because their labels are read through
     * getEntry. loadModel stores each loaded entry at the index equal to its type, so the array
     * needs a slot for every type a model can hold.
     */
    private ChartTextEntry[] entries = ChartTextEntry.createDefaults();

    /**
     * Each check box starts selected, meaning its text is generated automatically. getEntry
     * returns null for a missing type, so createDefaults must supply types 0, 1, 2, 3, 5 and 7 or
     * these initializers fail.
     */
    private JCheckBox titleCheck = new CheckBoxWidget(getEntry(0).getName(), true);
    private JCheckBox subTitleCheck = new CheckBoxWidget(getEntry(1).getName(), true);
    private JCheckBox footnoteCheck = new CheckBoxWidget(getEntry(2).getName(), true);
    private JCheckBox categoryAxisCheck = new CheckBoxWidget(getEntry(3).getName(),
            true);
    private JCheckBox seriesAxisCheck =
            new CheckBoxWidget(getEntry(5).getName(), true);
    private JCheckBox dataAxisCheck = new CheckBoxWidget(getEntry(7).getName(), true);

    /**
     * One formula editor per check box. getComponentsFor pairs them by entry type 0, 1, 2, 3, 5
     * and 7.
     */
    private FormulaFieldPanel titleEditor = new FormulaFieldPanel(new ChartAware(null, 11,
            "chartTitle"));
    private FormulaFieldPanel subTitleEditor = new FormulaFieldPanel(new ChartAware(null,
            11, "chartSubTitle"));
    private FormulaFieldPanel footnoteEditor = new FormulaFieldPanel(new ChartAware(null,
            11, "chartFootnote"));
    private FormulaFieldPanel categoryAxisEditor = new FormulaFieldPanel(new ChartAware(null,
            11, "categoryAxisTitle"));
    private FormulaFieldPanel seriesAxisEditor = new FormulaFieldPanel(new ChartAware(null,
            11, "seriesAxisTitle"));
    private FormulaFieldPanel dataAxisEditor = new FormulaFieldPanel(new ChartAware(null, 11,
            "dataAxisTitle"));

    /**
     * Starts with an empty model. refresh fills it with the entries that apply to the current
     * chart style.
     */
    private JList fontList = createFontList();
    private FontComboBox fontFamilyChooser;
    private JComboBox fontSizeCombo;
    private ColorPickerButton colorChooser;
    private JToggleButton boldButton;
    private JToggleButton italicButton;

    /**
     * Created in the constructor after the field initializers have run, so notifyChanged checks it
     * for null.
     */
    private PreviewPanel preview;

    /**
     * Stays false while the constructor loads the model, so check box events during loading don't
     * regenerate automatic texts one box at a time.
     */
    private boolean initialized;

    /**
     * Constructs the panel.
     * 
     * @param textModel model.
     */
    public ChartTextPanel( ChartTextModel textModel )
    {
        // Font families come from the local system when the active editor has no engine, and
        // otherwise from the font source the factory reports for that engine.
        FontBoxFactory factory = FontBoxFactory.getInstance();
        ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();
        Engine entry = editor.getEngine();
        fontFamilyChooser = factory.createComboBox(entry == null ? FontBoxFactory.FontSource.Local : factory.getFontSource(entry),
                                                   editor);
        fontSizeCombo = createSizeCombo();
        colorChooser = new ColorPickerButton();
        boldButton = new JToggleButton(DesignerIcons.getIcon("font_bold.gif"));
        italicButton = new JToggleButton(DesignerIcons.getIcon("font_italic.gif"));

        // Must exist before layoutComponents, because createToolBar places it below the toolbar.
        preview = new PreviewPanel();

        layoutComponents();
        // No entry is selected yet, so the font controls stay disabled until the list selection
        // listener enables them.
        setFontControlsEnabled(false);

        // Listeners are added before loadModel, so a loaded check box that is unselected goes
        // through the item listener and enables its editor.
        registerListeners();

        loadModel(textModel);
        ((ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent(0)).addPropertyChangeListener("CHART_PROPERTY",
                                                                                                              this);
        ((ChartDataEditor)ChartPropertiesDialog.getInstance().getTabComponent(1)).addPropertyChangeListener("CHART_PROPERTY",
                                                                                                            this);
        // The list is filled only here, after the model has replaced the default entries, so it
        // shows the loaded fonts and colors.
        refresh(ChartPropertiesDialog.getInstance().getChartStyle());
        // Overwrites the text fields whose check box is still selected with labels generated from
        // the current data. The fields the user writes by hand keep their text.
        updateAutoTexts();
        initialized = true;
    }

    /**
     * Initializes the components.
     */
    private void layoutComponents()
    {
        // initially disabled, so all texts are auto-generated
        titleEditor.setEnabled(false);
        // All six editors start disabled to match the check boxes, which all start selected.
        subTitleEditor.setEnabled(false);
        footnoteEditor.setEnabled(false);
        categoryAxisEditor.setEnabled(false);
        seriesAxisEditor.setEnabled(false);
        dataAxisEditor.setEnabled(false);

        // In TableLayout, -2 means preferred size and -1 means fill. This gives a 180-pixel label
        // column and a filling editor column. Rows 0 to 8 take their preferred height, row 9 is a
        // fixed 150 pixels for the font list and toolbar, and row 10 takes its preferred height.
        double gap = -2;
        double[][] ds = new double[][] { { 180, -1 },
                                         { gap, gap, gap, gap, gap, gap, gap, gap, gap, 150, gap } };
        TableLayout layout = new TableLayout(ds);
        layout.setVGap(10);
        layout.setHGap(20);

        setLayout(layout);
        // The constraint "0,0,1,0,f,c" spans the title line from column 0 to column 1 in row 0,
        // filled horizontally and centered vertically.
        add(new InetTitleLine(Messages.getMsg("ChartDialog.Title"), 2), "0,0,1,0,f,c"); //$NON-NLS-1$ //$NON-NLS-2$

        add(new JLabel(Messages.getMsg("ChartDialog.AutomaticText")), "0,1,l,c"); //$NON-NLS-1$

        add(titleCheck, "0,2,l,c"); //$NON-NLS-1$
        add(titleEditor, "1,2,f,c"); //$NON-NLS-1$
        add(subTitleCheck, "0,3,l,c"); //$NON-NLS-1$
        add(subTitleEditor, "1,3,f,c"); //$NON-NLS-1$
        add(footnoteCheck, "0,4,l,c"); //$NON-NLS-1$
        add(footnoteEditor, "1,4,f,c"); //$NON-NLS-1$
        add(categoryAxisCheck, "0,5,l,c"); //$NON-NLS-1$
        add(categoryAxisEditor, "1,5,f,c"); //$NON-NLS-1$
        add(seriesAxisCheck, "0,6,l,c"); //$NON-NLS-1$
        add(seriesAxisEditor, "1,6,f,c"); //$NON-NLS-1$
        add(dataAxisCheck, "0,7,l,c"); //$NON-NLS-1$
        add(dataAxisEditor, "1,7,f,c"); //$NON-NLS-1$

        add(new InetTitleLine(Messages.getMsg("ChartDialog.Format"), 2), "0,8,1,8,f,c"); //$NON-NLS-1$ //$NON-NLS-2$

        // The vertical scroll bar is always shown, so the list width doesn't jump when refresh
        // changes how many entries there are.
        add(new JScrollPane(fontList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
            "0,9,f,f"); //$NON-NLS-1$
        add(createToolBar(), "1,9,f,f"); //$NON-NLS-1$
        // Spans both columns in the last row below the font area.
        add(Box.createVerticalBox(), "0,10,1,10,f,f"); //$NON-NLS-1$
    }

    /**
     * Register all listeners for the components of this panel.
     */
    private void registerListeners()
    {
        // Any typing in a text field is reported to the dialog. The old value is this panel and
        // the new value is null, so the two always differ and firePropertyChange never drops the
        // event as a no-change.
        DocumentListener docListener = new DocumentListener() {
            @Override
            public void removeUpdate( DocumentEvent e )
            {
                firePropertyChange("CHART_PROPERTY", ChartTextPanel.this, null);
            }

            @Override
            public void insertUpdate( DocumentEvent e )
            {
                firePropertyChange("CHART_PROPERTY", ChartTextPanel.this, null);
            }

            @Override
            public void changedUpdate( DocumentEvent e )
            {
                firePropertyChange("CHART_PROPERTY", ChartTextPanel.this, null);
            }
        };

        // One listener serves all six check boxes and finds the matching editor by comparing the
        // event source. A selected box means automatic text, so its editor is disabled.
        ItemListener checkListener = new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e )
            {
                Object source = e.getSource();
                if (source instanceof JCheckBox) {
                    JTextField editor = null;
                    boolean selected = ((JCheckBox)source).isSelected();
                    boolean enable = !selected;

                    if (source == titleCheck) {
                        titleEditor.setEnabled(enable);
                        editor = titleEditor.getTextField();
                    } else if (source == subTitleCheck) {
                        subTitleEditor.setEnabled(enable);
                        editor = subTitleEditor.getTextField();
                    } else if (source == footnoteCheck) {
                        footnoteEditor.setEnabled(enable);
                        editor = footnoteEditor.getTextField();
                    } else if (source == categoryAxisCheck) {
                        categoryAxisEditor.setEnabled(enable);
                        editor = categoryAxisEditor.getTextField();
                    } else if (source == seriesAxisCheck) {
                        seriesAxisEditor.setEnabled(enable);
                        editor = seriesAxisEditor.getTextField();
                    } else if (source == dataAxisCheck) {
                        dataAxisEditor.setEnabled(enable);
                        editor = dataAxisEditor.getTextField();
                    }
                    // Keeps hand-written text across toggles. Selecting a box saves the field's
                    // current text in the client property "text" before updateAutoTexts overwrites
                    // it, and unselecting it puts the saved text back. A box that has never been
                    // selected has nothing saved, so its field keeps whatever it shows.
                    if (editor != null) {
                        if (selected) {
                            editor.putClientProperty("text", editor.getText());
                        } else {
                            String autoText = (String)editor.getClientProperty("text");
                            if (autoText != null) {
                                editor.setText(autoText);
                            }
                        }
                    }
                    // Only switching to automatic needs new generated text, and during
                    // construction this is skipped because the constructor calls updateAutoTexts
                    // once at the end.
                    if (selected && initialized) {
                        updateAutoTexts();
                    }
                    notifyChanged();
                }
            }
        };

        // Every text field shares the same document listener, so any edit in any field fires the
        // same "CHART_PROPERTY" event.
        titleEditor.getTextField().getDocument().addDocumentListener(docListener);
        subTitleEditor.getTextField().getDocument().addDocumentListener(docListener);
        footnoteEditor.getTextField().getDocument().addDocumentListener(docListener);
        categoryAxisEditor.getTextField().getDocument().addDocumentListener(docListener);
        seriesAxisEditor.getTextField().getDocument().addDocumentListener(docListener);
        dataAxisEditor.getTextField().getDocument().addDocumentListener(docListener);

        titleCheck.addItemListener(checkListener);
        subTitleCheck.addItemListener(checkListener);
        footnoteCheck.addItemListener(checkListener);
        categoryAxisCheck.addItemListener(checkListener);
        seriesAxisCheck.addItemListener(checkListener);
        dataAxisCheck.addItemListener(checkListener);

        fontList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged( ListSelectionEvent e )
            {
                // Intermediate events during a mouse drag are ignored. Only the final selection
                // loads the entry's font into the controls.
                if (!e.getValueIsAdjusting()) {
                    ChartTextEntry entry = getSelectedEntry();
                    boolean selected = (entry != null);
                    setFontControlsEnabled(selected);

                    // A cleared selection, which refresh causes, disables the controls and leaves
                    // their values as they were.
                    if (selected) {
                        Font font = entry.getFont();
                        fontFamilyChooser.setFontName(font.getName());
                        // The entry's size is inserted into the combo before it is selected, so a
                        // size that isn't among the presets, such as 13, can still be shown.
                        Integer size = Integer.valueOf(font.getSize());
                        ((ValueComboBox)fontSizeCombo).insertSorted(size);
                        fontSizeCombo.setSelectedItem(size);
                        colorChooser.setColor(entry.getColor());
                        boldButton.setSelected(font.isBold());
                        italicButton.setSelected(font.isItalic());
                    }
                    notifyChanged();
                }
            }
        });

        fontFamilyChooser.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e )
            {
                // Combo boxes fire a DESELECTED and a SELECTED event for each change, and only the
                // SELECTED one is acted on. The new font keeps the entry's style and size and
                // takes the localized family name from the chooser.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ChartTextEntry entry = getSelectedEntry();
                    if (entry != null) {
                        String family = fontFamilyChooser.getLocalizedFontName();
                        Font font = entry.getFont();
                        entry.setFont(new Font(family, font.getStyle(), font.getSize()));
                        notifyChanged();
                    }
                }
            }
        });

        fontSizeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ChartTextEntry entry = getSelectedEntry();
                    if (entry != null) {
                        // Held as a float so that deriveFont(float) changes only the size. The int
                        // overload of deriveFont would set the style instead.
                        float size = ((Integer)e.getItem()).intValue();
                        entry.setFont(entry.getFont().deriveFont(size));
                        notifyChanged();
                    }
                }
            }
        });

        colorChooser.addColorChangeListener(new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent e )
            {
                ChartTextEntry entry = getSelectedEntry();
                if (entry != null) {
                    Color color = colorChooser.getColor();
                    // A null color or one equal to the entry's color changes nothing and fires no
                    // event.
                    if (color != null && !entry.getColor().equals(color)) {
                        entry.setColor(color);
                        notifyChanged();
                    }
                }
            }
        });

        // Both toggle buttons share this listener, which rebuilds the style from both buttons'
        // states. With both pressed, BOLD (1) plus ITALIC (2) gives 3, bold italic.
        // deriveFont(int) keeps the size.
        ActionListener buttonListener = new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                ChartTextEntry entry = getSelectedEntry();
                if (entry != null) {
                    Font font = entry.getFont();
                    int style = 0;
                    if (boldButton.isSelected()) {
                        style += Font.BOLD;
                    }
                    if (italicButton.isSelected()) {
                        style += Font.ITALIC;
                    }
                    entry.setFont(font.deriveFont(style));
                    notifyChanged();
                }
            }
        };

        boldButton.addActionListener(buttonListener);
        italicButton.addActionListener(buttonListener);

    }

    /**
     * Generates the font list component.
     * 
     * @return use this list
     */
    private JList createFontList()
    {
        // Single selection, because the font controls and the preview edit one entry at a time.
        JList list = new JList(new StyleListModel(new ChartTextEntry[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFixedCellHeight(22);
        list.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                                                           boolean cellHasFocus )
            {
                // Passes false for cellHasFocus so the focused cell gets no focus border. Selected
                // rows are painted orange with white text in place of the look-and-feel colors.
                DefaultListCellRenderer renderer = (DefaultListCellRenderer)super.getListCellRendererComponent(list,
                                                                                                               value,
                                                                                                               index,
                                                                                                               isSelected,
                                                                                                    false);
                if (isSelected) {
                    renderer.setBackground(LaF.iconOrange);
                    renderer.setForeground(Color.white);
                } else {
                    renderer.setBackground(list.getBackground());
                    renderer.setForeground(list.getForeground());
                }
                return renderer;
            }
        });

        return list;
    }

    /**
     * Generates the font size editor.
     * 
     * @return font size editor
     */
    private JComboBox createSizeCombo()
    {
        // Font size presets in points, boxed to Integer because the size listener casts each
        // selected item to Integer.
        int[] presets = new int[] { 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };
        Integer[] values = new Integer[presets.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.valueOf(presets[i]);
        }
        // The extra 10 pixels of preferred width give the editor room so values such as 72 aren't
        // cut off.
        return new ValueComboBox(values) {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension size = super.getPreferredSize();
                return new Dimension(size.width + 10, size.height);
            }
        };
    }

    /**
     * Returns meta data for element with the given style.
     * 
     * @param style the type of the text entry
     * @return meta data, or null if there is no such entry
     */
    private ChartTextEntry getEntry( int style )
    {
        // Linear search by type, not by index, so it works before loadModel has put entries at
        // type-matching slots. It returns null when no entry has the given type.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getType() == style) {
                return entries[i];
            }
        }
        return null;
    }

    /**
     * Generates the font toolbar.
     * 
     * @return use this toolbar
     */
    private JPanel createToolBar()
    {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                             BorderFactory.createEmptyBorder(3, 3, 3, 3)));

        // The maximum sizes are set to the preferred sizes so the toolbar's box layout doesn't
        // stretch the combos across the full width. The size combo also takes the family combo's
        // height so the two line up.
        int boxHeight = fontFamilyChooser.getPreferredSize().height;
        fontFamilyChooser.setMaximumSize(fontFamilyChooser.getPreferredSize());

        fontSizeCombo.setPreferredSize(new Dimension(fontSizeCombo.getPreferredSize().width + 10, boxHeight));
        fontSizeCombo.setMaximumSize(fontSizeCombo.getPreferredSize());

        toolbar.add(fontFamilyChooser);
        toolbar.add(Box.createHorizontalStrut(3));
        toolbar.add(fontSizeCombo);
        toolbar.add(Box.createHorizontalStrut(3));

        toolbar.addSeparator();

        toolbar.add(colorChooser);
        toolbar.add(Box.createHorizontalStrut(3));

        // The border is set but not painted, so the buttons look flat while still keeping the
        // bevel's insets.
        boldButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        boldButton.setBorderPainted(false);
        toolbar.add(boldButton);
        toolbar.add(Box.createHorizontalStrut(3));

        italicButton.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        italicButton.setBorderPainted(false);
        toolbar.add(italicButton);

        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(preview, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Enables/disables all components that affect fonts.
     * 
     * @param enabled enabled state
     */
    private void setFontControlsEnabled( boolean enabled )
    {
        // Covers every control that edits the selected entry's font or color. The list and the
        // preview stay enabled.
        fontFamilyChooser.setEnabled(enabled);
        fontSizeCombo.setEnabled(enabled);
        colorChooser.setEnabled(enabled);
        boldButton.setEnabled(enabled);
        italicButton.setEnabled(enabled);
    }

    /**
     * Returns the entry that is currently selected in the list.
     * 
     * @return selected entry
     */
    private ChartTextEntry getSelectedEntry()
    {
        // Null when nothing is selected. The list model only ever holds ChartTextEntry objects, so
        // the cast holds.
        return (ChartTextEntry)fontList.getSelectedValue();
    }

    /**
     * Refreshes the texts when the chart style or the chart data has been changed.
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // The style chooser changes which texts apply, so the list is rebuilt. The data editor
        // changes only the labels, so only the automatic texts are regenerated. Events from any
        // other source are ignored.
        Object source = evt.getSource();
        if (source instanceof ChartStyleChooser) {
            refresh(ChartPropertiesDialog.getInstance().getChartStyle());
        } else if (source instanceof ChartDataEditor) {
            updateAutoTexts();
        }
    }

    /**
     * Refresh the list of texts according to the given chart style.
     * 
     * @param style style of the chart
     */
    public void refresh( ChartStyle style )
    {
        // The selection is saved and cleared before the items change, and restored afterwards. If
        // the old entry isn't in the new list, setSelectedValue finds nothing and the list stays
        // unselected, which disables the font controls.
        Object selected = fontList.getSelectedValue();
        fontList.clearSelection();
        Vector<ChartTextEntry> supported = new Vector<ChartTextEntry>();
        for (int i = 0; i < entries.length; i++) {
            ChartTextEntry entry = entries[i];
            boolean enable = ChartTextEntry.isApplicable(entry, style);
            boolean notForCombinedCharts = true;
            // When the dialog reports a selected tab index above 0, the combined chart panel's
            // selected type narrows the list further. Types 0, 1, 2 and 9 are always dropped.
            // Types 3 and 4 are dropped for combined type 0 or 2, and types 7 and 8 for combined
            // type 1 or 3. For example, with combined type 0, entry 3 is hidden while entry 7
            // stays if the style allows it.
            if (ChartPropertiesDialog.getInstance().getSelectedTabIndex() > 0) {
                int type = ((CombinedChartPanel)ChartPropertiesDialog.getInstance().getTabComponent(8)).getSelectedType();
                switch (entry.getType()) {
                    case 0:
                    case 1:
                    case 2:
                    case 9:
                        notForCombinedCharts = false;
                        break;
                    case 3:
                    case 4:
                        switch (type) {
                            case 0:
                            case 2:
                                notForCombinedCharts = false;
                                break;
                            default:
                                // nothing
                        }
                        break;
                    case 7:
                    case 8:
                        switch (type) {
                            case 1:
                            case 3:
                                notForCombinedCharts = false;
                                break;
                            default:
                                // nothing
                        }
                        break;
                    default:
                        // nothing
                }
                // Also drops types 0 to 2 in this mode, the same entries the switch above already
                // excludes.
                enable &= entry.getType() > 2;
            }
            enable &= notForCombinedCharts;
            if (enable) {
                supported.add(entry);
            }
            // Types with a check box and editor have both shown or hidden along with their list
            // entry. The other types only appear in the font list.
            JComponent[] components = getComponentsFor(entry.getType());
            if (components != null) {
                components[0].setVisible(enable);
                components[1].setVisible(enable);
            }
        }
        ((StyleListModel)fontList.getModel()).setItems(supported);
        // With true, the restored entry is scrolled into view.
        fontList.setSelectedValue(selected, true);
        ((JComponent)fontList.getParent()).revalidate();
        ((JComponent)fontList.getParent()).repaint();
        // The viewport holding the list and this panel are laid out and repainted again so that
        // the new items and the hidden or shown editor rows take effect.
        revalidate();
        repaint();
        notifyChanged();
    }

    /**
     * Checks given chart for auto-texts and updates the entries.
     */
    public void updateAutoTexts()
    {
        // Labels come from the data editor tab's data model together with the dialog's chart style
        // and chart. Each label's key is matched to an entry type through getComponentsFor.
        ChartOption[] options = DataModel.createLabels(((ChartDataEditor)ChartPropertiesDialog.getInstance().getTabComponent(1)).getDataModel(),
                                                  ChartPropertiesDialog.getInstance().getChartStyle(),
                                                  ChartPropertiesDialog.getInstance().getChart());
        for (int i = 0; i < options.length; i++) {
            ChartOption option = options[i];
            JComponent[] components = getComponentsFor(option.getKey());
            // Only fields in automatic mode are overwritten. Setting the text fires the document
            // listener, so each update also produces a "CHART_PROPERTY" event.
            if (components != null && ((JCheckBox)components[0]).isSelected()) {
                ((FormulaFieldPanel)components[1]).getTextField().setText(option.toString());
            }
        }
    }

    /**
     * Updates the displayed text fields.
     * 
     * @param model model
     */
    private void loadModel( ChartTextModel model )
    {
        // A null model leaves the default entries and control states unchanged.
        if (model == null) {
            return;
        }
        ChartTextEntry[] items = model.getItems();
        for (int i = 0; i < items.length; i++) {
            ChartTextEntry entry = items[i];
            // Replaces the default entry of the same type, so later refresh and getTextModel calls
            // use the loaded fonts and colors.
            entries[entry.getType()] = entry;
            TextValue textValue = entry.getContent();
            if (textValue != null) {
                JComponent[] components = getComponentsFor(entry.getType());
                if (components != null) {
                    // The visible flag of the stored value is the automatic-mode flag, so it
                    // selects the check box. The check box is set before the text so the item
                    // listener's restore of saved text can't overwrite the loaded text.
                    boolean auto = textValue.isVisible();
                    String text = textValue.getText();
                    ((JCheckBox)components[0]).setSelected(auto);
                    FormulaFieldPanel editor = (FormulaFieldPanel)components[1];
                    editor.getTextField().setText(text);
                    editor.getFormulaButton().setFormula(textValue.getFormula());
                }
            }
        }
    }

    /**
     * Loads the text settings and the chart style from the given model.
     */
    @Override
    public void loadFromItem( ChartModel model, int properties )
    {
        // The order matters: the entries are loaded first, the list is then rebuilt from them for
        // the model's style, and finally the fields left in automatic mode get freshly generated
        // labels.
        loadModel(model.getTextModel());
        refresh(model.getStyleModel().getStyle());
        updateAutoTexts();
    }

    /**
     * Returns the text model that is represented by this panel.
     * 
     * @return text model
     */
    public ChartTextModel getTextModel()
    {
        // Only the entries shown in the list for the current style end up in the model. Each one
        // first gets its text, mode and formula written back from its controls. Entries without a
        // check box keep only their font and color.
        ChartTextModel model = new ChartTextModel();
        StyleListModel listModel = (StyleListModel)fontList.getModel();
        for (int i = 0; i < listModel.getSize(); i++) {
            ChartTextEntry entry = (ChartTextEntry)listModel.getElementAt(i);
            JComponent[] components = this.getComponentsFor(entry.getType());
            if (components != null) {
                boolean selected = ((JCheckBox)components[0]).isSelected();
                FormulaFieldPanel editor = (FormulaFieldPanel)components[1];
                entry.setContent(new TextValue(selected, editor.getTextField().getText(), editor.getFormulaButton().getFormula()));
            }
            // Clones are added, so later edits in this panel don't change the returned model.
            model.addItem((ChartTextEntry)entry.clone());
        }
        return model;
    }

    /**
     * Triggers a repaint of the preview text and notifies listeners that this panel has
     * changed.
     */
    private void notifyChanged()
    {
        // Each change to text or format goes through here, so the preview always shows the
        // selected entry's current font and color.
        if (preview != null) {
            preview.repaint();
        }
        firePropertyChange("CHART_PROPERTY", this, null);
    }

    /**
     * Returns the components related to the given style ID.
     * 
     * @param style the type of the text entry
     * @return the check box and the editor, or null if there are none for this type
     */
    private JComponent[] getComponentsFor( int style )
    {
        // A new array is built on each call. Index 0 holds the check box and index 1 the
        // FormulaFieldPanel, and callers cast them in that order. Types 4, 6, 8 and 9 have no
        // controls and return null.
        switch (style) {
            case 0:
                return new JComponent[] { titleCheck, titleEditor };
            case 1:
                return new JComponent[] { subTitleCheck, subTitleEditor };
            case 2:
                return new JComponent[] { footnoteCheck, footnoteEditor };
            case 3:
                return new JComponent[] { categoryAxisCheck, categoryAxisEditor };
            case 5:
                return new JComponent[] { seriesAxisCheck, seriesAxisEditor };
            case 7:
                return new JComponent[] { dataAxisCheck, dataAxisEditor };
            default:
                // nothing
                return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize()
    {
        // A fixed preferred size, whatever the layout computes.
        return new Dimension(600, 500);
    }

    /**
     * List model holding the text entries that are shown in the list.
     */
    class StyleListModel extends AbstractListModel {

        /**
         * A raw Vector of ChartTextEntry objects. setItems replaces the reference instead of
         * copying, and refresh repaints the list afterwards.
         */
        private Vector items;

        StyleListModel( ChartTextEntry[] items )
        {
            this.items = new Vector(Arrays.asList(items));
        }

        @Override
        public Object getElementAt( int index )
        {
            return items.get(index);
        }

        @Override
        public int getSize()
        {
            return items.size();
        }

        public void setItems( Vector items )
        {
            this.items = items;
        }
    }

    /**
     * A very simple panel that displays a sample text with the currently selected text
     * properties.
     */
    class PreviewPanel extends JPanel {

        /**
         * The sample text drawn in the preview with the selected entry's font and color.
         */
        private final String sample = "AaBbCcDd...XxYyZz";

        public PreviewPanel()
        {
            setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        }

        /**
         * Paints the example text.
         */
        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent(g);
            // Nothing is drawn when no entry is selected, leaving only the background and the
            // bevel.
            ChartTextEntry entry = getSelectedEntry();
            if (entry == null) {
                return;
            }
            int w = getWidth();
            int h = getHeight();

            g.setFont(entry.getFont());
            g.setColor(entry.getColor());

            FontMetrics fm = g.getFontMetrics(entry.getFont());
            int width = fm.stringWidth(sample);
            int height = fm.getHeight();
            int descent = fm.getDescent();
            // Centers the text both ways. The baseline sits at the top of the centered line box
            // plus its height minus the descent. For example, with a panel height of 60, a line
            // height of 16 and a descent of 4, the baseline is at 22 + 12 = 34. Text wider than
            // the panel gets a negative x and is clipped on both sides.
            g.drawString(sample, (w - width) / 2, (h - height) / 2 + height - descent);
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Preferred size for the preview inside the toolbar panel.
            return new Dimension(200, 60);
        }
    }

    @Override
    public void cleanUp()
    {
        // Hands cleanup to the font family chooser, the only component here with its own cleanUp
        // method.
        fontFamilyChooser.cleanUp();
    }
}
