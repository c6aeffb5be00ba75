/*
 * Panel for the default choice: it shows one localized explanatory label and produces no format
 * object of its own. getFormat yields null, buildFormat builds nothing, matches rejects every
 * format, and refreshPreview hands a fixed localized message to the hosting dialog.
 */
package com.inet.designer.chart.gui.chartformat;

import com.inet.designer.i18n.Messages;
import com.inet.report.chart.format.ChartFormat;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DefaultFormatPanel extends FormatPanel
{

    private ChartFormatDialog host;

    public DefaultFormatPanel( ChartFormatDialog host )
    {
        super( host );
        this.host = host;

        setLayout( new GridBagLayout() );

        add( new JLabel( Messages.get( "ChartFormater.defaultText" ) ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        // The empty panel in row 2 carries both weights of 1, so it takes any spare space and
        // keeps the label pinned at the top left.
        add( new JPanel(), new GridBagConstraints( 0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#getFormat()
     */
    @Override
    public ChartFormat getFormat()
    {
        return null;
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
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#buildFormat()
     */
    @Override
    protected void buildFormat()
    {
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#getPreviewText()
     */
    @Override
    protected String getPreviewText()
    {
        return Messages.get( "ChartFormater.default" );
    }

    /* (non-Javadoc)
     * @see com.inet.designer.chart.gui.chartformat.FormatPanel#matches(com.inet.report.chart.format.ChartFormat)
     */
    @Override
    public boolean matches( ChartFormat format )
    {
        // Rejects every format, null included, so this panel never takes over a format loaded into
        // the dialog.
        return false;
    }

}
