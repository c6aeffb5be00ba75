/*
 * Edits a PatternNumberFormat through a free-text pattern field, helped by a read-only table of
 * six sample patterns, each beside the sample value formatted with it. Double-clicking a table row
 * copies its pattern into the field. Key releases in the pattern or preview field and table double
 * clicks reach the shared FormatPanelListener, whose refreshPreview call rebuilds the format from
 * the field and sends the formatted preview to the host dialog. matches accepts any
 * PatternNumberFormat and loads its pattern into the field.
 */
package com.inet.designer.chart.gui.chartformat;

import com.inet.designer.i18n.Messages;
import com.inet.report.chart.format.ChartFormat;
import com.inet.report.chart.format.PatternNumberFormat;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Implements MouseListener to handle double clicks on the examples table.
 */
public class PatternFormatPanel extends FormatPanel implements MouseListener
{

    private ChartFormatDialog host;

    private FormatPanelListener listener = new FormatPanelListener( this );

    /**
     * Text formatted when the preview field is empty, and the value shown formatted in the
     * examples table.
     */
    private String sampleValue = "-1234.5678";

    private JTextField previewField;

    /**
     * Rebuilt from patternField by buildFormat; the constructor also reuses it to format the
     * examples, leaving it on the last example pattern until the next rebuild.
     */
    private PatternNumberFormat patternFormat;

    private JTextField patternField;

    private JTable examplesTable;

    public PatternFormatPanel( ChartFormatDialog host )
    {
        super( host );
        this.host = host;
        setLayout( new GridBagLayout() );

        add( new JLabel( Messages.get( "ChartFormater.Pattern" ) ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        // Starting pattern; buildFormat reads this field below, so it must exist before that call.
        patternField = new JTextField( "###,##0.00" );
        patternField.addKeyListener( listener );
        add( patternField, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        ComboItem[][] tableData = new ComboItem[6][2];

        // Creates patternFormat so the example rows below can reuse it; without this call it would
        // still be null there.
        buildFormat();
        double val = -1234.5678d;
        try
        {
            // Parses the same sample text the preview falls back to; if that ever fails, the
            // literal -1234.5678 assigned above is kept.
            val = Double.parseDouble( sampleValue );
        }
        catch( Exception e )
        {
        }
        // Each row holds the pattern in column 0 and the sample formatted with it in column 1;
        // both cells keep the pattern as their item, and the table shows their text through
        // toString.
        tableData[0][0] = new ComboItem( "###,##0.00 \u00a4", "###,##0.00 \u00a4" );
        patternFormat.setPattern( "###,##0.00 \u00a4" );
        tableData[0][1] = new ComboItem( patternFormat.format( val ), "###,##0.00 \u00a4" );
        tableData[1][0] = new ComboItem( "#0.00", "#0.00" );
        patternFormat.setPattern( "#0.00" );
        tableData[1][1] = new ComboItem( patternFormat.format( val ), "#0.00" );
        tableData[2][0] = new ComboItem( "0.00%", "0.00%" );
        patternFormat.setPattern( "0.00%" );
        tableData[2][1] = new ComboItem( patternFormat.format( val ), "0.00%" );
        tableData[3][0] = new ComboItem( "0.00'%'", "0.00'%'" );
        patternFormat.setPattern( "0.00'%'" );
        tableData[3][1] = new ComboItem( patternFormat.format( val ), "0.00'%'" );
        tableData[4][0] = new ComboItem( "0.00E00", "0.00E00" );
        patternFormat.setPattern( "0.00E00" );
        tableData[4][1] = new ComboItem( patternFormat.format( val ), "0.00E00" );
        tableData[5][0] = new ComboItem( "#.00;(#.00)", "#.00;(#.00)" );
        patternFormat.setPattern( "#.00;(#.00)" );
        tableData[5][1] = new ComboItem( patternFormat.format( val ), "#.00;(#.00)" );

        examplesTable = new JTable( tableData, new String[] { "", "" } )
        {

            /* (non-Javadoc)
             * @see javax.swing.JTable#isCellEditable(int, int)
             */
            @Override
            public boolean isCellEditable( int row, int column )
            {
                // Cells are never editable, so a double click selects a row for mouseClicked
                // instead of opening an editor.
                return false;
            }

        };
        examplesTable.addMouseListener( this );
        // The shared listener is added after the panel itself, so a double click both copies the
        // pattern and refreshes the preview.
        examplesTable.addMouseListener( listener );
        examplesTable.setSelectionMode( DefaultListSelectionModel.SINGLE_SELECTION );
        examplesTable.getColumnModel().getColumn( 0 ).setHeaderRenderer( null );
        examplesTable.getColumnModel().getColumn( 1 ).setHeaderRenderer( null );


        add( new JLabel( Messages.get( "ChartFormater.Examples" ) ), new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        JPanel examplesPanel = new JPanel( new BorderLayout() );
        // The table sits in a plain panel rather than a scroll pane, so no column header is shown.
        examplesPanel.add( examplesTable, BorderLayout.CENTER );
        // replace the border of the examples field with the same border as the pattern field
        examplesPanel.setBorder( patternField.getBorder() );
        add( examplesPanel, new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        add( new JPanel(), new GridBagConstraints( 0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        add( new JLabel( Messages.get( "ChartFormater.PreviewValue" ) ), new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        previewField = new JTextField();
        previewField.addKeyListener( listener );
        add( previewField, new GridBagConstraints( 1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#buildFormat()
     */
    @Override
    protected void buildFormat()
    {
        patternFormat = new PatternNumberFormat();
        patternFormat.setPattern( patternField.getText() );
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#getFormat()
     */
    @Override
    public ChartFormat getFormat()
    {
        buildFormat();
        return patternFormat;
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#getPreviewText()
     */
    @Override
    protected String getPreviewText()
    {
        // Rebuilt first so the preview always uses the pattern currently typed.
        buildFormat();
        String text = previewField.getText().trim();
        // A blank field falls back to sampleValue, so a cleared field previews -1234.5678 in the
        // current pattern; unparsable text or a failure while formatting gives the localized
        // message.
        if( text.length() == 0 )
            text = sampleValue;
        try
        {
            double val = Double.parseDouble( text );
            return patternFormat.format( val );
        }
        catch( Exception e )
        {
            return Messages.get( "ChartFormater.NotNumber" );
        }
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
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked( MouseEvent e )
    {
        if( e.getClickCount() >= 2 )
        {
            // Column 0 of the selected row holds the pattern item, whose toString gives the
            // pattern text.
            patternField.setText( examplesTable.getValueAt( examplesTable.getSelectedRow(), 0 ).toString() );
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered( MouseEvent e )
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited( MouseEvent e )
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed( MouseEvent e )
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased( MouseEvent e )
    {
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#matches(com.inet.report.chart.format.ChartFormat)
     */
    @Override
    public boolean matches( ChartFormat chartFormat )
    {
        // Any PatternNumberFormat is accepted; setText fires no key event, so loading a pattern
        // does not by itself refresh the preview.
        if( chartFormat instanceof PatternNumberFormat )
        {
            PatternNumberFormat format = (PatternNumberFormat)chartFormat;
            patternField.setText( format.getPattern() );
            return true;
        }
        return false;
    }
}
