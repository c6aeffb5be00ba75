/*
 * Serves as the cell component for a factur table row: a master row shows an add button, any other
 * row a delete button, and a filler takes the remaining width. Pressing the button duplicates or
 * removes the row's node in the FacturTableModel and fires data and structure changes. It then
 * restores the column widths saved just before, since a structure change can make the table
 * rebuild its columns.
 */
package com.inet.designer.dialog.factur;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

/**
 * Panel with an add or a delete button for a row of the factur table.
 */
class TableButtonPanel extends JPanel
{
    /**
     * Sets the width of the empty border on both sides; 0 makes that border add no space.
     */
    private int margin = 0;
    private JButton addButton;
    private JButton deleteButton;
    private JPanel filler;
    /**
     * Relative widths of the three table columns, in hundredths of the table width. They are saved
     * before and reapplied after each add or delete.
     */
    int[] columnWeights =
    { 45, 10, 45 };


    public TableButtonPanel (final JTable t, final FacturRow node, boolean master)
    {
        filler = new JPanel ();

        addButton = new JButton (com.inet.designer.DesignerIcons.getIcon ("plus_16.png"));
        addButton.setMargin (new Insets (0, 0, 0, 0));

        deleteButton = new JButton (com.inet.designer.DesignerIcons.getIcon ("delete_16.png"));
        deleteButton.setMargin (new Insets (0, 0, 0, 0));

        Border oldBorder = filler.getBorder ();
        // Adds one empty pixel above and below the panel content.
        Border expandedBorder = BorderFactory.createEmptyBorder (1, 0, 1, 0);
        expandedBorder = BorderFactory.createCompoundBorder (expandedBorder, oldBorder);
        Border marginBorder = BorderFactory.createEmptyBorder (0, margin, 0, margin);

        setBorder (BorderFactory.createCompoundBorder (expandedBorder, marginBorder));

        setLayout (new GridBagLayout ());

        // A master row can only be duplicated, and any other row can only be deleted.
        if( master )
        {
            addButton.setVisible (true);
            addButton.setEnabled (true);
            deleteButton.setEnabled (false);
            deleteButton.setVisible (false);
        }
        else
        {
            addButton.setVisible (false);
            addButton.setEnabled (false);
            deleteButton.setEnabled (true);
            deleteButton.setVisible (true);
        }
        // GridBagConstraints for button
        if( addButton.isEnabled () )
        {
            // Only the enabled button is added, so both share cell (0, 0) without ever being there
            // together.
            add (addButton, new GridBagConstraints (0, 0, 1, 1, 0, 1, GridBagConstraints.WEST,
                                                    GridBagConstraints.VERTICAL, new Insets (0, 0, 0, 0), 0, 0));

        }
        if( deleteButton.isEnabled () )
        {
            add (deleteButton, new GridBagConstraints (0, 0, 1, 1, 0, 1, GridBagConstraints.WEST,
                                                       GridBagConstraints.VERTICAL, new Insets (0, 0, 0, 0), 0, 0));
        }

        // GridBagConstraints for filler
        add (filler, new GridBagConstraints (1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                             new Insets (0, 0, 0, 0), 0, 0));

        deleteButton.addMouseListener (new MouseAdapter ()
        {
            public void mouseClicked (MouseEvent e)
            {
                // don't care
            }


            public void mouseReleased (MouseEvent e)
            {
                // don't care
            }


            // The action runs on mouse press rather than on release or click.
            public void mousePressed (MouseEvent e)
            {
                if( deleteButton.isEnabled () )
                {
                    // Widths are saved first because fireTableStructureChanged can recreate the
                    // columns with default widths.
                    saveColumnWidths (t);
                    FacturTableModel model = (FacturTableModel)t.getModel ();
                    model.removeNode (node);
                    model.fireTableDataChanged ();
                    model.fireTableStructureChanged ();
                    applyColumnWidths (t);
                    t.repaint ();
                }
            }
        });

        addButton.addMouseListener (new MouseAdapter ()
        {
            public void mouseClicked (MouseEvent e)
            {
                // don't care
            }


            public void mouseReleased (MouseEvent e)
            {
                // don't care
            }


            public void mousePressed (MouseEvent e)
            {
                if( addButton.isEnabled () )
                {
                    saveColumnWidths (t);
                    FacturTableModel model = (FacturTableModel)t.getModel ();
                    model.duplicateNode (node);
                    model.fireTableDataChanged ();
                    model.fireTableStructureChanged ();
                    applyColumnWidths (t);
                    t.repaint ();
                }
            }
        });
    }


    private void saveColumnWidths (JTable t)
    {

        TableColumnModel tcm = t.getColumnModel ();
        // One hundredth of the table width, in whole pixels.
        int w = t.getSize ().width / 100;
        for( int i = 0; i < columnWeights.length; i++ )
        {
            // Example: a table 800 pixels wide gives w = 8, and a column 360 pixels wide then gets
            // weight 45.
            int weight = tcm.getColumn (i).getWidth () / w;
            columnWeights[i] = weight;
        }
    }


    private void applyColumnWidths (JTable t)
    {
        TableColumnModel tcm = t.getColumnModel ();
        int w = t.getSize ().width / 100;
        for( int i = 0; i < columnWeights.length; i++ )
        {
            // The preferred width is the weight times one hundredth of the current table width;
            // for example, 45 × 8 = 360 pixels.
            tcm.getColumn (i).setPreferredWidth (columnWeights[i] * w);

        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setBackground (Color bg)
    {
        super.setBackground (bg);
        // The null check is needed because JPanel's constructor can call setBackground before
        // filler is assigned. After that, the filler takes the same background so the cell looks
        // uniform.
        if( filler != null )
        {
            filler.setBackground (bg);
        }
    }
}
