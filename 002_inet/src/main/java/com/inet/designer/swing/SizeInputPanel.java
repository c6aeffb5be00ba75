package com.inet.designer.swing;

import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.lib.swing.widgets.TristateComboBox;
import com.inet.swing.NumericTextField;
import com.inet.swing.widgets.TristateComponent;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for entering a size in twips, displayed in a selectable unit.
 */
public class SizeInputPanel extends JPanel implements TristateComponent {

    /**
     * Format for displaying sizes in the selected unit
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat( "###.##" );

    /**
     * Default size values for the model with unit twips <br>
     * pt * 20 = twips <br>
     */
    private static final int[] sizeValues =
        new int[] {
            160,
            180,
            200,
            220,
            240,
            280,
            320,
            360,
            400,
            440,
            480,
            520,
            560,
            720,
            960,
            1440};

    /**
     * Uses the default units and the default twips list, and allows values that are not in the
     * list.
     */
    public SizeInputPanel() {
        this( null, null );
    }

    /**
     * Default size units pt, px, % <br>
     */
    private static final MeasureUnit[] unitValues = new MeasureUnit[] {
        MeasureUnit.POINTS,
        MeasureUnit.PIXEL,
        MeasureUnit.PERCENT};

    /**
     * Model for the units
     */
    private DefaultComboBoxModel unitModel;

    /**
     * Model for the sizes in twips
     */
    private DefaultComboBoxModel sizeModel;

    /**
     * Size display
     */
    private TristateComboBox sizeBox;

    /**
     * Unit display
     */
    private TristateComboBox unitBox;

    /**
     * Editor for the model
     */
    private SizeEditor editor;

    /**
     * Listeners that will be notified if values are changed
     */
    private Vector<ActionListener> actionListeners;

    /**
     * If true allow custom values else no custom values;
     */
    private boolean allowCustom;

    /**
     * Last size in twips that was stored or reported; -1 means no size. It is kept in step with
     * the editor as it is typed, so "twips" property events carry the right old value.
     */
    private int twips;

    /**
     * Constructor
     * 
     * @param units the units, if null the static default is used
     * @param i_integers int[] if null the static default is used
     */
    public SizeInputPanel( MeasureUnit[] units, int i_integers[] ) {
        this( units, i_integers, true );
    }

    /**
     * Constructor
     * 
     * @param units the units, if null the static default is used
     * @param i_integers int[] if null the static default is used
     * @param allowCutstom allow custom values
     */
    public SizeInputPanel( MeasureUnit[] units, int[] i_integers, boolean allowCutstom ) {
        // Three columns: the size box takes the free space, a fixed 3 pixel gap, then the unit box
        // at its preferred width. One row fills the height.
        super( new TableLayout( new double[] {
            -1.0,
            3.0,
            -2.0}, new double[] {
            -1.0} ) );
        // The models and the editor must exist before setupGUI, because it registers the editor as
        // listener, renderer and editor.
        initModels( units, i_integers, allowCutstom );
        setupGUI();
    }

    /**
     * Inits the model which specifies the values in the amounts
     * 
     * @param units the units, if null the static default is used
     * @param i_integers int[] if null the static default is used
     * @param allowCutstom allow custom values
     */
    private void initModels( MeasureUnit[] units, int[] i_integers, boolean allowCutstom ) {
        if( units == null ) {
            units = unitValues;
        }
        if( i_integers == null ) {
            i_integers = sizeValues;
        }

        // The model wraps the given array, so with no arguments every panel shares the static unit
        // array.
        unitModel = new DefaultComboBoxModel( units );
        // The size list holds Integer twips, not display values. The renderer and editor convert
        // to the chosen unit only when they show a value.
        sizeModel = new DefaultComboBoxModel( DesignerUtils.toIntegerArray( i_integers ) );
        editor = new SizeEditor();
        actionListeners = new Vector<>();
        allowCustom = allowCutstom;
    }

    /**
     * Setup the graphical user interface
     */
    private void setupGUI() {
        sizeBox = new TristateComboBox( sizeModel );
        unitBox = new TristateComboBox( unitModel ) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                // Adds 10 pixels of width to the unit box.
                return new Dimension( dim.width + 10, dim.height );
            }
        };
        sizeBox.addPropertyChangeListener( editor );
        unitBox.addPropertyChangeListener( editor );
        sizeBox.addActionListener( editor );
        unitBox.addActionListener( editor );

        // Selects the first unit before the renderer is set, so getUnit() is never null when a
        // cell is drawn.
        unitBox.setSelectedIndex( 0 );
        unitBox.putClientProperty( "KEY_FONT_COMPONENT", Boolean.TRUE );
        sizeBox.setRenderer( editor );
        sizeBox.setEditor( editor );
        sizeBox.setEditable( true );
        // Switches to the designer-wide unit; if that unit is not in the model, setUnit falls back
        // to index 0.
        setUnit( DesignerUtils.getMeasurementUnit() );

        add( sizeBox, "0,0,f,c" );
        add( unitBox, "2,0" );
        // Starts from the size the box shows at the end of setup, or -1 if nothing is selected.
        twips = getTwips();

        sizeBox.setName( "SizeInputBox.SizeDisplay" );
    }

    /**
     * Enables or disables the panel and both combo boxes
     */
    @Override
    public void setEnabled( boolean i_enabled ) {
        super.setEnabled( i_enabled );
        sizeBox.setEnabled( i_enabled );
        unitBox.setEnabled( i_enabled );
    }

    /**
     * Add an listener if the combo box have fired an event
     * 
     * @param i_listener ActionListener
     */
    public void addActionListener( ActionListener i_listener ) {
        actionListeners.add( i_listener );
    }

    /**
     * Fires an event to all listeners
     * 
     * @param i_e ActionEvent the event that must be fired to the listener
     */
    private void fireAction( ActionEvent i_e ) {
        // The loop reads the size on every pass, so a listener added during the dispatch is still
        // called in the same round.
        for( int i = 0; i < actionListeners.size(); i++ ) {
            actionListeners.get( i ).actionPerformed( i_e );
        }
    }

    /**
     * Gets the size in twips
     * 
     * @return the selected size in twips, or -1 if nothing is selected
     */
    public int getTwips() {
        // The selected item is always an Integer in twips. This includes values typed into the
        // editor, because getItem converts them.
        Integer amount = (Integer)sizeBox.getSelectedItem();
        if( amount != null ) {
            return amount.intValue();
        }
        return -1;
    }

    /**
     * @param twips the twips to set
     */
    public void setTwips( int twips ) {
        int old = this.twips;
        this.twips = twips;
        // -1 clears the selection and is never added to the list.
        if( twips == -1 ) {
            sizeBox.setSelectedItem( null );
        } else {
            Integer integeramount = new Integer( twips );
            int index = sizeModel.getIndexOf( integeramount );
            // Values not in the list are added only when allowCustom is set. Otherwise the
            // selection stays as it is, but twips and the events still carry the new value.
            if( index == -1 ) {
                // add
                if( allowCustom ) {
                    // Keeps the list sorted ascending, as long as it started sorted. Example: 300
                    // goes before 320, at index 6 in the default list.
                    for( int i = 0; i < sizeModel.getSize(); i++ ) {
                        if( ( (Integer)sizeModel.getElementAt( i ) ).intValue() > twips ) {
                            index = i;
                            break;
                        }
                    }
                    if( index == -1 ) {
                        sizeModel.addElement( new Integer( twips ) );
                    } else {
                        sizeModel.insertElementAt( new Integer( twips ), index );
                    }
                    // Looks the index up again after inserting, so index points at the new entry
                    // whether it was added at the end or inserted in the middle.
                    index = sizeModel.getIndexOf( integeramount );
                }
            }
            // select
            if( index != -1 ) {
                sizeBox.setSelectedIndex( index );
            }
        }
        // Both events are fired even when the value did not change or could not be selected.
        fireAction( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, null ) );
        firePropertyChange( "twips", old, twips );
    }

    /**
     * @return true if something is selected
     */
    public boolean hasSelection() {
        return sizeBox.getSelectedItem() != null;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit( MeasureUnit unit ) {
        // Does nothing when the unit is already selected. Otherwise it selects the unit, or the
        // first entry if the unit is not offered, and repaints so the list shows values in the new
        // unit.
        if( getUnit() == null || !getUnit().equals( unit ) ) {
            int newIndex = unitModel.getIndexOf( unit );
            if( newIndex == -1 ) {
                newIndex = 0;
            }
            unitBox.setSelectedIndex( newIndex );
            sizeBox.repaint();
        }
    }

    /**
     * @return the unit
     */
    public MeasureUnit getUnit() {
        return (MeasureUnit)unitModel.getSelectedItem();
    }

    /**
     * Editor for the combo box
     * 
     */
    private class SizeEditor extends DefaultListCellRenderer
            implements
                ActionListener,
                PropertyChangeListener,
                ComboBoxEditor {

        private NumericTextField numberField;

        /**
         * Reports each keystroke as a twips change. The text is read in the display unit and is
         * converted to twips.
         */
        private DocumentListener textListener = new DocumentListener() {

            @Override
            public void removeUpdate( DocumentEvent e ) {
                try {
                    updateTwips( unitToTwips( numberField.getNumberValue() ) );
                } catch( ParseException ex ) {
                    DesignerLog.logError( ex );
                }
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                try {
                    updateTwips( unitToTwips( numberField.getNumberValue() ) );
                } catch( ParseException ex ) {
                    DesignerLog.logError( ex );
                }
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
            }
        };

        /**
         * Converts a value in the current unit to twips, null if null
         * 
         * @param value the value in the current unit
         * @return the value in twips or null
         */
        private Integer unitToTwips( Number value ) {
            if( value == null ) {
                return null;
            }
            return new Integer( getUnit().toTwips( value.doubleValue() ) );
        }

        /**
         * Constructor
         */
        public SizeEditor() {
            // Five columns wide. It uses the same "###.##" format as the list, so it shows at most
            // two decimals.
            numberField = new NumericTextField( 5, decimalFormat );
            numberField.putClientProperty( "KEY_FONT_COMPONENT", Boolean.TRUE );
            numberField.addActionListener( this );
            // Replaces the field's own border with empty space of the same size, so the field
            // looks like part of the combo box and does not move.
            Insets insets = numberField.getBorder().getBorderInsets( numberField );
            numberField.setBorder( new EmptyBorder( insets ) );
            numberField.getDocument().addDocumentListener( textListener );
        }

        /**
         * @return the {@link DefaultListCellRenderer} to render the sizeBox elements
         */
        @Override
        public Component getListCellRendererComponent( JList list, Object o, int index, boolean isSelected,
                boolean cellHasFocus ) {
            // Every list entry is a twips Integer. It is shown in the current unit, for example
            // 240 twips is shown as 12 in points.
            Integer amount = (Integer)o;

            Double size = new Double( getUnit().fromTwips( amount.intValue() ) );
            return super.getListCellRendererComponent( list, decimalFormat.format( size ), index, isSelected,
                    cellHasFocus );
        }

        /**
         * @param i_event ActionEvent
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed( ActionEvent i_event ) {
            Object source = i_event.getSource();

            if( source == unitBox ) {
                // After the unit changes, the shown value is converted again from the stored
                // twips, so the size stays the same and only its display changes.
                setUnit( (MeasureUnit)unitBox.getSelectedItem() );
                setItem( sizeBox.getSelectedItem() );
            } else if( source == numberField ) {
                // When Enter is pressed in the field, the typed value is converted to twips and
                // set through setTwips. With allowCustom this can add it to the list.
                Integer amount = (Integer)getItem();
                if( amount != null ) {
                    setTwips( amount.intValue() );
                }
            } else if( source == sizeBox ) {
                updateTwips( getTwips() );
                ActionEvent e = new ActionEvent( SizeInputPanel.this, ActionEvent.ACTION_PERFORMED, null );
                fireAction( e );
            }
        }

        /**
         * Stores the given value as current twips, -1 if null
         * 
         * @param number the new value in twips
         */
        private void updateTwips( Number number ) {
            int old = twips;
            if( number == null ) {
                // No number is stored as -1, the same marker getTwips uses for no selection.
                number = -1;
            }
            twips = number.intValue();
            firePropertyChange( "twips", old, number.intValue() );
        }

        /**
         * @see javax.swing.ComboBoxEditor#getEditorComponent()
         */
        @Override
        public Component getEditorComponent() {
            return numberField;
        }

        /**
         * @see javax.swing.ComboBoxEditor#setItem(java.lang.Object)
         */
        @Override
        public void setItem( Object anObject ) {
            Integer amount = (Integer)anObject;
            if( amount != null ) {
                // Converts from twips to the current unit for editing.
                Double d = new Double( getUnit().fromTwips( amount.intValue() ) );
                numberField.setValue( d );
            } else {
                numberField.setValue( null );
            }

        }

        /**
         * @see javax.swing.ComboBoxEditor#getItem()
         */
        @Override
        public Object getItem() {
            try {
                // Commits the typed text first, so the value read below is current. If the text
                // cannot be parsed, the last valid value is kept.
                numberField.commitEdit();
            } catch( ParseException ex ) {
                // not parsable value
            }
            try {
                Double value = numberField.getDoubleValue();
                if( value == null ) {
                    return null;
                }
                // Converts the typed unit value back to twips, so the combo box only ever holds
                // twips.
                return new Integer( getUnit().toTwips( value.doubleValue() ) );
            } catch( ParseException ex ) {
                DesignerLog.logError( ex );
                return null;
            }
        }

        /**
         * @see javax.swing.ComboBoxEditor#selectAll()
         */
        @Override
        public void selectAll() {
            numberField.selectAll();
        }

        /**
         * @see javax.swing.ComboBoxEditor#addActionListener(java.awt.event.ActionListener)
         */
        @Override
        public void addActionListener( ActionListener l ) {
            numberField.addActionListener( l );
        }

        /**
         * @see javax.swing.ComboBoxEditor#removeActionListener(java.awt.event.ActionListener)
         */
        @Override
        public void removeActionListener( ActionListener l ) {
            numberField.removeActionListener( l );
        }

        /**
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public void propertyChange( PropertyChangeEvent evt ) {
            // Any tristate change on either box turns tristate off on both, so the undetermined
            // state ends as soon as either box is used.
            if( evt.getPropertyName().equals( "TRISTATE" ) ) {
                sizeBox.setTristate( false );
                unitBox.setTristate( false );
            }
        }

    }

    /**
     * @return if is in tristate
     */
    @Override
    public boolean isTristate() {
        // The panel counts as undetermined if either box is.
        return unitBox.isTristate() || sizeBox.isTristate();
    }

    /**
     * Set tristate
     * 
     * @param tristate
     */
    @Override
    public void setTristate( boolean tristate ) {
        unitBox.setTristate( tristate );
        sizeBox.setTristate( tristate );
    }
}
