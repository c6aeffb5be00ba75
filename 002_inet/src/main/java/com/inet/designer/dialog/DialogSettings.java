/*
 * Builds the designer's options page as a scrollable panel of four expandable sections, and keeps
 * each control in step with a user preference read and written through DesignerPrefs. init builds
 * the widgets once and then loadSettings copies the stored values into them. While the user edits,
 * verifyListener and verify check the two numeric fields. commit writes every control back and
 * pushes some values into open editors, the login state and a file action. The static getters and
 * setters hold the preference keys and defaults, so other code can read the same settings without
 * building the panel.
 */
package com.inet.designer.dialog;

import com.inet.authentication.LoginProcessor;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.dialog.designeroptions.GridOptions;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.i18n.Messages;
import com.inet.designer.permissions.DesignerLoginCredentials;
import com.inet.designer.util.AppUtil;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.swing.InetTitleLine;
import com.inet.swing.control.Initializable;
import com.inet.swing.control.InitializableControlPanel;
import com.inet.swing.control.Message;
import com.inet.swing.widgets.ExpandableComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel works only after init has run, because every widget field stays null until
 * createMainPanelLayout assigns it. Construct with true to build at once, or with false and call
 * init later. commit checks isInit for this reason.
 */
public class DialogSettings extends InitializableControlPanel implements Initializable {

    /**
     * The section builders create these labels. Most of them are later passed to equalizeSizes,
     * which lines up the control column across the separate section panels.
     */
    private JLabel defaultUnitLabel;

    private JLabel gridSizeLabel;

    private JLabel showGridLabel;

    private JLabel snapToGridLabel;

    private JLabel createLabelsLabel;

    private JLabel movingThresholdLabel;

    private JLabel highlightSuppressedLabel;

    private JLabel undoStepsLabel;

    private JLabel mruSizeLabel;

    private JLabel showWelcomeLabel;

    private JLabel webUserNameLabel;

    private JLabel webUserRolesLabel;

    private JLabel hideSystemTablesLabel;

    private JLabel lookAndFeelLabel;

    private JLabel nullBehaviorLabel;

    private JLabel syntaxLabel;

    private JLabel saveXmlWarningLabel;

    private JLabel unknownDsWarningLabel;

    private JLabel notConnectableDsWarningLabel;

    private JLabel changedDsWarningLabel;

    private JLabel unsavedChangesWarningLabel;

    private JLabel overwriteFileWarningLabel;

    /**
     * Each warning checkbox mirrors one boolean under the "warn" preference node.
     * loadWarningSettings fills the boxes and commit writes them back with the matching index
     * constant.
     */
    private JCheckBox overwriteFileWarningBox;

    private JCheckBox unsavedChangesWarningBox;

    private JCheckBox changedDsWarningBox;

    private JCheckBox notConnectableDsWarningBox;

    private JCheckBox unknownDsWarningBox;

    private JCheckBox saveXmlWarningBox;

    /**
     * These general checkboxes are filled by loadGeneralSettings from the "prefs" node, and commit
     * saves them through the static setters of this class.
     */
    private JCheckBox showWelcomeBox;

    private JCheckBox movingThresholdBox;

    private JCheckBox createLabelsBox;

    private JCheckBox snapToGridBox;

    private JCheckBox gridShowBox;

    private JCheckBox hideSystemTablesBox;

    private JCheckBox allowImportExportBox;

    /**
     * These combos are declared with the raw JComboBox type, while the builders create typed ones
     * for MeasureUnit, String and NullBehavior. Code that reads a selection therefore casts the
     * Object it gets back.
     */
    private JComboBox defaultUnitCombo;

    private JComboBox highlightSuppressedCombo;

    private JComboBox lookAndFeelCombo;

    private JComboBox syntaxCombo;

    private JComboBox nullBehaviorCombo;

    /**
     * Only undoStepsField and mruSizeField carry verifyListener and are checked by verify. The web
     * user name, the roles and the default author are stored exactly as typed.
     */
    private JTextField webUserRolesField;

    private JTextField webUserNameField;

    private JTextField undoStepsField;

    private JTextField mruSizeField;

    /**
     * The chooser is created with the panel rather than in init, so it already exists when
     * createVisibleComponentsSection adds it. commit calls its own commit before writing anything
     * else.
     */
    private GridOptions gridSizeChooser = new GridOptions();

    /**
     * The undo-steps and MRU fields share this listener, so every insertion or removal re-runs
     * validation. The isInit test keeps it quiet while loadGeneralSettings fills the fields during
     * init, because setInit is called only after loading; loading then asks for one verification
     * itself.
     */
    private DocumentListener verifyListener = new DocumentListener() {

        @Override
        public void removeUpdate( DocumentEvent e ) {
            if( isInit() ) {
                requestVerify();
            }
        }

        @Override
        public void insertUpdate( DocumentEvent e ) {
            if( isInit() ) {
                requestVerify();
            }
        }

        // A plain text field raises this event only for attribute changes, which leave the text as
        // it was, so there is nothing to re-check.
        @Override
        public void changedUpdate( DocumentEvent e ) {
        }
    };

    /** Counter used to assign the consecutive warning indices */
    private static int warningIndexCounter = 0;

    /** If this warning is enabled the user gets a warning, that the report is imported from different format <br>
     * Value = <b>0</b> */
    public static final int SAVE_XML_WARNING = warningIndexCounter++;

    /** If this warning is enabled the user gets a warning, that the report has changed datasources <br>
     * Value = <b>1</b> */
    public static final int CHANGED_DS_WARNING = warningIndexCounter++;

    /** If this warning is enabled the user gets a warning, that a datasource of the report is not reachable <br>
     * Value = <b>2</b> */
    public static final int NOT_CONNECTABLE_DS_WARNING = warningIndexCounter++;

    /** If this warning is enabled the user gets a warning, that a datasource of the report is unknown <br>
     * Value = <b>3</b> */
    public static final int UNKNOWN_DS_WARNING = warningIndexCounter++;

    /** If this warning is enabled the user gets a warning, that the report has unsaved changes <br>
     * Value = <b>4</b> */
    public static final int UNSAVED_CHANGES_WARNING = warningIndexCounter++;

    /** If this warning is enabled the user gets a warning, that the template is going to be overwritten <br>
     * Value = <b>5</b> */
    public static final int OVERWRITE_FILE_WARNING = warningIndexCounter++;

    /**
     * The description is resolved once at construction, and getDescription returns this same
     * string afterwards.
     */
    private String description = Messages.getMessage( "DesignerOptionsDialog.description" );

    /**
     * The list of null-behavior in the report's formula-editor
     */
    public enum NullBehavior {
        /**
         * handles Null as it would be null (default crystal reports behavior)
         */
        NULLCC(Messages.getMessage("FormulaEditor.NullCCBehavior"), 0),
        /**
         * Initialises fields with their default values
         */
        NULLDEF(Messages.getMessage("FormulaEditor.NullSetToDefault"), 1),
        /**
         * throws a nullpointer exception when dealing with a field with the value null
         */
        NULLEX(Messages.getMessage("FormulaEditor.NullThrowException"), 2);

        /**
         * This is the text the combo shows for the constant, through toString.
         */
        private String label;

        /**
         * The code is the integer stored under prefs/defaultNullBehavior: NULLCC is 0, NULLDEF is
         * 1 and NULLEX is 2. getDefaultNullBehavior maps a stored value back by comparing codes,
         * so the codes must stay distinct.
         */
        private int code;

        private NullBehavior( String label, int code ) {
            this.label = label;
            this.code = code;
        }

        /**
         * Returning the label makes nullBehaviorCombo show localized text while its items stay
         * enum constants. setSelectedItem in loadGeneralSettings and the cast in commit therefore
         * work on the constants themselves.
         */
        @Override
        public String toString() {
            return label;
        }

        /**
         * The code that is stored in the preferences
         *
         * @return the code
         */
        public int getCode() {
            return code;
        }
    }

    private JLabel allowImportExportLabel;

    /**
     * The default author is saved on commit as free text, and it is not part of verify.
     */
    private JTextField defaultAuthorField;

    private JLabel defaultAuthorLabel;

    /**
     * Constructor
     */
    public DialogSettings( boolean initialize ) {
        // The panel title comes from the message bundle. The widgets are not built here unless
        // initialize is true.
        super( Messages.getMessage( "Designer_Options" ) );
        if( initialize ) {
            init();
        }
    }

    /**
     * The method is synchronized and guarded by isInit, so a second call builds nothing. Layout
     * has to come before loading because loadSettings writes into the widgets that layout creates.
     * setInit comes last so that verifyListener ignores the text set during loading.
     */
    @Override
    public synchronized void init() {
        if( !isInit() ) {
            createMainPanelLayout();
            loadSettings();

            setInit();
        }
    }

    /**
     * General settings are loaded first and then the warning flags. Both parts assume the widgets
     * already exist.
     */
    private void loadSettings() {
        loadGeneralSettings();
        loadWarningSettings();
    }

    /**
     * Each box shows isWarningEnabled for its index. An index that was never stored shows as
     * checked, because that lookup defaults to true.
     */
    private void loadWarningSettings() {
        saveXmlWarningBox.setSelected( isWarningEnabled( SAVE_XML_WARNING ) );
        changedDsWarningBox.setSelected( isWarningEnabled( CHANGED_DS_WARNING ) );
        notConnectableDsWarningBox.setSelected( isWarningEnabled( NOT_CONNECTABLE_DS_WARNING ) );
        unknownDsWarningBox.setSelected( isWarningEnabled( UNKNOWN_DS_WARNING ) );
        unsavedChangesWarningBox.setSelected( isWarningEnabled( UNSAVED_CHANGES_WARNING ) );
        overwriteFileWarningBox.setSelected( isWarningEnabled( OVERWRITE_FILE_WARNING ) );
    }

    /**
     * The widgets are filled from the static getters and from DesignerPrefs. Text fields receive
     * numbers converted with String.valueOf, and verify later parses them back.
     */
    private void loadGeneralSettings() {
        defaultUnitCombo.setSelectedItem( DesignerUtils.getMeasurementUnit() );
        gridShowBox.setSelected( isGridShown() );
        snapToGridBox.setSelected( isSnapToGrid() );
        createLabelsBox.setSelected( isCreateLabels() );
        movingThresholdBox.setSelected( isUseThreshold() );
        // The stored mode is used directly as the combo index. setSelectedIndex throws
        // IllegalArgumentException for any stored value below -1 or above 2.
        highlightSuppressedCombo.setSelectedIndex( DesignerUtils.getSuppressSectionMode() );
        undoStepsField.setText( String.valueOf( AppUtil.loadUndoLimit() ) );
        mruSizeField.setText( String.valueOf( getMruSize() ) );
        // The welcome flag is read here directly, with default true, and commit writes the same
        // node and key.
        showWelcomeBox.setSelected( DesignerPrefs.getUserBoolean( "prefs", "welcome_show", true ) );
        allowImportExportBox.setSelected( isAllowImportExport() );
        defaultAuthorField.setText( DesignerPrefs.getDefaultAuthor() );
        String user = DesignerPrefs.getWebUserName();
        webUserNameField.setText( user );
        user = DesignerPrefs.getWebUserRoles();
        webUserRolesField.setText( user );
        hideSystemTablesBox.setSelected( isHideSystemTables() );
        // With no stored name, the combo keeps its first entry, which is the default label. A
        // stored name that is missing from the installed list also leaves the selection unchanged,
        // since a non-editable JComboBox ignores items it does not contain.
        String lookAndFeel = getSavedLookAndFeel();
        if( lookAndFeel != null ) {
            lookAndFeelCombo.setSelectedItem( lookAndFeel );
        }
        nullBehaviorCombo.setSelectedItem( getDefaultNullBehavior() );
        // Only the stored value 1002 selects the second syntax entry; 1001, which is the default,
        // and any other value select the first. commit writes the reverse mapping.
        syntaxCombo.setSelectedIndex( getDefaultSyntax() == 1002 ? 1 : 0 );
        // This explicit request is needed because the field updates above happen before setInit,
        // and verifyListener ignores them at that point.
        requestVerify();
    }

    private void createMainPanelLayout() {
        setLayout( new BorderLayout() );
        // createMainPanel builds and assigns every widget field, so it must run before
        // equalizeSizes and before loadSettings.
        JScrollPane scrollPane = new JScrollPane( createMainPanel(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // A preferred height of 450 pixels is set only when the screen is taller than that. On a
        // shorter screen the scroll pane keeps its own computed preferred size.
        int defaultHeight = 450;

        if( defaultHeight < Toolkit.getDefaultToolkit().getScreenSize().height ) {
            scrollPane.setPreferredSize( new Dimension( scrollPane.getWidth(), defaultHeight ) );
        }
        scrollPane.setBorder( null );
        // Each unit scroll step moves the view by 80 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement( 80 );
        add( scrollPane, BorderLayout.CENTER );

        // Every listed label gets the largest preferred width and height found among them. This
        // makes column 0 the same width in all four section panels, even though each section has
        // its own GridBagLayout.
        equalizeSizes( defaultUnitLabel, gridSizeLabel, showGridLabel, snapToGridLabel, createLabelsLabel,
                       movingThresholdLabel, highlightSuppressedLabel, undoStepsLabel, showWelcomeLabel,
                       webUserNameLabel, webUserRolesLabel, hideSystemTablesLabel, lookAndFeelLabel, saveXmlWarningLabel,
                       unknownDsWarningLabel, notConnectableDsWarningLabel, changedDsWarningLabel,
                       unsavedChangesWarningLabel, overwriteFileWarningLabel, allowImportExportLabel,
                       defaultAuthorLabel );
    }

    private JPanel createMainPanel() {
        JPanel contentPanel = new JPanel( new GridBagLayout() );
        // The four sections stack in rows 0 to 3. Each spans both columns with horizontal fill and
        // weightx 1, so it stretches to the panel width but keeps its own height.
        contentPanel.add( createVisibleComponentsSection(),
                          new GridBagConstraints( 0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( createPermissionsSection(),
                          new GridBagConstraints( 0, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( createExtraSection(),
                          new GridBagConstraints( 0, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 10, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( createWarningsSection(),
                          new GridBagConstraints( 0, 3, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 10, 10, 10, 10 ), 0, 0 ) );

        // p3 sits at row 50, below every section, and it is the only cell with weighty 1 and BOTH
        // fill. It takes up the spare height, which keeps the sections pinned to the top when the
        // viewport is taller than the content.
        JPanel p3 = new JPanel();
        contentPanel.add( p3,
                          new GridBagConstraints( 1, 50, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
                                                  new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        return contentPanel;
    }

    /**
     * This method assigns the general-option widget fields that loadGeneralSettings, verify and
     * commit read later. Each pair is a label in column 0 and a control in column 1.
     */
    private JPanel createVisibleComponentsSection() {
        ExpandableComponent panel = new ExpandableComponent( true );
        panel.setLayout( new BorderLayout() );

        InetTitleLine titleLine = new InetTitleLine( Messages.getMessage( "DefaultDesignerOption.visibleComponents" ) );
        panel.addTitle( titleLine );

        JPanel contentPanel = new JPanel( new GridBagLayout() );

        // Default measurement units
        defaultUnitCombo = new JComboBox<MeasureUnit>( MeasureUnit.ALL_UNITS );
        defaultUnitCombo.setName( "DefaultDesignerOptions_cmbboxDefaultUnits" );
        defaultUnitLabel = new JLabel( Messages.getMessage( "options.defaultUnit" ) );
        defaultUnitLabel.setLabelFor( defaultUnitCombo );
        defaultUnitLabel.setName( "DefaultDesignerOptions_lblDefaultUnits" );

        gridSizeLabel = new JLabel( Messages.getMessage( "GridOptionsPanel.Gridsize" ) );
        gridSizeLabel.setLabelFor( gridSizeChooser );
        gridSizeLabel.setName( "DefaultDesignerOptions_lblGridDistance" );

        gridShowBox = new JCheckBox();
        gridShowBox.setName( "DefaultDesignerOptions_chkboxGridShow" );
        showGridLabel = new JLabel( Messages.getMessage( "Show_Grid" ) );
        showGridLabel.setLabelFor( gridShowBox );
        showGridLabel.setName( "DefaultDesignerOptions_lblGridShow" );

        snapToGridBox = new JCheckBox();
        snapToGridBox.setName( "DefaultDesignerOptions_chkboxGridSnap" );
        snapToGridLabel = new JLabel( Messages.getMessage( "Snap_to_Grid" ) );
        snapToGridLabel.setLabelFor( snapToGridBox );
        snapToGridLabel.setName( "DefaultDesignerOptions_lblGridSnap" );

        createLabelsBox = new JCheckBox();
        createLabelsBox.setName( "DefaultDesignerOptions_chkboxCreateLabelsForTextfields" );
        createLabelsLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.CreateLabels" ) );
        createLabelsLabel.setLabelFor( createLabelsBox );
        createLabelsLabel.setName( "DefaultDesignerOptions_lblHeadlines" );

        movingThresholdBox = new JCheckBox();
        movingThresholdBox.setName( "DefaultDesignerOptions_chkboxMovingThreshold" );
        movingThresholdLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Use_Threshold" ) );
        movingThresholdLabel.setLabelFor( movingThresholdBox );
        movingThresholdLabel.setName( "DefaultDesignerOptions_lblMovingThreshold" );

        highlightSuppressedCombo = new JComboBox<String>();
        highlightSuppressedCombo.setName( "DefaultDesignerOptions_cmbboxHighlightSuppressedAreas" );
        highlightSuppressedCombo.setEditable( false );
        // The item positions are the stored suppress-section mode: 0 for the first entry, 1 for
        // the second and 2 for the third. loadGeneralSettings and commit both go by index, so
        // inserting an item would change what the stored modes mean.
        highlightSuppressedCombo.addItem( Messages.getMessage( "DesignerOptionsDialog.On_Section" ) );
        highlightSuppressedCombo.addItem( Messages.getMessage( "DesignerOptionsDialog.On_Section_Label" ) );
        highlightSuppressedCombo.addItem( Messages.getMessage( "DesignerOptionsDialog.Dont_Show" ) );
        highlightSuppressedLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Hatch_Suppressed_Sections" ) );
        highlightSuppressedLabel.setLabelFor( highlightSuppressedCombo );
        highlightSuppressedLabel.setName( "DefaultDesignerOptions_lblHighlightSuppressedAreas" );

        undoStepsField = new JTextField();
        // Attaching verifyListener to the field's document makes every keystroke re-validate once
        // init has finished; verify supplies the error text.
        undoStepsField.getDocument().addDocumentListener( verifyListener );
        undoStepsField.setName( "DefaultDesignerOptions_txtUndoSteps" );
        undoStepsLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.MaxUndoListSize" ) );
        undoStepsLabel.setLabelFor( undoStepsField );
        undoStepsLabel.setName( "DefaultDesignerOptions_lblUndoSteps" );

        mruSizeField = new JTextField();
        mruSizeField.getDocument().addDocumentListener( verifyListener );
        mruSizeField.setName( "DefaultDesignerOptions_txtMruSize" );
        mruSizeLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.MruSize" ) );
        mruSizeLabel.setLabelFor( mruSizeField );
        mruSizeLabel.setName( "DefaultDesignerOptions_lblMruSize" );

        showWelcomeBox = new JCheckBox();
        showWelcomeBox.setName( "DefaultDesignerOptions_chkboxShowWelcomePage" );
        showWelcomeLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Show_Welcomepage" ) );
        showWelcomeLabel.setLabelFor( showWelcomeBox );
        showWelcomeLabel.setName( "DefaultDesignerOptions_lblShowWelcomePage" );

        allowImportExportBox = new JCheckBox();
        allowImportExportBox.setName( "DefaultDesignerOptions_chkAllowLoadSaveFolder" );
        allowImportExportLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Allow_Import_Export" ) );
        allowImportExportLabel.setLabelFor( allowImportExportBox );
        allowImportExportLabel.setName( "DefaultDesignerOptions_lblAllowLoadSaveFolder" );

        defaultAuthorField = new JTextField();
        defaultAuthorField.setName( "DefaultDesignerOptions_txtDefaultAutor" );
        defaultAuthorLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.DefaultAutor" ) );
        defaultAuthorLabel.setLabelFor( defaultAuthorField );
        defaultAuthorLabel.setName( "DefaultDesignerOptions_lblDefaultAutor" );

        // row is a base offset that stays 0. Each pair sits at gridy row + n + 1, so the general
        // options fill rows 1 to 12. Labels have weightx 0 and controls weightx 1, which gives all
        // extra width to the controls.
        int row = 0;
        contentPanel.add( defaultUnitLabel,
                          new GridBagConstraints( 0, row + 0 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        // The unit combo's gridx is computed as row + 1 and its gridy is fixed at 1. With row at 0
        // this places it at column 1, row 1, beside its label.
        contentPanel.add( defaultUnitCombo,
                          new GridBagConstraints( row + 1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( gridSizeLabel,
                          new GridBagConstraints( 0, row + 1 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( gridSizeChooser,
                          new GridBagConstraints( 1, row + 1 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( showGridLabel,
                          new GridBagConstraints( 0, row + 2 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        // Checkboxes use fill NONE, so they keep their natural size at the top left of a stretched
        // cell instead of widening.
        contentPanel.add( gridShowBox,
                          new GridBagConstraints( 1, row + 2 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( snapToGridLabel,
                          new GridBagConstraints( 0, row + 3 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( snapToGridBox,
                          new GridBagConstraints( 1, row + 3 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( movingThresholdLabel,
                          new GridBagConstraints( 0, row + 4 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( movingThresholdBox,
                          new GridBagConstraints( 1, row + 4 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( createLabelsLabel,
                          new GridBagConstraints( 0, row + 5 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( createLabelsBox,
                          new GridBagConstraints( 1, row + 5 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( highlightSuppressedLabel,
                          new GridBagConstraints( 0, row + 6 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( highlightSuppressedCombo,
                          new GridBagConstraints( 1, row + 6 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( undoStepsLabel,
                          new GridBagConstraints( 0, row + 7 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( undoStepsField,
                          new GridBagConstraints( 1, row + 7 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( mruSizeLabel,
                          new GridBagConstraints( 0, row + 8 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( mruSizeField,
                          new GridBagConstraints( 1, row + 8 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( showWelcomeLabel,
                          new GridBagConstraints( 0, row + 9 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( showWelcomeBox,
                          new GridBagConstraints( 1, row + 9 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( allowImportExportLabel,
                          new GridBagConstraints( 0, row + 10 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( allowImportExportBox,
                          new GridBagConstraints( 1, row + 10 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( defaultAuthorLabel,
                          new GridBagConstraints( 0, row + 11 + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( defaultAuthorField,
                          new GridBagConstraints( 1, row + 11 + 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        panel.add( contentPanel, BorderLayout.CENTER );

        return panel;
    }

    /**
     * The web user name and roles typed here are saved on commit. They are also installed as the
     * current login credentials for all threads.
     */
    private JPanel createPermissionsSection() {
        ExpandableComponent panel = new ExpandableComponent( false );
        panel.setLayout( new BorderLayout() );

        InetTitleLine titleLine = new InetTitleLine( Messages.getMessage( "DefaultDesignerOption.permissionComponents" ) );
        panel.addTitle( titleLine );

        JPanel contentPanel = new JPanel( new GridBagLayout() );

        webUserNameField = new JTextField();
        webUserNameField.setName( "DefaultDesignerOptions_txtWebUserName" );
        webUserNameLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.WebUserName" ) );
        webUserNameLabel.setLabelFor( webUserNameField );
        webUserNameLabel.setName( "DefaultDesignerOptions_lblUserName" );

        webUserRolesField = new JTextField();
        webUserRolesField.setName( "DefaultDesignerOptions_txtWebUserRole" );
        webUserRolesLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.WebUserRoles" ) );
        webUserRolesLabel.setLabelFor( webUserRolesField );
        webUserRolesLabel.setName( "DefaultDesignerOptions_lblUserRoll" );

        // This section uses only rows 0 and 1, anchored WEST. Its column widths are independent of
        // the other sections apart from what equalizeSizes sets on the labels.
        contentPanel.add( webUserNameLabel,
                          new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( webUserNameField,
                          new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( webUserRolesLabel,
                          new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( webUserRolesField,
                          new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        panel.add( contentPanel, BorderLayout.CENTER );

        return panel;
    }

    /**
     * This method builds the system-table, look-and-feel, syntax and null-behavior controls and
     * assigns their fields.
     */
    private JPanel createExtraSection() {
        ExpandableComponent panel = new ExpandableComponent( false );
        panel.setLayout( new BorderLayout() );

        InetTitleLine titleLine = new InetTitleLine( Messages.getMessage( "DefaultDesignerOption.extraComponents" ) );
        panel.addTitle( titleLine );

        JPanel contentPanel = new JPanel( new GridBagLayout() );

        hideSystemTablesBox = new JCheckBox();
        hideSystemTablesBox.setName( "DefaultDesignerOptions_chkboxHideSystemTables" );
        hideSystemTablesLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Hide_System_Tables" ) );
        hideSystemTablesLabel.setLabelFor( hideSystemTablesBox );
        hideSystemTablesLabel.setName( "DefaultDesignerOptions_lblHideSystemTables" );

        syntaxLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Syntax" ) );
        nullBehaviorLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.NullBehavior" ) );

        // The items come from getLookAndFeelNames, so index 0 is the default entry and the later
        // items are installed look-and-feel display names.
        lookAndFeelCombo = new JComboBox<String>( getLookAndFeelNames() );
        lookAndFeelCombo.setName( "DefaultDesignerOptions_cmbboxChooseLnF" );
        lookAndFeelLabel = new JLabel( Messages.getMessage( "options.lookAndFeel" ) );
        lookAndFeelLabel.setLabelFor( lookAndFeelCombo );
        lookAndFeelLabel.setName( "DefaultDesignerOptions_lblChooseLnF" );

        // Index 0 and index 1 of this combo map to the stored codes 1001 and 1002 in
        // loadGeneralSettings and commit, so the order of the two entries carries meaning.
        syntaxCombo = new JComboBox<String>( new String[] {
                Messages.getMessage( "FormulaEditor.Crystal_Syntax" ),
                Messages.getMessage( "FormulaEditor.Basic_Syntax" ) } );
        syntaxCombo.setName( "FormulaPropertiesSyntax" );

        nullBehaviorCombo = new JComboBox<NullBehavior>();
        nullBehaviorCombo.setName( "FormulaPropertiesNullBehavior" );
        nullBehaviorCombo.setToolTipText( Messages.getMessage( "FormulaEditor.CmbNullToolTip" ) );
        // Items are added in enum order. Selection and saving go by constant rather than by index,
        // so this order affects only how the list is displayed.
        nullBehaviorCombo.addItem( NullBehavior.NULLCC );
        nullBehaviorCombo.addItem( NullBehavior.NULLDEF );
        nullBehaviorCombo.addItem( NullBehavior.NULLEX );

        contentPanel.add( hideSystemTablesLabel,
                          new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( hideSystemTablesBox,
                          new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( lookAndFeelLabel,
                          new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( lookAndFeelCombo,
                          new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        // Giving this label weightx 1 makes column 0's weight 1 for the whole section, since
        // GridBagLayout uses the largest weightx in each column. Extra width is therefore shared
        // between the label and control columns in this section.
        contentPanel.add( syntaxLabel,
                          new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( syntaxCombo,
                          new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( nullBehaviorLabel,
                          new GridBagConstraints( 0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( nullBehaviorCombo,
                          new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        panel.add( contentPanel, BorderLayout.CENTER );

        return panel;
    }

    /**
     * Warning rows start at gridy 1. GridBagLayout gives an empty row no height, so nothing shows
     * above the first warning.
     */
    private JPanel createWarningsSection() {
        ExpandableComponent panel = new ExpandableComponent( false );
        panel.setLayout( new BorderLayout() );

        InetTitleLine titleLine = new InetTitleLine( Messages.getMessage( "DefaultDesignerOption.warningComponents" ) );
        panel.addTitle( titleLine );

        JPanel contentPanel = new JPanel( new GridBagLayout() );

        saveXmlWarningBox = new JCheckBox();
        saveXmlWarningBox.setName( "DefaultDesignerOptions_chkboxSaveXMLWarning" );
        saveXmlWarningLabel = new JLabel( Messages.getMessage( "Save_Imported_Report_as_XML" ) );
        saveXmlWarningLabel.setLabelFor( saveXmlWarningBox );
        saveXmlWarningLabel.setName( "DefaultDesignerOptions_lblSaveXMLWarning" );

        unknownDsWarningBox = new JCheckBox();
        unknownDsWarningBox.setName( "DefaultDesignerOptions_chkboxUnknownDSWarning" );
        unknownDsWarningLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Datasource_Unknown" ) );
        unknownDsWarningLabel.setLabelFor( unknownDsWarningBox );
        unknownDsWarningLabel.setName( "DefaultDesignerOptions_lblUnknownDSWarning" );

        notConnectableDsWarningBox = new JCheckBox();
        notConnectableDsWarningBox.setName( "DefaultDesignerOptions_chkboxNotConnectableDSWarning" );
        notConnectableDsWarningLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Datasource_Not_Reachable" ) );
        notConnectableDsWarningLabel.setLabelFor( notConnectableDsWarningBox );
        notConnectableDsWarningLabel.setName( "DefaultDesignerOptions_lblNotConnectableDSWarning" );

        changedDsWarningBox = new JCheckBox();
        changedDsWarningBox.setName( "DefaultDesignerOptions_chkboxChangedDSWarning" );
        changedDsWarningLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Datasource_Has_Changed" ) );
        changedDsWarningLabel.setLabelFor( changedDsWarningBox );
        changedDsWarningLabel.setName( "DefaultDesignerOptions_lblChangedDSWarning" );

        unsavedChangesWarningBox = new JCheckBox();
        unsavedChangesWarningBox.setName( "DefaultDesignerOptions_chkboxUnsavedChangesWarning" );
        unsavedChangesWarningLabel = new JLabel( Messages.getMessage( "DesignerOptionsDialog.Changes_Have_Not_Been_Saved" ) );
        unsavedChangesWarningLabel.setLabelFor( unsavedChangesWarningBox );
        unsavedChangesWarningLabel.setName( "DefaultDesignerOptions_lblUnsavedChangesWarning" );

        overwriteFileWarningBox = new JCheckBox();
        overwriteFileWarningBox.setName( "DefaultDesignerOptions_chkboxOverwriteFileWarning" );
        overwriteFileWarningLabel =
                new JLabel( Messages.getMessage( "DesignerOptionsDialog.File_Is_Going_To_Be_Overwritten" ) );
        overwriteFileWarningLabel.setLabelFor( overwriteFileWarningBox );
        overwriteFileWarningLabel.setName( "DefaultDesignerOptions_lblOverwriteFileWarning" );

        contentPanel.add( saveXmlWarningLabel,
                          new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( saveXmlWarningBox,
                          new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( unknownDsWarningLabel,
                          new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( unknownDsWarningBox,
                          new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( notConnectableDsWarningLabel,
                          new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( notConnectableDsWarningBox,
                          new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( changedDsWarningLabel,
                          new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( changedDsWarningBox,
                          new GridBagConstraints( 1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( unsavedChangesWarningLabel,
                          new GridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( unsavedChangesWarningBox,
                          new GridBagConstraints( 1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        contentPanel.add( overwriteFileWarningLabel,
                          new GridBagConstraints( 0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );
        contentPanel.add( overwriteFileWarningBox,
                          new GridBagConstraints( 1, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets( 0, 10, 10, 10 ), 0, 0 ) );

        panel.add( contentPanel, BorderLayout.CENTER );

        return panel;
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon( "large/general_32.gif" );
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String help() {
        return "DesignerOptions";
    }

    /**
     * @return the default entry followed by the names of all installed look and feels
     */
    private String[] getLookAndFeelNames() {
        // Each installed look and feel is listed by display name, in the order UIManager reports
        // them. The saved preference is that display name, not the class name.
        UIManager.LookAndFeelInfo[] installedLnFs = UIManager.getInstalledLookAndFeels();
        List<String> skip = new ArrayList<String>();
        skip.add( "com.sun.swing.plaf.nimbus.NimbusLookAndFeel" );
        skip.add( "sun.swing.plaf.nimbus.NimbusLookAndFeel" );

        List<String> lnfNames = new ArrayList<String>();
        // Position 0 is the localized default entry. commit treats index 0 as "no explicit look
        // and feel" and stores null for it.
        lnfNames.add( Messages.getMessage( "DesignerOptionsDialog.lookAndFeel.default" ) );
        for( int i = 0; i < installedLnFs.length; i++ ) {
            if( !skip.contains( installedLnFs[i].getClassName() ) ) {
            }
            lnfNames.add( installedLnFs[i].getName() );
        }
        return lnfNames.toArray( new String[lnfNames.size()] );
    }

    /**
     * verify returns null when both numeric fields are acceptable, or a Message for the first
     * failure, checking undo steps before MRU size. Integer.valueOf throws NumberFormatException
     * on empty text, spaces or values beyond the int range, and that case is reported with the
     * same message as an out-of-range number.
     */
    @Override
    public Message verify( boolean onCommit ) {
        try {
            // Undo steps accept any integer from 0 upward: "0" and "200" pass, and "-1" fails.
            if( Integer.valueOf( undoStepsField.getText() ) < 0 ) {
                return new Message( 1, Messages.getMessage( "DesignerOptionsDialog.MaxUndoListSize_Not_Valid" ) );
            }
        } catch( NumberFormatException e ) {
            return new Message( 1, Messages.getMessage( "DesignerOptionsDialog.MaxUndoListSize_Not_Valid" ) );
        }
        try {
            int size = Integer.valueOf( mruSizeField.getText() );
            // The MRU size must lie between 5 and 50 inclusive: "5" and "50" pass, while "4" and
            // "51" fail. The stored default of 10 falls inside this range.
            if( size < 5 || size > 50 ) {
                return new Message( 1, Messages.getMessage( "DesignerOptionsDialog.MruListSize_Not_Valid" ) );
            }
        } catch( NumberFormatException e ) {
            return new Message( 1, Messages.getMessage( "DesignerOptionsDialog.MruListSize_Not_Valid" ) );
        }

        return null;
    }

    /**
     * commit writes the preferences in a fixed order and then updates live state: open editor
     * pages, the active report, the login credentials, the import action and the grid views.
     */
    @Override
    public void commit() {
        // Before init every widget field is still null, so this return keeps commit from
        // dereferencing them. Nothing is saved for a panel that was never initialized.
        if( !isInit() ) {
            return;
        }
        gridSizeChooser.commit();

        DesignerPrefs.putUserBoolean( "prefs", "welcome_show", showWelcomeBox.isSelected() );

        // oldUnit holds the unit currently selected in the combo. It is compared with the stored
        // unit, so the global setting and the open pages change only when a different unit was
        // picked.
        MeasureUnit oldUnit = (MeasureUnit)defaultUnitCombo.getSelectedItem();
        if( oldUnit != null && !oldUnit.equals( DesignerUtils.getMeasurementUnit() ) ) {
            // only sets the unit this way if the unit has actually been changed
            DesignerUtils.setMeasurementUnit( (MeasureUnit)defaultUnitCombo.getSelectedItem() );
            // The double cast through the raw List changes only the static element type, and each
            // element is cast to EditorComponent as the loop reads it. For each editor, only the
            // page of its selected tab receives the unit, and editors with no selected tab are
            // skipped.
            for( EditorComponent editorComponent : (List<EditorComponent>)(List)ActiveViews.getEditors() ) {
                DesignerDocument activeDocument = editorComponent.getSelectedTab();
                if( activeDocument == null ) {
                    continue;
                }
                activeDocument.getPage().setUnit( oldUnit );
            }
        }

        // The second syntax entry stores 1002. The first entry, or no selection at index -1,
        // stores 1001.
        setDefaultSyntax( syntaxCombo.getSelectedIndex() == 1 ? 1002 : 1001 );
        setDefaultNullBehavior( (NullBehavior)nullBehaviorCombo.getSelectedItem() );
        DesignerUtils.setSuppressSectionMode( highlightSuppressedCombo.getSelectedIndex() );
        DesignView.setGridSize( highlightSuppressedCombo.getSelectedIndex() );
        setCreateLabels( createLabelsBox.isSelected() );
        setSnapToGrid( snapToGridBox.isSelected() );
        setGridShown( gridShowBox.isSelected() );
        setUseThreshold( movingThresholdBox.isSelected() );
        // The MRU text is parsed without a guard, so commit depends on verify having accepted it;
        // text it cannot parse would throw NumberFormatException after the earlier preferences
        // were already written. setMruSize also updates DesignerApp.mruSize.
        setMruSize( Integer.valueOf( mruSizeField.getText() ).intValue() );
        // Only the active report's page gets the new values here: snap goes to setLayoutFlag, grid
        // visibility to setGridVisible and threshold to setLockFlag. Other open reports are not
        // changed in this block.
        DesignerDocument activeDocument = ActiveViews.getActiveReportEditor( false );
        if( activeDocument != null ) {
            // apply the grid settings to the active report
            activeDocument.getPage().setLayoutFlag( snapToGridBox.isSelected() );
            activeDocument.getPage().setGridVisible( gridShowBox.isSelected() );
            activeDocument.getPage().setLockFlag( movingThresholdBox.isSelected() );
        }

        // Each warning flag is stored under its index constant, in the same node and with the same
        // keys that isWarningEnabled reads.
        setWarningEnabled( SAVE_XML_WARNING, saveXmlWarningBox.isSelected() );
        setWarningEnabled( CHANGED_DS_WARNING, changedDsWarningBox.isSelected() );
        setWarningEnabled( NOT_CONNECTABLE_DS_WARNING, notConnectableDsWarningBox.isSelected() );
        setWarningEnabled( UNKNOWN_DS_WARNING, unknownDsWarningBox.isSelected() );
        setWarningEnabled( UNSAVED_CHANGES_WARNING, unsavedChangesWarningBox.isSelected() );
        setWarningEnabled( OVERWRITE_FILE_WARNING, overwriteFileWarningBox.isSelected() );

        String oldLookAndFeel = getSavedLookAndFeel();
        // Index 0 (the default entry) and -1 (no selection) both become null, which means no
        // explicit look and feel.
        String newLookAndFeel =
                lookAndFeelCombo.getSelectedIndex() < 1 ? null : lookAndFeelCombo.getSelectedItem().toString();
        // Saving and the restart notice happen only on a real change: from null to a name, from a
        // name to null, or from one name to another. For example, with "Metal" stored and the
        // default entry chosen, null is stored and the notice appears; with both null, nothing
        // happens. The new look and feel is only stored here, not applied.
        if( ( oldLookAndFeel == null && newLookAndFeel != null )
            || ( oldLookAndFeel != null && !oldLookAndFeel.equals( newLookAndFeel ) ) ) {
            saveLookAndFeel( newLookAndFeel );
            JOptionPane.showMessageDialog( this, Messages.getMessage( "DesignerOptionsDialog.lookAndFeelRestart" ) );
        }
        // Like the MRU size, the undo limit is parsed without a guard and depends on verify having
        // accepted the text.
        AppUtil.setUndoLimit( Integer.valueOf( undoStepsField.getText() ).intValue() );
        DesignerPrefs.setWebUserName( webUserNameField.getText() );
        DesignerPrefs.setWebUserRoles( webUserRolesField.getText() );
        DesignerPrefs.setDefaultAuthor( defaultAuthorField.getText() );
        // New credentials are built from the same two texts just saved and installed through
        // setCurrentForAllThreads, so the values typed here become the current login and not only
        // stored defaults.
        LoginProcessor.setCurrentForAllThreads( new DesignerLoginCredentials( webUserNameField.getText(),
                                                                                 webUserRolesField.getText() ) );
        // The import action's enabled state follows the checkbox at once, and the preference
        // written next records the same value.
        FileActions.IMPORT_FROM_DIR_ACTION.setEnabled( allowImportExportBox.isSelected() );
        setAllowImportExport( allowImportExportBox.isSelected() );
        setHideSystemTables( hideSystemTablesBox.isSelected() );

        // refreshGridSettings runs last, after every preference and page update above has been
        // made.
        DesignView.refreshGridSettings();
    }

    /**
     * This is a varargs wrapper: Arrays.asList views the array as a fixed-size list without
     * copying it.
     */
    protected void equalizeSizes( JComponent... components ) {
        applyEqualSize( Arrays.asList( components ) );
    }

    /**
     * The method works in two passes. The first finds the largest preferred width and the largest
     * preferred height, possibly from different components; the second assigns that size to each
     * one. For example, sizes 80x16 and 120x14 give 120x16 to both. Null entries are skipped in
     * both passes, and if there is no non-null entry nothing is set.
     */
    private void applyEqualSize( List<JComponent> components ) {
        int height = 0;
        int width = 0;

        for( JComponent component : components ) {
            if( component != null ) {
                width = (int)( component.getPreferredSize().getWidth() > width ? component.getPreferredSize().getWidth()
                        : width );
                height =
                        (int)( component.getPreferredSize().getHeight() > height ? component.getPreferredSize().getHeight()
                                : height );
            }
        }

        // A preferred size set this way is fixed, so later text changes in these labels no longer
        // change their preferred size.
        Dimension size = new Dimension( width, height );

        for( JComponent component : components ) {
            if( component != null ) {
                component.setPreferredSize( size );
            }
        }
    }

    /**
     * Check if a warning should shown.
     *
     * @param warning the warning
     * @return true, if the warning should be shown
     */
    public static boolean isWarningEnabled( int warning ) {
        // The key is the warning's index in decimal, in the "warn" node; the index constants are 0
        // to 5 in declaration order, so OVERWRITE_FILE_WARNING reads key "5". Reordering the
        // constants would attach stored choices to different warnings. An index with no stored
        // value counts as enabled.
        return DesignerPrefs.getUserBoolean( "warn", Integer.toString( warning ), true );
    }

    /**
     * Enable or disable a warning.
     *
     * @param warning the warning
     * @param enabled true, if the warning should be active
     */
    public static void setWarningEnabled( int warning, boolean enabled ) {
        // This writes the same "warn" node and decimal key that isWarningEnabled reads.
        DesignerPrefs.putUserBoolean( "warn", Integer.toString( warning ), enabled );
    }

    /**
     * Return if a hidden table should be shown into the dialog
     *
     * @return true if the system tables should be hidden false if every table will be shown.
     */
    public static boolean isHideSystemTables() {
        // Key hideSystemTables, default true, so system tables are hidden until the user clears
        // the box.
        return DesignerPrefs.getUserBoolean( "prefs", "hideSystemTables", true );
    }

    /**
     * Returns the default null behavior stored in the preferences
     */
    public static NullBehavior getDefaultNullBehavior() {
        // The code is read with NULLCC's code as the default, and the constants are then searched
        // for a match. A stored code that matches none, such as 7, also falls back to NULLCC.
        int code =
                DesignerPrefs.getUserInt( "prefs", "defaultNullBehavior", NullBehavior.NULLCC.getCode() );
        NullBehavior[] values = NullBehavior.values();
        for( NullBehavior behaviorCode : values ) {
            if( behaviorCode.getCode() == code )
                return behaviorCode;
        }
        return NullBehavior.NULLCC;
    }

    /**
     * Sets the Default nullbehavior setting in the report options
     */
    public static void setDefaultNullBehavior( NullBehavior nullBehavior ) {
        // Only the code is stored, so a null argument fails with a NullPointerException; commit
        // passes the combo's current item.
        DesignerPrefs.putUserInt( "prefs", "defaultNullBehavior", nullBehavior.getCode() );
    }

    /**
     * Returns the selected syntax
     */
    public static int getDefaultSyntax() {
        // Key defaultSyntax, default 1001, which loadGeneralSettings shows as the first syntax
        // entry.
        return DesignerPrefs.getUserInt( "prefs", "defaultSyntax", 1001 );
    }

    /**
     * Sets the Default syntax in the report options
     */
    public static void setDefaultSyntax( int syntaxCode ) {
        // Any int is stored as given. Only 1002 is read back as the second combo entry.
        DesignerPrefs.putUserInt( "prefs", "defaultSyntax", syntaxCode );
    }

    /**
     * Specify if a hidden table should be shown into the dialog
     *
     * @param hideSystemTables Specifies if the hiddentable should be shown into the dialog
     */
    private static void setHideSystemTables( boolean hideSystemTables ) {
        // This writes the key that isHideSystemTables reads; it is called only from commit in this
        // class.
        DesignerPrefs.putUserBoolean( "prefs", "hideSystemTables", hideSystemTables );
    }

    /**
     * Return if the grid should be shown.
     *
     * @return true, if the grid should be shown.
     */

    public static boolean isGridShown() {
        // Key grid, default true. setGridShown writes the same key, and commit also applies it to
        // the active report's page.
        return DesignerPrefs.getUserBoolean( "prefs", "grid", true );
    }

    public static void setGridShown( boolean shown ) {
        DesignerPrefs.putUserBoolean( "prefs", "grid", shown );
    }

    /**
     * Key snap, default true. commit passes the saved value to the active page's setLayoutFlag.
     */
    public static boolean isSnapToGrid() {
        return DesignerPrefs.getUserBoolean( "prefs", "snap", true );
    }

    public static void setSnapToGrid( boolean snap ) {
        DesignerPrefs.putUserBoolean( "prefs", "snap", snap );
    }

    /**
     * Key threshold, default true. commit passes the saved value to the active page's setLockFlag.
     */
    public static boolean isUseThreshold() {
        return DesignerPrefs.getUserBoolean( "prefs", "threshold", true );
    }

    public static void setUseThreshold( boolean threshold ) {
        DesignerPrefs.putUserBoolean( "prefs", "threshold", threshold );
    }

    private static String getSavedLookAndFeel() {
        // This returns the stored display name, or null when none is stored or the default entry
        // was last chosen.
        return DesignerPrefs.getUserString( "prefs", "lookandfeel", null );
    }

    /**
     * Fetch the LaF class associated with the saved user preference.
     *
     * @return lnf class or null
     */
    public static String getSavedLookAndFeelClassName() {
        // The match is by display name, because that is what commit saves. When nothing is stored,
        // name is null and equals never matches, so null is returned; the same happens for a name
        // that is no longer installed.
        String name = getSavedLookAndFeel();
        UIManager.LookAndFeelInfo[] installedLnFs = UIManager.getInstalledLookAndFeels();
        for( int i = 0; i < installedLnFs.length; i++ ) {
            if( installedLnFs[i].getName().equals( name ) ) {
                return installedLnFs[i].getClassName();
            }
        }
        return null;
    }

    private static void setMruSize( int size ) {
        // The preference and the static DesignerApp.mruSize are written together, so the field
        // reflects the new size at once without reading the preferences again.
        DesignerPrefs.putUserInt( "prefs", "mruSize", size );
        DesignerApp.mruSize = size;
    }

    public static int getMruSize() {
        // The default of 10 lies inside the 5 to 50 range that verify enforces.
        return DesignerPrefs.getUserInt( "prefs", "mruSize", 10 );
    }

    private static void saveLookAndFeel( String name ) {
        DesignerPrefs.putUserString( "prefs", "lookandfeel", name );
    }

    public static boolean isAllowImportExport() {
        // Key allowImportExport. Its default is false, unlike the other boolean settings here, so
        // importing from a folder stays off until enabled.
        return DesignerPrefs.getUserBoolean( "prefs", "allowImportExport", false );
    }

    public static void setAllowImportExport( boolean selected ) {
        DesignerPrefs.putUserBoolean( "prefs", "allowImportExport", selected );
    }

    public static boolean isCreateLabels() {
        // Key createLabels, default true, shown and saved through createLabelsBox.
        return DesignerPrefs.getUserBoolean( "prefs", "createLabels", true );
    }

    public static void setCreateLabels( boolean createLabels ) {
        DesignerPrefs.putUserBoolean( "prefs", "createLabels", createLabels );
    }
}
