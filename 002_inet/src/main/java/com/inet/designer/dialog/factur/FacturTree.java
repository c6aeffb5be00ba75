package com.inet.designer.dialog.factur;

import java.awt.Component;
import java.awt.Graphics;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * This class shows the merged factur model tree as a rendered component for the table view.
 */
public class FacturTree extends JTree implements TableCellRenderer {
    /**
     * Table row being rendered; paint shifts the drawing by this many tree rows.
     */
    private int selectedRow;
    private FacturTable container;

    private class NoIconTreeRenderer extends DefaultTreeCellRenderer {

        /**
         * Icons are suppressed so the tree rows line up with the plain table cells.
         */
        @Override
        public Icon getLeafIcon() {
         return null;
        }

        @Override
        public Icon getOpenIcon() {
            return null;
        }

        @Override
        public Icon getClosedIcon() {
            return null;
        }
    }

    /**
     * Creates a new instance using the given model representing the factur tree. Nodes will be rendered by label.
     *
     * @param container the table which contains this tree
     * @param model the factur tree model.
     */
    public FacturTree( @Nonnull FacturTable container, @Nonnull TreeModel model ) {
        super( model );
        this.container = container;
        setCellRenderer(new NoIconTreeRenderer(  ));
        // Tree and table must use the same row height, or the translation in paint misaligns rows.
        setRowHeight( container.getRowHeight() );
    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> The component will always be resized to the size of the default table.
     */
    public void setBounds( int x, int y, int w, int h ) {
        // The height given is ignored; the tree always spans the whole table so that any row can
        // be shown by translation.
        super.setBounds( x, 0, w, container.getHeight() );
    }

    /**
     * {@inheritDoc}
     * Translate the graphic space by the current selected row to ensure the visible row in the table.
     */
    @Override
    public void paint( @Nonnull Graphics g ) {
        // Example: with row 3 and a row height of 20, drawing moves up 60 pixels, so tree row 3
        // lands in the cell.
        g.translate( 0, -selectedRow * getRowHeight());

        super.paint( g );
    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> The node which should be renderd in the given table cell will be saved for the translation. If the
     * selected table row is changed this method also stops any existing cell editor.
     */
    @Override
    public @Nonnull Component getTableCellRendererComponent( @Nonnull JTable table, @Nullable Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

        //is the cell editor active? If yes we must stop it and then go on (e.g. selecting an other row allows the editor
        //always to be active)
        if(table.isEditing()) {
            // Rendering any cell ends an active edit, committing its value first.
            table.getCellEditor().stopCellEditing();
        }

        selectedRow = row;


        if( column == 0 ) {
            // Column 0 returns this single tree component, translated per row in paint.
            if( isSelected  )
                setBackground( table.getSelectionBackground());
            else
                setBackground( table.getBackground());
            return this;
        } else if(column == 1) {

                // The value is cast without a check; getCellValue returns a FacturRow for this
                // column.
                FacturRow newRow = (FacturRow)value;
                JLabel component = new JLabel( newRow.getBusinessTermsText() );
                component.setOpaque( true );
                component.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );

                if( isSelected  ) {
                    component.setBackground( table.getSelectionBackground() );
                } else {
                    component.setBackground( table.getBackground() );
                }

                return component;
            }
        else {

            FacturRow newRow = (FacturRow) value;

            if( newRow != null && newRow.hasFieldType() ) {

                FacturMappingPanel panel = new FacturMappingPanel( newRow, false );

                if( isSelected  ) {
                    panel.setBackground( table.getSelectionBackground() );
                } else {
                    panel.setBackground( table.getBackground() );
                }

                if( newRow.getMapping() != null ) {
                    panel.setText( newRow.getMapping().getDisplayText() );

                } else {

                    panel.setText( "" );
                }
                return panel;
            } else if(newRow != null && newRow.getBusinessTermsText().startsWith( "BG" ) && newRow.isUnused() && newRow.getModelNode().getMaxOccurrence()>1) {
                BackgroundButton panel1 = new BackgroundButton( table, newRow, newRow.getNode().getModelNode().getNodeNumber()==0 );

                if( isSelected  ) {
                    panel1.setBackground( table.getSelectionBackground() );
                } else {
                    panel1.setBackground( table.getBackground() );
                }

                return panel1;

            } else {
                // Other rows get an empty panel so the selection background still fills the cell.
                JPanel panel = new JPanel();
                panel.setBorder( null );
                if( isSelected  ) {
                    panel.setBackground( table.getSelectionBackground() );
                } else {
                    panel.setBackground( table.getBackground() );
                }

                return panel;
            }
        }
    }
}
