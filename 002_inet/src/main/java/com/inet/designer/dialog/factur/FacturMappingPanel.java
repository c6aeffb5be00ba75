package com.inet.designer.dialog.factur;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.StringFunctions;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Panel for Factur dialog, accessible over mouse double click.
 */
class FacturMappingPanel extends JPanel {

    /** The main label of this panel which may holds the mapping description as text */
    private JLabel label = new JLabel();

    /** Button for deleting the mapping */
    private JButton deleteButton;

    /** The chart aware button for picking fields */
    private ChartAware fieldChooser;

    /** The base border for this panel (undefined state) */
    private Border baseBorder;

    /** Padding of the panel. */
    private int padding = 5;

    /** Describes if the field is required or optional */
    private boolean required = false;

    /**
     * Creates a new instance with the current row data.
     *
     * @param row the current row data
     * @param add true if the cell editor just created will be used or false if the panel will be used as a renderer
     */
    public FacturMappingPanel( @Nonnull final FacturRow row, boolean add ) {

        String s =  null;
        // Type 13 with formula type 3 marks a formula-backed mapping whose formula text is shown
        // and edited.
        if(row.getMapping()!=null && row.getMapping().getField()!= null && row.getMapping().getField().getType()==13 && ((FormulaField)row.getMapping().getField()).getFormulaType()==3 ) {
          s = ((FormulaField)row.getMapping().getField()).getFormula();
        }

            label.setBorder( LineBorder.createGrayLineBorder() );
            this.addMouseListener( new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click opens the field chooser only while it is enabled.
                    if (e.getClickCount() ==2 && fieldChooser.isEnabled()) {
                        fieldChooser.doClick();
                    }
                }
            } );



        label.setText( s );

        // 11 and the row path are passed to ChartAware as they stand.
        fieldChooser = new ChartAware( null, 11, row.getPath().toString() );

        deleteButton = new JButton( DesignerIcons.getIcon( "delete_16.png" ) );
        deleteButton.setMargin( new Insets( 0, 0, 0, 0 ) );

        required = row.isRequired();
        Border border = label.getBorder();

        // The gray line border is kept so a required field can return to it once mapped.
        baseBorder = border;

        // A required field with an empty label gets a red border.
        if (required && StringFunctions.isEmpty(label.getText()))
            border = new LineBorder(Color.red);

        setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 1, 0, 1, 0 ), border ),
                BorderFactory.createEmptyBorder( 0, padding, 0, padding ) ) );

        setLayout( new GridBagLayout() );

        GridBagConstraints cons = new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 );

        // The label border was only needed as the base border; the panel draws it around the
        // label.
        label.setBorder( null );

        add( label, cons );

        // The chooser is offered when there is no mapping or for a formula mapping; other field
        // mappings can only be deleted.
        if( row.getMapping() == null || (row.getMapping()!=null && row.getMapping().getField()!= null && row.getMapping().getField().getType()==13 && ((FormulaField)row.getMapping().getField()).getFormulaType()==3 ) ) {
           fieldChooser.setVisible( true );
           fieldChooser.setEnabled( true );
        } else {
            fieldChooser.setVisible( false );
            fieldChooser.setEnabled( false );
        }

        if( row.getMapping() == null ) {
            final Font font = getFont().deriveFont( java.awt.Font.ITALIC );
            label.setFont( font );
            // Shown greyed and italic when unmapped; the delete button is hidden because there is
            // nothing to delete.
            label.setText("no mapping");
            label.setForeground( Color.LIGHT_GRAY );

            deleteButton.setEnabled( false );
            deleteButton.setVisible( false );
        } else {
            deleteButton.setEnabled( true );
            deleteButton.setVisible( true );
            if (required ) {
            setBorder( BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 1, 0, 1, 0 ), baseBorder ),
                    BorderFactory.createEmptyBorder( 0, padding, 0, padding ) ) );
        }
    }

        // Next grid column; the label is in column 0 and the chooser and delete button follow in
        // order.
        int x = 1;

        if( fieldChooser.isEnabled() ) {
            if (row.getMapping()!=null && add ) {
                // Only the editor (add true) with an existing mapping gives the chooser a formula:
                // the mapped property formula, or a new one made from the label text and the row path.
                try {
                    FormulaField formulaField = row.getMapping().getField() instanceof FormulaField
                            && ( (FormulaField)row.getMapping().getField() ).getFormulaType() == 3
                            ? (FormulaField)row.getMapping().getField()
                            : DesignerFrame.getCurrentDocument().getEngine().getFields()
                            .addFormulaField( row.getPath().toString(), label.getText(), 3 );

                    fieldChooser.setFormula(formulaField);
                } catch( ReportException e1 ) {
                    DesignerLog.logError( e1 );
                }
            }
            add( fieldChooser, new GridBagConstraints( x++, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        }

        if( deleteButton.isEnabled() ) {
            add( deleteButton, new GridBagConstraints( x++, 0, 1, 1, 0, 1, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        }

        // Press, release and click each clear the mapping; repeated calls with null fire no
        // further tree events.
        deleteButton.addMouseListener( new MouseListener()
        {
            @Override
            public void mouseReleased( MouseEvent e )
            {
                label.setText( null );
                row.setMapping(null);
            }

            @Override
            public void mousePressed( MouseEvent e )
            {
                label.setText( null );
                row.setMapping(null);;
            }

            @Override
            public void mouseExited( MouseEvent e )
            {

            }

            @Override
            public void mouseEntered( MouseEvent e )
            {

            }

            @Override
            public void mouseClicked( MouseEvent e )
            {
                label.setText(null);
                row.setMapping(null);;
            }
        } );
        fieldChooser.addPropertyChangeListener( "formula", new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                // A blank or missing formula clears the mapping instead of storing an empty one.
                if(fieldChooser.getFormula()!= null && !fieldChooser.getFormula().getFormula().trim().isEmpty() ) {
                    row.setMapping( new FieldMapping( fieldChooser.getFormula() ) );
                } else {

                    row.setMapping(null);
                }
            }
        } );



        // Only the click calls doClick, so one mouse click triggers the chooser once.
        fieldChooser.addMouseListener( new MouseListener()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if (fieldChooser.isEnabled()) {
                    fieldChooser.doClick();
                }
            }

            @Override
            public void mousePressed( MouseEvent e )
            {

            }

            @Override
            public void mouseReleased( MouseEvent e )
            {

            }

            @Override
            public void mouseEntered( MouseEvent e )
            {

            }

            @Override
            public void mouseExited( MouseEvent e )
            {

            }
        } );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBackground( @Nullable Color bg ) {
        super.setBackground( bg );

        // The label is checked because setBackground can be called by the JPanel constructor
        // before the label field is set.
        if( label != null ) {
            label.setBackground( bg );
        }
    }

    /**
     * Sets the text as a mapping description for the first column of the dialog table.
     *
     * @param text the text to set
     */
    void setText( @Nullable String text) {
        // Null or empty text is shown as "no mapping".
        if(StringFunctions.isEmpty(text)) {
            text = "no mapping";
        }
        label.setText( text );
    }
}
