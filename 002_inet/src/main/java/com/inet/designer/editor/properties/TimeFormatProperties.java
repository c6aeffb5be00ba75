/*
 * Edits the time display settings of one or more selected report values, using combo boxes and
 * text fields that are each paired with a ChartAware formula selector. loadSelection reads the
 * ValueProperties of the selection into the controls. A control is left undetermined (index -1 or
 * tristate) when the selected objects disagree, and commit and applyToProperties write back only
 * the determined controls. Control changes and the selectors' change events call updatePreview;
 * while the panel is visible, it formats the current time through a temporary report and shows the
 * result in the sample label. Choosing the custom format entry governs the detailed controls, and
 * the 12-hour base also governs the AM/PM controls.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.properties.preview.ReportTextExporter;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.DesignerIcons;
import com.inet.lib.swing.widgets.TristateTextField;
import com.inet.report.FieldElement;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.ValueProperties;
import com.inet.swing.InetTitleLine;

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
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Properties editor panel for time formats.
 */
public class TimeFormatProperties extends PropertyEditorPanel {

    /**
     * Both base labels are added to timeBaseCombo as these exact instances, and the code tests the
     * selected item against them with ==, so the selection has to come from the combo's own items.
     */
    private static final String hour24Label = Messages.getMessage( "DPropertiesTime.24_h" );
    private static final String hour12Label = Messages.getMessage( "DPropertiesTime.12_h" );

    /**
     * Shared by the hour, minute and second combos; the selected index itself (0, 1 or 2) is
     * stored as the hour, minute or second type, so the order of these entries defines the stored
     * values.
     */
    private static final String[] hourTypeItems = new String[]{"05", "5", Messages.getMessage( "Nonee" )};
    /**
     * Index 0 puts the marker before the time and index 1 after it; the index is stored directly
     * as the AM/PM order.
     */
    private static final String[] amPmOrderItems = new String[]{"AM 01:23", "01:23 AM"};
    /**
     * isPresetFormat treats index 4, the last entry, as the custom format, and indexToFormatType
     * and formatTypeToIndex translate between these positions and stored format types, so
     * reordering the entries means changing all three methods.
     */
    static final String[] timeFormatItems = new String[]{
        Messages.getMessage( "DPropertiesTime.System_Default_Short" ),
        Messages.getMessage( "DPropertiesTime.System_Default_Medium" ),
        Messages.getMessage( "DPropertiesTime.System_Default_Long" ),
        Messages.getMessage( "DPropertiesTime.System_Default_Full" ),
        Messages.getMessage( "DPropertiesTime.Custom_Format" )};

    /**
     * Each selector sits in the grid beside the control it belongs to and holds an optional
     * formula for the same property; its tristate flag marks a formula that differs across the
     * selection.
     */
    private ChartAware timeTypeSelector = new ChartAware( null, 6, "system default time type" );
    private ChartAware amPmOrderSelector = new ChartAware( null, 6, "am pm order" );
    private ChartAware amStringSelector = new ChartAware( null, 11, "am string" );
    private ChartAware timeBaseSelector = new ChartAware( null, 6, "time base" );
    private ChartAware hourTypeSelector = new ChartAware( null, 6, "hour type" );
    private ChartAware hourMinuteSeparatorSelector = new ChartAware( null, 11, "hour minute separator" );
    private ChartAware minuteTypeSelector = new ChartAware( null, 6, "minute type" );
    private ChartAware minuteSecondSeparatorSelector = new ChartAware( null, 11, "minute second separator" );
    private ChartAware pmStringSelector = new ChartAware( null, 11, "pm string" );
    private ChartAware secondTypeSelector = new ChartAware( null, 6, "second type" );

    /**
     * Starts with no selection (set in initComponents); index -1 means the selected objects have
     * different format types, and then nothing is written back.
     */
    private JComboBox timeFormatCombo = new JComboBox( timeFormatItems );
    private JComboBox amPmOrderCombo = new JComboBox( amPmOrderItems );
    /**
     * Filled in initComponents with the two base labels, 12-hour first, so index 0 is the 12-hour
     * base.
     */
    private JComboBox timeBaseCombo = new JComboBox();
    private JComboBox hourTypeCombo = new JComboBox( hourTypeItems );
    private JComboBox minuteTypeCombo = new JComboBox( hourTypeItems );
    private JComboBox secondTypeCombo = new JComboBox( hourTypeItems );

    private JLabel positionLabel = new JLabel( Messages.getColonLabel( "Position" ) );
    private JLabel morningLabel = new JLabel( Messages.getColonLabel( "DPropertiesTime.Morning" ) );
    private JLabel baseLabel = new JLabel( Messages.getColonLabel( "DPropertiesTime.Base" ) );
    private JLabel hourLabel = new JLabel( Messages.getColonLabel( "DPropertiesTime.Hour" ) );
    private JLabel hourMinuteLabel = new JLabel( Messages.getColonLabel( "DPropertiesTime.Hour_Min" ) );
    private JLabel minuteLabel = new JLabel( Messages.getColonLabel( "Minute" ) );
    private JLabel minuteSecondLabel = new JLabel( Messages.getColonLabel( "DPropertiesTime.Min_Sec" ) );
    private JLabel afternoonLabel = new JLabel( Messages.getColonLabel( "DPropertiesTime.Afternoon" ) );
    private JLabel secondLabel = new JLabel( Messages.getColonLabel( "DPropertiesTime.Sec" ) );

    /**
     * loadSelection replaces this text with the stored AM string, or with empty text in tristate
     * mode when the selection disagrees.
     */
    private TristateTextField amTextField = new TristateTextField( Messages.getMessage( "DPropertiesTime.AM" ) );
    private TristateTextField hourMinuteSeparatorField = new TristateTextField( ":" );
    private TristateTextField minuteSecondSeparatorField = new TristateTextField( ":" );
    private TristateTextField pmTextField = new TristateTextField( Messages.getMessage( "DPropertiesTime.PM" ) );

    /**
     * Replaced with a new exporter on each updatePreview call; the runnable queued there reads
     * this field when it runs, so it shows the text of whichever exporter was assigned last.
     */
    private ReportTextExporter preview = null;
    private JLabel sampleLabel = new JLabel();
    /**
     * Kept in step with component visibility by the listener in the constructor; updatePreview
     * does nothing while this is false, so no preview report is built before the panel is first
     * shown or after it is hidden.
     */
    private boolean shown = false;

    /**
     * One listener shared by all ten formula selectors, registered at the end of initComponents,
     * so a formula change refreshes the sample.
     */
    private ChangeListener changeListener = new ChangeListener() {
        public void stateChanged( ChangeEvent event ) {
            updatePreview();
        }
    };

    /**
     * Constructor.
     */

    public TimeFormatProperties() {
        super( Messages.getMessage( "Time" ) );
        // Showing the panel sets shown before calling updatePreview so the refresh actually runs;
        // the sample then reflects whatever was loaded while the panel was hidden.
        addComponentListener( new ComponentListener() {
            public void componentShown( ComponentEvent e ) {
                shown = true;
                updatePreview();
            }

            public void componentResized( ComponentEvent e ) {

            }

            public void componentMoved( ComponentEvent e ) {

            }

            public void componentHidden( ComponentEvent e ) {
                shown = false;
            }
        } );
        // Runs after the visibility listener is registered but before the panel can be shown, so
        // the preview refreshes triggered during setup are skipped because shown is still false.
        initComponents();
    }

    /**
     * Initialize panel components.
     */
    private void initComponents() {
        // Cleared before the item listener is attached, so this does not fire it; a freshly built
        // panel shows no format type, and isPresetFormat reports true until a format is chosen.
        timeFormatCombo.setSelectedIndex( -1 );
        timeFormatCombo.addItemListener( new ItemListener() {
            // Runs for both the deselect and the select event of a change; each run reads the
            // current selection, so repeating the work is harmless. A cleared selection (-1) maps
            // through indexToFormatType to type 2, which becomes the selector's default value.
            public void itemStateChanged( ItemEvent e ) {
                setTimeControlsEnabled( !isPresetFormat() );
                timeTypeSelector.setDefaultValue( new Integer( indexToFormatType( timeFormatCombo.getSelectedIndex() ) ) );
                updatePreview();
            }
        } );
        timeBaseCombo.addItem( hour12Label );
        timeBaseCombo.addItem( hour24Label );
        final ItemListener baseListener = new ItemListener() {
            public void itemStateChanged( ItemEvent event ) {
                // With no selection getSelectedItem returns null, so is12Hour is false and the
                // AM/PM controls are disabled.
                boolean is12Hour = timeBaseCombo.getSelectedItem() == hour12Label;
                setAmPmControlsEnabled( is12Hour && !isPresetFormat() );
                // 0 stands for the 12-hour base and 1 for the 24-hour base, matching the values
                // written by applyToProperties and read by loadSelection.
                timeBaseSelector.setDefaultValue( new Integer( is12Hour ? 0 : 1 ) );
                updatePreview();
            }
        };
        timeBaseCombo.addItemListener( baseListener );
        // Invoked once by hand, with the unused event argument null, to set the initial enabled
        // state and default of the base controls. The format combo has no selection yet, so
        // isPresetFormat is true and the AM/PM controls start disabled.
        baseListener.itemStateChanged( null );

        // The bind overrides below add a preview refresh and then delegate to the superclass
        // binding; the combos pass the sync mode on unchanged.
        bindTextField( amTextField, amStringSelector );
        bindTextField( pmTextField, pmStringSelector );
        bindComboBox( amPmOrderCombo, amPmOrderSelector, ComboSyncMode.setIndex );
        bindComboBox( hourTypeCombo, hourTypeSelector, ComboSyncMode.setIndex );
        bindComboBox( minuteTypeCombo, minuteTypeSelector, ComboSyncMode.setIndex );
        bindComboBox( secondTypeCombo, secondTypeSelector, ComboSyncMode.setIndex );
        bindTextField( hourMinuteSeparatorField, hourMinuteSeparatorSelector );
        bindTextField( minuteSecondSeparatorField, minuteSecondSeparatorSelector );

        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        setLayout( new GridBagLayout() );

        InetTitleLine typeLine = new InetTitleLine( Messages.getMessage( "Type" ) );
        InetTitleLine formatLine = new InetTitleLine( Messages.getMessage( "Format" ) );
        InetTitleLine baseLine = new InetTitleLine( Messages.getMessage( "DPropertiesTime.Base_and_Position" ) );
        InetTitleLine separatorsLine = new InetTitleLine( Messages.getMessage( "Separators" ) );
        InetTitleLine sampleLine = new InetTitleLine( Messages.getMessage( "Sample" ) );

        // The grid has nine columns (0 to 8); title lines span all of them, and each formula
        // selector takes the column to the right of its control.
        add( typeLine, new GridBagConstraints( 0, 0, 9, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        // The format combo spans columns 0 to 7 so its selector lands in column 8, the same column
        // as the seconds and separator selectors below.
        add( timeFormatCombo, new GridBagConstraints( 0, 1, 8, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( timeTypeSelector, new GridBagConstraints( 8, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( formatLine, new GridBagConstraints( 0, 2, 9, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
        add( hourLabel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets( 10, 0, 0, 0 ), 0, 0 ) );
        add( hourTypeCombo, new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( hourTypeSelector, new GridBagConstraints( 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( minuteLabel, new GridBagConstraints( 3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( minuteTypeCombo, new GridBagConstraints( 4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( minuteTypeSelector, new GridBagConstraints( 5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( secondLabel, new GridBagConstraints( 6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( secondTypeCombo, new GridBagConstraints( 7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( secondTypeSelector, new GridBagConstraints( 8, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        // Row 4 holds two titles side by side: base and position over columns 0 to 5, separators
        // over columns 6 to 8, matching the two groups in rows 5 and 6.
        add( baseLine, new GridBagConstraints( 0, 4, 6, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 0, 10, 0 ), 0, 0 ) );
        add( baseLabel, new GridBagConstraints( 0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( timeBaseCombo, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( timeBaseSelector, new GridBagConstraints( 2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( positionLabel, new GridBagConstraints( 0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( amPmOrderCombo, new GridBagConstraints( 1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( amPmOrderSelector, new GridBagConstraints( 2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( morningLabel, new GridBagConstraints( 3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( amTextField, new GridBagConstraints( 4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( amStringSelector, new GridBagConstraints( 5, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( afternoonLabel, new GridBagConstraints( 3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( pmTextField, new GridBagConstraints( 4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( pmStringSelector, new GridBagConstraints( 5, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( separatorsLine, new GridBagConstraints( 6, 4, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 10, 0 ), 0, 0 ) );
        add( hourMinuteLabel, new GridBagConstraints( 6, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( hourMinuteSeparatorField, new GridBagConstraints( 7, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( hourMinuteSeparatorSelector, new GridBagConstraints( 8, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( minuteSecondLabel, new GridBagConstraints( 6, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( minuteSecondSeparatorField, new GridBagConstraints( 7, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( minuteSecondSeparatorSelector, new GridBagConstraints( 8, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( sampleLine, new GridBagConstraints( 0, 7, 9, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( sampleLabel, new GridBagConstraints( 0, 8, 9, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        // An empty filler panel in row 9 with weight 1.0 in both directions takes all spare space,
        // keeping the controls packed at the top left.
        add( new JPanel(), new GridBagConstraints( 0, 9, 9, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // Attached after all controls are laid out; from here on any formula change in a selector
        // updates the preview.
        timeTypeSelector.addChangeListener( changeListener );
        amPmOrderSelector.addChangeListener( changeListener );
        amStringSelector.addChangeListener( changeListener );
        timeBaseSelector.addChangeListener( changeListener );
        hourTypeSelector.addChangeListener( changeListener );
        hourMinuteSeparatorSelector.addChangeListener( changeListener );
        minuteTypeSelector.addChangeListener( changeListener );
        minuteSecondSeparatorSelector.addChangeListener( changeListener );
        pmStringSelector.addChangeListener( changeListener );
        secondTypeSelector.addChangeListener( changeListener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSelection( EditorSelection selection ) {
        // The superclass stores the selection, which getSelection returns below.
        super.loadSelection( selection );

        // Every selected value has to be a ValueProperties; the cast inside the loop throws
        // ClassCastException otherwise.
        Object[] values = getSelection().getValues();
        // One flag per value and per formula; each stays true while every selected object agrees
        // with the first one, and decides whether its control shows that value or goes
        // undetermined.
        boolean
        b1 = true,    // TimeFormatType
        b2 = true,    // TimeFormatTypeFormula
        b3 = true,    // TimeBase
        b4 = true,    // TimeBaseFormula
        b5 = true,    // AmString
        b6 = true,    // AmStringFormula
        b7 = true,    // PmString
        b8 = true,    // PmStringFormula
        b9 = true,    // AmPmOrder
        b10 = true,   // AmPmOrderFormula
        b11 = true,   // HourMinuteSeparator
        b12 = true,   // HourMinuteSeparatorFormula
        b13 = true,   // MinuteSecondSeparator
        b14 = true,   // MinuteSecondSeparatorFormula
        b15 = true,   // HourType
        b16 = true,   // HourTypeFormula
        b17 = true,   // MinuteType
        b18 = true,   // MinuteTypeFormula
        b19 = true,   // SecondType
        b20 = true;   // SecondTypeFormula

        // These defaults show only when the selection is empty. Then the loop does not run and
        // every flag stays true. The panel shows format type 0 (combo index 2), the 12-hour base,
        // and index 0 in the order and type combos.
        int timeFormatType = 0;
        FormulaField timeFormatTypeFormula = null;
        boolean is12h = true;
        FormulaField timeBaseFormula = null;
        String amString = null;
        FormulaField amStringFormula = null;
        String pmString = null;
        FormulaField pmStringFormula = null;
        int amPmOrder = 0;
        FormulaField amPmOrderFormula = null;
        String hourMinuteSeparator = null;
        FormulaField hourMinuteSeparatorFormula = null;
        String minuteSecondSeparator = null;
        FormulaField minuteSecondSeparatorFormula = null;
        int hourType = 0;
        FormulaField hourTypeFormula = null;
        int minuteType = 0;
        FormulaField minuteTypeFormula = null;
        int secondType = 0;
        FormulaField secondTypeFormula = null;
        ValueProperties[] props = new ValueProperties[values.length];
        for( int i = 0; i < values.length; i++ ) {
            props[i] = (ValueProperties)values[i];
            // The first object seeds the reference values the others are compared against; its
            // formulas are passed through copyField before being kept, while the later objects are
            // only compared.
            if( i == 0 ) {
                timeFormatType = props[i].getTimeFormatType();
                timeFormatTypeFormula = copyField( props[i].getTimeFormatTypeFormula() );
                // Any time base other than 0 counts as 24-hour here and in the comparison below,
                // so two objects with different non-zero bases count as agreeing.
                is12h = props[0].getTimeBase() == 0;
                amString = props[0].getAmString();
                pmString = props[0].getPmString();
                amPmOrder = props[0].getAmPmOrder();
                hourType = props[0].getHourType();
                minuteType = props[0].getMinuteType();
                secondType = props[0].getSecondType();
                hourMinuteSeparator = props[0].getHourMinuteSeparator();
                minuteSecondSeparator = props[0].getMinuteSecondSeparator();
                amPmOrderFormula = copyField( props[0].getAmPmOrderFormula() );
                amStringFormula = copyField( props[0].getAmStringFormula() );
                timeBaseFormula = copyField( props[0].getTimeBaseFormula() );
                hourTypeFormula = copyField( props[0].getHourTypeFormula() );
                hourMinuteSeparatorFormula = copyField( props[0].getHourMinuteSeparatorFormula() );
                minuteTypeFormula = copyField( props[0].getMinuteTypeFormula() );
                minuteSecondSeparatorFormula = copyField( props[0].getMinuteSecondSeparatorFormula() );
                pmStringFormula = copyField( props[0].getPmStringFormula() );
                secondTypeFormula = copyField( props[0].getSecondTypeFormula() );
            } else {
                // &= keeps a flag false once any object disagrees. Example: with three objects
                // whose hour types are 0, 0 and 1, b15 is still true after the second and false
                // after the third, so the hour combo is cleared to -1.
                b1 &= timeFormatType == props[i].getTimeFormatType();
                b2 &= !formulasDiffer( timeFormatTypeFormula, props[i].getTimeFormatTypeFormula() );
                b3 &= is12h == (props[i].getTimeBase() == 0);
                b5 &= !stringsDiffer( amString, props[i].getAmString() );
                b7 &= !stringsDiffer( pmString, props[i].getPmString() );
                b9 &= amPmOrder == props[i].getAmPmOrder();
                b11 &= !stringsDiffer( hourMinuteSeparator, props[i].getHourMinuteSeparator() );
                b13 &= !stringsDiffer( minuteSecondSeparator, props[i].getMinuteSecondSeparator() );
                b15 &= hourType == props[i].getHourType();
                b17 &= minuteType == props[i].getMinuteType();
                b19 &= secondType == props[i].getSecondType();
                b10 &= !formulasDiffer( amPmOrderFormula, props[i].getAmPmOrderFormula() );
                b6 &= !formulasDiffer( amStringFormula, props[i].getAmStringFormula() );
                b4 &= !formulasDiffer( timeBaseFormula, props[i].getTimeBaseFormula() );
                b16 &= !formulasDiffer( hourTypeFormula, props[i].getHourTypeFormula() );
                b12 &= !formulasDiffer( hourMinuteSeparatorFormula, props[i].getHourMinuteSeparatorFormula() );
                b18 &= !formulasDiffer( minuteTypeFormula, props[i].getMinuteTypeFormula() );
                b14 &= !formulasDiffer( minuteSecondSeparatorFormula, props[i].getMinuteSecondSeparatorFormula() );
                b8 &= !formulasDiffer( pmStringFormula, props[i].getPmStringFormula() );
                b20 &= !formulasDiffer( secondTypeFormula, props[i].getSecondTypeFormula() );
            }
        }
        // When this changes the index, the format combo's item listener fires, re-enabling or
        // disabling the detailed controls and refreshing the preview before the remaining controls
        // are filled.
        if( b1 ) {
            timeFormatCombo.setSelectedIndex( formatTypeToIndex( timeFormatType ) );
        } else {
            timeFormatCombo.setSelectedIndex( -1 );
        }
        // An undetermined selector holds no formula and stays tristate, so a later commit skips it
        // and leaves each object's own formula untouched.
        if( b2 ) {
            timeTypeSelector.setFormula( timeFormatTypeFormula );
            timeTypeSelector.setTristate( false );
        } else {
            timeTypeSelector.setFormula( null );
            timeTypeSelector.setTristate( true );
        }
        // setSelectedItem uses the label instances themselves, so the identity checks in the base
        // listener and applyToProperties match; a change of selection fires the base listener.
        if( b3 ) {
            if( is12h ) {
                timeBaseCombo.setSelectedItem( hour12Label );
            } else {
                timeBaseCombo.setSelectedItem( hour24Label );
            }
        } else {
            timeBaseCombo.setSelectedIndex( -1 );
        }
        if( b4 ) {
            timeBaseSelector.setFormula( timeBaseFormula );
            timeBaseSelector.setTristate( false );
        } else {
            timeBaseSelector.setFormula( null );
            timeBaseSelector.setTristate( true );
        }
        // In tristate mode the field is emptied; applyToProperties skips a tristate field, so the
        // empty text is written only if the field has left tristate mode by then.
        if( b5 ) {
            amTextField.setText( amString );
            amTextField.setTristate( false );
        } else {
            amTextField.setText( "" );
            amTextField.setTristate( true );
        }
        if( b6 ) {
            amStringSelector.setFormula( amStringFormula );
            amStringSelector.setTristate( false );
        } else {
            amStringSelector.setFormula( null );
            amStringSelector.setTristate( true );
        }
        if( b7 ) {
            pmTextField.setText( pmString );
            pmTextField.setTristate( false );
        } else {
            pmTextField.setText( "" );
            pmTextField.setTristate( true );
        }
        if( b8 ) {
            pmStringSelector.setFormula( pmStringFormula );
            pmStringSelector.setTristate( false );
        } else {
            pmStringSelector.setFormula( null );
            pmStringSelector.setTristate( true );
        }
        // The stored order is used directly as the combo index. It must lie in 0..1, since
        // JComboBox.setSelectedIndex rejects indices outside -1 to size-1 with
        // IllegalArgumentException.
        amPmOrderCombo.setSelectedIndex( b9? amPmOrder : -1 );
        if( b10 ) {
            amPmOrderSelector.setFormula( amPmOrderFormula );
            amPmOrderSelector.setTristate( false );
        } else {
            amPmOrderSelector.setFormula( null );
            amPmOrderSelector.setTristate( true );
        }
        if( b11 ) {
            hourMinuteSeparatorField.setText( hourMinuteSeparator );
            hourMinuteSeparatorField.setTristate( false );
        } else {
            hourMinuteSeparatorField.setText( "" );
            hourMinuteSeparatorField.setTristate( true );
        }
        if( b12 ) {
            hourMinuteSeparatorSelector.setFormula( hourMinuteSeparatorFormula );
            hourMinuteSeparatorSelector.setTristate( false );
        } else {
            hourMinuteSeparatorSelector.setFormula( null );
            hourMinuteSeparatorSelector.setTristate( true );
        }
        if( b13 ) {
            minuteSecondSeparatorField.setText( minuteSecondSeparator );
            minuteSecondSeparatorField.setTristate( false );
        } else {
            minuteSecondSeparatorField.setText( "" );
            minuteSecondSeparatorField.setTristate( true );
        }
        if( b14 ) {
            minuteSecondSeparatorSelector.setFormula( minuteSecondSeparatorFormula );
            minuteSecondSeparatorSelector.setTristate( false );
        } else {
            minuteSecondSeparatorSelector.setFormula( null );
            minuteSecondSeparatorSelector.setTristate( true );
        }
        // The same direct mapping applies to the hour type, which must lie in 0..2 to fit the
        // three shared items; the minute and second combos below follow the same rule.
        hourTypeCombo.setSelectedIndex( b15? hourType : -1 );
        if( b16 ) {
            hourTypeSelector.setFormula( hourTypeFormula );
            hourTypeSelector.setTristate( false );
        } else {
            hourTypeSelector.setFormula( null );
            hourTypeSelector.setTristate( true );
        }
        minuteTypeCombo.setSelectedIndex( b17? minuteType : -1 );
        if( b18 ) {
            minuteTypeSelector.setFormula( minuteTypeFormula );
            minuteTypeSelector.setTristate( false );
        } else {
            minuteTypeSelector.setFormula( null );
            minuteTypeSelector.setTristate( true );
        }
        secondTypeCombo.setSelectedIndex( b19? secondType : -1 );
        if( b20 ) {
            secondTypeSelector.setFormula( secondTypeFormula );
            secondTypeSelector.setTristate( false );
        } else {
            secondTypeSelector.setFormula( null );
            secondTypeSelector.setTristate( true );
        }
    }

    /**
     * Bind text field.
     * 
     * @param textField the text field to bind
     * @param formulaSelector the formula selector to bind
     */
    @Override
    public void bindTextField( JTextComponent textField, final ChartAware formulaSelector ) {
        // The refresh waits for keyReleased because by then the edit has been applied to the
        // field, so applyToProperties reads the new text.
        textField.addKeyListener( new KeyListener() {
            public void keyTyped( KeyEvent event ) {
                // Swing event, perform update in key released event
            }

            public void keyReleased( KeyEvent event ) {
                updatePreview();
            }

            public void keyPressed( KeyEvent event ) {
                // Swing event, perform update in key released event
            }
        } );
        // The superclass does the actual binding between the field and its formula selector; this
        // override only adds the preview refresh.
        super.bindTextField( textField, formulaSelector );
    }

    /**
     * Bind combo box.
     * 
     * @param comboBox the combo box to bind
     * @param formulaSelector the formula selector to bind
     * @param syncMode the type of selection to use
     */
    @Override
    public void bindComboBox( JComboBox comboBox, final ChartAware formulaSelector, ComboSyncMode syncMode ) {
        // An ActionListener also fires on programmatic selection changes, so the setSelectedIndex
        // calls in loadSelection refresh the preview too when the panel is shown.
        final ActionListener listener = new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                updatePreview();
            }
        };
        comboBox.addActionListener( listener );
        super.bindComboBox( comboBox, formulaSelector, syncMode );
    }

    /**
     * {@inheritDoc}
     */
    public void setEnabled( boolean enabled ) {
        // The format combo and its selector follow the requested state directly. The detailed
        // controls are enabled only when the panel is enabled and the custom format is selected.
        // setTimeControlsEnabled in turn gates the AM/PM controls on the 12-hour base.
        timeFormatCombo.setEnabled( enabled );
        timeTypeSelector.setEnabled( enabled );
        setTimeControlsEnabled( enabled && !isPresetFormat() );
        super.setEnabled( enabled );
    }

    /**
     * Map format type to combo index.
     * 
     * @param formatType the format type
     * @return the combo box index
     */
    private int formatTypeToIndex( int formatType ) {
        // Format type 1 shows index 0, 3 shows index 1, 0 shows index 2 and 4 shows index 3. Every
        // other type, 2 included, lands on index 4.
        switch( formatType ) {
            case 0:
                return 2;
            case 1:
                return 0;
            case 3:
                return 1;
            case 4:
                return 3;
        }
        // Index 4 is the custom entry, so an unknown type opens the panel with the detailed
        // controls enabled.
        return 4;
    }

    /**
     * {@inheritDoc}
     */
    public void commit() {
        // The same cast requirement holds as in loadSelection; commit writes the panel to every
        // selected object through applyToProperties.
        Object[] values = getSelection().getValues();
        ValueProperties[] props = new ValueProperties[values.length];
        for( int i = 0; i < values.length; i++ ) {
            props[i] = (ValueProperties)values[i];
        }
        applyToProperties( props );
    }

    /**
     * Apply panel settings to properties objects.
     * 
     * @param props the properties to apply to
     */
    public void applyToProperties( ValueProperties... props ) {
        // Each setting is written only when its control is determined (combo index not -1, field
        // or selector not tristate), so values that differed and were not edited keep their
        // per-object values. Example: AM strings "a.m." and "AM" load as an empty tristate field,
        // and committing leaves both strings as they were.
        for( int i = 0; i < props.length; i++ ) {
            if( timeFormatCombo.getSelectedIndex() != -1 ) {
                // The combo index is translated back to the stored type, the inverse of
                // formatTypeToIndex; for example, index 1 writes type 3.
                props[i].setTimeFormatType( indexToFormatType( timeFormatCombo.getSelectedIndex() ) );
            }
            if( timeBaseCombo.getSelectedIndex() != -1 ) {
                // Identity comparison with the label instance; the 12-hour base writes 0 and the
                // 24-hour base writes 1.
                if( timeBaseCombo.getSelectedItem() == hour12Label ) {
                    props[i].setTimeBase( 0 );
                } else {
                    props[i].setTimeBase( 1 );
                }
            }
            if( !timeTypeSelector.isTristate() ) {
                // A determined selector's formula is written whatever it holds, so this branch
                // runs even when the selector shows no formula.
                props[i].setTimeFormatTypeFormula( copyField( timeTypeSelector.getFormula() ) );
            }
            if( !timeBaseSelector.isTristate() ) {
                props[i].setTimeBaseFormula( copyField( timeBaseSelector.getFormula() ) );
            }
            if( !amTextField.isTristate() ) {
                props[i].setAmString( amTextField.getText() );
            }
            if( !amStringSelector.isTristate() ) {
                props[i].setAmStringFormula( copyField( amStringSelector.getFormula() ) );
            }
            if( !pmTextField.isTristate() ) {
                props[i].setPmString( pmTextField.getText() );
            }
            if( !pmStringSelector.isTristate() ) {
                props[i].setPmStringFormula( copyField( pmStringSelector.getFormula() ) );
            }
            if( amPmOrderCombo.getSelectedIndex() != -1 ) {
                // The combo index is stored directly as the order value; the hour, minute and
                // second types below use the same direct index mapping.
                props[i].setAmPmOrder( amPmOrderCombo.getSelectedIndex() );
            }
            if( !amPmOrderSelector.isTristate() ) {
                props[i].setAmPmOrderFormula( copyField( amPmOrderSelector.getFormula() ) );
            }
            if( !hourMinuteSeparatorField.isTristate() ) {
                props[i].setHourMinuteSeparator( hourMinuteSeparatorField.getText() );
            }
            if( !hourMinuteSeparatorSelector.isTristate() ) {
                props[i].setHourMinuteSeparatorFormula( copyField( hourMinuteSeparatorSelector.getFormula() ) );
            }
            if( !minuteSecondSeparatorField.isTristate() ) {
                props[i].setMinuteSecondSeparator( minuteSecondSeparatorField.getText() );
            }
            if( !minuteSecondSeparatorSelector.isTristate() ) {
                props[i].setMinuteSecondSeparatorFormula( copyField( minuteSecondSeparatorSelector.getFormula() ) );
            }
            if( hourTypeCombo.getSelectedIndex() != -1 ) {
                props[i].setHourType( hourTypeCombo.getSelectedIndex() );
            }
            if( !hourTypeSelector.isTristate() ) {
                props[i].setHourTypeFormula( copyField( hourTypeSelector.getFormula() ) );
            }
            if( minuteTypeCombo.getSelectedIndex() != -1 ) {
                props[i].setMinuteType( minuteTypeCombo.getSelectedIndex() );
            }
            if( !minuteTypeSelector.isTristate() ) {
                props[i].setMinuteTypeFormula( copyField( minuteTypeSelector.getFormula() ) );
            }
            if( secondTypeCombo.getSelectedIndex() != -1 ) {
                props[i].setSecondType( secondTypeCombo.getSelectedIndex() );
            }
            if( !secondTypeSelector.isTristate() ) {
                props[i].setSecondTypeFormula( copyField( secondTypeSelector.getFormula() ) );
            }
        }
    }

    /**
     * Update time preview.
     */
    private void updatePreview() {
        // Skips the work while the panel is hidden, when a refresh has no visible effect;
        // componentShown refreshes once the panel becomes visible.
        if( shown ) {
            try {
                // A new exporter is built on every call, so each preview starts from a fresh
                // report holding only the element added next.
                preview = new ReportTextExporter();

                String formulaText = "CurrentTime";
                // A formula element evaluating CurrentTime provides a time value to format.
                // applyToProperties styles it with the panel's settings, and undetermined controls
                // leave the element's own settings in place.
                FieldElement field = preview.addFormulaElement( "time", formulaText, 0, 0, 60000, 600 );
                applyToProperties( field );
                // Everything up to here runs on the calling thread; only the label change is
                // posted to the event dispatch thread.
                preview.loadText();

                // Update the sample label on the event dispatch thread
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        sampleLabel.setText( ReportTextExporter.normalizeLines( preview.getText() ) );
                    }
                } );
            } catch( ReportException e ) {
                // A failed preview is only logged at debug level; the sample label keeps its
                // previous text.
                DesignerLog.logDebug( e );
            }
        }
    }

    /**
     * Map combo index to format type.
     * 
     * @param index the combo box index
     * @return the format index
     */
    private int indexToFormatType( int index ) {
        // The inverse of formatTypeToIndex for the four system default entries; index 4 (custom)
        // and -1 (no selection) both fall to type 2. For example, index 3 yields type 4.
        switch( index ) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 0;
            case 3:
                return 4;
        }
        return 2;
    }

    /**
     * Check if a system default format has been selected in the type combo.
     * 
     * @return <code>true</code> if a system default format has been selected; <code>false</code> otherwise
     */
    private boolean isPresetFormat() {
        // Also true when nothing is selected (-1), so a mixed selection counts as preset; only the
        // custom entry at index 4 counts as non-preset.
        return timeFormatCombo.getSelectedIndex() != 4;
    }

    /**
     * Set enabled state of time format related controls.
     * 
     * @param enabled <code>true</code> to enable controls; <code>false</code> to disable them
     */
    private void setTimeControlsEnabled( boolean enabled ) {
        baseLabel.setEnabled( enabled );
        timeBaseCombo.setEnabled( enabled );
        // The AM/PM controls need both the general flag and the 12-hour base; with the base combo
        // cleared the selected item is null and they stay disabled.
        setAmPmControlsEnabled( enabled && timeBaseCombo.getSelectedItem() == hour12Label );
        hourLabel.setEnabled( enabled );
        hourTypeCombo.setEnabled( enabled );
        hourTypeSelector.setEnabled( enabled );
        minuteLabel.setEnabled( enabled );
        minuteTypeCombo.setEnabled( enabled );
        minuteTypeSelector.setEnabled( enabled );
        secondLabel.setEnabled( enabled );
        secondTypeCombo.setEnabled( enabled );
        secondTypeSelector.setEnabled( enabled );
        hourMinuteLabel.setEnabled( enabled );
        hourMinuteSeparatorField.setEnabled( enabled );
        hourMinuteSeparatorSelector.setEnabled( enabled );
        minuteSecondLabel.setEnabled( enabled );
        minuteSecondSeparatorField.setEnabled( enabled );
        minuteSecondSeparatorSelector.setEnabled( enabled );
        // The base selector is included, so every control of the base, type and separator groups
        // follows the flag; the format combo and its selector are left to setEnabled.
        timeBaseSelector.setEnabled( enabled );
    }

    /**
     * Set enabled state of AM/PM related controls.
     * 
     * @param enabled <code>true</code> to enable controls; <code>false</code> to disable them
     */
    private void setAmPmControlsEnabled( boolean enabled ) {
        // Covers the AM string, PM string and position rows including their labels, so the
        // disabled state also shows on the captions.
        morningLabel.setEnabled( enabled );
        amTextField.setEnabled( enabled );
        amStringSelector.setEnabled( enabled );
        afternoonLabel.setEnabled( enabled );
        pmTextField.setEnabled( enabled );
        pmStringSelector.setEnabled( enabled );
        positionLabel.setEnabled( enabled );
        amPmOrderCombo.setEnabled( enabled );
        amPmOrderSelector.setEnabled( enabled );
    }

    /**
     * {@inheritDoc}
     */
    public String help() {
        return "P_Time";
    }

    /**
     * {@inheritDoc}
     */
    public void cleanUp() {
        // Passes this panel to the superclass helper cleanUpEditors.
        cleanUpEditors( this );
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return Messages.getMessage( "DPropertiesTime.description" );
    }

    /**
     * {@inheritDoc}
     */
    public Icon getIcon() {
        return DesignerIcons.getIcon( "large/time_32.gif" );
    }
}
