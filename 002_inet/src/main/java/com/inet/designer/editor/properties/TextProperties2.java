/*
 * Builds and runs a Swing property page for the text settings of report elements: alignment, text
 * interpretation, base URL, numeral language, manual format formula, rotation and glyph
 * orientation. loadSelection reads each property from the selected objects, using the reflective
 * accessor names in formulaAccessors, and passes value and formula to applyEntityState.
 * applyEntityState sets each combo, text field, radio group and formula selector, and shows a
 * mixed look when the selected objects disagree. saveValues, reached through commit, reads the
 * controls back and writes only the properties whose controls are enabled and not mixed. Listeners
 * keep the base URL enablement and the selectors' default values in step with the controls. A
 * nested RotationPreview draws eight letters to show the chosen rotation, alignment and glyph
 * orientation.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartOptionLabeler;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.ReportUtils;
import com.inet.lib.swing.widgets.TristateComboBox;
import com.inet.lib.swing.widgets.TristateTextField;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.FormulaField;
import com.inet.report.ReportComponent;
import com.inet.report.TextInterpretationProperties;
import com.inet.report.TextPart;
import com.inet.swing.InetTitleLine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Property panel for the text settings of report elements.
 */
public class TextProperties2 extends PropertyEditorPanel
{

    //@formatter:off
    private static final String[][] formulaAccessors = {
        {"getHorAlign", "getHorAlignFormula", "setHorAlign", "setHorAlignFormula"},
        {"getVerAlign", "getVerAlignFormula", "setVerAlign", "setVerAlignFormula"},
        {"getTextInterpretation", "getTextInterpretationFormula", "setTextInterpretation", "setTextInterpretationFormula"},
        {"getNumeralLanguage", null, "setNumeralLanguage", null},
        {null, "getManualFormatFormula", null, "setManualFormatFormula"},
        {"getTextRotation", "getTextRotationFormula", "setTextRotation", "setTextRotationFormula"},
        {"getGlyphOrientation", "getGlyphOrientationFormula", "setGlyphOrientation", "setGlyphOrientationFormula"},
        {"getBaseUrl", "getBaseUrlFormula", "setBaseUrl", "setBaseUrlFormula"},
    };

    /**
     * Fires a PROP_TEXT_ROTATION event, built by createEvent, each time a rotation radio button is
     * clicked. addRotationListeners attaches this one instance to all four radios.
     */
    private ActionListener rotationListener = new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            fireChange( createEvent( "PROP_TEXT_ROTATION" ) );
        }
    };

    /**
     * Attached to textInterpCombo in initLayout. Each change of the selected interpretation
     * re-evaluates whether the base URL field and its formula selector may be edited.
     */
    private ActionListener enableListener = new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            updateBaseUrlState();
        }
    };
    /**
     * Preview listener, created by the first syncPreview call. While it is null, syncPreview only
     * creates and registers it. Once it is set, later syncPreview calls copy the current control
     * state into the preview directly.
     */
    private ActionListener radioListener;
    
    
    /**
     * Maps horizontal alignment keys 0 to 4 to localized labels. These are the same keys that
     * applyEntityState selects and that saveValues passes to the alignment setter. Any other key
     * yields an untranslated fallback text that includes the key.
     */
    private static ChartOptionLabeler horAlignNames = new ChartOptionLabeler() {
        @Override
        protected String getLabel( ChartOption option ) {
            switch( option.getKey() ) {
                case 0:
                    return Messages.getMsg( "Default" );
                case 1:
                    return Messages.getMsg( "Left" );
                case 2:
                    return Messages.getMsg( "DPropertiesGeneral.Centered" );
                case 3:
                    return Messages.getMsg( "Right" );
                case 4:
                    return Messages.getMsg( "DPropertiesGeneral.Justified" );
            }
            return "Unknown horizontal alignment: " + option.getKey();
        }
    };
    
    /**
     * Labels exist only for vertical alignment keys 1 to 3, and vertAlignCombo offers only those
     * three entries. A key of 0 falls through to the fallback text.
     */
    private static ChartOptionLabeler vertAlignNames = new ChartOptionLabeler() {
        @Override
        protected String getLabel( ChartOption option ) {
            switch( option.getKey() ) {
                case 1:
                    return Messages.getMsg( "Top" );
                case 2:
                    return Messages.getMsg( "DPropertiesGeneral.Centered" );
                case 3:
                    return Messages.getMsg( "Bottom" );
            }
            return "Unknown vertical alignment: " + option.getKey();
        }
    };
    
    /**
     * Text interpretation labels for keys 0 to 5. Key 3, labelled through
     * TextInterpretation.AdvancedHTML, is the value that updateBaseUrlState and isEntityEnabled
     * test when deciding whether a base URL applies.
     */
    private static ChartOptionLabeler textInterpNames = new ChartOptionLabeler() {
        @Override
        protected String getLabel( ChartOption option ) {
            switch( option.getKey() ) {
                case 0:
                    return Messages.getMsg( "TextInterpretation.PLAIN" );
                case 1:
                    return Messages.getMsg( "TextInterpretation.RTF" );
                case 2:
                    return Messages.getMsg( "TextInterpretation.HTML" );
                case 3:
                    return Messages.getMsg( "TextInterpretation.AdvancedHTML" );
                case 4:
                    return Messages.getMsg( "TextInterpretation.MarkdownCommonMark" );
                case 5:
                    return Messages.getMsg( "TextInterpretation.MarkdownCoWork" );
                    
            }
            return "Unknown text interpretation: " + option.getKey();
        }
    };
    
    //@formatter:on

    private JLabel horAlignLabel;
    private JLabel vertAlignLabel;
    private JLabel textInterpLabel;
    private JLabel baseUrlLabel;
    private JLabel numeralLabel;
    private JLabel manualFormatLabel;
    private JLabel rotationLabel;
    private JLabel glyphLabel;

    /**
     * Tristate controls can show a mixed state when the selected objects disagree.
     * applyEntityState switches that state on, and saveValues skips any control that is in it.
     */
    private TristateComboBox horAlignCombo;
    private TristateComboBox vertAlignCombo;
    private TristateTextField baseUrlField;
    private TristateComboBox textInterpCombo;
    private TristateComboBox numeralCombo;
    private TristateComboBox glyphCombo;

    /**
     * Formula selectors placed beside the value controls. Each one holds a formula and a default
     * value. Unless a selector shows the mixed state, saveValues writes its formula through the
     * formula setter named in the matching formulaAccessors row.
     */
    private ChartAware glyphButton;
    private ChartAware horAlignButton;
    private ChartAware vertAlignButton;
    private ChartAware textInterpButton;
    private ChartAware baseUrlButton;
    private ChartAware rotationButton;
    private ChartAware manualFormatButton;

    //The control group including the four rotation angle radio buttons,
    private static final String[] rotationLabels = {new String( "0" + '\u00B0' ), new String( "90" + '\u00B0' ),
                                                    new String( "180" + '\u00B0' ), new String( "270" + '\u00B0' )};
    /**
     * The radio texts come from rotationLabels. syncPreview, applyEntityState and saveValues strip
     * the trailing degree sign and parse the rest, so "90°" becomes the integer 90. Changing these
     * labels therefore changes the angles read and written.
     */
    private JRadioButton rotation0Radio;
    private JRadioButton rotation90Radio;
    private JRadioButton rotation180Radio;
    private JRadioButton rotation270Radio;

    /**
     * Allows at most one angle to be selected. applyEntityState briefly removes a button from the
     * group so that the selection can be cleared.
     */
    private ButtonGroup rotationGroup;
    private JPanel rotationPanel;

    /**
     * Glyph orientation labels for keys 0, 1, 2 and 4. Key 3 has no label here and would show the
     * fallback text, although the preview's rotationTable does handle it.
     */
    private static ChartOptionLabeler glyphNames = new ChartOptionLabeler() {
        @Override
        protected String getLabel( ChartOption option ) {
            switch( option.getKey() ) {
                case 0:
                    return Messages.getMsg( "Default" );
                case 1:
                    return Messages.getMsg( "Right" );
                case 2:
                    return Messages.getMsg( "Left" );
                case 4:
                    return Messages.getMsg( "Upright" );
            }
            return "Unknown glyph orientation: " + option.getKey();
        }
    };

    /**
     * Numeral language labels for keys -1 to 18, where -1 is the default-format entry. Some names
     * come from languageName and follow the JVM default locale, with the English name given as
     * fallback. The rest are fixed strings.
     */
    private static ChartOptionLabeler numeralNames = new ChartOptionLabeler() {
        @Override
        protected String getLabel( ChartOption option ) {
            switch( option.getKey() ) {
                case -1:
                    return Messages.getMsg( "DPropertiesNumber.Default_Format" );
                case 0:
                    return "European";
                case 1:
                    return languageName( "ar", "Arabic" );
                case 2:
                    return "Eastern Arabic";
                case 3:
                    return "Devanagri";
                case 4:
                    return languageName( "bn", "Bengali" );
                case 5:
                    return "Gurmukhi";
                case 6:
                    return languageName( "gu", "Gujarti" );
                case 7:
                    return languageName( "or", "Oriya" );
                case 8:
                    return languageName( "ta", "Tamil" );
                case 9:
                    return languageName( "te", "Telugu" );
                case 10:
                    return languageName( "kn", "Kannada" );
                case 11:
                    return languageName( "ml", "Malayalam" );
                case 12:
                    return languageName( "th", "Thai" );
                case 13:
                    return languageName( "lo", "Lao" );
                case 14:
                    return languageName( "bo", "Tibetan" );
                case 15:
                    return languageName( "MM", "Myanmar" );
                case 16:
                    return languageName( "ET", "Ethiopic" );
                case 17:
                    return languageName( "km", "Khmer" );
                case 18:
                    return languageName( "mn", "Mongolian" );
            }
            return "Unknown numeral language: " + option.getKey();
        }
    };
    /**
     * Tries to resolve the name of a language. The passed key is either lowercase (a language) or uppercase (a
     * country). If the resolved name equals the key, the passed customName is returned.
     * @param key the key it's either a short name of a language or a short name of a country
     * @param customName the name to use if the key can't be resolved
     * @return the name of the language
     */
    private static final String languageName( String key, String customName )
    {
        String name;
        // A lowercase first letter selects a language lookup; any other first letter selects a
        // country lookup. For example, numeralNames passes "ar" for a language name and "MM" for a
        // country name.
        if( Character.isLowerCase( key.charAt( 0 ) ) )
        {
            name = new Locale( key ).getDisplayLanguage( Locale.getDefault() );
        }
        else
        {
            name = new Locale( "", key ).getDisplayCountry( Locale.getDefault() );
        }
        // When Locale has no display name for a code it returns the code itself. A result equal to
        // the key therefore means the lookup failed, and customName is used instead.
        if( name.equals( key ) )
        {
            return customName;
        }
        return name;
    }

    /**
     * Constructor.
     */
    TextProperties2()
    {
        // The superclass receives the localized page title.
        super( Messages.getMsg( "Text" ) );

        horAlignLabel = new JLabel( Messages.getMsg( "DPropertiesGeneral.Horizontal_Alignment_" ) );
        vertAlignLabel = new JLabel( Messages.getMsg( "DPropertiesGeneral.Vertical_Alignment" ) );
        textInterpLabel = new JLabel( Messages.getColonLabel( "DPropertiesGeneral.TextInterpretation" ) );
        baseUrlLabel = new JLabel( Messages.getColonLabel( "DPropertiesText.BaseUrl" ) );
        numeralLabel = new JLabel( Messages.getColonLabel( "DPropertiesGeneral.Numeral_Language" ) );
        manualFormatLabel = new JLabel( Messages.getMsg( "DPropertiesGeneral.Manual_Format" ) );
        rotationLabel = new JLabel( Messages.getMsg( "DPropertiesGeneral.Text_Rotation_" ) );
        glyphLabel = new JLabel( Messages.getColonLabel( "DPropertiesText.Glyph_Orientation" ) );

        // Each combo is filled with options made by its matching labeler, and the order here is
        // the display order. For example, glyphCombo lists key 4 first and key 0 last.
        horAlignCombo = new TristateComboBox( new Object[] {horAlignNames.createOption( 0 ),
                                             horAlignNames.createOption( 1 ),
                                             horAlignNames.createOption( 2 ),
                                             horAlignNames.createOption( 3 ),
                                             horAlignNames.createOption( 4 )} );
        vertAlignCombo = new TristateComboBox( new Object[] {vertAlignNames.createOption( 1 ),
                                              vertAlignNames.createOption( 2 ),
                                              vertAlignNames.createOption( 3 )} );

        baseUrlField = new TristateTextField();
        textInterpCombo = new TristateComboBox( new Object[] {
                                               textInterpNames.createOption( 0 ),
                                               textInterpNames.createOption( 1 ),
                                               textInterpNames.createOption( 2 ),
                                               textInterpNames.createOption( 3 ),
                                               textInterpNames.createOption( 4 ),
                                               textInterpNames.createOption( 5 ), } );
        numeralCombo = new TristateComboBox( new Object[] {
                                            numeralNames.createOption( -1 ),
                                            numeralNames.createOption( 0 ),
                                            numeralNames.createOption( 1 ),
                                            numeralNames.createOption( 2 ),
                                            numeralNames.createOption( 3 ),
                                            numeralNames.createOption( 4 ),
                                            numeralNames.createOption( 5 ),
                                            numeralNames.createOption( 6 ),
                                            numeralNames.createOption( 7 ),
                                            numeralNames.createOption( 8 ),
                                            numeralNames.createOption( 9 ),
                                            numeralNames.createOption( 10 ),
                                            numeralNames.createOption( 11 ),
                                            numeralNames.createOption( 12 ),
                                            numeralNames.createOption( 13 ),
                                            numeralNames.createOption( 14 ),
                                            numeralNames.createOption( 15 ),
                                            numeralNames.createOption( 16 ),
                                            numeralNames.createOption( 17 ),
                                            numeralNames.createOption( 18 )

        } );
        
        glyphCombo = new TristateComboBox( new Object[] {glyphNames.createOption( 4 ),
                                             glyphNames.createOption( 1 ),
                                             glyphNames.createOption( 2 ),
                                             glyphNames.createOption( 0 )} );

        // The formula selectors are created here; initLayout later adds their listeners and
        // component names.
        glyphButton = new ChartAware( null, 6, "glyph orientation" );
        horAlignButton = new ChartAware( null, 6, "horizontal align" );
        vertAlignButton = new ChartAware( null, 6, "vertical align" );
        textInterpButton = new ChartAware( null, 6, "text interpretation" );
        baseUrlButton = new ChartAware( null, 11, "base url" );
        rotationButton = new ChartAware( null, 6, "text rotation" );
        manualFormatButton = new ChartAware( null, 11, "manual format" );

        // Each radio shows an angle followed by a degree sign. Code elsewhere parses the label
        // without its last character, so that character must stay the degree sign.
        rotation0Radio = new JRadioButton( rotationLabels[0] );
        rotation90Radio = new JRadioButton( rotationLabels[1] );
        rotation180Radio = new JRadioButton( rotationLabels[2] );
        rotation270Radio = new JRadioButton( rotationLabels[3] );
        rotationGroup = new ButtonGroup();
        rotationGroup.add( rotation0Radio );
        rotationGroup.add( rotation90Radio );
        rotationGroup.add( rotation180Radio );
        rotationGroup.add( rotation270Radio );
        // The four radios share one row of a 1 by 4 grid, and that panel sits in the rotation row
        // of the main layout.
        rotationPanel = new JPanel( new GridLayout( 1, 4 ) );
        rotationPanel.add( rotation0Radio );
        rotationPanel.add( rotation90Radio );
        rotationPanel.add( rotation180Radio );
        rotationPanel.add( rotation270Radio );

        // The preview must exist before initLayout, which adds it to the panel, and before
        // syncPreview, which registers listeners that update it.
        rotationPreview = new RotationPreview();

        // The order of these three calls matters. initLayout registers the base URL and
        // default-value listeners and calls updateRotation. syncPreview, on its first call, then
        // creates and registers radioListener. addRotationListeners adds the change notifier last.
        initLayout();
        syncPreview();
        addRotationListeners();

        // Registers the panel as a listener on itself; propertyChange reacts only to
        // PROP_ON_DEMAND events.
        addChangeListener( this );
    }

    /**
     * Updates the state of baseUrlField and baseUrlButton. They are only enabled for advanced HTML text
     * interpretation or if a text interpretation formula is set.
     */
    private void updateBaseUrlState()
    {
        boolean enabled = false;
        // A null selection, as left by applyEntityState when it clears the combo, keeps the base
        // URL disabled even when a text interpretation formula is set.
        ChartOption selectedItem = (ChartOption)textInterpCombo.getSelectedItem();
        if( selectedItem != null )
        {
            // Examples: key 3 enables the base URL. Key 0 with non-empty formula text also enables
            // it. Key 0 with no formula, or with an empty one, disables it.
            enabled = 3 == selectedItem.getKey()
                      || textInterpButton.getFormula() != null && !textInterpButton.getFormula().isEmpty();
        }
        baseUrlField.setEnabled( enabled );
        baseUrlButton.setEnabled( enabled );
    }

    /**
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#createEvent(java.lang.String)
     */
    @Override
    protected PropertyChangeEvent createEvent( String propertyName )
    {
        PropertyChangeEvent event = null;

        // Only the rotation property produces an event; any other name returns null. Old and new
        // values are the same Boolean, true when the 0° button is selected, so the event carries
        // the current state rather than a change.
        if( propertyName.equals( "PROP_TEXT_ROTATION" ) )
        {
            Boolean b = rotation0Radio.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            event = new PropertyChangeEvent( this, propertyName, b, b );
        }
        return event;
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Only PROP_ON_DEMAND is handled. Its new value is cast to Boolean, which decides whether
        // the alignment, glyph and rotation controls are enabled.
        if( evt.getPropertyName().equals( "PROP_ON_DEMAND" ) )
        {
            // The selection may return null; it is replaced by an empty array before
            // isEntityEnabled iterates it.
            Object[] objects = getSelection().getValues();

            boolean b = ( (Boolean)evt.getNewValue() ).booleanValue();

            horAlignCombo.setEnabled( b );
            horAlignButton.setEnabled( b );
            vertAlignCombo.setEnabled( b );
            vertAlignButton.setEnabled( b );

            // See which elements have been selected.
            boolean enableRotation = b && isEntityEnabled( 6, objects != null ? objects : new Object[0] );
            glyphCombo.setEnabled( enableRotation );
            glyphButton.setEnabled( enableRotation );

            rotation0Radio.setEnabled( b );
            rotation90Radio.setEnabled( b );
            rotation180Radio.setEnabled( b );
            rotation270Radio.setEnabled( b );
            rotationButton.setEnabled( b );

            // On enabling, a rotation event is fired only if 0° is the selected angle, which
            // matches the Boolean that createEvent puts into the event.
            if( b && rotation0Radio.isSelected() )
            {
                fireChange( createEvent( "PROP_TEXT_ROTATION" ) );
            }
        }
    }

    /**
     * Adds all elements to the editor panel and registers the listeners.
     */
    private void initLayout()
    {
        // A 10-pixel empty border surrounds the whole grid.
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        InetTitleLine titleLine = new InetTitleLine( Messages.getMsg( "Common" ) );
        InetTitleLine rotationOrientation = new InetTitleLine( Messages.getMsg( "DPropertiesText.Rotation_And_Orientation" ) );
        InetTitleLine sample = new InetTitleLine( Messages.getMsg( "Sample" ) );

        //Listeners to inform about selection changes
        textInterpCombo.addActionListener( enableListener );
        // A change of the text interpretation formula also affects base URL enablement, because a
        // non-empty formula enables it.
        textInterpButton.addChangeListener( new ChangeListener()
        {
            public void stateChanged( ChangeEvent e )
            {
                updateBaseUrlState();
            }
        } );
        // At each selector change, the base URL selector's default value is set to the current
        // field text. The line below seeds it once at construction.
        baseUrlButton.addChangeListener( new ChangeListener()
        {
            public void stateChanged( ChangeEvent e )
            {
                baseUrlButton.setDefaultValue( baseUrlField.getText() );
            }
        } );
        baseUrlButton.setDefaultValue( baseUrlField.getText() );

        // bindComboBox couples each combo with its formula selector in the setIndex mode.
        // numeralCombo has no selector and is not bound.
        bindComboBox( textInterpCombo, textInterpButton, ComboSyncMode.setIndex );
        bindComboBox( horAlignCombo, horAlignButton, ComboSyncMode.setIndex );
        bindComboBox( vertAlignCombo, vertAlignButton, ComboSyncMode.setIndex );
        bindComboBox( glyphCombo, glyphButton, ComboSyncMode.setIndex );

        // Seeds the rotation selector's default value before any radio is selected, so it starts
        // at 0.
        updateRotation();

        // Keeps the rotation selector's default value equal to the angle of the clicked radio.
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent arg0 )
            {
                updateRotation();
            }
        };
        rotation0Radio.addActionListener( listener );
        rotation90Radio.addActionListener( listener );
        rotation180Radio.addActionListener( listener );
        rotation270Radio.addActionListener( listener );

        // Fixed component names give each control an identifier that does not depend on its
        // localized label text.
        textInterpCombo.setName( "DPropertiesText_cmbTextInterpretation" );
        textInterpButton.setName( "DPropertiesText_btnTextInterpretation" );
        baseUrlField.setName( "DPropertiesText_txtBaseUrl" );
        baseUrlButton.setName( "DPropertiesText_btnBaseUrl" );
        numeralCombo.setName( "DPropertiesText_cmbNumeralLanguage" );
        manualFormatButton.setName( "DPropertiesText_btnManualFormat" );
        horAlignCombo.setName( "DPropertiesText_cmbHorizontalAlignment" );
        horAlignButton.setName( "DPropertiesText_btnHorizontalAlignment" );
        vertAlignCombo.setName( "DPropertiesText_cmbVerticalAlignment" );
        vertAlignButton.setName( "DPropertiesText_btnVerticalAlignment" );
        glyphCombo.setName( "DPropertiesText_cmbGlyphOrientation" );
        glyphButton.setName( "DPropertiesText_btnGlyphOrientation" );
        rotationButton.setName( "DPropertiesText_btnTextRotation" );

        // Four-column grid. Labels go in column 0, value controls span columns 1 and 2 and take
        // the horizontal weight, and formula selectors go in column 3. Rows 0 to 11 run from top
        // to bottom, and the three section titles span all four columns.
        setLayout( new GridBagLayout() );

        // Place title
        add( titleLine, new GridBagConstraints( 0, 0, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        // place labels
        add( textInterpLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        // place fields
        add( textInterpCombo, new GridBagConstraints( 1, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        // place formula buttons
        add( textInterpButton, new GridBagConstraints( 3, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                                                       GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( baseUrlLabel, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                   new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        add( baseUrlField, new GridBagConstraints( 1, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( baseUrlButton, new GridBagConstraints( 3, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                                                    GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( numeralLabel, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                   new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        add( numeralCombo, new GridBagConstraints( 1, 3, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        // The manual format row has a label and a selector in column 3 but no value control,
        // because that property is handled only as a formula.
        add( manualFormatLabel, new GridBagConstraints( 0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        add( manualFormatButton, new GridBagConstraints( 3, 4, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                                                         GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( rotationOrientation, new GridBagConstraints( 0, 5, 4, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0,
                                                          0 ) );

        add( horAlignLabel, new GridBagConstraints( 0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                    new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        add( horAlignCombo, new GridBagConstraints( 1, 6, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( horAlignButton, new GridBagConstraints( 3, 6, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                                                     GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( vertAlignLabel, new GridBagConstraints( 0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                     new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        add( vertAlignCombo, new GridBagConstraints( 1, 7, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( vertAlignButton, new GridBagConstraints( 3, 7, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                                                      GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( glyphLabel, new GridBagConstraints( 0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                 new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( glyphCombo, new GridBagConstraints( 1, 8, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );
        add( glyphButton, new GridBagConstraints( 3, 8, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                                                  GridBagConstraints.NONE, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        // place rotation properties
        add( rotationLabel, new GridBagConstraints( 0, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                    new Insets( 3, 0, 0, 0 ), 0, 0 ) );
        // The radio panel spans columns 1 and 2 like the combos. Its label above has a top inset
        // of 3 instead of a bottom inset, which lines it up with the radio buttons.
        add( rotationPanel, new GridBagConstraints( 1, 9, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( rotationButton, new GridBagConstraints( 3, 9, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                                                     new Insets( 0, 10, 10, 0 ), 0, 0 ) );

        add( sample, new GridBagConstraints( 0, 10, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        // The preview sits in the last row with vertical weight 1, so any extra height goes to
        // that row. Because its fill is NONE, it keeps its preferred 120 by 72 size.
        add( rotationPreview, new GridBagConstraints( 0, 11, 4, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Set the rotation button depending which rotation radio button is selected.
     */
    private void updateRotation()
    {
        // Checks 90, 180 and 270 in turn. When no radio is selected, including after
        // applyEntityState has cleared the group, the default value falls back to 0.
        if( rotation90Radio.isSelected() )
        {
            rotationButton.setDefaultValue( 90 );
        }
        else if( rotation180Radio.isSelected() )
        {
            rotationButton.setDefaultValue( 180 );
        }
        else if( rotation270Radio.isSelected() )
        {
            rotationButton.setDefaultValue( 270 );
        }
        else
        {
            rotationButton.setDefaultValue( 0 );
        }
    }

    private void syncPreview()
    {
        // The first call, from the constructor, takes the else branch and only wires up
        // radioListener. Each later call, such as the one at the end of loadSelection, copies the
        // current controls into the preview directly.
        if( radioListener != null )
        {
            //Preview sync
            ChartOption option;
            option = (ChartOption)horAlignCombo.getSelectedItem();
            if( option != null )
            {
                rotationPreview.setHorAlignment( option.getKey() );
            }
            else
            {
                // With no horizontal alignment selected, the preview uses key 1, the left
                // placement. Vertical alignment is not copied in this branch; the preview receives
                // it only when vertAlignCombo fires radioListener.
                rotationPreview.setHorAlignment( 1 );
            }

            option = (ChartOption)glyphCombo.getSelectedItem();
            if( option != null )
            {
                rotationPreview.setGlyphOrientation( option.getKey() );
            }
            else
            {
                // With no glyph orientation selected, the preview uses orientation 0.
                rotationPreview.setGlyphOrientation( 0 );
            }
            // Rotation stays 0 when no radio is selected. Otherwise the label of the selected
            // radio is parsed without its degree sign, so "180°" gives 180.
            int rotation = 0;
            Enumeration< ? > selElements = rotationGroup.getElements();
            while( selElements.hasMoreElements() )
            {
                JRadioButton radio = (JRadioButton)selElements.nextElement();
                if( radio.isSelected() )
                {
                    String name = radio.getText();
                    rotation = Integer.parseInt( name.substring( 0, name.length() - 1 ) );
                    break;
                }
            }
            rotationPreview.setRotation( rotation );
        }
        else
        {
            //Preview sync
            radioListener = new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    ChartOption option;
                    // One listener serves the three combos and the four radios, so the event
                    // source decides which preview property is updated. Any source that is not one
                    // of the combos is treated as a radio button.
                    if( e.getSource() == horAlignCombo )
                    {
                        option = (ChartOption)horAlignCombo.getSelectedItem();
                        // A null combo selection is ignored here and leaves the preview unchanged.
                        if( option != null )
                        {
                            rotationPreview.setHorAlignment( option.getKey() );
                        }
                    }
                    else if( e.getSource() == vertAlignCombo )
                    {
                        option = (ChartOption)vertAlignCombo.getSelectedItem();
                        if( option != null )
                        {
                            rotationPreview.setVerAlignment( option.getKey() );
                        }
                    }
                    else if( e.getSource() == glyphCombo )
                    {
                        option = (ChartOption)glyphCombo.getSelectedItem();
                        if( option != null )
                        {
                            rotationPreview.setGlyphOrientation( option.getKey() );
                        }
                    }
                    else
                    {
                        JRadioButton radio = (JRadioButton)e.getSource();
                        // A radio fires this listener on each click, and only a selected radio
                        // updates the preview's rotation.
                        if( radio.isSelected() )
                        {
                            String name = radio.getText();
                            int rotation = Integer.parseInt( name.substring( 0, name.length() - 1 ) );
                            rotationPreview.setRotation( rotation );
                        }
                    }
                }
            };

            rotation0Radio.addActionListener( radioListener );
            rotation90Radio.addActionListener( radioListener );
            rotation180Radio.addActionListener( radioListener );
            rotation270Radio.addActionListener( radioListener );
            horAlignCombo.addActionListener( radioListener );
            vertAlignCombo.addActionListener( radioListener );
            glyphCombo.addActionListener( radioListener );
        }
    }

    private void addRotationListeners()
    {
        // After this, each radio carries the default-value listener, the preview listener and this
        // change notifier.
        rotation0Radio.addActionListener( rotationListener );
        rotation90Radio.addActionListener( rotationListener );
        rotation180Radio.addActionListener( rotationListener );
        rotation270Radio.addActionListener( rotationListener );
    }

    /**
     * Fills in the selected values of the EditorSelection objects array into the controls.
     * @param sel the EditorSelection object
     */
    @Override
    public void loadSelection( EditorSelection sel )
    {
        super.loadSelection( sel );

        Object[] objects = sel.getValues();

        bindSelection( sel );

        // Each index is both a row of formulaAccessors and the entity type that applyEntityState
        // and isEntityEnabled switch on. Columns 0 and 1 of a row name the value and formula
        // getters.
        int index = 0;
        // 0 = Horizontal Alignment
        applyEntityState( index, getCommonValue( formulaAccessors[index][0], objects ),
                          getCommonValue( formulaAccessors[index][1], objects ) );
        // 1 = Vertical Alignment
        index = 1;
        applyEntityState( index, getCommonValue( formulaAccessors[index][0], objects ),
                          getCommonValue( formulaAccessors[index][1], objects ) );
        // 2 = Textinterpretation
        index = 2;
        applyEntityState( index, getCommonValue( formulaAccessors[index][0], objects ),
                          getCommonValue( formulaAccessors[index][1], objects ) );
        // 3 = Numeral Language
        index = 3;
        // Numeral language has no formula getter, so null is passed directly instead of calling
        // getCommonValue with a null accessor name.
        applyEntityState( index, getCommonValue( formulaAccessors[index][0], objects ), null );
        // 4 = Manual Format
        index = 4;
        // Manual format has only a formula, so the value argument is null and case 4 of
        // applyEntityState judges validity from the formula.
        applyEntityState( index, null, getCommonValue( formulaAccessors[index][1], objects ) );
        // 5 = Rotation
        index = 5;
        applyEntityState( index, getCommonValue( formulaAccessors[index][0], objects ),
                          getCommonValue( formulaAccessors[index][1], objects ) );
        // 6 = Glyph Orientation
        index = 6;
        applyEntityState( index, getCommonValue( formulaAccessors[index][0], objects ),
                          getCommonValue( formulaAccessors[index][1], objects ) );
        //7 = Base Url
        index = 7;
        applyEntityState( index, getCommonValue( formulaAccessors[index][0], objects ),
                          getCommonValue( formulaAccessors[index][1], objects ) );
        //Update preview
        syncPreview();
    }

    /**
     * Sets the controls of one property from its common value and formula. Two sentinel strings
     * mark special common values: EXCEPTION_OBJECT makes the property invalid and disables its
     * controls, while DIFFERENT_OBJECT means the objects disagree and switches on the tristate
     * look.
     */
    private void applyEntityState( int entityType, Object val, Object formula )
    {
        boolean validValue = val != "EXCEPTION_OBJECT";
        boolean tristate = val == "DIFFERENT_OBJECT";
        boolean valIsNull = val == null;
        int icsValue = -1;
        // The current selection is read again so that isEntityEnabled can check object types for
        // each property.
        Object[] objects = getSelection().getValues();

        switch( entityType )
        {
            // Horizontal alignment is checked only against the sentinel and not through
            // isEntityEnabled, so it stays editable for any type of selection.
            case 0: // horizontal alignment
            {
                horAlignCombo.setEnabled( validValue );
                // There are three outcomes. A null or invalid value clears the combo to index -1
                // with tristate off. A mixed value keeps the previous item but shows tristate.
                // Otherwise an option for the Integer key is selected.
                if( validValue && !valIsNull )
                {
                    if( !tristate )
                    {
                        // On this path the value is cast to Integer to get the key for a new
                        // option from the same labeler.
                        icsValue = ( (Integer)val ).intValue();
                        ChartOption option =
                                         horAlignNames.createOption( icsValue );
                        horAlignCombo.setSelectedItem( option );
                        horAlignCombo.setTristate( false );
                    }
                    else
                    {
                        horAlignCombo.setTristate( true );
                    }
                }
                else
                {
                    horAlignCombo.setSelectedIndex( -1 );
                    horAlignCombo.setTristate( false );
                }
                setSelectorState( horAlignButton, formula, validValue );
                break;
            }
            case 1: // vertical alignment
            {
                // The non-short-circuit & still runs isEntityEnabled, whose case 1 returns false
                // when any selected object is a FieldPart or a TextPart.
                validValue = validValue & (isEntityEnabled( entityType, objects ));
                vertAlignCombo.setEnabled( validValue );
                if( validValue && !valIsNull )
                {
                    if( !tristate )
                    {
                        icsValue = ( (Integer)val ).intValue();
                        ChartOption option =
                                           vertAlignNames.createOption( icsValue );
                        vertAlignCombo.setSelectedItem( option );
                        vertAlignCombo.setTristate( false );
                    }
                    else
                    {
                        vertAlignCombo.setTristate( true );
                    }
                }
                else
                {
                    vertAlignCombo.setSelectedIndex( -1 );
                    vertAlignCombo.setTristate( false );
                }
                setSelectorState( vertAlignButton, formula, validValue );
                break;
            }
            case 2: // text interpretation
            {
                validValue = validValue & (isEntityEnabled( entityType, objects ));
                textInterpCombo.setEnabled( validValue );
                if( validValue && !valIsNull )
                {
                    if( !tristate )
                    {
                        icsValue = ( (Integer)val ).intValue();
                        ChartOption option =
                                         textInterpNames.createOption( icsValue );
                        textInterpCombo.setSelectedItem( option );
                        textInterpCombo.setTristate( false );
                    }
                    else
                    {
                        textInterpCombo.setTristate( true );
                    }
                }
                else
                {
                    textInterpCombo.setSelectedIndex( -1 );
                    textInterpCombo.setTristate( false );
                }
                setSelectorState( textInterpButton, formula, validValue );
                break;
            }
            case 3: // numeral language
            {
                validValue = validValue & (isEntityEnabled( entityType, objects ));
                numeralCombo.setEnabled( validValue );
                if( validValue && !valIsNull )
                {
                    if( !tristate )
                    {
                        icsValue = ( (Integer)val ).intValue();
                        ChartOption option =
                                         numeralNames.createOption( icsValue );
                        numeralCombo.setSelectedItem( option );
                        numeralCombo.setTristate( false );
                    }
                    else
                    {
                        numeralCombo.setTristate( true );
                    }
                }
                else
                {
                    numeralCombo.setSelectedIndex( -1 );
                    numeralCombo.setTristate( false );
                }
                // Numeral language has no formula selector, so setSelectorState is not called for
                // it.
                break;
            }
            case 4: //manual Format
            {
                // Validity comes from the formula here, because val is always null for manual
                // format. The entity rule also requires every selected object to be a FieldElement
                // that is not a Proxy.
                validValue = formula != "EXCEPTION_OBJECT" && isEntityEnabled( entityType, objects );
                setSelectorState( manualFormatButton, formula, validValue );
                break;
            }
            case 5: //Rotate
            {
                // Integer.MIN_VALUE means there is no single known angle: the value is invalid,
                // mixed or null.
                int state = Integer.MIN_VALUE;
                if( validValue && !tristate && !valIsNull )
                {
                    state = ( (Integer)val ).intValue();
                }

                Enumeration< ? > selElements = rotationGroup.getElements();
                while( selElements.hasMoreElements() )
                {
                    JRadioButton radio = (JRadioButton)selElements.nextElement();
                    radio.setEnabled( validValue );
                    if( state == Integer.MIN_VALUE )
                    {
                        // A ButtonGroup does not let its selected button simply be deselected. The
                        // selected radio is therefore removed from the group, deselected and added
                        // back, which leaves no angle selected.
                        if( radio.isSelected() )
                        {
                            rotationGroup.remove( radio );
                            radio.setSelected( false );
                            rotationGroup.add( radio );
                        }
                    }
                    else
                    {
                        // Example: a value of 270 matches the label "270°" and selects that radio.
                        // A value that matches no label leaves the current selection as it was.
                        String name = radio.getText();
                        if( state == Integer.parseInt( name.substring( 0, name.length() - 1 ) ) )
                        {
                            radio.setSelected( true );
                        }
                    }
                }
                setSelectorState( rotationButton, formula, validValue );

                break;
            }
            case 6: // 6 = glyph orientation
            {
                // Here a null value also disables the combo. The other combos stay enabled with an
                // empty selection when the value is null.
                validValue = validValue & (!valIsNull && isEntityEnabled( entityType, objects ));
                if( validValue )
                {
                    glyphCombo.setEnabled( true );
                    if( !tristate )
                    {
                        icsValue = ( (Integer)val ).intValue();
                        ChartOption option =
                                         glyphNames.createOption( icsValue );
                        glyphCombo.setSelectedItem( option );
                        glyphCombo.setTristate( false );
                    }
                    else
                    {
                        glyphCombo.setTristate( true );
                    }
                }
                else
                {
                    glyphCombo.setEnabled( false );
                    glyphCombo.setSelectedIndex( -1 );
                    glyphCombo.setTristate( false );
                }
                setSelectorState( glyphButton, formula, validValue );
                break;
            }
            case 7: 
            {
                validValue = validValue & isEntityEnabled( entityType, objects );
                // The text defaults to empty for a null or invalid value. A mixed value shows an
                // empty field in tristate.
                String text = "";
                if( val != null && validValue )
                {
                    text = (String)val;
                }
                if( !tristate )
                {
                    baseUrlField.setText( text );
                    baseUrlField.setTristate( false );
                }
                else
                {
                    baseUrlField.setText( "" );
                    baseUrlField.setTristate( true );
                }
                // The enabled state set here can be changed again by updateBaseUrlState when the
                // text interpretation selection or its formula changes.
                baseUrlField.setEnabled( validValue );
                setSelectorState( baseUrlButton, formula, validValue );
                break;
            }
            default:
            {
                // Only entity types 0 to 7, the rows of formulaAccessors, are accepted.
                throw new IllegalArgumentException( "entityTyp " + entityType + "  not valid" );
            }
        }
    }

    private void setSelectorState( ChartAware selector, Object formula, boolean validValue )
    {
        // The selector follows the validity of its value control. A FormulaField is set as its
        // formula and clears tristate. Any other value only sets tristate, and only when it is the
        // DIFFERENT_OBJECT sentinel, leaving the selector's current formula in place.
        selector.setEnabled( validValue );
        if( formula instanceof FormulaField )
        {
            selector.setTristate( false );
            selector.setFormula( (FormulaField)formula );
        }
        else
        {
            selector.setTristate( formula == "DIFFERENT_OBJECT" );
        }
    }

    /**
     * Writes the values of the controls to the given objects.
     * @param pReports the objects to change
     */
    protected void saveValues( Object[] pReports )
    {
        int ics;
        Object formula;

        // Current values are read from getSelection for comparison, while writes go to pReports;
        // commit passes the same selection for both.
        Object[] objects = getSelection().getValues();
        Object val;

        //handle StandardProperties
        if( horAlignCombo.isEnabled() && !horAlignCombo.isTristate() )
        {
            // A write happens only when the combo is enabled and not mixed. The alignment setter
            // is called only when the selected key differs from the common value: a common value
            // of 2 with selection 2 writes nothing.
            int index = 0;
            ChartOption option = (ChartOption)horAlignCombo.getSelectedItem();
            val = getCommonValue( formulaAccessors[index][0], objects );
            if( option != null )
            {
                ics = option.getKey();

                Integer icsI = new Integer( ics );
                // val holds the common value of all selected objects. A sentinel string never
                // equals an Integer, so in that case the chosen key is always written.
                if( !val.equals( icsI ) )
                {
                    this.invokeOnAll( formulaAccessors[index][2], pReports, new Object[] {icsI},
                                      new Class< ? >[] {int.class} );
                }
            }
            // The formula setter runs whenever the selector is not mixed, and passes its formula
            // even when that formula is null.
            if( !horAlignButton.isTristate() )
            {
                formula = horAlignButton.getFormula();
                this.invokeSetter( formulaAccessors[index][3], pReports, new Object[] {(FormulaField)formula},
                                   new Class< ? >[] {FormulaField.class} );
            }
        }
        if( vertAlignCombo.isEnabled() && !vertAlignCombo.isTristate() )
        {
            int index = 1;
            ChartOption option = (ChartOption)vertAlignCombo.getSelectedItem();
            val = getCommonValue( formulaAccessors[index][0], objects );
            if( option != null )
            {
                ics = option.getKey();

                Integer icsI = new Integer( ics );
                if( !val.equals( icsI ) )
                {
                    this.invokeOnAll( formulaAccessors[index][2], pReports, new Object[] {icsI},
                                      new Class< ? >[] {int.class} );
                }
            }
            if( !vertAlignButton.isTristate() )
            {
                formula = vertAlignButton.getFormula();
                this.invokeSetter( formulaAccessors[index][3], pReports, new Object[] {(FormulaField)formula},
                                   new Class< ? >[] {FormulaField.class} );
            }
        }

        if( textInterpCombo.isEnabled() && !textInterpCombo.isTristate() )
        {
            int index = 2;
            ChartOption option =
                            (ChartOption)textInterpCombo.getSelectedItem();
            // Unlike the alignments, text interpretation is written without comparing it to the
            // current value.
            if( option != null )
            {
                ics = ( (Integer)option.getKey() ).intValue();

                this.invokeOnAll( formulaAccessors[index][2], pReports, new Object[] {new Integer( ics )},
                                  new Class< ? >[] {int.class} );
            }
            if( !textInterpButton.isTristate() )
            {
                formula = textInterpButton.getFormula();
                this.invokeSetter( formulaAccessors[index][3], pReports, new Object[] {(FormulaField)formula},
                                   new Class< ? >[] {FormulaField.class} );
            }
        }
        if( baseUrlField.isEnabled() && !baseUrlField.isTristate() )
        {
            int index = 7;
            String text = baseUrlField.getText();
            // Blank or whitespace-only text is written as null rather than as an empty string.
            if( text.trim().length() == 0 )
            {
                text = null;
            }

            // The base URL value is written on every save while the field is enabled and not
            // mixed, even if it is unchanged.
            this.invokeOnAll( formulaAccessors[index][2], pReports, new Object[] {text}, new Class< ? >[] {String.class} );
            if( !baseUrlButton.isTristate() )
            {
                formula = baseUrlButton.getFormula();
                this.invokeSetter( formulaAccessors[index][3], pReports, new Object[] {(FormulaField)formula},
                                   new Class< ? >[] {FormulaField.class} );
            }
        }
        // Numeral language is written as a value only; it has no formula counterpart.
        if( numeralCombo.isEnabled() && !numeralCombo.isTristate() )
        {
            int index = 3;
            ChartOption option =
                             (ChartOption)numeralCombo.getSelectedItem();
            if( option != null )
            {
                ics = ( (Integer)option.getKey() ).intValue();

                this.invokeOnAll( formulaAccessors[index][2], pReports, new Object[] {new Integer( ics )},
                                  new Class< ? >[] {int.class} );
            }
        }
        // Manual format has no value control, so the selector's own state decides whether its
        // formula is written.
        if( manualFormatButton.isEnabled() && !manualFormatButton.isTristate() )
        {
            int index = 4;
            formula = manualFormatButton.getFormula();
            this.invokeSetter( formulaAccessors[index][3], pReports, new Object[] {(FormulaField)formula},
                               new Class< ? >[] {FormulaField.class} );
        }
        // Rotation is gated only on the 0° radio, because applyEntityState enables all four radios
        // together. A mixed value leaves no radio selected, so the loop then finds nothing and
        // writes no angle.
        if( rotation0Radio.isEnabled() )
        {
            int index = 5;
            Enumeration< ? > selElements = rotationGroup.getElements();
            while( selElements.hasMoreElements() )
            {
                JRadioButton radio = (JRadioButton)selElements.nextElement();
                if( radio.isSelected() )
                {
                    String name = radio.getText();
                    // The label without its degree sign becomes the angle, so "90°" gives 90. It
                    // is passed with int.class as the declared parameter type.
                    Integer icsD = new Integer( name.substring( 0, name.length() - 1 ) );
                    this.invokeOnAll( formulaAccessors[index][2], pReports, new Object[] {icsD},
                                      new Class< ? >[] {int.class} );
                    break;
                }
            }
            if( !rotationButton.isTristate() )
            {
                formula = rotationButton.getFormula();
                this.invokeSetter( formulaAccessors[index][3], pReports, new Object[] {(FormulaField)formula},
                                   new Class< ? >[] {FormulaField.class} );
            }
        }
        if( glyphCombo.isEnabled() && !glyphCombo.isTristate() )
        {
            int index = 6;
            ChartOption option = (ChartOption)glyphCombo.getSelectedItem();
            if( option != null )
            {
                ics = ( (Integer)option.getKey() ).intValue();

                Integer icsI = new Integer( ics );
                this.invokeOnAll( formulaAccessors[index][2], pReports, new Object[] {icsI},
                                  new Class< ? >[] {int.class} );
            }

            if( !glyphButton.isTristate() )
            {
                formula = glyphButton.getFormula();
                this.invokeSetter( formulaAccessors[index][3], pReports, new Object[] {(FormulaField)formula},
                                   new Class< ? >[] {FormulaField.class} );
            }

        }
        // Only the first selected object is checked. If it is a ReportComponent and DesignerApp
        // finds an editor for it, that editor refreshes its view.
        if( objects[0] instanceof ReportComponent )
        {
            DesignElement editor = DesignerApp.findEditorFor( (ReportComponent)objects[0] );
            if( editor != null )
            {
                editor.refreshView();
            }
        }
    }

    /**
     * Find out if the groups of controls affected by the entity is to be enabled.
     * @param entityType the entity type.
     * @param objects the selected components.
     * @return true if the controls are to be enabled
     */
    private boolean isEntityEnabled( int entityType, Object[] objects )
    {
        // Entity types with no case, such as 0, 5 and 6, return true, and so does any case whose
        // loop ends without returning. An empty selection therefore enables every group.
        switch( entityType )
        {
            case 1: //vertalign
            {
                // One FieldPart or TextPart anywhere in the selection is enough to disable
                // vertical alignment.
                for( int loop1 = 0; loop1 < objects.length; loop1++ )
                {
                    Object object = objects[loop1];
                    if( object instanceof FieldPart || object instanceof TextPart )
                    {
                        return false;
                    }
                }
                break;
            }
            case 2:
            {
                // Usually the first object decides. A FieldElement, or a Proxy whose handler is a
                // FieldDefaultPropertiesHandler, is enabled only for value type 11. A Proxy with
                // another handler is skipped, and the next object decides. Any other object
                // disables.
                for( int i = 0; i < objects.length; i++ )
                {
                    if( objects[i] instanceof FieldElement )
                    {
                        return ReportUtils.getValueType( ( (FieldElement)objects[i] ).getField() ) == 11;
                    }
                    else if( objects[i] instanceof Proxy )
                    {
                        InvocationHandler h = Proxy.getInvocationHandler( objects[i] );
                        if( h instanceof com.inet.designer.defaultproperties.FieldDefaultPropertiesHandler )
                        {
                            return ( (com.inet.designer.defaultproperties.FieldDefaultPropertiesHandler)h ).getValueType() == 11;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
                break;
            }
            case 3:
            {
                // The first FieldElement or handler-backed Proxy decides, and enables for value
                // types 6, 7, 9, 10 and 15. Other objects are skipped, so a selection containing
                // none of these kinds returns true.
                for( int loop1 = 0; loop1 < objects.length; loop1++ )
                {
                    if( objects[loop1] instanceof FieldElement )
                    {
                        int valueType = ReportUtils.getValueType( ( (FieldElement)objects[loop1] ).getField() );
                        return valueType == 7 || valueType == 9
                               || valueType == 15 || valueType == 6
                               || valueType == 10;
                    }
                    else if( objects[loop1] instanceof Proxy )
                    {
                        InvocationHandler h = Proxy.getInvocationHandler( objects[loop1] );
                        if( h instanceof com.inet.designer.defaultproperties.FieldDefaultPropertiesHandler )
                        {
                            int valueType = ( (com.inet.designer.defaultproperties.FieldDefaultPropertiesHandler)h ).getValueType();
                            return valueType == 7 || valueType == 9
                                   || valueType == 15 || valueType == 6
                                   || valueType == 10;
                        }
                    }
                }
                break;
            }
            case 4:
            {
                // Every object must be a FieldElement, and none may be a Proxy.
                for( int loop1 = 0; loop1 < objects.length; loop1++ )
                {
                    if( !(objects[loop1] instanceof FieldElement) || objects[loop1] instanceof Proxy )
                    {
                        return false;
                    }
                }
                break;
            }
            case 7: // base url
            {
                // The first object decides. It needs value type 11 and either text interpretation
                // key 3 or a non-empty text interpretation formula. A Proxy without the field
                // handler, or any other kind of object, disables the base URL.
                for( int i = 0; i < objects.length; ++i )
                {
                    if( objects[i] instanceof FieldElement )
                    {
                        boolean supported =
                                            ReportUtils.getValueType( ( (FieldElement)objects[i] ).getField() ) == 11;
                        return supported
                               && ( ( (FieldElement)objects[i] ).getTextInterpretation() == 3 || ( ( (FieldElement)objects[i] ).getTextInterpretationFormula() != null && !( (FieldElement)objects[i] ).getTextInterpretationFormula().isEmpty() ) );
                    }
                    else if( objects[i] instanceof Proxy )
                    {
                        Proxy p = (Proxy)objects[i];
                        InvocationHandler h = Proxy.getInvocationHandler( p );
                        if( h instanceof com.inet.designer.defaultproperties.FieldDefaultPropertiesHandler )
                        {
                            boolean supported = ( (com.inet.designer.defaultproperties.FieldDefaultPropertiesHandler)h ).getValueType() == 11;
                            // A Proxy must also implement TextInterpretationProperties, because
                            // its interpretation and formula are read through that interface.
                            return supported
                                   && ( p instanceof TextInterpretationProperties
                                   && ( ( (TextInterpretationProperties)objects[i] ).getTextInterpretation() == 3 || ( ( (TextInterpretationProperties)objects[i] ).getTextInterpretationFormula() != null && !( (TextInterpretationProperties)objects[i] ).getTextInterpretationFormula().isEmpty() ) ) );
                        }
                        return false;
                    }
                    else
                    {
                        return false;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Writes the values of the controls to the selected objects.
     */
    public void commit()
    {
        // This one array is both the comparison base and the write target in saveValues.
        Object[] objects = getSelection().getValues();
        saveValues( objects );
    }

    public void cleanUp()
    {
        // Passes this panel to cleanUpEditors.
        cleanUpEditors( this );
    }

    /**
     * Short description of the property panel.
     * @return the short description as a String
     */
    public String getDescription()
    {
        return Messages.getMsg( "DPropertiesText.description" );
    }

    /**
     * Icon to show when this property wizard panel is displayed.
     * @return the icon
     */
    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/text_32.gif" );
    }

    /**
     * Returns the help id of this EditorPanel
     * @return the help id
     */
    public String help()
    {
        return "P_Text";
    }

    //all the preview stuff
    /**
     * Visual Preview of rotation and glyph orientation.
     */
    private RotationPreview rotationPreview;

    /**
     * Draws letters A to H on a grid of 12-pixel cells, with A to D as one line of text and E to H
     * as the second. Their positions follow the current rotation, alignments and glyph
     * orientation. Each setter clamps its input, recomputes the layout or the glyph transform, and
     * repaints.
     */
    private class RotationPreview extends JComponent
    {
        /**
         * Always 0, 90, 180 or 270, because setRotation maps any other angle to 0.
         */
        private int rotationDegrees;
        private int glyphOrientation;
        /**
         * Result of the rotationTable lookup in updateRotationTransform. It selects both the glyph
         * rotation and the centering offsets used in drawGlyph.
         */
        private int effectiveOrientation;

        /**
         * Both alignments start at 1, which matches the letter positions set in init.
         */
        private int horAlignment = 1;
        private int vertAlignment = 1;

        /**
         * One transform shared by all eight letters; updateRotationTransform replaces its rotation
         * in place.
         */
        private AffineTransform rotationTransform = new AffineTransform();

        /**
         * layoutGlyphs places element 0 of each array, and shiftGlyphs places the rest relative to
         * it.
         */
        private GlyphLetter[] topGlyphs;
        private GlyphLetter[] bottomGlyphs;

        /*
         * Each row starts with a rotation angle, followed by pairs of a glyph orientation and the resulting effective
         * orientation of the glyphs.
         */
        private int[][] rotationTable = {
                                          {0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 4},
                                          {90, 1, 4, 2, 3, 3, 1, 4, 2, 0, 2},
                                          {180, 1, 2, 2, 1, 3, 4, 4, 3, 0, 3},
                                          {270, 1, 3, 2, 4, 3, 2, 4, 1, 0, 1},
        };

        /**
         * Constructor.
         */
        private RotationPreview()
        {
            // The 12-point font matches the 12-pixel cell size that GlyphLetter positions use.
            setFont( new Font( "SansSerif", Font.BOLD, 12 ) );
            init();
        }

        private void init()
        {
            topGlyphs = new GlyphLetter[4];
            bottomGlyphs = new GlyphLetter[4];
            // Eight letters: indices 0 to 3 form the top line and 4 to 7 the bottom line. The
            // starting cells, rows 0 and 1 at columns 0 to 3, are the same as layoutGlyphs gives
            // for rotation 0 with alignments 1 and 1.
            char letters[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H'};
            for( int c = 0; c < topGlyphs.length; c++ )
            {
                topGlyphs[c] = new GlyphLetter( letters[c] );
                bottomGlyphs[c] = new GlyphLetter( letters[c + 4] );
                topGlyphs[c].setPosition( 0, c );
                bottomGlyphs[c].setPosition( 1, c );
            }
        }

        protected void paintComponent( Graphics g )
        {
            // The superclass paints first. Then a border one shade darker than the background is
            // drawn, and each letter is drawn in black.
            super.paintComponent( g );
            int w = getWidth();
            int h = getHeight();
            g.setColor( getBackground().darker() );
            g.drawRect( 0, 0, w - 1, h - 1 );
            g.setColor( Color.BLACK );

            // render GlyphLetters
            for( GlyphLetter topGlyph : topGlyphs )
            {
                // drawGlyph needs Graphics2D for glyph vectors, so the Graphics is cast.
                topGlyph.drawGlyph( (Graphics2D)g );
            }
            for( GlyphLetter bottomGlyph : bottomGlyphs )
            {
                bottomGlyph.drawGlyph( (Graphics2D)g );
            }
            // end render GlyphLetters
        }

        /**
         * Finds the row whose first cell equals rotationDegrees. It then scans the odd-indexed
         * cells for glyphOrientation and takes the next cell as the effective orientation.
         * Examples: 90° with orientation 1 gives 4, so glyphs stay upright; 90° with orientation 0
         * gives 2, which turns each glyph 270°. Neither loop is bounded, so both rely on the
         * setters keeping the fields to values that occur in the table.
         */
        void updateRotationTransform()
        {
            int index = 0;

            //First: find the row in the matrix
            while( rotationTable[index][0] != rotationDegrees )
            {
                index++;
            }

            // detect the value in the matrix that is equal to glyphOrientation
            // use the next cell to find the glyph's effective orientation
            int orientationIndex = 1;
            while( rotationTable[index][orientationIndex] != glyphOrientation )
            {
                orientationIndex = orientationIndex + 2;
            }

            effectiveOrientation = rotationTable[index][orientationIndex + 1];

            int rotation = 0;
            // Effective orientation 1 turns the glyphs 90°, 2 turns them 270° and 3 turns them
            // 180°. Orientations 0 and 4 leave them unrotated.
            switch( effectiveOrientation )
            {
                case 1:
                    rotation = 90;
                    break;
                case 2:
                    rotation = 270;
                    break;
                case 4:
                case 0:
                    rotation = 0;
                    break;
                case 3:
                    rotation = 180;
                    break;
            }
            rotationTransform.setToRotation( Math.toRadians( rotation ) );
        }

        private void setGlyphOrientation( int orientation )
        {
            // Any value outside 0 to 4 becomes 4, so the table lookup always finds a match.
            if( orientation != 1

                && orientation != 2

                && orientation != 3

                && orientation != 4

                && orientation != 0 )

            {
                orientation = 4;
            }
            glyphOrientation = orientation;
            updateRotationTransform();
            repaint();
        }

        private void setHorAlignment( int alignment )
        {
            // Any value outside 0 to 3 becomes 1, so key 4 from horAlignCombo previews like key 1.
            if( alignment != 1

                && alignment != 2

                && alignment != 3

                && alignment != 0 )

            {
                alignment = 1;
            }
            horAlignment = alignment;
            layoutGlyphs();
            repaint();
        }

        private void setVerAlignment( int alignment )
        {
            // Any value outside 1 to 3 becomes 1.
            if( alignment != 1

                && alignment != 2

                && alignment != 3 )

            {
                alignment = 1;
            }
            vertAlignment = alignment;
            layoutGlyphs();
            repaint();
        }

        private void setRotation( int degrees )
        {
            // Any angle other than the four table angles becomes 0. Both the transform and the
            // layout depend on rotation, so both are recomputed.
            if( degrees != 0 && degrees != 90 && degrees != 180 && degrees != 270 )
            {
                degrees = 0;
            }
            rotationDegrees = degrees;
            updateRotationTransform();
            layoutGlyphs();
            repaint();
        }

        /**
         * Layout and display of the text. It first sets the origin of the top-left glyphs based on alignments and
         * rotation. Then it shifts the origin of the remaining glyphs according to the top-left glyph.
         */
        private void layoutGlyphs()
        {
            // vertical covers 90 and 270, where the letters of a line run along a column. sign is
            // the step between successive letters: +1 for 0 and 270, -1 for 90 and 180.
            boolean vertical = rotationDegrees == 90 || rotationDegrees == 270;
            int sign = rotationDegrees == 0 || rotationDegrees == 270 ? 1 : -1;
            int vIndex = 0;
            // vIndex is the offset in cells along the alignment axis: top 0, centered 2 or 4,
            // bottom 4 or 8. The larger values apply when text runs vertically, where the 120 by
            // 72 preview gives 10 columns instead of 6 rows.
            switch( vertAlignment )
            {
                case 1:
                {
                    vIndex = 0;
                    break;
                }
                case 2:
                {
                    vIndex = vertical ? 4 : 2;
                    break;
                }
                case 3:
                {
                    vIndex = vertical ? 8 : 4;
                    break;
                }
            }
            // Example at 0° with horAlignment 2 and vertAlignment 3: vIndex is 4. The top line
            // starts at row 4, column 3 and the bottom line at row 5, column 3. Shifting by +1
            // puts A to D in columns 3 to 6.
            if( rotationDegrees == 0 )
            {
                switch( horAlignment )
                {
                    case 1:
                    case 0:
                    {
                        setTopGlyph( 0 + vIndex, 0 );
                        setBottomGlyph( 1 + vIndex, 0 );
                        break;
                    }
                    case 2:
                    {
                        setTopGlyph( 0 + vIndex, 3 );
                        setBottomGlyph( 1 + vIndex, 3 );
                        break;
                    }
                    default:
                    {
                        setTopGlyph( 0 + vIndex, 6 );
                        setBottomGlyph( 1 + vIndex, 6 );
                        break;
                    }
                }
            }
            else if( rotationDegrees == 90 )
            {
                // At 90° both lines start in row 5 and run upward, because sign is -1. With
                // alignments 1 and 1, A lands at row 5, column 0 and D at row 2, column 0, while E
                // to H fill column 1.
                switch( horAlignment )
                {
                    case 1:
                    case 0:
                    {
                        setTopGlyph( 5, 0 + vIndex );
                        setBottomGlyph( 5, 1 + vIndex );
                        break;
                    }
                    case 2:
                    {
                        setTopGlyph( 4, 0 + vIndex );
                        setBottomGlyph( 4, 1 + vIndex );
                        break;
                    }
                    default:
                    {
                        setTopGlyph( 3, 0 + vIndex );
                        setBottomGlyph( 3, 1 + vIndex );
                        break;
                    }
                }
            }
            else if( rotationDegrees == 180 )
            {
                // At 180° each line starts at column 9, 6 or 3 and runs leftward. The top line
                // sits one row below the bottom line, and vIndex moves both lines up.
                switch( horAlignment )
                {
                    case 1:
                    case 0:
                    {
                        setTopGlyph( 5 - vIndex, 9 );
                        setBottomGlyph( 4 - vIndex, 9 );
                        break;
                    }
                    case 2:
                    {
                        setTopGlyph( 5 - vIndex, 6 );
                        setBottomGlyph( 4 - vIndex, 6 );
                        break;
                    }
                    default:
                    {
                        setTopGlyph( 5 - vIndex, 3 );
                        setBottomGlyph( 4 - vIndex, 3 );
                        break;
                    }
                }
            }
            else if( rotationDegrees == 270 )
            {
                // At 270° each line starts in row 0, 1 or 2 and runs downward. The top line is one
                // column to the right of the bottom line, and vIndex moves both lines left.
                switch( horAlignment )
                {
                    case 1:
                    case 0:
                    {
                        setTopGlyph( 0, 9 - vIndex );
                        setBottomGlyph( 0, 8 - vIndex );
                        break;
                    }
                    case 2:
                    {
                        setTopGlyph( 1, 9 - vIndex );
                        setBottomGlyph( 1, 8 - vIndex );
                        break;
                    }
                    default:
                    {
                        setTopGlyph( 2, 9 - vIndex );
                        setBottomGlyph( 2, 8 - vIndex );
                        break;
                    }
                }
            }
            // Runs after the first letters are placed, because every shift is measured from the
            // letter before it.
            shiftGlyphs( vertical, sign, topGlyphs );
            shiftGlyphs( vertical, sign, bottomGlyphs );
        }

        void setTopGlyph( int row, int column )
        {
            // Only the first letter is placed here; shiftGlyphs positions the other three from it.
            topGlyphs[0].setPosition( row, column );
        }

        void setBottomGlyph( int row, int column )
        {
            bottomGlyphs[0].setPosition( row, column );
        }

        /**
         * Puts each letter one cell from the one before it, stepping through rows when vertical
         * and through columns otherwise. The previous cell is read back from its pixel origin.
         */
        void shiftGlyphs( boolean vertical, int sign, GlyphLetter[] glyphArray )
        {
            for( int s = 1; s < glyphArray.length; s++ )
            {
                int base = glyphArray[s - 1].getColumnIndex();
                int index = glyphArray[s - 1].getRowIndex();
                if( vertical )
                {
                    glyphArray[s].setPosition( index + sign, base );
                }
                else
                {
                    glyphArray[s].setPosition( index, base + sign );
                }
            }
        }

        /**
         * @see javax.swing.JComponent#getPreferredSize()
         */
        public Dimension getPreferredSize()
        {
            // 120 by 72 pixels gives 10 columns by 6 rows of 12-pixel cells, the range that
            // layoutGlyphs fills (columns 0 to 9, rows 0 to 5).
            return new Dimension( 120, 72 );
        }

        /**
         * @see javax.swing.JComponent#getMinimumSize()
         */
        public Dimension getMinimumSize()
        {
            // The minimum equals the preferred size, so the layout will not shrink the preview
            // below its grid.
            return getPreferredSize();
        }

        /**
         * Class to draw and position letters.
         */
        class GlyphLetter
        {
            /**
             * originX is the left edge of the letter's cell, and originY its bottom edge;
             * drawGlyph offsets from both.
             */
            private int originX, originY;
            private char letter;

            /**
             * Constructor.
             * @param l the letter
             */
            GlyphLetter( char l )
            {
                letter = l;
            }

            /**
             * Draws the letter, positioned depending on its rotation.
             * @param g the Graphics2D object
             */
            void drawGlyph( Graphics2D g )
            {
                // Rotates the letter with the shared transform, then measures the rotated outline
                // so the letter can be centered in its 12-pixel cell.
                FontRenderContext frc = g.getFontRenderContext();
                GlyphVector gv = g.getFont().createGlyphVector( frc, new char[] {letter} );
                gv.setGlyphTransform( 0, rotationTransform );
                Rectangle2D bntest = gv.getGlyphOutline( 0 ).getBounds2D();

                float x;
                float y;
                float w = (float)bntest.getWidth();
                float h = (float)bntest.getHeight();

                x = y = 0f;
                // Each effective orientation uses different offsets, because a rotated outline
                // extends in a different direction from its drawing point. Upright example: an 8
                // by 9 outline in the cell at row 4, column 3 has origin (36, 60) and is drawn at
                // (38, 58.5).
                switch( effectiveOrientation )
                {
                    case 2:
                    {
                        x = originX + ( 12f + h ) / 2f;
                        y = originY - ( 12f - w ) / 2f;
                        break;
                    }
                    case 1:
                    {
                        x = originX + ( 12f - h ) / 2f;
                        y = originY - ( 12f + w ) / 2f;
                        break;
                    }
                    case 0:
                    case 4:
                    {
                        x = originX + ( 12f - w ) / 2f;
                        y = originY - ( 12f - h ) / 2f;
                        break;
                    }
                    case 3:
                    {
                        x = originX + ( 12f + w ) / 2f;
                        y = originY - ( 12f + h ) / 2f;
                        break;
                    }
                }

                g.drawGlyphVector( gv, x, y );
            }

            /**
             * Sets the position of the glyph to the given cell.
             */
            void setPosition( int row, int column )
            {
                // Example: row 4, column 3 gives origin (36, 60); the row is shifted by one so
                // that the origin is the bottom edge of the cell.
                this.originX = 12 * column;
                this.originY = 12 * ( row + 1 );
            }

            int getRowIndex()
            {
                // Reverses setPosition: an originY of 60 gives row 4.
                return originY / 12 - 1;
            }

            int getColumnIndex()
            {
                // Reverses setPosition: an originX of 36 gives column 3.
                return originX / 12;
            }
        }

    }
    // end all the preview stuff
}
