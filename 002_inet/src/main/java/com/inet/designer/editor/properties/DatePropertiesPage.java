/*
 * Edits the date formatting properties that the ValueProperties objects of an editor selection
 * share, and shows a live sample of the result. loadSelection reads each property and its formula
 * from all selected objects. It fills a control with the common value, or leaves the control blank
 * or in tristate when the objects disagree. commit and the sample both write through
 * saveProperties, which skips controls without a definite value, so mixed properties keep each
 * object's own setting. A format-type combo decides whether the detailed day, month, year, order
 * and separator controls are enabled.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.properties.preview.ReportTextExporter;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.DesignerIcons;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.ValueProperties;
import com.inet.swing.InetTitleLine;
import com.inet.lib.swing.widgets.TristateTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Controls for the editing of formatting properties of Date values
 */
public class DatePropertiesPage extends PropertyEditorPanel
{
    /**
     * Day of week types.
     */
    private static final String[] dayOfWeekTypeLabels =
                               { Messages.getMessage( "DPropertiesDate.Short" ), //$NON-NLS-1$
                                 Messages.getMessage( "DPropertiesDate.Long" ),//$NON-NLS-1$
                                 Messages.getMessage( "None" )};//$NON-NLS-1$

    /**
     * Day of week positions.
     */
    private static final String[] dayOfWeekPositionLabels =
                               { Messages.getMessage( "DPropertiesDate.Leading" ), //$NON-NLS-1$
                                 Messages.getMessage( "DPropertiesDate.Trailling" )};//$NON-NLS-1$

    /**
     * Month Type labels
     */
    private static final String[] monthTypeLabels =
                            {
                                "1", //$NON-NLS-1$
                                "01", //$NON-NLS-1$
                                Messages.getMessage( "DPropertiesDate.Jan" ),//$NON-NLS-1$
                                Messages.getMessage( "DPropertiesDate.January" ), //$NON-NLS-1$
                                Messages.getMessage( "None" )};//$NON-NLS-1$

    /**
     * Day Type labels
     */
    private static final String[] dayTypeLabels = { "1", "01", Messages.getMessage( "None" ) }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Year type labels
     */
    private static final String[] yearTypeLabels = { "02", "2002", Messages.getMessage( "None" ) }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Enclosure labels
     */
    private static final String[] enclosureLabels = { Messages.getMessage( "Nonee" ), "()", "<>", "[]" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * The formula option for the date order.
     */
    private ChartAware dateOrderOption = new ChartAware( null, 6, "date order" ); //$NON-NLS-1$

    /**
     * The formula option for the date format type.
     */
    private ChartAware dateFormatTypeOption = new ChartAware( null, 6, "date windows default type" ); //$NON-NLS-1$

    /**
     * The formula option for the format of the day.
     */
    private ChartAware dayTypeOption = new ChartAware( null, 6, "day type" ); //$NON-NLS-1$

    /**
     * DMY order radio button.
     */
    private JRadioButton dmyRadio = new JRadioButton( Messages.getMessage( "DPropertiesDate.DMY" ) ); //$NON-NLS-1$

    /**
     * The formula option for the enclosure of the day of week.
     */
    private ChartAware dayOfWeekEnclosureOption = new ChartAware( null, 6, "day of week enclosure" ); //$NON-NLS-1$

    /**
     * The formula option for the position of the day of week.
     */
    private ChartAware dayOfWeekPositionOption = new ChartAware( null, 6, "day of week position" ); //$NON-NLS-1$

    /**
     * The formula option for the separator of the day of week.
     */
    private ChartAware dayOfWeekSeparatorOption = new ChartAware( null, 11, "day of week separator" ); //$NON-NLS-1$

    /**
     * The formula option for the format of the day of week.
     */
    private ChartAware dayOfWeekTypeOption = new ChartAware( null, 6, "day of week type" ); //$NON-NLS-1$

    /**
     * The formula option for the first date separator.
     */
    private ChartAware dateFirstSeparatorOption = new ChartAware( null, 11, "date first separator" ); //$NON-NLS-1$

    /**
     * MDY order radio button.
     */
    private JRadioButton mdyRadio = new JRadioButton( Messages.getMessage( "DPropertiesDate.MDY" ) ); //$NON-NLS-1$

    /**
     * The formula option for the format of the month.
     */
    private ChartAware monthTypeOption = new ChartAware( null, 6, "month type" ); //$NON-NLS-1$

    /**
     * The formula option for the prefix of the date.
     */
    private ChartAware datePrefixSeparatorOption = new ChartAware( null, 11, "date zero separator" ); //$NON-NLS-1$

    /**
     * The formula option for the second date separator.
     */
    private ChartAware dateSecondSeparatorOption = new ChartAware( null, 11, "date second separator" ); //$NON-NLS-1$

    /**
     * The formula option for the suffix of the date.
     */
    private ChartAware dateSuffixSeparatorOption = new ChartAware( null, 11, "date third separator" ); //$NON-NLS-1$

    /**
     * The formula option for the format of the year.
     */
    private ChartAware yearTypeOption = new ChartAware( null, 6, "year type" ); //$NON-NLS-1$

    /**
     * YMD order radio button.
     */
    private JRadioButton ymdRadio = new JRadioButton( Messages.getMessage( "DPropertiesDate.YMD" ) ); //$NON-NLS-1$

    /**
     * The date format combo-box.
     */
    private JComboBox dateFormatCombo = new JComboBox( TimeFormatProperties.timeFormatItems );

    /**
     * The day type combo-box.
     */
    private JComboBox dayTypeCombo = new JComboBox( dayTypeLabels );

    /**
     * The enclosure type combo-box.
     */
    private JComboBox enclosureCombo = new JComboBox( enclosureLabels );

    /**
     * The day of week position combo-box.
     */
    private JComboBox dayOfWeekPositionCombo = new JComboBox( dayOfWeekPositionLabels );

    /**
     * The day of week type combo-box.
     */
    private JComboBox dayOfWeekTypeCombo = new JComboBox( dayOfWeekTypeLabels );

    /**
     * The month type combo-box.
     */
    private JComboBox monthTypeCombo = new JComboBox( monthTypeLabels );

    /**
     * The year type combo-box.
     */
    private JComboBox yearTypeCombo = new JComboBox( yearTypeLabels );

    /**
     * The group holding the Y,M,D radios.
     */
    private ButtonGroup orderGroup = new ButtonGroup();

    /**
     * The labels of the controls.
     */
    private JLabel dayLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.Day" ) ); //$NON-NLS-1$
    /**
     * bracketsLabel, positionLabel, separatorLabel and typeLabel head the day-of-week rows on the
     * right side of the grid (columns 5 to 8). setDateControlsEnabled greys each of them out
     * together with its control.
     */
    private JLabel bracketsLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.Brackets" ) ); //$NON-NLS-1$
    private JLabel positionLabel = new JLabel( Messages.getColonLabel( "Position" ) ); //$NON-NLS-1$
    private JLabel separatorLabel = new JLabel( Messages.getColonLabel( "Separator" ) ); //$NON-NLS-1$
    private JLabel typeLabel = new JLabel( Messages.getColonLabel( "Type" ) ); //$NON-NLS-1$
    /**
     * firstLabel, prefixLabel, secondLabel and suffixLabel head the four date separator rows in
     * column 0. dayLabel, monthLabel and yearLabel head the three part combos that share row 3.
     */
    private JLabel firstLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.First" ) ); //$NON-NLS-1$
    private JLabel monthLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.Month" ) ); //$NON-NLS-1$
    private JLabel prefixLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.Prefix" ) ); //$NON-NLS-1$
    private JLabel secondLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.Second" ) ); //$NON-NLS-1$
    private JLabel suffixLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.Suffix" ) ); //$NON-NLS-1$
    private JLabel yearLabel = new JLabel( Messages.getColonLabel( "DPropertiesDate.Year" ) ); //$NON-NLS-1$

    /**
     * The day of week separator
     */
    private TristateTextField dayOfWeekSeparatorField = new TristateTextField( "," ); //$NON-NLS-1$

    /**
     * The first separator
     */
    private TristateTextField dateFirstSeparatorField = new TristateTextField();

    /**
     * The prefix separator
     */
    private TristateTextField datePrefixSeparatorField = new TristateTextField();

    /**
     * The second separator, comma
     */
    private TristateTextField dateSecondSeparatorField = new TristateTextField( "," ); //$NON-NLS-1$

    /**
     * The suffix separator
     */
    private TristateTextField dateSuffixSeparatorField = new TristateTextField();

    /** The report used to export the preview label. */
    private ReportTextExporter previewReport = null;

    /**
     * The preview label
     */
    private JLabel previewLabel = new JLabel();

    /**
     * true: the page is visible and the preview can be updated.
     * <p>
     * This avoids that the preview is updated and exported but not seen.
     */
    private boolean visible = false;

    /** true: the change listeners have been registered by loadSelection. */
    private boolean changeListenersAdded = false;

    /** The listener that should be informed if a value change occur on a {@link ChartAware}. */
    private ChangeListener changeListener = new ChangeListener()
    {
        // loadSelection registers this listener on the three order radios and on every ChartAware
        // option. After that, any state change of a radio or a formula option rebuilds the sample.
        @Override
        public void stateChanged( ChangeEvent e )
        {
            // updatePreview returns at once while the page is hidden, so changes made off screen
            // cost no report export.
            updatePreview();
        }
    };

    /**
     * Date formating properties constructer
     */
    public DatePropertiesPage()
    {
        // The localized Date message is the title handed to PropertyEditorPanel.
        super( Messages.getMessage( "Date" ) ); //$NON-NLS-1$

        // This listener keeps the visible flag in step with whether the page is shown, and
        // updatePreview depends on that flag. Without it the sample would never be built, because
        // visible starts as false.
        this.addComponentListener( new ComponentListener()
        {
            @Override
            public void componentShown( ComponentEvent e )
            {
                // The flag is set before the update so that updatePreview passes its visible
                // check. The sample is then rebuilt from the current control values, which catches
                // up on edits made while the page was hidden.
                visible = true;
                updatePreview();
            }

            @Override
            public void componentResized( ComponentEvent e )
            {
            }

            @Override
            public void componentMoved( ComponentEvent e )
            {
            }

            @Override
            public void componentHidden( ComponentEvent e )
            {
                // From here on, control changes skip the preview export until componentShown runs
                // again.
                visible = false;
            }
        } );

        // The layout is built after the component listener is registered. The updatePreview call
        // inside buildLayout therefore finds visible still false and builds nothing.
        buildLayout();
    }

    /**
     * Builds the layout of the panel.
     */
    private void buildLayout()
    {
        // A 10-pixel empty border surrounds a GridBagLayout whose grid uses columns 0 to 8.
        // Headings span all nine columns, and most formula option buttons sit in column 8.
        this.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        this.setLayout( new GridBagLayout() );

        // At construction time visible is still false, so this call returns without creating a
        // report.
        updatePreview();

        // Changing the format type re-evaluates which detailed controls are enabled. It also hands
        // the mapped type code to dateFormatTypeOption as its default value.
        dateFormatCombo.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                // Swing reports a combo change as a deselect and a select ItemEvent, so this
                // handler can run more than once for a single user choice. Each run reads the
                // combo's current selection.
                refreshControls();
                // formatIndexToType converts the combo position into the stored code. For example,
                // index 1 becomes type 3, and no selection (index -1) falls to the default branch
                // and yields 2.
                dateFormatTypeOption.setDefaultValue( new Integer( formatIndexToType( dateFormatCombo.getSelectedIndex() ) ) );
            }
        } );

        // The overridden bindComboBox links each combo's selected index to its formula option with
        // ComboSyncMode.setIndex. It also adds an action listener that refreshes the sample
        // whenever the selection changes.
        bindComboBox( dayTypeCombo, dayTypeOption, ComboSyncMode.setIndex );
        bindComboBox( monthTypeCombo, monthTypeOption, ComboSyncMode.setIndex );
        bindComboBox( yearTypeCombo, yearTypeOption, ComboSyncMode.setIndex );
        bindComboBox( dayOfWeekTypeCombo, dayOfWeekTypeOption, ComboSyncMode.setIndex );
        bindComboBox( enclosureCombo, dayOfWeekEnclosureOption, ComboSyncMode.setIndex );
        bindComboBox( dayOfWeekPositionCombo, dayOfWeekPositionOption, ComboSyncMode.setIndex );

        // The overridden bindTextField first adds a key listener that refreshes the sample on each
        // key release. It then lets the base class bind the field to its option.
        bindTextField( dayOfWeekSeparatorField, dayOfWeekSeparatorOption );

        // Each order radio hands its code to dateOrderOption as that option's default value. The
        // isSelected check ignores the deselect event sent by the radio that just lost the
        // selection. The DMY radio passes 0.
        dmyRadio.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                if( dmyRadio.isSelected() )
                {
                    dateOrderOption.setDefaultValue( new Integer( 0 ) );
                }
            }
        } );

        // The ButtonGroup keeps the three order radios mutually exclusive, so saveProperties never
        // sees more than one of them selected.
        orderGroup.add( dmyRadio );

        // Same pattern as the DMY radio, passing 1 when MDY becomes selected.
        mdyRadio.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                if( mdyRadio.isSelected() )
                {
                    dateOrderOption.setDefaultValue( new Integer( 1 ) );
                }
            }
        } );

        orderGroup.add( mdyRadio );

        // Same pattern again, passing 2 when YMD becomes selected.
        ymdRadio.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                if( ymdRadio.isSelected() )
                {
                    dateOrderOption.setDefaultValue( new Integer( 2 ) );
                }
            }
        } );

        orderGroup.add( ymdRadio );

        // The four date separator fields are bound like the day-of-week separator: a key release
        // refreshes the sample, then the base class links the field to its formula option.
        bindTextField( datePrefixSeparatorField, datePrefixSeparatorOption );
        bindTextField( dateFirstSeparatorField, dateFirstSeparatorOption );
        bindTextField( dateSecondSeparatorField, dateSecondSeparatorOption );
        bindTextField( dateSuffixSeparatorField, dateSuffixSeparatorOption );

        // Section headings. Each one is placed over the grid columns its constraints name, so the
        // controls below it line up underneath.
        InetTitleLine typeTitle = new InetTitleLine( Messages.getMessage( "Type" ) ); //$NON-NLS-1$
        InetTitleLine formatTitle = new InetTitleLine( Messages.getMessage( "Format" ) ); //$NON-NLS-1$
        InetTitleLine orderTitle = new InetTitleLine( Messages.getMessage( "Order" ) ); //$NON-NLS-1$
        InetTitleLine separatorsTitle = new InetTitleLine( Messages.getMessage( "Separators" ) ); //$NON-NLS-1$
        InetTitleLine dayOfWeekTitle = new InetTitleLine( Messages.getMessage( "DPropertiesDate.Day_of_week" ) ); //$NON-NLS-1$
        InetTitleLine sampleTitle = new InetTitleLine( Messages.getMessage( "Sample" ) ); //$NON-NLS-1$

        // Row 0: the Type heading spans all nine columns with horizontal weight 1.0, so extra
        // width is spread across the full row.
        this.add( typeTitle, new GridBagConstraints( 0, 0, 9, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        // Row 1: the format combo spans columns 0 to 7, and its formula option sits in column 8,
        // the column most option buttons below share.
        this.add( dateFormatCombo, new GridBagConstraints( 0, 1, 8, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0,
                                                           0 ) );

        this.add( dateFormatTypeOption, new GridBagConstraints( 8, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0,
                                                                0 ) );

        // Row 2: the heading for the day, month and year part formats placed in row 3.
        this.add( formatTitle, new GridBagConstraints( 0, 2, 9, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        // Row 3 holds three triples of label, combo and option: day in columns 0 to 2, month in 3
        // to 5 and year in 6 to 8.
        this.add( dayLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        this.add( dayTypeCombo, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( dayTypeOption, new GridBagConstraints( 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                         GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( monthLabel, new GridBagConstraints( 3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( monthTypeCombo, new GridBagConstraints( 4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0,
                                                          0 ) );

        this.add( monthTypeOption, new GridBagConstraints( 5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                           GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( yearLabel, new GridBagConstraints( 6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( yearTypeCombo, new GridBagConstraints( 7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0,
                                                         0 ) );

        this.add( yearTypeOption, new GridBagConstraints( 8, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                          GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        // Row 4: the heading for the order radios.
        this.add( orderTitle, new GridBagConstraints( 0, 4, 9, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        // Row 5: the radios sit in columns 0, 3 and 6, under the Day, Month and Year labels of row
        // 3, and the order option sits in column 8.
        this.add( ymdRadio, new GridBagConstraints( 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        this.add( dmyRadio, new GridBagConstraints( 3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( mdyRadio, new GridBagConstraints( 6, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( dateOrderOption, new GridBagConstraints( 8, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                           GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        // Row 6 is split in two. The Separators heading covers columns 0 to 4 and the day-of-week
        // heading covers columns 5 to 8, so rows 7 to 10 hold two independent groups side by side.
        this.add( separatorsTitle, new GridBagConstraints( 0, 6, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0,
                                                           0 ) );

        // Rows 7 to 10 on the left: each separator has its label in column 0, its text field
        // spanning columns 1 and 2, and its formula option in column 3.
        this.add( prefixLabel, new GridBagConstraints( 0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        this.add( datePrefixSeparatorField, new GridBagConstraints( 1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                    GridBagConstraints.HORIZONTAL, new Insets( 0, 10,
                                                                                                               10, 0 ),
                                                                    0, 0 ) );

        this.add( datePrefixSeparatorOption, new GridBagConstraints( 3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                     GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ),
                                                                     0, 0 ) );

        this.add( firstLabel, new GridBagConstraints( 0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        this.add( dateFirstSeparatorField, new GridBagConstraints( 1, 8, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                   GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10,
                                                                                                              0 ), 0, 0 ) );

        this.add( dateFirstSeparatorOption, new GridBagConstraints( 3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                    GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ),
                                                                    0, 0 ) );

        this.add( secondLabel, new GridBagConstraints( 0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        this.add( dateSecondSeparatorField, new GridBagConstraints( 1, 9, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                    GridBagConstraints.HORIZONTAL, new Insets( 0, 10,
                                                                                                               10, 0 ),
                                                                    0, 0 ) );

        this.add( dateSecondSeparatorOption, new GridBagConstraints( 3, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                     GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ),
                                                                     0, 0 ) );

        // The suffix label carries vertical weight 1.0, so row 10 shares leftover height with the
        // filler panel in row 13.
        this.add( suffixLabel, new GridBagConstraints( 0, 10, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        this.add( dateSuffixSeparatorField, new GridBagConstraints( 1, 10, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                    GridBagConstraints.HORIZONTAL, new Insets( 0, 10,
                                                                                                               10, 0 ),
                                                                    0, 0 ) );

        this.add( dateSuffixSeparatorOption, new GridBagConstraints( 3, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                     GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ),
                                                                     0, 0 ) );

        // The right-hand group of rows 7 to 10 follows one pattern: label in column 5, control
        // spanning columns 6 and 7, and formula option in column 8.
        this.add( dayOfWeekTitle, new GridBagConstraints( 5, 6, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0,
                                                          0 ) );

        this.add( typeLabel, new GridBagConstraints( 5, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( dayOfWeekTypeCombo, new GridBagConstraints( 6, 7, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ),
                                                              0, 0 ) );

        this.add( dayOfWeekTypeOption, new GridBagConstraints( 8, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                               GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0,
                                                               0 ) );

        this.add( positionLabel, new GridBagConstraints( 5, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( dayOfWeekPositionCombo, new GridBagConstraints( 6, 8, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10,
                                                                                                             0 ), 0, 0 ) );

        this.add( dayOfWeekPositionOption, new GridBagConstraints( 8, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                   GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ),
                                                                   0, 0 ) );

        // This Separator label belongs to the day-of-week separator field in row 9, not to the
        // date separators on the left.
        this.add( separatorLabel, new GridBagConstraints( 5, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        this.add( dayOfWeekSeparatorField, new GridBagConstraints( 6, 9, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                   GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10,
                                                                                                              0 ), 0, 0 ) );

        this.add( dayOfWeekSeparatorOption, new GridBagConstraints( 8, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                    GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ),
                                                                    0, 0 ) );

        this.add( bracketsLabel, new GridBagConstraints( 5, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0,
                                                         0 ) );

        this.add( enclosureCombo, new GridBagConstraints( 6, 10, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0,
                                                          0 ) );

        this.add( dayOfWeekEnclosureOption, new GridBagConstraints( 8, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                                                    GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ),
                                                                    0, 0 ) );

        // Rows 11 and 12 hold the sample heading and the preview label, both spanning all nine
        // columns.
        this.add( sampleTitle, new GridBagConstraints( 0, 11, 9, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        this.add( previewLabel, new GridBagConstraints( 0, 12, 9, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0,
                                                        0 ) );

        // Row 13: an empty panel with full weight in both directions takes the remaining space and
        // keeps the controls packed toward the top left.
        this.add( new JPanel(), new GridBagConstraints( 0, 13, 9, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
                                                        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    }

    /**
     * Updates the preview element.
     */
    private void updatePreview()
    {
        // Building and exporting a report is skipped while the page is hidden. componentShown
        // calls this method again once the page appears, so no change is lost.
        if( visible )
        {
            try
            {
                // A new exporter is created on every call, so settings applied for an earlier
                // sample never carry over into the next one.
                previewReport = new ReportTextExporter();
                // The sample report holds one formula element that evaluates CurrentDate, so the
                // label shows the current date in the format chosen on this page.
                FieldElement fe = previewReport.addFormulaElement( "date", "CurrentDate", 0, 0, 60000, 600 ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // saveProperties applies the same values commit would write, here to the single
                // preview element. Blank combos and tristate fields or options leave that
                // element's own defaults in place.
                saveProperties( fe );
                // The export must finish before the label update is queued, because the Runnable
                // only reads the text that this export produced.
                previewReport.loadText();
                // The label is changed on the Swing event thread. The Runnable reads the
                // previewReport field when it runs, so if a later call has already replaced the
                // field, the newer report's text is shown.
                SwingUtilities.invokeLater( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        previewLabel.setText( ReportTextExporter.normalizeLines( previewReport.getText() ) );
                    }
                } );
            }
            catch( ReportException e1 )
            {
                // A failed export is only logged at debug level. The label keeps the text of the
                // last successful sample.
                DesignerLog.logDebug( e1 );
            }
        }
    }

    @Override
    public void bindTextField( final JTextComponent fieldUI, final ChartAware controlObject )
    {
        // keyReleased is used because by then the typed character is already in the field's text.
        // The saveProperties call inside updatePreview therefore reads the edited value.
        fieldUI.addKeyListener( new KeyListener()
        {
            public void keyTyped( KeyEvent e )
            {
            }

            public void keyReleased( KeyEvent e )
            {
                updatePreview();
            }

            public void keyPressed( KeyEvent e )
            {
            }
        } );
        // The actual link between the field and its ChartAware option comes from
        // PropertyEditorPanel. This override only adds the sample refresh.
        super.bindTextField( fieldUI, controlObject );
    }

    @Override
    public void bindComboBox( final JComboBox comboUI, final ChartAware controlObject, ComboSyncMode syncMode )
    {
        // JComboBox also fires action events when code changes the selection. The setSelectedIndex
        // calls in loadSelection therefore refresh the sample too, once per changed combo,
        // whenever the page is shown.
        comboUI.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                updatePreview();
            }
        } );
        // The base class performs the index synchronisation with the option according to syncMode.
        super.bindComboBox( comboUI, controlObject, syncMode );
    }

    @Override
    public void bindCheckBox( final JCheckBox checkBoxUI, final ChartAware controlObject )
    {
        // Check boxes get the same refresh hook as combos and text fields before the base binding
        // is applied.
        checkBoxUI.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                updatePreview();
            }
        } );
        super.bindCheckBox( checkBoxUI, controlObject );
    }

    /**
     * Maps the index of the date format combo-box to the date format type.
     * 
     * @param index value from list
     * @return the date format type.
     */
    private int formatIndexToType( int index )
    {
        // Combo positions map to stored codes as a fixed permutation: 0 to 1, 1 to 3, 2 to 0, 3 to
        // 4. Every other index, including -1 for no selection, maps to 2. The switch in
        // loadSelection applies the inverse, so a stored type 3 loads as index 1 and saves back as
        // 3.
        switch( index )
        {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 0;
            case 3:
                return 4;
            default:
                // Type 2 is the only code for which refreshControls and setEnabled turn on the
                // detailed day, month, year, order and separator controls.
                return 2;
        }
    }

    @Override
    public void loadSelection( EditorSelection selection )
    {
        // Base-class handling of the new selection runs before this page fills its own controls.
        super.loadSelection( selection );

        // Each property gets two agreement flags, one for its plain value and one for its formula.
        // They start true and are only ever set to false, so a selection of zero or one objects
        // counts as uniform everywhere.
        boolean sameDateFormatType = true;
        boolean sameDateFormatTypeFormula = true;
        boolean sameDayType = true;
        boolean sameDayTypeFormula = true;
        boolean sameMonthType = true;
        boolean sameMonthTypeFormula = true;
        boolean sameYearType = true;
        boolean sameYearTypeFormula = true;
        boolean sameDateOrder = true;
        boolean sameDateOrderFormula = true;
        boolean samePrefixSeparator = true;
        boolean samePrefixSeparatorFormula = true;
        boolean sameFirstSeparator = true;
        boolean sameFirstSeparatorFormula = true;
        boolean sameSecondSeparator = true;
        boolean sameSecondSeparatorFormula = true;
        boolean sameSuffixSeparator = true;
        boolean sameSuffixSeparatorFormula = true;
        boolean sameDayOfWeekType = true;
        boolean sameDayOfWeekTypeFormula = true;
        boolean sameDayOfWeekPosition = true;
        boolean sameDayOfWeekPositionFormula = true;
        boolean sameDayOfWeekSeparator = true;
        boolean sameDayOfWeekSeparatorFormula = true;
        boolean sameDayOfWeekEnclosure = true;
        boolean sameDayOfWeekEnclosureFormula = true;

        // These hold the first object's values. With an empty selection they keep 0 and null, and
        // the controls below are filled from those.
        int dateFormatType = 0;
        int dayType = 0;
        int monthType = 0;
        int yearType = 0;
        int dateOrder = 0;
        String datePrefixSeparator = null;
        String dateFirstSeparator = null;
        String dateSecondSeparator = null;
        String dateSuffixSeparator = null;
        int dayOfWeekType = 0;
        int dayOfWeekPosition = 0;
        int dayOfWeekEnclosure = 0;
        String dayOfWeekSeparator = null;

        // The first object's formulas pass through copyField before they are kept. Each later
        // object's formula is compared against them with formulasDiffer.
        FormulaField dateFormatTypeFormula = null;
        FormulaField dayTypeFormula = null;
        FormulaField monthTypeFormula = null;
        FormulaField yearTypeFormula = null;
        FormulaField dateOrderFormula = null;
        FormulaField prefixSeparatorFormula = null;
        FormulaField suffixSeparatorFormula = null;
        FormulaField firstSeparatorFormula = null;
        FormulaField secondSeparatorFormula = null;
        FormulaField dayOfWeekTypeFormula = null;
        FormulaField dayOfWeekPositionFormula = null;
        FormulaField dayOfWeekSeparatorFormula = null;
        FormulaField dayOfWeekEnclosureFormula = null;

        // Every selected value must be a ValueProperties, or the cast in the loop throws
        // ClassCastException.
        Object[] values = selection.getValues();

        ValueProperties[] props = new ValueProperties[values.length];

        for( int i = 0; i < values.length; i++ )
        {
            props[i] = (ValueProperties)values[i];

            // The first object seeds every reference value. Each later object is compared only
            // against these seeds, never against its neighbours in the array.
            if( i == 0 )
            {
                dateFormatType = props[i].getDateFormatType();
                dateFormatTypeFormula = copyField( props[i].getDateFormatTypeFormula() );
                dayType = props[i].getDayType();
                dayTypeFormula = copyField( props[i].getDayTypeFormula() );
                monthType = props[i].getMonthType();
                monthTypeFormula = copyField( props[i].getMonthTypeFormula() );
                yearType = props[i].getYearType();
                yearTypeFormula = copyField( props[i].getYearTypeFormula() );
                dateOrder = props[i].getDateOrder();
                dateOrderFormula = copyField( props[i].getDateOrderFormula() );

                datePrefixSeparator = props[i].getDatePrefixSeparator();
                prefixSeparatorFormula = copyField( props[i].getDatePrefixSeparatorFormula() );

                dateFirstSeparator = props[i].getDateFirstSeparator();
                firstSeparatorFormula = copyField( props[i].getDateFirstSeparatorFormula() );

                dateSecondSeparator = props[i].getDateSecondSeparator();
                secondSeparatorFormula = copyField( props[i].getDateSecondSeparatorFormula() );

                dateSuffixSeparator = props[i].getDateSuffixSeparator();
                suffixSeparatorFormula = copyField( props[i].getDateSuffixSeparatorFormula() );

                dayOfWeekType = props[i].getDayOfWeekType();
                dayOfWeekTypeFormula = copyField( props[i].getDayOfWeekTypeFormula() );

                dayOfWeekPosition = props[i].getDayOfWeekPosition();
                dayOfWeekPositionFormula = copyField( props[i].getDayOfWeekPositionFormula() );

                dayOfWeekSeparator = props[i].getDayOfWeekSeparator();
                dayOfWeekSeparatorFormula = copyField( props[i].getDayOfWeekSeparatorFormula() );

                dayOfWeekEnclosure = props[i].getDayOfWeekEnclosure();
                dayOfWeekEnclosureFormula = copyField( props[i].getDayOfWeekEnclosureFormula() );

            }
            else
            {
                // Integer codes are compared with !=, separator strings with stringsDiffer and
                // formulas with formulasDiffer. One mismatch anywhere marks that property as
                // mixed: day types 1, 1, 0 leave sameDayType false, while 1, 1, 1 keep it true.
                if( dateFormatType != props[i].getDateFormatType() )
                {
                    sameDateFormatType = false;
                }

                if( formulasDiffer( dateFormatTypeFormula, props[i].getDateFormatTypeFormula() ) )
                {
                    sameDateFormatTypeFormula = false;
                }

                if( dayType != props[i].getDayType() )
                {
                    sameDayType = false;
                }

                if( formulasDiffer( dayTypeFormula, props[i].getDayTypeFormula() ) )
                {
                    sameDayTypeFormula = false;
                }

                if( monthType != props[i].getMonthType() )
                {
                    sameMonthType = false;
                }

                if( formulasDiffer( monthTypeFormula, props[i].getMonthTypeFormula() ) )
                {
                    sameMonthTypeFormula = false;
                }

                if( yearType != props[i].getYearType() )
                {
                    sameYearType = false;
                }

                if( formulasDiffer( yearTypeFormula, props[i].getYearTypeFormula() ) )
                {
                    sameYearTypeFormula = false;
                }

                if( dateOrder != props[i].getDateOrder() )
                {
                    sameDateOrder = false;
                }

                if( formulasDiffer( dateOrderFormula, props[i].getDateOrderFormula() ) )
                {
                    sameDateOrderFormula = false;
                }

                if( stringsDiffer( datePrefixSeparator, props[i].getDatePrefixSeparator() ) )
                {
                    samePrefixSeparator = false;
                }

                if( formulasDiffer( prefixSeparatorFormula, props[i].getDatePrefixSeparatorFormula() ) )
                {
                    samePrefixSeparatorFormula = false;
                }

                if( stringsDiffer( dateFirstSeparator, props[i].getDateFirstSeparator() ) )
                {
                    sameFirstSeparator = false;
                }

                if( formulasDiffer( firstSeparatorFormula, props[i].getDateFirstSeparatorFormula() ) )
                {
                    sameFirstSeparatorFormula = false;
                }

                if( stringsDiffer( dateSecondSeparator, props[i].getDateSecondSeparator() ) )
                {
                    sameSecondSeparator = false;
                }

                if( formulasDiffer( secondSeparatorFormula, props[i].getDateSecondSeparatorFormula() ) )
                {
                    sameSecondSeparatorFormula = false;
                }

                if( stringsDiffer( dateSuffixSeparator, props[i].getDateSuffixSeparator() ) )
                {
                    sameSuffixSeparator = false;
                }

                if( formulasDiffer( suffixSeparatorFormula, props[i].getDateSuffixSeparatorFormula() ) )
                {
                    sameSuffixSeparatorFormula = false;
                }

                if( dayOfWeekType != props[i].getDayOfWeekType() )
                {
                    sameDayOfWeekType = false;
                }

                if( formulasDiffer( dayOfWeekTypeFormula, props[i].getDayOfWeekTypeFormula() ) )
                {
                    sameDayOfWeekTypeFormula = false;
                }

                if( dayOfWeekPosition != props[i].getDayOfWeekPosition() )
                {
                    sameDayOfWeekPosition = false;
                }

                if( formulasDiffer( dayOfWeekPositionFormula, props[i].getDayOfWeekPositionFormula() ) )
                {
                    sameDayOfWeekPositionFormula = false;
                }

                if( stringsDiffer( dayOfWeekSeparator, props[i].getDayOfWeekSeparator() ) )
                {
                    sameDayOfWeekSeparator = false;
                }

                if( formulasDiffer( dayOfWeekSeparatorFormula, props[i].getDayOfWeekSeparatorFormula() ) )
                {
                    sameDayOfWeekSeparatorFormula = false;
                }

                if( dayOfWeekEnclosure != props[i].getDayOfWeekEnclosure() )
                {
                    sameDayOfWeekEnclosure = false;
                }

                if( formulasDiffer( dayOfWeekEnclosureFormula, props[i].getDayOfWeekEnclosureFormula() ) )
                {
                    sameDayOfWeekEnclosureFormula = false;
                }
            }
        }

        // The stored type is turned back into a combo position, the inverse of formatIndexToType:
        // 0 to 2, 1 to 0, 2 to 4, 3 to 1, 4 to 3. A code outside 0 to 4 keeps index 0.
        if( sameDateFormatType )
        {
            int index = 0;
            switch( dateFormatType )
            {
                case 0:
                    index = 2;
                    break;
                case 1:
                    index = 0;
                    break;
                case 2:
                    index = 4;
                    break;
                case 3:
                    index = 1;
                    break;
                case 4:
                    index = 3;
                    break;
            }
            // When the index actually changes, the combo's item listener runs refreshControls and
            // updates the default value of dateFormatTypeOption.
            dateFormatCombo.setSelectedIndex( index );
        }
        else
        {
            // Index -1 shows no item, and saveProperties skips a combo at -1, so a mixed format
            // type stays as it is on each object.
            dateFormatCombo.setSelectedIndex( -1 );
        }

        // Matching formulas are shown in the option. Differing ones leave it empty and in
        // tristate, and saveProperties skips tristate options so each object keeps its own
        // formula. Every formula option below follows this same pattern.
        if( sameDateFormatTypeFormula )
        {
            dateFormatTypeOption.setFormula( dateFormatTypeFormula );
            dateFormatTypeOption.setTristate( false );
        }
        else
        {
            dateFormatTypeOption.setFormula( null );
            dateFormatTypeOption.setTristate( true );
        }

        if( sameDayType )
        {
            // The day, month, year, day-of-week and enclosure codes are used directly as combo
            // indices, so a stored code must lie inside the combo's item range.
            // JComboBox.setSelectedIndex throws IllegalArgumentException for any index outside -1
            // to size minus one.
            dayTypeCombo.setSelectedIndex( dayType );
        }
        else
        {
            dayTypeCombo.setSelectedIndex( -1 );
        }

        if( sameDayTypeFormula )
        {
            dayTypeOption.setFormula( dayTypeFormula );
            dayTypeOption.setTristate( false );
        }
        else
        {
            dayTypeOption.setFormula( null );
            dayTypeOption.setTristate( true );
        }

        if( sameMonthType )
        {
            monthTypeCombo.setSelectedIndex( monthType );
        }
        else
        {
            monthTypeCombo.setSelectedIndex( -1 );
        }

        if( sameMonthTypeFormula )
        {
            monthTypeOption.setFormula( monthTypeFormula );
            monthTypeOption.setTristate( false );
        }
        else
        {
            monthTypeOption.setFormula( null );
            monthTypeOption.setTristate( true );
        }

        if( sameYearType )
        {
            yearTypeCombo.setSelectedIndex( yearType );
        }
        else
        {
            yearTypeCombo.setSelectedIndex( -1 );
        }

        if( sameYearTypeFormula )
        {
            yearTypeOption.setFormula( yearTypeFormula );
            yearTypeOption.setTristate( false );
        }
        else
        {
            yearTypeOption.setFormula( null );
            yearTypeOption.setTristate( true );
        }

        // Order codes load as 0 to YMD, 1 to DMY and 2 to MDY, the same mapping saveProperties
        // writes. Any other code leaves the radio that was selected before.
        if( sameDateOrder )
        {
            switch( dateOrder )
            {
                case 0:
                    ymdRadio.setSelected( true );
                    break;
                case 1:
                    dmyRadio.setSelected( true );
                    break;
                case 2:
                    mdyRadio.setSelected( true );
                    break;
            }
        }
        else
        {
            // A ButtonGroup keeps one button selected unless it is cleared. With no radio
            // selected, saveProperties writes no order, so each object keeps its own value.
            orderGroup.clearSelection();
            dmyRadio.setSelected( false );
            mdyRadio.setSelected( false );
            ymdRadio.setSelected( false );
        }

        if( sameDateOrderFormula )
        {
            dateOrderOption.setFormula( dateOrderFormula );
            dateOrderOption.setTristate( false );
        }
        else
        {
            dateOrderOption.setFormula( null );
            dateOrderOption.setTristate( true );
        }

        // Separator fields show the common text, or stay empty and tristate when the objects
        // differ. setText does not fire the page's key listener, so only the later refreshControls
        // call refreshes the sample.
        if( samePrefixSeparator )
        {
            datePrefixSeparatorField.setText( datePrefixSeparator );
            datePrefixSeparatorField.setTristate( false );
        }
        else
        {
            // The empty text is only what the user sees. The tristate flag, not the text, keeps
            // saveProperties from writing an empty separator to every object.
            datePrefixSeparatorField.setText( "" ); //$NON-NLS-1$
            datePrefixSeparatorField.setTristate( true );
        }

        if( samePrefixSeparatorFormula )
        {
            datePrefixSeparatorOption.setFormula( prefixSeparatorFormula );
            datePrefixSeparatorOption.setTristate( false );
        }
        else
        {
            datePrefixSeparatorOption.setFormula( null );
            datePrefixSeparatorOption.setTristate( true );
        }

        if( sameFirstSeparator )
        {
            dateFirstSeparatorField.setText( dateFirstSeparator );
            dateFirstSeparatorField.setTristate( false );
        }
        else
        {
            dateFirstSeparatorField.setText( "" ); //$NON-NLS-1$
            dateFirstSeparatorField.setTristate( true );
        }

        if( sameFirstSeparatorFormula )
        {
            dateFirstSeparatorOption.setFormula( firstSeparatorFormula );
            dateFirstSeparatorOption.setTristate( false );
        }
        else
        {
            dateFirstSeparatorOption.setFormula( null );
            dateFirstSeparatorOption.setTristate( true );
        }

        if( sameSecondSeparator )
        {
            dateSecondSeparatorField.setText( dateSecondSeparator );
            dateSecondSeparatorField.setTristate( false );
        }
        else
        {
            dateSecondSeparatorField.setText( "" ); //$NON-NLS-1$
            dateSecondSeparatorField.setTristate( true );
        }

        if( sameSecondSeparatorFormula )
        {
            dateSecondSeparatorOption.setFormula( secondSeparatorFormula );
            dateSecondSeparatorOption.setTristate( false );
        }
        else
        {
            dateSecondSeparatorOption.setFormula( null );
            dateSecondSeparatorOption.setTristate( true );
        }

        if( sameSuffixSeparator )
        {
            dateSuffixSeparatorField.setText( dateSuffixSeparator );
            dateSuffixSeparatorField.setTristate( false );
        }
        else
        {
            dateSuffixSeparatorField.setText( "" ); //$NON-NLS-1$
            dateSuffixSeparatorField.setTristate( true );
        }

        if( sameSuffixSeparatorFormula )
        {
            dateSuffixSeparatorOption.setFormula( suffixSeparatorFormula );
            dateSuffixSeparatorOption.setTristate( false );
        }
        else
        {
            dateSuffixSeparatorOption.setFormula( null );
            dateSuffixSeparatorOption.setTristate( true );
        }

        if( sameDayOfWeekType )
        {
            dayOfWeekTypeCombo.setSelectedIndex( dayOfWeekType );
        }
        else
        {
            dayOfWeekTypeCombo.setSelectedIndex( -1 );
        }

        if( sameDayOfWeekTypeFormula )
        {
            dayOfWeekTypeOption.setFormula( dayOfWeekTypeFormula );
            dayOfWeekTypeOption.setTristate( false );
        }
        else
        {
            dayOfWeekTypeOption.setFormula( null );
            dayOfWeekTypeOption.setTristate( true );
        }

        if( sameDayOfWeekPosition )
        {
            dayOfWeekPositionCombo.setSelectedIndex( dayOfWeekPosition );
        }
        else
        {
            dayOfWeekPositionCombo.setSelectedIndex( -1 );
        }

        if( sameDayOfWeekPositionFormula )
        {
            dayOfWeekPositionOption.setFormula( dayOfWeekPositionFormula );
            dayOfWeekPositionOption.setTristate( false );
        }
        else
        {
            dayOfWeekPositionOption.setFormula( null );
            dayOfWeekPositionOption.setTristate( true );
        }

        if( sameDayOfWeekSeparator )
        {
            dayOfWeekSeparatorField.setText( dayOfWeekSeparator );
            dayOfWeekSeparatorField.setTristate( false );
        }
        else
        {
            dayOfWeekSeparatorField.setText( "" ); //$NON-NLS-1$
            dayOfWeekSeparatorField.setTristate( true );
        }

        if( sameDayOfWeekSeparatorFormula )
        {
            dayOfWeekSeparatorOption.setFormula( dayOfWeekSeparatorFormula );
            dayOfWeekSeparatorOption.setTristate( false );
        }
        else
        {
            dayOfWeekSeparatorOption.setFormula( null );
            dayOfWeekSeparatorOption.setTristate( true );
        }

        if( sameDayOfWeekEnclosure )
        {
            enclosureCombo.setSelectedIndex( dayOfWeekEnclosure );
        }
        else
        {
            enclosureCombo.setSelectedIndex( -1 );
        }

        if( sameDayOfWeekEnclosureFormula )
        {
            dayOfWeekEnclosureOption.setFormula( dayOfWeekEnclosureFormula );
            dayOfWeekEnclosureOption.setTristate( false );
        }
        else
        {
            dayOfWeekEnclosureOption.setFormula( null );
            dayOfWeekEnclosureOption.setTristate( true );
        }

        // This runs after all controls are filled, so the enabled states match the loaded format
        // type. It also rebuilds the sample if the page is shown.
        refreshControls();

        // These listeners are added only once, after the controls are filled. On the first load,
        // the value changes made above therefore do not reach changeListener.
        if( !changeListenersAdded )
        {
            // The flag is set before registering so that later loads skip this block. Registering
            // changeListener a second time would run every sample export twice per change.
            changeListenersAdded = true;
            dmyRadio.addChangeListener( changeListener );
            mdyRadio.addChangeListener( changeListener );
            ymdRadio.addChangeListener( changeListener );
            dateOrderOption.addChangeListener( changeListener );
            dateFormatTypeOption.addChangeListener( changeListener );
            dayTypeOption.addChangeListener( changeListener );
            dayOfWeekEnclosureOption.addChangeListener( changeListener );
            dayOfWeekPositionOption.addChangeListener( changeListener );
            dayOfWeekSeparatorOption.addChangeListener( changeListener );
            dayOfWeekTypeOption.addChangeListener( changeListener );
            dateFirstSeparatorOption.addChangeListener( changeListener );
            monthTypeOption.addChangeListener( changeListener );
            datePrefixSeparatorOption.addChangeListener( changeListener );
            dateSecondSeparatorOption.addChangeListener( changeListener );
            dateSuffixSeparatorOption.addChangeListener( changeListener );
            yearTypeOption.addChangeListener( changeListener );
        }
    }

    @Override
    public void setEnabled( boolean enabled )
    {
        // The format combo and its option follow the requested state directly, because they decide
        // whether the other controls can be used at all.
        dateFormatCombo.setEnabled( enabled );
        dateFormatTypeOption.setEnabled( enabled );

        // With no format selected, index -1 maps to type 2, so a selection with mixed format types
        // keeps the detailed controls usable.
        int type = formatIndexToType( dateFormatCombo.getSelectedIndex() );

        // The detailed controls are enabled only when the page is enabled and the format maps to
        // type 2. Disabling the page disables them in every case.
        if( type == 2 && enabled )
        {
            setDateControlsEnabled( true );
        }
        else
        {
            setDateControlsEnabled( false );
        }

        // The base-class handling runs last, after this page has set the state of its own
        // controls.
        super.setEnabled( enabled );
    }

    /**
     * Copies every control that holds a definite value into each given object. Combos at index -1,
     * an order group with no selection, and tristate options or fields are skipped, so those
     * properties keep the object's value. commit passes the whole selection and updatePreview
     * passes one element; an empty argument list writes nothing.
     */
    private void saveProperties( ValueProperties... props )
    {
        for( int i = 0; i < props.length; i++ )
        {
            // The combo position is converted back to the stored code. For example, index 0 is
            // saved as type 1 and index 2 as type 0.
            if( dateFormatCombo.getSelectedIndex() != -1 )
            {
                props[i].setDateFormatType( formatIndexToType( dateFormatCombo.getSelectedIndex() ) );
            }

            if( dayTypeCombo.getSelectedIndex() != -1 )
            {
                // Part combos store their index unchanged. For example, choosing the Jan item (the
                // third month entry) saves month type 2.
                props[i].setDayType( dayTypeCombo.getSelectedIndex() );
            }

            if( monthTypeCombo.getSelectedIndex() != -1 )
            {
                props[i].setMonthType( monthTypeCombo.getSelectedIndex() );
            }

            if( yearTypeCombo.getSelectedIndex() != -1 )
            {
                props[i].setYearType( yearTypeCombo.getSelectedIndex() );
            }

            // orderGroup allows at most one selected radio. YMD is saved as 0, DMY as 1 and MDY as
            // 2, and with none selected the order is left alone.
            if( ymdRadio.isSelected() )
            {
                props[i].setDateOrder( 0 );
            }
            else if( dmyRadio.isSelected() )
            {
                props[i].setDateOrder( 1 );
            }
            else if( mdyRadio.isSelected() )
            {
                props[i].setDateOrder( 2 );
            }

            if( dayOfWeekTypeCombo.getSelectedIndex() != -1 )
            {
                props[i].setDayOfWeekType( dayOfWeekTypeCombo.getSelectedIndex() );
            }

            if( dayOfWeekPositionCombo.getSelectedIndex() != -1 )
            {
                props[i].setDayOfWeekPosition( dayOfWeekPositionCombo.getSelectedIndex() );
            }

            if( enclosureCombo.getSelectedIndex() != -1 )
            {
                props[i].setDayOfWeekEnclosure( enclosureCombo.getSelectedIndex() );
            }

            // Each object receives the result of its own copyField call on the option's formula.
            // That result may be null when the option has no formula.
            if( !dateFormatTypeOption.isTristate() )
            {
                props[i].setDateFormatTypeFormula( copyField( dateFormatTypeOption.getFormula() ) );
            }

            if( !dayTypeOption.isTristate() )
            {
                props[i].setDayTypeFormula( copyField( dayTypeOption.getFormula() ) );
            }

            if( !monthTypeOption.isTristate() )
            {
                props[i].setMonthTypeFormula( copyField( monthTypeOption.getFormula() ) );
            }

            if( !yearTypeOption.isTristate() )
            {
                props[i].setYearTypeFormula( copyField( yearTypeOption.getFormula() ) );
            }

            if( !dateOrderOption.isTristate() )
            {
                props[i].setDateOrderFormula( copyField( dateOrderOption.getFormula() ) );
            }

            if( !datePrefixSeparatorOption.isTristate() )
            {
                props[i].setDatePrefixSeparatorFormula( copyField( datePrefixSeparatorOption.getFormula() ) );
            }

            if( !dateFirstSeparatorOption.isTristate() )
            {
                props[i].setDateFirstSeparatorFormula( copyField( dateFirstSeparatorOption.getFormula() ) );
            }

            if( !dateSecondSeparatorOption.isTristate() )
            {
                props[i].setDateSecondSeparatorFormula( copyField( dateSecondSeparatorOption.getFormula() ) );
            }

            if( !dateSuffixSeparatorOption.isTristate() )
            {
                props[i].setDateSuffixSeparatorFormula( copyField( dateSuffixSeparatorOption.getFormula() ) );
            }

            if( !dayOfWeekTypeOption.isTristate() )
            {
                props[i].setDayOfWeekTypeFormula( copyField( dayOfWeekTypeOption.getFormula() ) );
            }

            if( !dayOfWeekPositionOption.isTristate() )
            {
                props[i].setDayOfWeekPositionFormula( copyField( dayOfWeekPositionOption.getFormula() ) );
            }

            if( !dayOfWeekSeparatorOption.isTristate() )
            {
                props[i].setDayOfWeekSeparatorFormula( copyField( dayOfWeekSeparatorOption.getFormula() ) );
            }

            if( !dayOfWeekEnclosureOption.isTristate() )
            {
                props[i].setDayOfWeekEnclosureFormula( copyField( dayOfWeekEnclosureOption.getFormula() ) );
            }

            // Separator text is written exactly as entered, including an empty string, whenever
            // its field is not tristate.
            if( !dayOfWeekSeparatorField.isTristate() )
            {
                props[i].setDayOfWeekSeparator( dayOfWeekSeparatorField.getText() );
            }

            if( !dateFirstSeparatorField.isTristate() )
            {
                props[i].setDateFirstSeparator( dateFirstSeparatorField.getText() );
            }

            if( !datePrefixSeparatorField.isTristate() )
            {
                props[i].setDatePrefixSeparator( datePrefixSeparatorField.getText() );
            }

            if( !dateSecondSeparatorField.isTristate() )
            {
                props[i].setDateSecondSeparator( dateSecondSeparatorField.getText() );
            }

            if( !dateSuffixSeparatorField.isTristate() )
            {
                props[i].setDateSuffixSeparator( dateSuffixSeparatorField.getText() );
            }

            if( !dayOfWeekSeparatorField.isTristate() )
            {
                props[i].setDayOfWeekSeparator( dayOfWeekSeparatorField.getText() );
            }

        }
    }

    @Override
    public void commit()
    {

        // Values are read from the selection again when commit runs, and each must be a
        // ValueProperties. Copying them into a typed array lets them be passed to the varargs
        // parameter of saveProperties.
        Object[] values = getSelection().getValues();
        ValueProperties[] props = new ValueProperties[values.length];
        for( int i = 0; i < values.length; i++ )
        {
            props[i] = (ValueProperties)values[i];
        }

        // The same method fills the sample element, so what the sample shows matches what commit
        // writes.
        saveProperties( props );
    }

    /**
     * Enables the date controls depending on the selected format type and updates the preview.
     */
    void refreshControls()
    {
        // Indices 0 to 3 map to types 1, 3, 0 and 4, which disable the detailed controls. Index 4,
        // any higher index and no selection all map to 2, which enables them.
        int type = formatIndexToType( dateFormatCombo.getSelectedIndex() );
        setDateControlsEnabled( type == -1 || type == 2 );

        // The sample is rebuilt after the enabled states change. saveProperties reads control
        // values regardless of whether a control is enabled.
        updatePreview();
    }

    /**
     * Enables or disables the controls regarding the date format.
     *
     * @param enabled <code>true</code> to enable the controls and
     *            <code>false</code> to disable them.
     */
    private void setDateControlsEnabled( boolean enabled )
    {
        // Day
        dayLabel.setEnabled( enabled );
        // Each combo is switched together with its label and its formula option, so the labels
        // grey out in step with their inputs.
        dayTypeCombo.setEnabled( enabled );
        dayTypeOption.setEnabled( enabled );

        // Month
        monthLabel.setEnabled( enabled );
        monthTypeCombo.setEnabled( enabled );
        monthTypeOption.setEnabled( enabled );

        // Year
        yearLabel.setEnabled( enabled );
        yearTypeCombo.setEnabled( enabled );
        yearTypeOption.setEnabled( enabled );

        // Day of week
        typeLabel.setEnabled( enabled );
        // The three day-of-week formula options are switched here. Their combos and the separator
        // field follow below, next to their labels.
        dayOfWeekEnclosureOption.setEnabled( enabled );
        dayOfWeekPositionOption.setEnabled( enabled );
        dayOfWeekSeparatorOption.setEnabled( enabled );

        bracketsLabel.setEnabled( enabled );
        enclosureCombo.setEnabled( enabled );

        positionLabel.setEnabled( enabled );
        dayOfWeekPositionCombo.setEnabled( enabled );
        separatorLabel.setEnabled( enabled );
        dayOfWeekTypeCombo.setEnabled( enabled );
        dayOfWeekTypeOption.setEnabled( enabled );
        dayOfWeekSeparatorField.setEnabled( enabled );

        // Date order
        dmyRadio.setEnabled( enabled );
        // Disabled radios keep their selection inside orderGroup, so saveProperties still writes
        // that order even while the controls are greyed out.
        mdyRadio.setEnabled( enabled );
        ymdRadio.setEnabled( enabled );
        dateOrderOption.setEnabled( enabled );

        // Separators
        prefixLabel.setEnabled( enabled );
        // Disabled separator fields keep their text, and saveProperties still writes it unless the
        // field is in tristate.
        datePrefixSeparatorOption.setEnabled( enabled );
        datePrefixSeparatorField.setEnabled( enabled );
        firstLabel.setEnabled( enabled );
        dateFirstSeparatorOption.setEnabled( enabled );
        dateFirstSeparatorField.setEnabled( enabled );
        secondLabel.setEnabled( enabled );
        dateSecondSeparatorOption.setEnabled( enabled );
        dateSecondSeparatorField.setEnabled( enabled );
        suffixLabel.setEnabled( enabled );
        dateSuffixSeparatorOption.setEnabled( enabled );
        dateSuffixSeparatorField.setEnabled( enabled );
    }

    @Override
    public String help()
    {
        // The returned key names the help topic that belongs to this page.
        return "P_Date"; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp()
    {
        // Editor clean-up is delegated to the inherited cleanUpEditors, with this page passed as
        // the container to process.
        cleanUpEditors( this );
    }

    /**
     * Returns the description of this page.
     * @return the description
     */
    public String getDescription()
    {
        // The description is looked up through Messages under the key DPropertiesDate.description.
        return Messages.getMessage( "DPropertiesDate.description" ); //$NON-NLS-1$
    }

    /**
     * Returns the icon of this page.
     * @return the icon
     */
    public Icon getIcon()
    {
        // The page icon is looked up through DesignerIcons under the large icon path.
        return DesignerIcons.getIcon( "large/date_32.gif" ); //$NON-NLS-1$
    }
}
