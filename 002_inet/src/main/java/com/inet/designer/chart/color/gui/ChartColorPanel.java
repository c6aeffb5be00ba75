package com.inet.designer.chart.color.gui;

import com.inet.designer.EmbeddedUtils;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.chart.ChartModel;
import com.inet.designer.chart.ChartPanelBase;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartTab;
import com.inet.designer.chart.color.model.ColorOptions;
import com.inet.designer.chart.color.model.ColorPalette;
import com.inet.designer.chart.combined.gui.CombinedChartPanel;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.swing.colorchooser.HsbColorModel;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.swing.widgets.CheckBoxWidget;
import com.inet.lib.util.PreferencesUtils;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ContinuousAreaStyle;
import com.inet.report.chart.plot.ContinuousBarStyle;
import com.inet.report.chart.plot.GanttStyle;
import com.inet.report.chart.plot.MultiplePieStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYStyle;
import com.inet.swing.ButtonFactory;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A panel that allows the user to select colors to be used by the chart.
 */
public class ChartColorPanel extends ChartPanelBase
{
    private static final String prefPath = PreferencesUtils.getRelativePrefPath(ChartColorPanel.class);

    private static Preferences userPrefs;
    /**
     * Read and write access are checked apart: palettes may be loaded from preferences while
     * saving, renaming and deleting stay off.
     */
    private static boolean prefsWritable;

    static
    {
        if (PreferencesUtils.isUserReadable(prefPath))
        {
            userPrefs = PreferencesUtils.userRoot().node(prefPath);
        }
        else
        {
            userPrefs = null;
        }
        if (PreferencesUtils.isUserWriteable(prefPath))
        {
            prefsWritable = true;
        }
        else
        {
            prefsWritable = false;
        }
    }

    class ColorSetEditor extends JTextField
    {
        private Icon userIcon = DesignerIcons.getIcon("chdColorUser.png");

        public ColorSetEditor()
        {
            super();
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0), //
                                                         BorderFactory.createLineBorder(Color.black)));
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.text.JTextComponent#paintComponent(java.awt.Graphics)
         */
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            // Draw the "user" icon at the left edge of the text box.

            int y = (colorSetTable.getRowHeight() - userIcon.getIconHeight()) / 2 - 1;
            userIcon.paintIcon(this, g, super.getInsets().left, y);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.Container#getInsets()
         */
        @Override
        public Insets getInsets()
        {
            Insets myInsets = super.getInsets();
            // The left inset is widened by the icon width and the usual label gap so typed text
            // starts right of the painted icon.
            int left = myInsets.left + userIcon.getIconWidth() + new JLabel().getIconTextGap();
            return new Insets(myInsets.top, left, myInsets.bottom, myInsets.right);
        }
    }

    class ColorSetCellRenderer extends DefaultTableCellRenderer
    {
        private final Icon defaultIcon = DesignerIcons.getIcon("chdColor.png");
        private final Icon userIcon = DesignerIcons.getIcon("chdColorUser.png");
        // plain font for saved color sets, italic font for unsaved ones
        private final Font normalFont;
        private final Font italicFont;

        public ColorSetCellRenderer()
        {
            super();
            normalFont = colorSetTable.getFont();
            italicFont = normalFont.deriveFont(Font.ITALIC);
            setBorder(BorderFactory.createEmptyBorder(5, 3, 1, 1));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            // Super is not called; font, icon, text and colors are all set here.

            ColorPalette colorSet = (ColorPalette)value;

            // Unsaved palettes, such as a fresh duplicate, are shown in italics until they are
            // saved.
            setFont(colorSet.isSaved() ? normalFont : italicFont);
            setIcon(colorSet.isCustom() ? userIcon : defaultIcon);
            setText(colorSet.getName());

            if (isSelected)
            {
                setBackground(LaF.iconOrange);
                setForeground(Color.WHITE);
            }
            else
            {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            return this;
        }
    }

    class ColorSetTableModel extends DefaultTableModel
    {
        public ColorSetTableModel(Vector data, Vector columnNames)
        {
            super(data, columnNames);
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Only custom palettes can be renamed in the table; predefined and read-only ones stay
            // fixed.
            ColorPalette colorSet = (ColorPalette)getValueAt(row, column);
            return colorSet.isCustom();
        }

        @Override
        public void setValueAt(Object aValue, int row, int column)
        {
            ColorPalette colorSet = (ColorPalette)getValueAt(row, column);

            String newColor = (String)aValue;
            String oldColor = colorSet.getName();
            // Empty, blank or unchanged names are ignored and the old name stays.
            if (newColor == null || newColor.trim().length() == 0 || newColor.equals(oldColor))
            {
                return;
            }
            // Names must be unique because they are the keys in the preferences store; a duplicate
            // would overwrite another saved palette.
            if (hasColorSetNamed(newColor))
            {
                // we don't allow duplicate names
                return;
            }
            colorSet.setName(newColor);

            // A saved palette is stored under its name, so renaming removes the old key and stores
            // it again under the new one; unsaved palettes are only renamed in the table.
            if (colorSet.isCustom() && colorSet.isSaved() && userPrefs != null && prefsWritable)
            {
                // Rename so remove the entry from the prefs store.

                userPrefs.remove(oldColor);

                // put back the color set with the new name.

                colorSet.save(userPrefs);
            }
            super.setValueAt(colorSet, row, column);
        }

        /**
         * Test to see if there is already a color set with a specific name.
         *
         * @param name
         * @return if there is already a color set with the given name.
         */
        private boolean hasColorSetNamed(String name)
        {
            int rows = getRowCount();
            for (int i = 0; i < rows; i++)
            {
                ColorPalette colorSet = (ColorPalette)getValueAt(i, 0);
                if (name.equals(colorSet.getName()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    private JButton duplicateButton;
    private JButton saveButton;
    private JButton deleteButton;

    private JButton addButton;
    private JButton removeButton;

    private JLabel transparencyLabel;
    private JLabel colorizeLabel;
    private JLabel defaultColorLabel;

    private JSlider transparencySlider;
    private JSpinner transparencySpinner;
    private JComboBox groupModeCombo;

    private JCheckBox sameColorCheckBox;

    private ChartAware backgroundFormula;

    private JTable colorSetTable;
    private ColorStripPanel colorStripPanel;

    private JComponent titleLine;
    private JComponent contentPanel;

    private JLabel gradientLabel;
    private JComboBox gradientCombo;
    private String[] gradientOptions;
    private String[] pieGradientOptions;

    /**
     * Watch for the color tab being selected so the transparency controls can be enabled or disabled.
     */
    private PropertyChangeListener chartListener = new PropertyChangeListener()
    {

        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            // Reacts only to selection of the tab with type 7; every other property change is
            // ignored.
            if ( "SELECTED".equals( evt.getPropertyName() ) && evt.getNewValue() instanceof ChartTab
                 && ( (ChartTab)evt.getNewValue() ).getTabType() == 7 )
            {
                boolean allowTransparency = true;
                ChartPropertiesDialog dialog = ChartPropertiesDialog.getInstance();
                if ( dialog != null && dialog.getSelectedTabIndex() > 0 )
                {
                    CombinedChartPanel combinedPanel = ( (CombinedChartPanel)dialog.getTabComponent( 8 ) );
                    // For selected types 0 and 1 of the combined chart panel the transparency
                    // controls are disabled; all other types allow transparency.
                    switch ( combinedPanel.getSelectedType() )
                    {
                        case 0:
                        case 1:
                            allowTransparency = false;
                            break;
                        default:
                            break;
                    }
                }
                transparencySlider.setEnabled( allowTransparency );
                transparencySpinner.setEnabled( allowTransparency );
            }
        }

    };

    /**
     * Create a new panel that allows the chart colors to be set.<br>
     *
     * @param colorSettings
     *            the color settings for this panel.
     */
    public ChartColorPanel(ColorOptions colorSettings)
    {
        super(new BorderLayout());
        // Creates every control before the layout methods below, which add them to panels and so
        // need them to be non-null.
        disableButtons();
        titleLine = new InetTitleLine(Messages.getMessage("ChartDialog.ChartColor"));
        add(titleLine, BorderLayout.NORTH);
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        contentPanel.add(createListPanel(), BorderLayout.NORTH);
        contentPanel.add(createStripPanel(), BorderLayout.CENTER);

        add(contentPanel, BorderLayout.CENTER);
        // Listeners are attached before setSettings so the selection it makes enables the buttons
        // and draws the strip.
        initListeners();
        setSettings(colorSettings);
    }

    private void disableButtons()
    {
        duplicateButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("duplicate_16.gif"),
                                                          Messages.getMessage("EditActions.Duplicate"));
        saveButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("floppy_16.png"), Messages.getMessage("Save"));
        deleteButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("delete_16.png"), Messages.getMessage("Delete"));
        addButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorAdd.png"), Messages.getMessage("Add"));
        removeButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorRemove.png"),
                                                       Messages.getMessage("Remove"));

        transparencyLabel = new JLabel(Messages.getMessage("ChartDialog.Transparency") + "  (%)");
        colorizeLabel = new JLabel(Messages.getMessage("ChartDialog.Colorize"));
        defaultColorLabel = new JLabel(Messages.getMessage("ChartDialog.DefColor"));

        transparencySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        groupModeCombo = new JComboBox(new String[] {Messages.getMessage("ChartDialog.BySeries"), Messages.getMessage("ChartDialog.ByGroup")});
        sameColorCheckBox = new CheckBoxWidget(Messages.getMessage("ChartDialog.SameColorSameGroup"));

        backgroundFormula = new ChartAware(EmbeddedUtils.getCurrentEngine(), 6, "background color");

        gradientLabel = new JLabel(Messages.getMessage("ChartDialog.Gradient"));
        gradientOptions = new String[] {Messages.getMessage("ChartDialog.None"), Messages.getMessage("ChartDialog.Vertical"), Messages.getMessage("ChartDialog.Horizontal")};
        pieGradientOptions = new String[] {Messages.getMessage("ChartDialog.None"), Messages.getMessage("ChartDialog.Vertical")};
        gradientCombo = new JComboBox(gradientOptions);

        duplicateButton.setEnabled(false);
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * Add listeners to the GUI components.
     */
    protected void initListeners()
    {
        ChartStyleChooser typePanel = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent(0);
        PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                ChartStyle type = ChartPropertiesDialog.getInstance().getChartStyle();
                boolean isBarChart =  type instanceof BarStyle || //
                type instanceof Chart3DStyle || //
                type instanceof StockStyle || //
                type instanceof XYStyle || //
                type instanceof GanttStyle;
                groupModeCombo.setEnabled(isBarChart);

                boolean gradientVisible = supportsGradient(type);
                if (gradientVisible) // only update the options if gradients are supported
                {
                    // handle gradient options: pie charts only offer a vertical gradient
                    String lastSelection = (String)gradientCombo.getSelectedItem();
                    if (type instanceof PieStyle || type instanceof MultiplePieStyle)
                    {
                        gradientCombo.setModel(new DefaultComboBoxModel<String>(pieGradientOptions));
                    }
                    else
                    {
                        // use default (3 options)
                        gradientCombo.setModel(new DefaultComboBoxModel<String>(gradientOptions));
                    }
                    gradientCombo.setSelectedItem(lastSelection);
                }

                // Disabled gradients are also ignored by getSettings and by the swatch drawing.
                gradientCombo.setEnabled(gradientVisible);
            }
        };
        typePanel.addPropertyChangeListener("CHART_PROPERTY", propertyChangeListener);
        // Runs the listener once at start so the group mode and gradient controls match the
        // current chart style before any change event.
        propertyChangeListener.propertyChange( null );

        // The button listener gets attached to the buttons below the palettes.

        ActionListener buttonListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Object source = e.getSource();
                ColorPalette colorSet = getSelectedColorSet();
                if (source == duplicateButton && colorSet != null)
                {
                    duplicateColorSet(colorSet);
                }
                else if (source == saveButton && colorSet != null)
                {
                    saveColorSet(colorSet);
                }
                else if (source == deleteButton && colorSet != null)
                {
                    deleteColorSet(colorSet);
                }
                else if (source == addButton)
                {
                    colorStripPanel.addColor();
                }
                else if (source == removeButton)
                {
                    colorStripPanel.removeColor();
                }
            }
        };

        duplicateButton.addActionListener(buttonListener);
        saveButton.addActionListener(buttonListener);
        deleteButton.addActionListener(buttonListener);
        addButton.addActionListener(buttonListener);
        removeButton.addActionListener(buttonListener);

        colorSetTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                refreshState();
            }
        });

        transparencySlider.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                refreshState();
            }
        });

        groupModeCombo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // Only the SELECTED half of an item change is reported, so one switch fires
                    // one update rather than two.
                    firePropertyChange("CHART_PROPERTY", ChartColorPanel.this, null);
                }
            }
        });

        sameColorCheckBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                firePropertyChange("CHART_PROPERTY", ChartColorPanel.this, null);
            }
        });

        backgroundFormula.addPropertyChangeListener("formula",
                                                    new PropertyChangeListener()
                                                    {
                                                        @Override
                                                        public void propertyChange(PropertyChangeEvent evt)
                                                        {
                                                            firePropertyChange("CHART_PROPERTY", ChartColorPanel.this, null);
                                                        }
                                                    });

        gradientCombo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    firePropertyChange("CHART_PROPERTY", ChartColorPanel.this, null);
                    refreshState();
                }
            }
        });

        ChartPropertiesDialog.getInstance().addPropertyChangeListener(chartListener);
    }

    @Override
    public void paint( Graphics g )
    {
        // Checked on every paint so the colorize and gradient controls hide whenever the boxed 2D
        // bar style is chosen.
        boolean isBarBoxed = ChartPropertiesDialog.getInstance().getChartStyle().equals(BarStyle.BAR2D_BOXED);
        groupModeCombo.setVisible(!isBarBoxed);
        colorizeLabel.setVisible(!isBarBoxed);
        gradientLabel.setVisible(!isBarBoxed);
        gradientCombo.setVisible(!isBarBoxed);
        super.paint( g );
    }

    /**
     * Return whether a given plot style supports gradients.
     *
     * @param style
     *            a ChartStyle to check
     * @return whether gradients are applicable
     */
    private static boolean supportsGradient( ChartStyle style )
    {
        return style instanceof BarStyle ||
               style instanceof AreaStyle ||
               style instanceof PieStyle ||
               style instanceof MultiplePieStyle ||
               style instanceof ContinuousBarStyle ||
               style instanceof ContinuousAreaStyle ||
               style instanceof StockStyle ||
               style instanceof GanttStyle;
    }

    /**
     * Create and popuplate the list panel at the top of the dialog. The Components include the color set table, the
     * duplicate, save, and delete buttons, and transparency slider and spinbox and grouping combobox. This will return
     * a panel based on a border layout.<br>
     *
     * @return A top panel to display and manage colors
     */
    private JComponent createListPanel()
    {

        JPanel panel = new JPanel(new BorderLayout(10, 0));

        JPanel left = new JPanel(new BorderLayout());
        panel.add(left, BorderLayout.WEST);
        panel.add(createSettingsPanel(), BorderLayout.CENTER);

        // Construct the color set table.

        createColorSetTable();
        // The table must be in a scrollpane so that the numbers of items in it can grow.

        JScrollPane spane = new JScrollPane(colorSetTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        spane.setPreferredSize(new Dimension(100, 160));
        spane.getViewport().setBackground(colorSetTable.getBackground());
        left.add(spane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(duplicateButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(deleteButton);
        left.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }

    /*
     * Get the transparency and grouping panels
     */
    protected JComponent createSettingsPanel()
    {
        transparencySlider.setMinorTickSpacing(10);

        ChangeListener transparencyChangeListener = new ChangeListener()
        {

            @Override
            public void stateChanged(ChangeEvent e)
            {
                if (e.getSource() instanceof JSpinner)
                {
                    int value = ((Integer)((JSpinner)e.getSource()).getValue()).intValue();
                    transparencySlider.setValue(value);
                }
                else
                {
                    int value = ((JSlider)e.getSource()).getValue();
                    transparencySpinner.setValue(new Integer(value));
                }
            }
        };

        transparencySlider.addChangeListener(transparencyChangeListener);
        transparencySpinner.addChangeListener(transparencyChangeListener);

        // The first array gives the column sizes, the second the row sizes of the layout; the
        // slider sits in the flexible third column.
        double[][] rows = new double[][] {{-2.0, 20.0, -1.0, -2.0}, {-2.0, -2.0, -2.0, -2.0, -2.0}};
        TableLayoutPanel panel = new TableLayoutPanel(rows);
        panel.setHorizontalGap( 5 );
        panel.setVerticalGap( 10 );
        panel.add(transparencyLabel, "0,0,f,c");
        panel.add(transparencySlider, "2,0");
        panel.add(transparencySpinner, "3,0,r,c");
        panel.add(colorizeLabel, "0,1");
        panel.add(groupModeCombo, "2,1,3,1");
        panel.add(defaultColorLabel, "0,2");
        panel.add(backgroundFormula, "3,2,r,f");
        panel.add(gradientLabel, "0,3");
        panel.add(gradientCombo, "2,3,3,1");
        // only show the field "same color" in group headers and group footers
        if (DChartUtilities.isInGroupHeaderFooter(ChartPropertiesDialog.getInstance().getChart()))
        {
            panel.add(sameColorCheckBox, "0,4");
        }
        return panel;
    }

    /**
     * Create the table of color sets. This will populate the table of colors sets with a list of colors from which the
     * user can choose.
     *
     * @return The table containing the color sets.
     */
    private JTable createColorSetTable()
    {
        String[] headers = {""};

        Vector dataVector = new Vector();

        Paint[] defaultPalette = DChartUtilities.getDefaultColorSequence();
        Color[] defaultData = new Color[defaultPalette.length];
        // The default sequence is copied element by element into a Color array, so every paint in
        // it has to be a Color.
        System.arraycopy(defaultPalette, 0, defaultData, 0, defaultData.length);

        dataVector.add(toRowVector(ColorPalette.createPredefined(Messages
                .getMessage("ChartDialog.ColorSet.Default"), defaultData)));

        dataVector.add(toRowVector(ColorPalette.createReadOnly(Messages
                .getMessage("ChartDialog.ColorSet.BlackWhite"),
                                                               (Color[])DChartUtilities.getDefaultBlackAndWhiteColorSequence())));

        dataVector.add(toRowVector(ColorPalette.createReadOnly(Messages
                .getMessage("ChartDialog.ColorSet.OldColor"),
                                                               (Color[])DChartUtilities.getOldChartColorSequence())));

        dataVector.add(toRowVector(ColorPalette.createReadOnly(Messages
                .getMessage("ChartDialog.ColorSet.Blue"),
                                                               (Color[])DChartUtilities.getDefaultBlueGradientColorSequence())));

        dataVector.add(toRowVector(ColorPalette.createReadOnly(Messages
                .getMessage("ChartDialog.ColorSet.Fire"),
                                                               (Color[])DChartUtilities.getDefaultFireGradientColorSequence())));

        try
        {
            // Retrieve from preferences the saved color sets.

            if (userPrefs != null)
            {
                String[] names = userPrefs.keys();
                for (int i = 0; i < names.length; i++)
                {
                    String name = names[i];
                    String value = userPrefs.get(name, null);
                    Color[] colors = ColorPalette.parseColors(value);
                    // Palettes loaded from preferences are created as saved, so their save button
                    // starts disabled.
                    dataVector.add(toRowVector(ColorPalette.create(name, colors, true)));
                }
            }
        }
        catch (BackingStoreException e)
        {
            DesignerMessages.logInfo("[ColorComponent ] " + e.getMessage()); 
        }

        // Create the table for managing the sets of colors.

        TableModel tableModel = new ColorSetTableModel(dataVector, new Vector(Arrays.asList(headers)));
        colorSetTable = new JTable(tableModel);
        colorSetTable.setTableHeader(null);

        TableColumn column = colorSetTable.getColumnModel().getColumn(0);
        column.setCellRenderer(new ColorSetCellRenderer());
        column.setCellEditor(new DefaultCellEditor(new ColorSetEditor()));

        colorSetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        colorSetTable.setRowHeight(22);
        colorSetTable.setShowGrid(false);
        return colorSetTable;
    }

    /**
     * Helper method to convert a ColorPalette instance into a vector.
     *
     * @param colorSet
     * @return A new vector containing the color set.
     */
    private Vector<ColorPalette> toRowVector(ColorPalette colorSet)
    {
        Vector vec = new Vector(1);
        vec.add(colorSet);
        return vec;
    }

    /*
     * Get the strip panel containing the color strip and add and remove buttons
     */
    private JComponent createStripPanel()
    {
        colorStripPanel = new ColorStripPanel();
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);

        Box vbox = Box.createVerticalBox();
        vbox.add(Box.createVerticalStrut(10));
        vbox.add(colorStripPanel);
        vbox.add(buttonPanel);
        return vbox;
    }

    /**
     * Return a reference to the selected ColorPalette instance.
     *
     * @return the selected ColorPalette instance.
     */
    private ColorPalette getSelectedColorSet()
    {
        int selectedRow = colorSetTable.getSelectedRow();
        if (selectedRow != -1)
        {
            return (ColorPalette)colorSetTable.getValueAt(selectedRow, 0);
        }
        return null;
    }

    /**
     * Duplicate a specified color set.
     *
     * @param colorSet
     */
    protected void duplicateColorSet(ColorPalette colorSet)
    {
        // We need to give the copied color set a unique name. The new name
        // is based on the existing name of the color set, and an integer
        // is added or incremented as needed to avoid conflicts with an existing name.

        String prefix = baseName(colorSet.getName());
        // Finds the highest numeric suffix among names of the form prefix_N: duplicating "Blue"
        // next to "Blue_1" and "Blue_3" gives "Blue_4".
        int max = 0;
        for (int i = 0; i < colorSetTable.getRowCount(); i++)
        {
            ColorPalette cs = (ColorPalette)colorSetTable.getValueAt(i, 0);
            String name = cs.getName();
            if (name.length() > prefix.length() + 1
                && name.startsWith(prefix + "_"))
            {
                try
                {
                    // Suffixes that are not numbers, like "Blue_x", are skipped and do not affect
                    // the new number.
                    int val = Integer.parseInt(name.substring(prefix.length() + 1));
                    max = Math.max(max, val);
                }
                catch (NumberFormatException e)
                {
                    // nothing we just want the name to get created.
                }
            }
        }
        ++max;
        String name = prefix + "_" + max;

        DefaultTableModel model = (DefaultTableModel)colorSetTable.getModel();
        // The color array is cloned so edits to the copy do not change the source palette.
        Color[] data = colorSet.getColors().clone();

        // It is not predefined, but not yet saved, so create a custom color set,
        // but with saved argument false.

        ColorPalette newSet = ColorPalette.create(name, data, false);
        model.addRow(toRowVector(newSet));
        int row = model.getRowCount() - 1;

        // Selecting the new row triggers the selection listener, which refreshes the buttons and
        // the strip.
        colorSetTable.setRowSelectionInterval(row, row);
        Rectangle cellRect = colorSetTable.getCellRect(row, 0, true);
        colorSetTable.scrollRectToVisible(cellRect);
    }

    /**
     * Get the base name (portion before the integer suffix) of a color set name constructed via the duplicate method.
     *
     * @param name
     * @return A string containing the base color set name.
     */
    private String baseName(String name)
    {
        int uindex = name.lastIndexOf('_');
        // A trailing number is stripped only after an underscore that is neither the first nor the
        // last character: "Blue_2" gives "Blue", while "_2" and "Blue_" stay unchanged.
        if (uindex > 0 && uindex < name.length() - 1)
        {
            String suffix = name.substring(uindex + 1);
            try
            {
                Integer.parseInt(suffix);
                return name.substring(0, uindex);
            }
            catch (NumberFormatException e)
            {
                return name;
            }
        }
        return name;
    }

    /**
     * Refresh all of the state of the gui.
     */
    private void refreshState()
    {
        ColorPalette colorSet = getSelectedColorSet();
        if (colorSet != null)
        {
            duplicateButton.setEnabled(true);
            saveButton.setEnabled(!colorSet.isSaved());
            deleteButton.setEnabled(colorSet.isCustom());
        }
        else
        {
            duplicateButton.setEnabled(false);
            saveButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        if (colorSetTable != null)
        {
            colorSetTable.repaint();
        }
        if (colorStripPanel != null)
        {
            // The cached strip image is dropped so the next paint shows the new palette and
            // transparency.
            colorStripPanel.cachedImage = null;
            colorStripPanel.setColorSet(colorSet);
        }
        // Every refresh is reported to the dialog as a chart property change.
        firePropertyChange("CHART_PROPERTY", this, null);
    }

    /**
     * Save the specified color set.
     *
     * @param colorSet
     */
    protected void saveColorSet(ColorPalette colorSet)
    {
        // The color set must be custom to be saved.

        if (colorSet.isCustom() && userPrefs != null && prefsWritable)
        {
            colorSet.save(userPrefs);
            refreshState();
        }
    }

    /**
     * Delete a color set.
     *
     * @param colorSet
     */
    protected void deleteColorSet(ColorPalette colorSet)
    {
        // The color set must be custom to be deleted.

        if (colorSet.isCustom())
        {
            int selectedRow = colorSetTable.getSelectedRow();
            // The row removed is the selected row, which the button listener used to fetch this
            // palette.
            if (selectedRow != -1 && colorSet.isCustom())
            {
                // Remove it from the table and from the preferences.

                ((DefaultTableModel)colorSetTable.getModel()).removeRow(selectedRow);

                if (userPrefs != null && prefsWritable)
                {
                    userPrefs.remove(colorSet.getName());
                }
                // After deleting, the row above is selected; deleting the first row leaves no
                // selection.
                if (selectedRow > 0)
                {
                    colorSetTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
                }
            }
        }
    }

    /**
     * Set the colors for this chart panel.
     *
     * @param colorSettings
     *            the colors for this panel.
     */
    public void setSettings(ColorOptions colorSettings)
    {
        Color[] colors = colorSettings.getColors();
        int selected = -1;

        // First we determine if the supplied colors match one of the existing sets
        // and if so we select that set. If no match is found then we
        // create a new set.

        if (!colorSettings.isEnabled() && colors != null && colors.length > 0)
        {
            int nrows = colorSetTable.getRowCount();
            for (int i = 0; i < nrows; i++)
            {
                ColorPalette colorSet = (ColorPalette)colorSetTable.getValueAt(i, 0);
                if (Arrays.equals(colors, (colorSet.getColors())))
                {
                    selected = i;
                    break;
                }
            }
        }
        else
        {
            selected = 0;
        }

        if (selected == -1)
        {
            // Colors matching no palette are added as an unsaved copy named from "New", which
            // duplicateColorSet also selects.
            ColorPalette newSet = ColorPalette.create(Messages.getMessage("New"), colors, true);
            duplicateColorSet(newSet);
        }
        else
        {
            colorSetTable.setRowSelectionInterval(selected, selected);
        }

        // The stored alpha is opaqueness while the slider shows transparency: alpha 0.75 becomes
        // 25 percent.
        int transparency = alphaToPercent(colorSettings.getOpacity());
        transparencySlider.setValue(transparency);
        groupModeCombo.setSelectedIndex(colorSettings.isVisible() ? 0 : 1);
        sameColorCheckBox.setSelected(colorSettings.isInverted());
        backgroundFormula.setFormula(colorSettings.getFormula());

        Chart2 chart = ChartPropertiesDialog.getInstance().getChart();
        // The chart field is set before the formula editor is given the chart.
        chart.setField(DChartUtilities.getCurrentField(chart));

        backgroundFormula.setReportComponent(ChartPropertiesDialog.getInstance().getChart());

        try
        {
            // A non-blank background formula is given a fixed type, value type and name each time
            // settings are loaded.
            if (backgroundFormula.getFormula() != null && backgroundFormula.getFormula().getFormula().trim().length() != 0)
            {
                backgroundFormula.getFormula().setFormulaType(3);
                backgroundFormula.getFormula().setValueType(6);
                backgroundFormula.getFormula().setName("background color");
            }
        }
        catch (Exception ex)
        {
          DesignerMessages.showError(ex); 
        }
        if (colorSettings.getGradient() == null)
        {
            gradientCombo.setSelectedIndex( 0 );
        }
        else
        {
            if (colorSettings.getGradient().equals(AbstractPlot.GradientSetting.GradientVertical))
            {
                gradientCombo.setSelectedIndex( 1 );
            }
            else
            {
                gradientCombo.setSelectedIndex( 2 );
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.inet.designer.chart.ChartPanelBase#loadFromItem(com.inet.designer.chart.ChartModel, int)
     */
    @Override
    public void loadFromItem(ChartModel item, int index)
    {
        setSettings(item.getColorModel() == null ? new ColorOptions() : item.getColorModel());
    }

    /**
     * Get the colors and transparency settings set in this dialog.
     *
     * @return the ColorOptions settings.
     */
    public ColorOptions getSettings()
    {
        ColorOptions colorSettings = new ColorOptions();
        ColorPalette selected = getSelectedColorSet();
        // Predefined palettes, such as the default one, store no colors here, so the chart keeps
        // its default sequence.
        if (selected != null && !selected.isPredefined() && selected.getColors().length > 0)
        {
            Color[] colors = selected.getColors();
            // The colors are cloned so later edits in the panel do not change the returned
            // options.
            colorSettings.setColors(colors.clone());
            colorSettings.setEnabled(false);
        }
        colorSettings.setOpacity(percentToAlpha(transparencySlider.getValue()));
        // Index 0 of the group mode combo means "by series".
        colorSettings.setVisible(groupModeCombo.getSelectedIndex() == 0);
        colorSettings.setInverted(sameColorCheckBox.isSelected());
        colorSettings.setFormula(backgroundFormula.getFormula());
        AbstractPlot.GradientSetting selectedGradient = null;
        // No gradient is stored when the combo is disabled or set to "none"; index 1 means
        // vertical, 2 horizontal.
        if (gradientCombo.isEnabled() && gradientCombo.getSelectedIndex() > 0)
        {
            selectedGradient = gradientCombo.getSelectedIndex() == 1 ? AbstractPlot.GradientSetting.GradientVertical : AbstractPlot.GradientSetting.GradientHorizontal;
        }
        colorSettings.setGradient( selectedGradient );
        return colorSettings;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.inet.designer.chart.ChartPanelBase#cleanUp()
     */
    @Override
    public void cleanUp()
    {
        // The dialog listener added in initListeners is removed here; without this call the dialog
        // keeps a reference to this panel.
        ChartPropertiesDialog.getInstance().removePropertyChangeListener(chartListener);
    }

    /**
     * Returns the normalized alpha for a slider value percentage.
     *
     * @param value
     *            the value
     * @return the normalized transparency value {@code [0;1]}
     */
    static float percentToAlpha(int value)
    {
        // Accepts 0 to 100 only; 0 percent transparency gives alpha 1, 40 percent gives 0.6.
        if (value < 0 || value > 100)
        {
            throw new IllegalArgumentException("Illegal Argument 'value' " + value);
        }
        return 1 - (value / 100f);
    }

    /**
     * Returns the percentage value a normalized alpha.
     *
     * @param alpha
     *            the alpha value {@code [0;1]}
     * @return the percentage value for a normalized alpha value.
     */
    static int alphaToPercent(float alpha)
    {
        if (alpha < 0 || alpha > 1)
        {
            throw new IllegalArgumentException("Illegal Argument 'alpha' " + alpha);
        }

        // Rounded to the nearest percent: alpha 0.333 gives 67.
        return Math.round(100 * (1 - alpha));
    }

    /**
     * Panel that displays a strip of color swatches for the currently selected color palette. It allows reordering of
     * the swatches and the addition and removal of colors.
     */
    class ColorStripPanel extends JPanel implements ActionListener
    {
        private final int originX = 5; // indentation on left
        private final int originY = 30; // indentation on top

        private final ImageIcon moveIcon = DesignerApp.getImageIcon("chdColorMove.gif");
        private final Cursor moveCursor = Toolkit.getDefaultToolkit().createCustomCursor(moveIcon.getImage(),
                                                                                 new Point(8, 8),
                                                                                 "MOVE_CURSOR");
        private StripGeometry geometry = new StripGeometry(new Point(originX, originY));
        private ColorPalette colorSet;
        private StripMouseHandler mouseHandler = new StripMouseHandler();

        private boolean dragging;
        private Point pressPoint;
        private int pressIndex = -1;
        private int dropIndex = -1;
        private int hoverIndex = -1;

        private BufferedImage cachedImage;

        private Timer messageTimer = new Timer(1000, this);
        private long messageDeadline = 0;

        /**
         * Allocate a new panel.
         */
        public ColorStripPanel()
        {
            super();
            setBackground(Color.WHITE);
            setBorder(BorderFactory.createEtchedBorder());

            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
        }

        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent(g);

            if (colorSet == null || colorSet.getSize() < 1)
            {
                // There are no colors to display, so we have nothing to do.

                return;
            }

            // The strip is rendered once into a cached image; any change to colors, selection,
            // transparency, gradient or the drop target must reset cachedImage to null or the old
            // picture keeps being shown.
            if (cachedImage == null)
            {
                // We're going to draw off-screen into an image and then
                // paint the image into the component graphics.

                Rectangle r = g.getClipBounds();
                cachedImage = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = cachedImage.createGraphics();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Draw the axes of the strip.

                g2.setColor(Color.BLACK);
                // Axis length covers every swatch plus one swatch width and a margin: for 5 colors
                // the offset of the last is 4 * 17 = 68, so the line is 68 + 12 + 5 + 10 = 95
                // pixels long.
                int horzLength = geometry.offsetFor(colorSet.getSize() - 1) + StripGeometry.WIDTH + originX + 10;
                // Height of the vertical axis, nine 10-pixel grid steps plus 5, so the dotted
                // gridlines drawn below stop at 90.
                int vertLength = 10 * 9 + 5;
                int startX = geometry.tipBottom.x;
                int startY = geometry.tipBottom.y;
                g2.drawLine(startX, startY, startX, startY - vertLength); // vertical
                g2.drawLine(startX, startY, startX + horzLength, startY); // horizontal

                // Emit dotted gridlines.

                g2.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {4, 4}, 0));
                g2.setColor(Color.LIGHT_GRAY);
                for (int y = 10; y < vertLength; y += 10)
                {
                    g2.drawLine(startX, startY - y, startX + horzLength, startY - y);
                }

                // Emit the tick mark numbering showing each swatch number.

                g2.setStroke(new BasicStroke(1.0f));
                g2.setColor(Color.GRAY);
                int count = colorSet.getSize();
                for (int i = 0; i < count; i++)
                {
                    // Only swatch 1 and every tenth swatch (10, 20, 30) get a number, so the axis
                    // stays readable with many colors.
                    if (i == 0 || (i + 1) % 10 == 0)
                    {
                        // The first label is shifted further right so it clears the vertical axis.
                        int adjust = i == 0 ? 8 : originX;
                        g2.drawString(String.valueOf(i + 1), geometry.offsetFor(i) + adjust, geometry.originBottom.y + 15);
                    }
                }

                // The swatches are drawn with the chosen transparency so the preview matches the
                // chart; the axes and labels above stay opaque because the composite is set after
                // them.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, //
                                                           percentToAlpha(transparencySlider.getValue())));

                // Draw each color block.

                g2.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
                Color[] colors = colorSet.getColors();
                for (int i = 0; i < colors.length; i++)
                {
                    geometry.drawColorBlock(i, colors[i], g2);
                }

                g2.dispose();
            }
            g.drawImage(cachedImage, 0, 0, this);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Called by the message timer; once the deadline has passed the timer stops and the dialog is verified again.

            if (System.currentTimeMillis() >= messageDeadline)
            {
                messageTimer.stop();
                ChartPropertiesDialog.getInstance().fireVerify();
            }
        }

        /**
         * Add a color to the current color set.
         */
        void addColor()
        {
            if (colorSet != null)
            {
                int size = colorSet.getSize();
                // A new color copies the last one; an empty palette starts with red.
                Color color = size > 0 ? colorSet.getColors()[size - 1] : Color.RED;
                colorSet.addColor(color);
                refreshState();
            }
        }

        /**
         * Remove the last color from the current color set.
         */
        void removeColor()
        {
            if (colorSet != null)
            {
                colorSet.removeLastColor();
                refreshState();
            }
        }

        /**
         * Replace the current color set with a new one.
         *
         * @param newSet
         */
        void setColorSet(ColorPalette newSet)
        {
            colorSet = newSet;

            // If the new set is custom, then allow colors to be added, and
            // allow a maximum of 33 colors.

            boolean customSet = colorSet != null && colorSet.isCustom();
            // Custom palettes hold at most 33 colors; at 33 the add button is disabled.
            addButton.setEnabled(customSet && colorSet.getSize() < 33);

            // Enable removal only if there's something to remove.

            removeButton.setEnabled(customSet && colorSet.getSize() > 0);
            repaint();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.JComponent#getMaximumSize()
         */
        @Override
        public Dimension getMaximumSize()
        {
            return new Dimension(super.getMaximumSize().width, 140);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.Component#getPreferredSize()
         */
        @Override
        public Dimension getPreferredSize()
        {
            return new Dimension(600, 140);
        }

        /**
         * Watches clicks and drags on the swatches and moves swatches around as needed.
         */
        private class StripMouseHandler extends MouseInputAdapter
        {
            /**
             * Open a color selection dialog when a swatch is double-clicked so that the chosen color is applied to that
             * swatch.
             *
             * @param e
             *            The click mouse event.
             */
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if ( colorSet != null && e.getClickCount() > 1 )
                {
                    int index = geometry.indexAt(e.getPoint());
                    if ( index != -1 )
                    {
                        // Predefined palettes cannot be edited; the user gets a status message for
                        // four seconds instead of the color chooser.
                        if ( !colorSet.isCustom() ) // probably user is trying to adjust a predefined set
                        {
                            ChartPropertiesDialog.getInstance().setStatus(
                                    Messages.getMsg( "ChartDialog.MessageDuplicateColor",
                                            colorSet.getName() ) );
                            // Repeated double-clicks only push the deadline further out; the
                            // one-second timer keeps checking until it passes.
                            messageDeadline = System.currentTimeMillis() + 4000;
                            if (!messageTimer.isRunning())
                            {
                                messageTimer.start();
                            }
                            return;
                        }

                        hoverIndex = index;
                        Window parent = SwingUtilities.getWindowAncestor(ColorStripPanel.this);
                        final Color original = colorSet.getColors()[index];
                        Point mousePoint = e.getPoint();
                        SwingUtilities.convertPointToScreen(mousePoint, ColorStripPanel.this);
                        ColorChooser.showColorDialog(parent, mousePoint, original, new ActionListener()
                        {
                            @Override
                            public void actionPerformed(ActionEvent event)
                            {
                                // An event ID of -1 from the chooser is ignored; any other ID
                                // applies the chosen color and clears the raised swatch.
                                if (event.getID() != -1)
                                {
                                    hoverIndex = -1;
                                    HsbColorModel colorModel = (HsbColorModel)event.getSource();
                                    Color color = colorModel.getColor();
                                    // An unchanged color is not written back, so the palette is
                                    // not modified needlessly.
                                    if (color != null && !original.equals(color))
                                    {
                                        colorSet.setColor(color, index);
                                    }
                                    refreshState();
                                }
                            }
                        }, false);
                    }
                }
            }

            /**
             * When appropriate, drag a swatch, indicating a rearrangement of the list.
             *
             * @param e
             *            The drag mouse event.
             */
            @Override
            public void mouseDragged(MouseEvent e)
            {
                if (!dragging)
                {
                    // Mouse must exceed threshold distance of ten pixels before a drag begins.

                    if (pressPoint.distance(e.getPoint()) < 10)
                    {
                        return;
                    }
                    dragging = true;
                }

                // Drags only move swatches of custom palettes; predefined ones are never
                // rearranged.
                if (pressIndex != -1 && colorSet != null && colorSet.isCustom())
                {
                    setCursor(moveCursor);

                    int lastDropIndex = dropIndex;
                    dropIndex = geometry.indexAt(e.getPoint());

                    // Redraw the image of the color strip if it needs to change to indicate
                    // the drop location for the swatch.

                    if (dropIndex != lastDropIndex)
                    {
                        cachedImage = null;
                        repaint();
                    }
                }
            }

            /**
             * Remember the point and the swatch on which the mouse begins a drag.
             *
             * @param e
             *            The mouse press event.
             */
            @Override
            public void mousePressed(MouseEvent e)
            {
                pressPoint = e.getPoint();
                pressIndex = geometry.indexAt(e.getPoint());
            }

            /**
             * Tie up a drag.
             *
             * @param e
             *            The mouse release event.
             */
            @Override
            public void mouseReleased(MouseEvent e)
            {
                setCursor(Cursor.getDefaultCursor());
                dropIndex = geometry.indexAt(e.getPoint());

                // Relocate the swatch they were dragging to the chosen location.

                if (pressIndex != -1 && dropIndex != -1 && dropIndex != pressIndex && colorSet != null && colorSet.isCustom())
                {
                    // The dragged color overwrites the color at the drop index; the color at
                    // pressIndex is kept, so the palette size does not change.
                    colorSet.setColor(colorSet.getColors()[pressIndex], dropIndex);
                    refreshState();
                }
                pressIndex = -1;
                dropIndex = -1;
                dragging = false;
                cachedImage = null;
                repaint();
            }
        }

        /**
         * Representation of the color strip geometry.
         */
        private class StripGeometry
        {
            static final int WIDTH = 12;
            static final int AXIS_LENGTH = 14;
            static final int YAXIS_ANGLE = 30;
            static final int HEIGHT = 80;

            private Point originPoint = null;
            private Point tipTop = null;
            private Point tipTopRight = null;
            private Point rightTop = null;
            private Point originBottom = null;
            private Point tipBottom = null;
            private Point tipBottomRight = null;
            private Point rightBottom = null;

            /**
             * Construct a new swatch geometry description.
             *
             * @param origin
             *            The location where the top left corner of the geometry will be.
             */
            StripGeometry(Point origin)
            {
                originPoint = origin;
                computePoints();
            }

            /**
             * Compute the corner points of a swatch from its origin.
             */
            void computePoints()
            {
                // The top face is skewed back at YAXIS_ANGLE degrees: with a 14-pixel axis at 30
                // degrees the tip is shifted by (int)12.12 = 12 right and (int)7.0 = 7 up.
                int shiftX = originPoint.x + (int)(AXIS_LENGTH * Math.cos(Math.toRadians(YAXIS_ANGLE)));
                int shiftY = originPoint.y - (int)(AXIS_LENGTH * Math.sin(Math.toRadians(YAXIS_ANGLE)));
                tipTop = new Point(shiftX, shiftY);
                tipTopRight = new Point(tipTop.x + WIDTH, tipTop.y);
                rightTop = new Point(originPoint.x + WIDTH, originPoint.y);
                originBottom = new Point(originPoint.x, originPoint.y + HEIGHT);
                tipBottom = new Point(tipTop.x, tipTop.y + HEIGHT);
                tipBottomRight = new Point(tipTopRight.x, tipTopRight.y + HEIGHT);
                rightBottom = new Point(rightTop.x, rightTop.y + HEIGHT);
            }

            /**
             * Draw a swatch at a location in the row within the strip geometry.
             *
             * @param index
             *            The index of the swatch in the row.
             * @param color
             *            The color to draw.
             * @param g2
             *            The graphics context on which to draw it.
             */
            void drawColorBlock(int index, Color color, Graphics2D g2)
            {
                int offset = offsetFor(index);
                Polygon top = createPolygon(offset, originPoint, tipTop, tipTopRight, rightTop);
                Polygon side = createPolygon(offset, rightTop, tipTopRight, tipBottomRight, rightBottom);
                Polygon front = createPolygon(offset, originPoint, rightTop, rightBottom, originBottom);

                // If the user is dragging a color swatch, or is on a swatch performing the click event
                // that brings up the color selector, shift that swatch up a little.

                boolean isSelectedToMove = index == pressIndex && dragging;
                boolean isSelectedToChange = index == hoverIndex;
                boolean isSelectedToModify = isSelectedToMove || isSelectedToChange;
                // The raised swatch is drawn with a translated context; the translation is undone
                // at the end so the following swatches are not shifted.
                if (isSelectedToModify)
                {
                    g2.translate(0, -10);
                }

                Color sideColor = color.darker();

                // Determine if we should use a gradient for the front panel of the swatch. This only for certain chart types.

                Paint gradient = color;   // default to solid colors
                if (gradientCombo.isEnabled() && gradientCombo.getSelectedIndex() > 0)
                {
                    Rectangle2D bounds = front.getBounds2D();
                    if (gradientCombo.getSelectedIndex() == 1)
                    {
                        // vertical gradient
                        gradient = new GradientPaint((float)bounds.getMinX(), (float)bounds.getMinY(), color.brighter(), (float)bounds.getMinX(), (float)bounds.getMaxY(), color.darker());
                    }
                    else if (gradientCombo.getSelectedIndex() == 2)
                    {
                        // horizontal
                        gradient = new GradientPaint((float)bounds.getMinX(), (float)bounds.getMinY(), color.brighter(), (float)bounds.getMaxX(), (float)bounds.getMinY(), color.darker());
                    }
                }

                g2.setPaint(sideColor);
                g2.fillPolygon(top);
                g2.fillPolygon(side);
                g2.setPaint(gradient);
                g2.fillPolygon(front);

                g2.setColor(Color.BLACK);
                g2.drawPolygon(top);
                g2.drawPolygon(side);

                // A swatch dropped on its own position is not marked, matching mouseReleased,
                // which ignores that case.
                boolean isDropLocation = (index == dropIndex && dropIndex != pressIndex);

                if (isDropLocation)
                {
                    // Draw a little "glue rectangle" to indicate the drop location for the swatch being dragged.

                    int x = originPoint.x + offset - 1;
                    int y = originPoint.y - 1;
                    int wide = rightTop.x - originPoint.x + 2;
                    int tall = originBottom.y - originPoint.y + 2;

                    Stroke oldStroke = g2.getStroke();
                    g2.setStroke(new BasicStroke(1.0f));
                    // Three nested rectangles, black, white, black, mark the drop target so it
                    // shows on any swatch color.
                    for (int i = 0; i <= 2; i++)
                    {
                        g2.setColor(i == 1 ? Color.WHITE : Color.BLACK);
                        g2.drawRect(x + i, y + i, wide - 2 * i, tall - 2 * i);
                    }
                    g2.setStroke(oldStroke);
                }
                else
                {
                    g2.drawPolygon(front);
                }
                if (isSelectedToModify)
                {
                    g2.translate(0, 10);
                }
            }

            /**
             * Create a Polygon instance from the supplied array of coordinates.
             *
             * @param offset
             *            The offset from the left within the strip of the side to which the polygon is attached.
             * @param pt1
             * @param pt2
             * @param pt3
             * @param pt4
             * @return A polygon corresponding to the provided points.
             */
            private Polygon createPolygon(int offset, Point pt1, Point pt2, Point pt3, Point pt4)
            {
                int[] xs = {pt1.x + offset, pt2.x + offset, pt3.x + offset, pt4.x + offset};
                int[] ys = {pt1.y, pt2.y, pt3.y, pt4.y};
                return new Polygon(xs, ys, xs.length);
            }

            /**
             * Get the offset from the left end of the color strip for a given swatch.
             *
             * @param index
             *            The swatch index within the strip.
             * @return The distance in pixels from the left side of the strip.
             */
            private int offsetFor(int index)
            {
                // Swatches are spaced by their width plus the left indent: index 3 starts 3 * (12
                // + 5) = 51 pixels right of the first.
                return index * (WIDTH + originX);
            }

            /**
             * Determine which swatch resides at a specified point.
             *
             * @param pt
             * @return The index of the color swatch under the point or -1 if there isn't any.
             */
            public int indexAt(Point pt)
            {
                // Returns -1 when no palette is set or the point misses every swatch; callers
                // treat -1 as "no swatch".
                int color = -1;
                if (colorSet != null)
                {
                    int ncolors = colorSet.getSize();

                    // The hit box for a swatch is as wide as its spacing, so the gap after each
                    // swatch also selects it and there is no dead zone between swatches.
                    Rectangle r = new Rectangle(originPoint.x, originPoint.y, WIDTH + originX, HEIGHT);
                    Point pt1 = originPoint;
                    Point pt2 = tipTop;
                    Point pt3 = new Point(tipTop.x + WIDTH + originX, tipTop.y);
                    Point pt4 = new Point(originPoint.x + WIDTH + originX, originPoint.y);
                    Polygon top = geometry.createPolygon(0, pt1, pt2, pt3, pt4);

                    for (int i = 0; i < ncolors; i++)
                    {
                        int offset = offsetFor(i);
                        Point shifted = new Point(pt.x - offset, pt.y);
                        if (r.contains(shifted) || top.contains(shifted))
                        {
                            color = i;
                            break;
                        }
                        else if (i == ncolors - 1)
                        {
                            Polygon side = geometry.createPolygon(offset, //
                                                                  geometry.rightTop,
                                                                  geometry.tipTopRight,
                                                                  geometry.tipBottomRight,
                                                                  geometry.rightBottom);
                            if (side.contains(pt))
                            {
                                color = i;
                                break;
                            }
                        }
                    }
                }
                return color;
            }
        }
    }
}
