/*
 * A modal, undecorated Swing dialog for editing one aggregation of a report field: its name, base
 * field, operation, an optional second field or nth value, and optionally the group level that
 * shows the result. create picks a Dialog or Frame owner. The constructor then stores the inputs,
 * notes whether the summary's fields are among the offered ones, builds the form, wires the
 * listeners and loads the initial values, in that order. Selection listeners keep the operation
 * list, second-field choices and automatic name in step. OK sets confirmed and notifies the
 * caller's listener before disposing, after which getSummary builds a fresh SummaryField2 from the
 * controls.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SummaryField2;
import com.inet.adhoc.base.model.SummaryField2.SummaryOperation;
import com.inet.adhoc.client.ClientIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Pane to show a single aggregation field value along with options for changing them.
 */
public class AggregatePopup extends JDialog
{
    private JLabel fieldNameLabel = new JLabel( Messages.getMessage( "SumDialog.fieldname" ) );//$NON-NLS-1$

    /**
     * The tooltip shows the current text at display time, so a name too long for the 10-column
     * field can still be read; the setToolTipText call in registerListeners only registers the
     * field with the tooltip manager.
     */
    private JTextField nameField = new JTextField( 10 )
    {
        /**
        * {@inheritDoc}
        */
        @Override
        public String getToolTipText( MouseEvent event )
        {
            return getText();
        }
    };

    private JCheckBox autoNameCheckBox = new JCheckBox( Messages.getMessage( "SumDialog.autoname" ) )//$NON-NLS-1$
    {
        /**
        * {@inheritDoc}
        */
        @Override
        public Insets getInsets()
        {
            // Keeps the look-and-feel's top, bottom and right insets but zeroes the left one, so
            // the check box sits flush with the left edge of the single form column.
            Insets insets = super.getInsets();
            if( insets != null )
            {
                return new Insets( insets.top, 0, insets.bottom, insets.right );
            }
            return insets;
        }
    };

    private JLabel firstFieldLabel = new JLabel( Messages.getMessage( "SumDialog.firstfield" ) );//$NON-NLS-1$

    private JComboBox firstFieldCombo = new JComboBox<>();

    private JLabel summaryOperationLabel = new JLabel( Messages.getMessage( "SumDialog.summaryoperation" ) );//$NON-NLS-1$

    /**
     * This initial model holds every operation; buildLayout and refreshSummaryFunctions replace
     * it.
     */
    private JComboBox summaryFunctionCombo = new JComboBox<>( SummaryOperation.values() );

    /**
     * Shares form row 10 with nthField; the operation listener keeps only one of the two placed in
     * the panel at a time.
     */
    private JComboBox secondFieldCombo = new JComboBox<>();

    /**
     * Integer-format input whose parsed number buildSummary uses for operations that take an nth
     * value.
     */
    private FilterPanel.NumberInputField nthField = new FilterPanel.NumberInputField( NumberFormat.getIntegerInstance() );

    private JLabel resultPositionLabel = new JLabel( Messages.getMessage( "SumDialog.resultposition" ) );//$NON-NLS-1$

    /**
     * Index 0 is the report-footer text; index i + 1 is a ListItem wrapping groups.get(i).
     */
    private JComboBox resultPositionCombo = new JComboBox<>();

    private JButton okButton = new JButton( Messages.getMessage( "OK" ) );//$NON-NLS-1$

    private JButton cancelButton = new JButton( Messages.getMessage( "Cancel" ) );//$NON-NLS-1$

    private TableLayoutPanel formPanel;

    /**
     * Set only by the OK button; getSummary returns null while it is false.
     */
    private boolean confirmed;

    private ActionListener listener;

    /**
     * The summary being edited; buildSummary falls back to its name and nth when the inputs are
     * unusable.
     */
    private SummaryField2 summary;

    /**
     * Names a new name must not equal; isNewName iterates it without a null check, and setting the
     * name text during setup already calls it, so it must not be null.
     */
    private String[] existingNames;

    private List<ReportField> fields;

    /**
     * Null hides the result-position rows and leaves built summaries without a group.
     */
    private List<GroupingField> groups;

    private boolean showFullNames;

    /**
     * False when the summary's base field is not in fields; buildLayout then prepends that field
     * to the combo so it can still be selected and shown.
     */
    private boolean firstFieldValid;

    private boolean secondFieldValid;

    /**
     * Create a new pane with a specific parent dialog and initial field value.
     *
     * @param dialog The enclosing dialog.
     * @param listener The action listener to receive input events from the main buttons.
     * @param summary The initially selected field.
     * @param existingNames A list of existing field names.
     * @param fields A list of possible field selections.
     * @param groups The list of available grouping levels.
     * @param showFullNames If field names should show full path
     */
    private AggregatePopup( Dialog dialog, ActionListener listener, SummaryField2 summary, String[] existingNames, List<ReportField> fields, List<GroupingField> groups, boolean showFullNames )
    {
        // The true argument makes the dialog modal.
        super( dialog, Messages.getMessage( "SumDialog.title" ), true );//$NON-NLS-1$
        initialize( listener, summary, existingNames, fields, groups, showFullNames );
    }

    /**
     * Create a new pane with a specific parent dialog and initial field value.
     *
     * @param frame The enclosing window.
     * @param listener The action listener to receive input events from the main buttons.
     * @param summary The initially selected field.
     * @param existingNames A list of existing field names.
     * @param fields A list of possible field selections.
     * @param groups The list of available grouping levels.
     * @param showFullNames If field names should show full path
     */
    private AggregatePopup( Frame frame, ActionListener listener, SummaryField2 summary, String[] existingNames, List<ReportField> fields, List<GroupingField> groups, boolean showFullNames )
    {
        super( frame, Messages.getMessage( "SumDialog.title" ), true );//$NON-NLS-1$
        initialize( listener, summary, existingNames, fields, groups, showFullNames );
    }

    private void initialize( ActionListener listener, SummaryField2 summary, String[] existingNames, List<ReportField> fields, List<GroupingField> groups, boolean showFullNames )
    {
        // Component names give each control a fixed identifier that does not depend on its
        // localized text.
        nameField.setName( "SumDialog.tfName" );
        firstFieldCombo.setName( "SumDialog.cmbFields1" );
        secondFieldCombo.setName( "SumDialog.cmbFields2" );
        nthField.setName( "SumDialog.nfNth" );
        summaryFunctionCombo.setName( "SumDialog.cmbSumFunctions" );
        okButton.setName( "SumDialog.bOk" );
        cancelButton.setName( "SumDialog.bCancel" );
        firstFieldValid = true;
        secondFieldValid = true;
        this.listener = listener;
        this.summary = summary;
        this.existingNames = existingNames;
        this.fields = fields;
        this.groups = groups;
        this.showFullNames = showFullNames;
        // No title bar is drawn, so the mouse listeners below provide dragging and the Escape key
        // binding provides closing.
        setUndecorated( true );
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        // Example: fields [A, B] with summary field X gives firstFieldValid false; the check only
        // uses List.contains, so it depends on ReportField equality.
        if( !this.fields.contains( this.summary.getField() ) )
        {
            firstFieldValid = false;
        }
        // A missing secondary field counts as valid; only a present one that is absent from fields
        // is flagged.
        if( this.summary.getSecondaryField() != null && !this.fields.contains( this.summary.getSecondaryField() ) )
        {
            secondFieldValid = false;
        }
        // buildLayout must run first: registerListeners uses formPanel and selects initial values
        // in the models built there, and its listeners are attached before those selections so
        // they fire and refresh dependent controls.
        buildLayout();
        registerListeners();
        // Width is at least 200 pixels; a preferred 150 x 300 becomes 200 x 300.
        Dimension tD2 = getPreferredSize();
        setSize( Math.max( tD2.width, 200 ), tD2.height );

        final JComponent contentPane = (JComponent)getContentPane();
        final String pressKey = "PRESS_POINT"; //$NON-NLS-1$
        contentPane.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent evt )
            {
                // Remembers where the drag started, in content-pane coordinates, as a client
                // property.
                contentPane.putClientProperty( pressKey, evt.getPoint() );
            }

            @Override
            public void mouseReleased( MouseEvent evt )
            {
                // Clearing the press point ends the drag, so motion events without a press are
                // ignored.
                contentPane.putClientProperty( pressKey, null );
                contentPane.setCursor( Cursor.getDefaultCursor() );
            }
        } );
        contentPane.addMouseMotionListener( new MouseMotionAdapter()
        {

            @Override
            public void mouseDragged( MouseEvent evt )
            {
                Point pressPoint = (Point)contentPane.getClientProperty( pressKey );
                if( pressPoint != null )
                {
                    contentPane.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
                    Point movePoint = evt.getPoint();
                    Point location = getLocation();
                    // Example: pressed at (20, 5), dragged to (30, 8) moves the window by (10, 3).
                    // Because the window moves with the pane, the next event is again measured
                    // from the moved pane, so the stored press point stays valid for the whole
                    // drag.
                    location.x += movePoint.x - pressPoint.x;
                    location.y += movePoint.y - pressPoint.y;
                    setLocation( location );
                }
            }
        } );
    }

    /**
     * Build the layout for this popup.
     */
    private void buildLayout()
    {
        // One column and fifteen rows; the small numeric entries are fixed gaps between the name
        // block, first field, operation, second input (row 10) and result position (rows 12 and
        // 13).
        double[] colSize = new double[]{ -1 };
        double[] rowSize = new double[]{ -2, -2, -2, 10, -2, -2, 10, -2, -2, 5, -2, 20, -2, -2, 10 };
        // Without groups, rows 12 to 14 collapse to zero and the gap before them shrinks from 20
        // to 10.
        if( groups == null)
        {
            rowSize[ 11] = 10;
            rowSize[ 12] = 0;
            rowSize[ 13] = 0;
            rowSize[ 14] = 0;
        }
        formPanel = new TableLayoutPanel( colSize, rowSize );
        formPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 0, 10 ) );
        formPanel.add( fieldNameLabel, "0,0,l,c" );//$NON-NLS-1$
        formPanel.add( nameField, "0,1,f,c" );//$NON-NLS-1$
        formPanel.add( autoNameCheckBox, "0,2,l,c" );//$NON-NLS-1$
        formPanel.add( firstFieldLabel, "0,4,l,c" );//$NON-NLS-1$
        formPanel.add( firstFieldCombo, "0,5,f,c" );//$NON-NLS-1$
        formPanel.add( summaryOperationLabel, "0,7,l,c" );//$NON-NLS-1$
        formPanel.add( summaryFunctionCombo, "0,8,f,c" );//$NON-NLS-1$
        // Row 10 starts with secondFieldCombo; the operation listener swaps nthField into it when
        // needed.
        formPanel.add( secondFieldCombo, "0,10,f,c" );//$NON-NLS-1$
        if( groups != null)
        {
            formPanel.add( resultPositionLabel, "0,12,l,c" );//$NON-NLS-1$
            formPanel.add( resultPositionCombo, "0,13,f,c" );//$NON-NLS-1$
        }

        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 5 ) );
        buttonPanel.add( okButton );
        buttonPanel.add( Box.createHorizontalStrut( 10 ) );
        buttonPanel.add( cancelButton );
        JPanel southPanel = new JPanel( new BorderLayout( 0, 0 ) );
        southPanel.setBorder( BorderFactory.createEmptyBorder( 0, 10, 0, 10 ) );
        southPanel.add( new JSeparator(), BorderLayout.NORTH );
        southPanel.add( buttonPanel, BorderLayout.CENTER );
        getContentPane().add( formPanel, BorderLayout.CENTER );
        getContentPane().add( southPanel, BorderLayout.SOUTH );

        // Give us the menu popups border
        Border border = UIManager.getBorder( "PopupMenu.border" );//$NON-NLS-1$
        ( (JComponent)getContentPane() ).setBorder( border != null ? border : BorderFactory.createTitledBorder( "" ) );
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton( okButton );

        DefaultListCellRenderer fieldRenderer = new DefaultListCellRenderer()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
            {
                ReportField field = (ReportField)value;
                JLabel comp = (JLabel)super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
                // A combo can ask to render null, for example with no selection, so the icon and
                // label are set only for a real field.
                if( field != null )
                {
                    comp.setIcon( ClientIcons.getNodeIcon( field ) );
                    comp.setText( field.getLabel( showFullNames ) );
                }
                return comp;
            }
        };
        Object[] elements;
        // Example: fields [A, B] with an unlisted summary field X gives the elements [X, A, B]; a
        // valid field uses the list unchanged.
        if( firstFieldValid )
        {
            elements = fields.toArray();
        }
        else
        {
            elements = new Object[fields.size() + 1];
            elements[0] = summary.getField();
            if( fields.size() > 0 )
            {
                System.arraycopy( fields.toArray(), 0, elements, 1, fields.size() );
            }
        }
        firstFieldCombo.setModel( new DefaultComboBoxModel<>( elements ) );
        firstFieldCombo.setRenderer( fieldRenderer );

        // Same prepending for an unlisted secondary field; the operation listener later rebuilds
        // this model from fields when an operation is selected.
        if( !secondFieldValid && summary.getSecondaryField() != null )
        {
            elements = new Object[fields.size() + 1];
            elements[0] = summary.getSecondaryField();
            if( fields.size() > 0 )
            {
                System.arraycopy( fields.toArray(), 0, elements, 1, fields.size() );
            }
        }
        else
        {
            elements = fields.toArray();
        }
        secondFieldCombo.setModel( new DefaultComboBoxModel<>( elements ) );
        secondFieldCombo.setRenderer( fieldRenderer );

        summaryFunctionCombo.setModel( new DefaultComboBoxModel<>( SummaryOperation.values() ) );
        summaryFunctionCombo.setRenderer( new DefaultListCellRenderer()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
            {
                SummaryOperation operation = (SummaryOperation)value;
                String valueReprasentation = Messages.getMessage( operation.getLocalizationKey() );
                // For nth-taking operations, the first word of the localized label is replaced by
                // a localized ordinal prefix, with Percentile using its own key. Example: "X Y Z"
                // becomes the prefix + " Y Z". A label with no space keeps its full text because
                // indexOf returns -1.
                if( operation.takesNth() )
                {
                    valueReprasentation = Messages.getMessage( operation == SummaryOperation.Percentile ? "SumOperation.ordinalP" : "SumOperation.ordinalN" ) + " " + valueReprasentation.substring( valueReprasentation.indexOf( ' ' ) + 1 );
                }
                return super.getListCellRendererComponent( list, valueReprasentation, index, isSelected, cellHasFocus );
            }
        } );
        if( groups != null)
        {
            // The default combo model selects the first element added, so the report foot is
            // selected unless a matching group is found below.
            DefaultComboBoxModel model = (DefaultComboBoxModel)resultPositionCombo.getModel();
            model.addElement( Messages.getMessage( "SumDialog.ResultInReportFoot" ) );//$NON-NLS-1$
            for( int i = 0; i < groups.size(); ++i )
            {
                GroupingField field = groups.get( i );
                // Labels are numbered from 1, e.g. groups[0] shows the localized group word
                // followed by "1: " and the field's display name.
                model.addElement( new ListItem( field, Messages.getMessage( "SumDialog.Group" ) + ( i + 1 ) + ": " +//$NON-NLS-1$//$NON-NLS-2$
                    field.getField().getDisplayName() ) );
            }
            GroupingField group = summary.getGroup();
            if( group != null)
            {
                for( int i = 0; i < groups.size(); ++i )
                {
                    // A matching group is selected at i + 1 because index 0 is the report foot; a
                    // null or unmatched group leaves the foot selected.
                    if( group.equals( groups.get( i ) ) )
                    {
                        resultPositionCombo.setSelectedIndex( i + 1 );
                        break;
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLocation( int x, int y )
    {
        // Clamping applies only before the dialog is shown, so window-manager placement is
        // corrected while drags of the visible window pass through unchanged.
        if( !isVisible() )
        {
            Dimension size = getSize();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // A window only partly off the left edge is snapped to x = 0; the top edge is never
            // clamped.
            if( x < 0 && -x < size.width )
            {
                x = 0;
            }
            if( x + size.width >= screenSize.width )
            {
                // Example: screen width 1920, window width 300, x = 1700 gives 2000 >= 1920, so x
                // becomes 1619 and the right edge stays one pixel inside the screen.
                x = screenSize.width - size.width - 1;
            }
            if( y + size.height >= screenSize.height )
            {
                y = screenSize.height - size.height - 1;
            }
        }
        super.setLocation( x, y );
    }

    /**
     * Attach listeners to fields.
     */
    private void registerListeners()
    {
        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        // Escape anywhere in the window disposes it without setting confirmed, so it acts like
        // Cancel and the caller is not notified.
        formPanel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( stroke, "escape" );
        formPanel.getActionMap().put( "escape", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }

        } );
        firstFieldCombo.addActionListener( new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Operations are refreshed before renaming because the auto name depends on the
                // selected operation.
                refreshSummaryFunctions();
                updateAutoName();
            }
        } );
        summaryFunctionCombo.addActionListener( new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent event )
            {
                SummaryOperation operation = (SummaryOperation)( (JComboBox)event.getSource() ).getSelectedItem();
                List<ReportField> secondOptions = new ArrayList<>();
                ReportField firstField = (ReportField)firstFieldCombo.getSelectedItem();
                // The second-field options are rebuilt from all fields, not from the current
                // model; any field or secondary field prepended in buildLayout drops out here.
                for( ReportField field : fields )
                {
                    if( isApplicable( firstField, operation, field ) )
                    {
                        secondOptions.add( field );
                    }
                }
                secondFieldCombo.setModel( new DefaultComboBoxModel<>( secondOptions.toArray() ) );
                boolean second = operation.takesSecondColumn();
                boolean nth = operation.takesNth();
                secondFieldCombo.setVisible( second );
                nthField.setVisible( nth );
                // When both a second column and an nth value apply, the second combo wins row 10.
                // When neither applies, both are hidden and whichever control occupies the row
                // stays placed but invisible.
                if( second || nth )
                {
                    // A negative row means the control is not currently placed, so the other
                    // control is removed first to free row 10.
                    if( second && formPanel.getComponentRow( secondFieldCombo ) < 0 )
                    {
                        formPanel.remove( nthField );
                        formPanel.add( secondFieldCombo, "0,10,f,c" );//$NON-NLS-1$
                    }
                    else if( nth && formPanel.getComponentRow( nthField ) < 0 )
                    {
                        formPanel.remove( secondFieldCombo );
                        formPanel.add( nthField, "0,10,f,c" );//$NON-NLS-1$
                    }
                    formPanel.revalidate();
                    formPanel.repaint();
                }
                updateAutoName();
            }
        } );
        secondFieldCombo.addActionListener( new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent event )
            {
                updateAutoName();
            }
        } );
        autoNameCheckBox.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                boolean autoName = ( e.getStateChange() == ItemEvent.SELECTED );
                if( autoName )
                {
                    // Turning auto naming on saves the user's text under "txt" so it can be
                    // restored when auto naming is turned off again.
                    nameField.putClientProperty( "txt", nameField.getText() );
                }
                else
                {
                    Object obj = nameField.getClientProperty( "txt" );
                    if( obj instanceof String )
                    {
                        nameField.setText( obj.toString() );
                    }
                }
                // The text field is disabled while auto naming is on, so the user cannot edit a
                // name that updateAutoName overwrites.
                nameField.setEnabled( !autoName );
                updateAutoName();
            }
        } );
        nthField.getDocument().addDocumentListener( new DocumentListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void changedUpdate( DocumentEvent e )
            {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void removeUpdate( DocumentEvent e )
            {
                // Each edit of the nth value updates the auto name, since names of nth operations
                // include that number.
                updateAutoName();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void insertUpdate( DocumentEvent e )
            {
                updateAutoName();
            }
        } );
        nameField.getDocument().addDocumentListener( new DocumentListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void changedUpdate( DocumentEvent e )
            {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void removeUpdate( DocumentEvent e )
            {
                // An empty, blank or already used name gets the invalid background; otherwise the
                // background is the look and feel's enabled or inactive text-field background.
                Color color = isNewName( nameField.getText() ) ? ( nameField.isEnabled() ? UIManager.getColor( "TextField.background" ) : UIManager.getColor( "TextField.inactiveBackground" ) ) : FilterPanel.NumberInputField.INVALID_BACKGROUND;
                nameField.setBackground( color );
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void insertUpdate( DocumentEvent e )
            {
                Color color = isNewName( nameField.getText() ) ? ( nameField.isEnabled() ? UIManager.getColor( "TextField.background" ) : UIManager.getColor( "TextField.inactiveBackground" ) ) : FilterPanel.NumberInputField.INVALID_BACKGROUND;
                nameField.setBackground( color );
            }
        } );
        ActionListener buttonListener = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                if( event.getSource() == okButton )
                {
                    confirmed = true;
                    // The listener runs before dispose, so it can call getSummary while the
                    // controls still hold the chosen values; Cancel only disposes.
                    listener.actionPerformed( new ActionEvent( AggregatePopup.this, 0, "SumDialog" ) );//$NON-NLS-1$
                }
                dispose();
            }
        };
        cancelButton.addActionListener( buttonListener );
        okButton.addActionListener( buttonListener );

        // Load initial values.
        firstFieldCombo.setSelectedItem( summary.getField() );
        secondFieldCombo.setSelectedItem( summary.getSecondaryField() != null ? summary.getSecondaryField() : summary.getField() );
        // A summary without an operation starts with Count.
        summaryFunctionCombo.setSelectedItem( summary.getOperation() != null ? summary.getOperation() : SummaryOperation.Count );
        nthField.setText( String.valueOf( summary.getNth() ) );
        // Auto naming starts on only when the stored name equals the generated default name; this
        // may fire the item listener, which saves the current text and applies an auto name.
        autoNameCheckBox.setSelected( summary.getName().equals( SummaryField2.buildDefaultName( summary, showFullNames, Locale.getDefault() ) ) );
        nameField.setText( summary.getName() );
        // Setting the name afterwards and saving it as "txt" makes unchecking auto naming restore
        // the original name rather than any text saved during setup.
        nameField.putClientProperty( "txt", nameField.getText() );
        nameField.setToolTipText( nameField.getText() );
    }

    /**
     * Update summary function choices. Called when the base field changes value.
     */
    private void refreshSummaryFunctions()
    {
        // The new model selects its first operation; re-selecting the old one succeeds only if it
        // is still offered, because a non-editable combo rejects items missing from its model.
        SummaryOperation[] operations = SummaryField2.applicableOperations( (ReportField)firstFieldCombo.getSelectedItem(), false ).toArray( new SummaryOperation[0] );
        DefaultComboBoxModel model = new DefaultComboBoxModel<>( operations );
        Object oldSelection = summaryFunctionCombo.getSelectedItem();
        summaryFunctionCombo.setModel( model );
        summaryFunctionCombo.setSelectedItem( oldSelection );
    }

    /**
     * Determine if a particular operation can be applied to two fields.
     *
     * @param field1 The base summary field. Cannot be null.
     * @param operation The operation. Cannot be null.
     * @param field2 The comparison field. Cannot be null.
     * @return true If the operation can be used with the given fields.
     */
    private boolean isApplicable( ReportField field1, SummaryOperation operation, ReportField field2 )
    {
        // Only Correlation restricts pairs; every other operation accepts any second field.
        switch( operation )
        {
            case Correlation: // Both columns must be of the same type.
                // Example: a numeric field and a text field are not offered together for
                // Correlation, since their value types differ.
                return field1.getValueType() == field2.getValueType();
        }
        return true;
    }

    /**
     * Update the automatic name for the current field if the auto name checkbox is active.
     */
    private void updateAutoName()
    {
        if( autoNameCheckBox.isSelected() )
        {
            // The name comes from a summary built from the current controls and is made unique
            // against existingNames.
            nameField.setText( SummaryField2.uniqueName( buildSummary(), existingNames, showFullNames, Locale.getDefault() ) );
        }
    }

    /**
     * Check if a field name is not empty and unique.
     *
     * @param fieldName The field name to check.
     * @return true If the fieldname is unique, false else.
     */
    private boolean isNewName( String fieldName )
    {
        // Whitespace-only names count as empty, so "  " is rejected; the duplicate comparison is
        // exact and case-sensitive.
        if( fieldName == null || fieldName.trim().length() == 0 )
        {
            return false;
        }
        for( String s : existingNames )
        {
            if( fieldName.equals( s ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the summary represented by the current values.
     *
     * @return The newly built summary.
     */
    private SummaryField2 buildSummary()
    {
        SummaryField2 result = new SummaryField2( (ReportField)firstFieldCombo.getSelectedItem(), Locale.getDefault(), showFullNames );
        // An invalid typed name falls back to the original summary's name rather than producing an
        // empty or duplicate one.
        result.setName( isNewName( nameField.getText() ) ? nameField.getText() : summary.getName() );
        result.setOperation( (SummaryOperation)summaryFunctionCombo.getSelectedItem() );
        // At most one of the secondary field and nth is set, with the secondary field checked
        // first; an empty or unparsable nth falls back to the original nth.
        if( result.getOperation().takesSecondColumn() )
        {
            result.setSecondaryField( (ReportField)secondFieldCombo.getSelectedItem() );
        }
        else if( result.getOperation().takesNth() )
        {
            Number number = nthField.getNumber();
            result.setNth( number != null ? number.intValue() : summary.getNth() );
        }
        if( groups != null)
        {
            Object selection = resultPositionCombo.getSelectedItem();
            // Only a ListItem carries a group; the report-foot string leaves the result without a
            // group.
            if( selection instanceof ListItem )
            {
                result.setGroup( (GroupingField)( (ListItem)selection ).getObjectValue() );
            }
        }
        return result;
    }

    /**
     * Get the summary if the dialog exit event was positive, null if canceled.
     *
     * @return A newly built summary with the current parameters. If canceled, returns null.
     */
    public SummaryField2 getSummary()
    {
        // Each call builds a new SummaryField2 from the controls rather than returning a stored
        // one.
        return confirmed ? buildSummary() : null;
    }

    /**
     * Remove the field name and the auto field name operations.
     */
    public void hideNameFields()
    {
        fieldNameLabel.setEnabled( false );
        fieldNameLabel.setVisible( false );
        nameField.setEnabled( false );
        nameField.setVisible( false );
        autoNameCheckBox.setEnabled( false );
        autoNameCheckBox.setVisible( false );
        // Rows 0 to 3, the name rows and the gap after them, are passed to setRowsStretch with
        // false, and the dialog is resized with the same 200-pixel minimum width as the
        // constructor uses.
        formPanel.setRowsStretch( false, new int[]{ 0, 1, 2, 3 } );
        Dimension tD2 = getPreferredSize();
        setSize( Math.max( tD2.width, 200 ), tD2.height );
    }

    /**
     * Create an aggregate summary popup.
     *
     * @param parent The parent window.
     * @param listener The listener to notify of action events.
     * @param summary The summary field to model.
     * @param usedNames The list of already used aggregate field names.
     * @param available A list of available fields for aggregation.
     * @param groups The list of available grouping levels.
     * @param showFullNames If field names should show full path
     * @return The created popup dialog.
     */
    public static AggregatePopup create( Window parent, ActionListener listener, SummaryField2 summary, String[] usedNames, List<ReportField> available, List<GroupingField> groups, boolean showFullNames )
    {
        // A Dialog parent becomes the owner. Any other parent, including null, goes to the Frame
        // constructor with the parent if it is a Frame, otherwise with a null owner.
        if( parent instanceof Dialog )
        {
            return new AggregatePopup( (Dialog)parent, listener, summary, usedNames, available, groups, showFullNames );
        }
        return new AggregatePopup( parent instanceof Frame ? (Frame)parent : null, listener, summary, usedNames, available, groups, showFullNames );
    }
}
