/*
 * Edits a FixedNumberFormat of one fixed type through a decimal-places spinner, a
 * thousands-separator check box, a negative-number combo and, for type 0 only, an abbreviation
 * combo. Every control and the preview field report to one shared FormatPanelListener, which calls
 * refreshPreview. That rebuilds the format from the controls via buildFormat and hands the
 * formatted preview text to the host dialog. matches works the other way, copying an existing
 * format of the same type into the controls. getFormat also rebuilds first, so each call returns a
 * new object built from the current control state.
 */
package com.inet.designer.chart.gui.chartformat;

import com.inet.designer.i18n.Messages;
import com.inet.report.chart.format.Abbreviation;
import com.inet.report.chart.format.ChartFormat;
import com.inet.report.chart.format.FixedNumberFormat;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class FixedNumberFormatPanel extends FormatPanel
{

    private ChartFormatDialog host;

    private FormatPanelListener listener = new FormatPanelListener( this );

    private JSpinner decimalPlacesSpinner;

    private JCheckBox thousandsCheckBox;

    private JComboBox negativeCombo;

    private JComboBox abbreviationCombo;

    private JTextField previewField;

    /**
     * Fallback text parsed when the preview field is empty; the preview then shows this value in
     * the current format.
     */
    private String sampleValue = "-1234.5678";

    private FixedNumberFormat numberFormat;

    /**
     * Passed to each new FixedNumberFormat; abbreviationCombo is created only when this is 0 and
     * stays null for any other type.
     */
    private int type;

    public FixedNumberFormatPanel( ChartFormatDialog host, int type )
    {
        super( host );
        this.host = host;
        this.type = type;
        setLayout( new GridBagLayout() );

        add( new JLabel( Messages.get( "ChartFormater.DecimalPlaces" ) ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        // Starts at 2 decimal places and allows 0 to 10 in steps of 1.
        decimalPlacesSpinner = new JSpinner( new SpinnerNumberModel( 2, 0, 10, 1 ) );
        decimalPlacesSpinner.addChangeListener( listener );
        add( decimalPlacesSpinner, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        thousandsCheckBox = new JCheckBox( Messages.get( "ChartFormater.UseThousandsSeperator" ), true );
        thousandsCheckBox.addChangeListener( listener );
        add( thousandsCheckBox, new GridBagConstraints( 0, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        add( new JLabel( Messages.get( "ChartFormater.Negative" ) ), new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        // each item holds the minus symbol value of the format
        negativeCombo = //
            new JComboBox( new ComboItem[] { new ComboItem( "-123", new Integer( 0 ) ), new ComboItem( "(123)", new Integer( 2 ) ) } );
        negativeCombo.addActionListener( listener );
        add( negativeCombo, new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        // the abbreviation is only offered for format type 0
        if( type == 0 )
        {
            add( new JLabel( Messages.get( "ChartFormater.Abbreviation" ) ), new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
            // Each item pairs a localized label with an Abbreviation constant, which buildFormat
            // reads back from the selection and matches looks up via ComboItem.findItem.
            abbreviationCombo =//
                new JComboBox( new ComboItem[] { new ComboItem( Messages.get("ChartFormater.None"), Abbreviation.ABBREVIATION_NONE ),//
                                                 new ComboItem( Messages.get("ChartFormater.Thousands"), Abbreviation.ABBREVIATION_THOUSANDS ),//
                                                 new ComboItem( Messages.get("ChartFormater.Millions"), Abbreviation.ABBREVIATION_MILLIONS ),//
                                                 new ComboItem( Messages.get("ChartFormater.Billions"), Abbreviation.ABBREVIATION_BILLIONS )//
                } );
            abbreviationCombo.addActionListener( listener );
            add( abbreviationCombo, new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        }

        add( new JPanel(), new GridBagConstraints( 0, 4, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        add( new JLabel( Messages.get( "ChartFormater.PreviewValue" ) ), new GridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        previewField = new JTextField();
        // Key releases in the preview field refresh the preview, so typing a test value reformats
        // it at once.
        previewField.addKeyListener( listener );
        add( previewField, new GridBagConstraints( 1, 5, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#getFormat()
     */
    @Override
    public ChartFormat getFormat()
    {
        buildFormat();
        return numberFormat;
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#refreshPreview()
     */
    @Override
    public void refreshPreview()
    {
        host.setPreviewText( getPreviewText() );
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#getPreviewText()
     */
    @Override
    protected String getPreviewText()
    {
        // The format is rebuilt from the controls before formatting, so the preview never lags
        // behind a just-changed control.
        buildFormat();
        String text = previewField.getText().trim();
        // A blank field falls back to sampleValue; a cleared field with default settings formats
        // -1234.5678 with 2 decimal places.
        if( text.length() == 0 )
            text = sampleValue;
        try
        {
            double val = Double.parseDouble( text );
            return numberFormat.format( val );
        }
        catch( Exception e )
        {
            // Any exception while parsing or formatting, for example on the text "12a", yields a
            // localized message instead of a number.
            return Messages.get( "ChartFormater.NotNumber" );
        }
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#buildFormat()
     */
    @Override
    protected void buildFormat()
    {
        // A fresh object is made on each call, so a format returned earlier by getFormat is not
        // changed by later edits.
        numberFormat = new FixedNumberFormat( type );

        // Guarded by type because abbreviationCombo is null for any other type.
        if( type == 0 )
            numberFormat.setAbbreviation( (Abbreviation)( (ComboItem)abbreviationCombo.getSelectedItem() ).getItem() );

        try
        {
            // The spinner value is converted through its string form; if that does not parse as an
            // int, the decimal places stay as the new format set them.
            numberFormat.setNumberOfDecimalPlaces( Integer.parseInt( decimalPlacesSpinner.getValue().toString() ) );
        }
        catch( NumberFormatException e )
        {
            // do nothing here
        }
        numberFormat.setUseThousandSeparator( thousandsCheckBox.isSelected() );
        // The selected item's Integer, 0 for "-123" or 2 for "(123)", becomes the minus symbol.
        numberFormat.setMinusSymbol( ( (Integer)( (ComboItem)negativeCombo.getSelectedItem() ).getItem() ).intValue() );
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#matches(com.inet.report.chart.format.ChartFormat)
     */
    @Override
    public boolean matches( ChartFormat chartFormat )
    {
        if( chartFormat instanceof FixedNumberFormat )
        {
            FixedNumberFormat format = (FixedNumberFormat)chartFormat;
            if( format.getType() != type )
                return false;

            // Setting the controls can notify the shared listener and so refresh the preview while
            // the format is being loaded.
            thousandsCheckBox.setSelected( format.isUseThousandSeparator() );
            decimalPlacesSpinner.setValue( new Integer( format.getNumberOfDecimalPlaces() ) );
            if( format.getType() == 0 )
            {
                ComboItem comboItem = ComboItem.findItem( abbreviationCombo, format.getAbbreviation() );
                // findItem returns null for a value the combo does not offer; the current
                // selection is then kept.
                if( comboItem != null )
                    abbreviationCombo.setSelectedItem( comboItem );
            }
            // The minus symbol is boxed so findItem can compare it with the Integer items through
            // equals.
            ComboItem comboItem = ComboItem.findItem( negativeCombo, new Integer( format.getMinusSymbol() ) );
            if( comboItem != null )
                negativeCombo.setSelectedItem( comboItem );
            return true;
        }
        return false;
    }
}
