package com.inet.designer.dialog.factur;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

import com.inet.designer.DesignerIcons;

/**
 * Panel with a button to duplicate or remove a row of the factur table.
 *
 */
class BackgroundButton extends JPanel
{
    private int padding = 0;

    private JButton button;

    private JPanel spacerPanel = new JPanel();

    /**
     * Widths of the three table columns as percent of the table width. These are overwritten on
     * every button press.
     */
    int[] columnPercents = { 45, 10, 45 };

    /**
     * Create the {@link BackgroundButton}
     * 
     * @param table the table containing this element
     * @param row the row which gets changed
     * @param addMode <code>true</code> to duplicate the row, <code>false</code> to delete the row
     */
    public BackgroundButton( @Nonnull JTable table, @Nonnull FacturRow row, boolean addMode )
    {
        if( addMode )
        {
            button = new JButton( DesignerIcons.getIcon( "plus_16.png" ) );
        }
        else
        {
            button = new JButton( DesignerIcons.getIcon( "delete_16.png" ) );
        }
        button.setMargin( new Insets( 0, 0, 0, 0 ) );

        // Wraps the spacer panel's own border between a 1 pixel empty top and bottom edge and
        // inner horizontal padding.
        Border tableBorder = spacerPanel.getBorder();
        setBorder( BorderFactory.createCompoundBorder(
                               BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 1, 0, 1, 0 ),
                                               tableBorder ),
                               BorderFactory.createEmptyBorder( 0, padding, 0, padding ) ) );

        setLayout( new GridBagLayout() );
        button.setVisible( true );
        button.setEnabled( true );
        add( button, new GridBagConstraints( 0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( spacerPanel, new GridBagConstraints( 1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        button.addMouseListener( new MouseAdapter()
        {

            @Override
            public void mouseReleased( MouseEvent e )
            {
            }

            @Override
            public void mousePressed( MouseEvent e )
            {
                // Widths are captured before the model change. fireTableStructureChanged makes
                // JTable recreate its columns when it auto-creates them from the model, which
                // drops the user's widths.
                captureColumnWidths( table );
                FacturTableModel tableModel = (FacturTableModel)table.getModel();
                if( addMode )
                {
                    tableModel.duplicateNode( row );
                }
                else
                {
                    tableModel.removeNode( row );
                }
                // Data change is fired first and structure change second, then the saved widths
                // are reapplied to the rebuilt columns.
                tableModel.fireTableDataChanged();
                tableModel.fireTableStructureChanged();
                applyColumnWidths( table );
                table.repaint();
            }

            @Override
            public void mouseClicked( MouseEvent e )
            {
            }
        } );
    }

    /**
     * Stores the current column widths not in pixels but as percents of the table width
     * 
     * @param table the table to read the column widths from
     */
    private void captureColumnWidths( @Nonnull JTable table )
    {
        TableColumnModel columnModel = table.getColumnModel();
        // Integer division, for example: a table 850 pixels wide gives 8 pixels per percent, and a
        // column of 340 pixels gives 42 percent.
        int pixelPerPercent = table.getSize().width / 100;
        for( int i = 0; i < columnPercents.length; i++ )
        {
            int width = columnModel.getColumn( i ).getWidth();
            int newPercent = width / pixelPerPercent;
            columnPercents[i] = newPercent;
        }
    }

    /**
     * Apply the column sizes as percent of the current table width
     * 
     * @param table the table to apply the new column widths
     */
    private void applyColumnWidths( JTable table )
    {
        TableColumnModel columnModel = table.getColumnModel();
        // Percentages are converted against the table's current width and set as preferred widths,
        // leaving the layout to apply them.
        int pixelPerPercent = table.getSize().width / 100;
        for( int i = 0; i < columnPercents.length; i++ )
        {
            columnModel.getColumn( i ).setPreferredWidth( columnPercents[i] * pixelPerPercent );
        }
    }

    @Override
    public void setBackground( @Nullable Color bg )
    {
        super.setBackground( bg );
        // setBackground can run from the JPanel constructor before field initializers have
        // assigned spacerPanel.
        if( spacerPanel != null )
        {
            spacerPanel.setBackground( bg );
        }
    }

}
