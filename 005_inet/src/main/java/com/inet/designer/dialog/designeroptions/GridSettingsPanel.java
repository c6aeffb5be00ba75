/*
 * Edits the designer's horizontal and vertical grid spacing and also serves the saved spacing
 * through static getters that need no instance. Each axis is stored in DesignerConfig as a number
 * plus a unit. The static getters turn that pair into a whole grid size in base units and cache it
 * until commit clears the caches. Construction builds two measure fields and a lock toggle, then
 * syncLockState loads the stored values and locks the toggle when both axes match. While the
 * toggle is locked, the Y field is disabled and commit writes the X value and unit for both axes.
 */
package com.inet.designer.dialog.designeroptions;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.RolloverToggleButtonUI;
import com.inet.designer.swing.MeasureField;
import com.inet.designer.util.DesignerConfig;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.FontSizeConverter;
import com.inet.swing.LaF;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A panel to change the grid settings for designer.
 */
public class GridSettingsPanel extends JPanel
{

    /**
     * Grid width in base units. Any value of zero or less means it is not computed yet, so
     * getGridWidth recalculates it. The value is shared by every panel and reset to -1 by commit.
     */
    private static int cachedGridWidth = -1;

    /**
     * Same caching rule as cachedGridWidth, for the vertical grid size.
     */
    private static int cachedGridHeight = -1;

    private JLabel labelX = new JLabel( "x: " ); //$NON-NLS-1$

    private JLabel labelY = new JLabel( "y: " ); //NON-NLS $NON-NLS-1$

    /**
     * Unit for the X spacing. getGridUnitX loads it lazily, and commit sets it to null so the next
     * read picks up the unit just saved.
     */
    private static FontSizeConverter gridUnitX;

    private static FontSizeConverter gridUnitY;

    /**
     * The fields hide their unit; syncLockState sets the unit from config.
     */
    private MeasureField gridSizeXField = new MeasureField( MeasureField.UnitDisplay.HIDE );

    private MeasureField gridSizeYField = new MeasureField( MeasureField.UnitDisplay.HIDE );

    private JToggleButton lockButton;

    private GridLockListener lockListener = new GridLockListener();

    private static final Icon lockedIcon = DesignerIcons.loadIcon( "lock-button-locked.png" ); //$NON-NLS-1$

    private static final Icon unlockedIcon = DesignerIcons.loadIcon( "lock-button-unlocked.png" ); //$NON-NLS-1$

    public GridSettingsPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        setLayout( new GridBagLayout() );

        // The lock column stacks three areas: lock on top, the toggle button in the middle and
        // lockRight at the bottom. Each of the two outer areas is split into a bordered left half
        // and an empty right half of equal weight.
        JPanel lock = new JPanel( new GridBagLayout() );

        JPanel lockLeft = new JPanel();
        lockLeft.setBorder( LaF.getBorder( 9 ) );
        JPanel lockRight = new JPanel( new GridBagLayout() );
        JPanel lockRight2 = new JPanel();
        lockRight2.setBorder( LaF.getBorder( 10 ) );

        lock.add( lockLeft, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        lock.add( new JPanel(), new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        lockRight.add( lockRight2,
            new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        lockRight.add( new JPanel(), new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        lockButton = new JToggleButton();
        lockButton.setSelectedIcon( lockedIcon );
        lockButton.setIcon( unlockedIcon );
        lockButton.setUI( new RolloverToggleButtonUI() );
        lockButton.addActionListener( lockListener );
        int tmpHeight = lockButton.getHeight();
        lockButton.setSize( tmpHeight + 2, tmpHeight + 2 );
        lockButton.setMaximumSize( new Dimension( tmpHeight + 2, tmpHeight + 2 ) );

        JPanel lockPanel = new JPanel( new GridBagLayout() );
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so lock and the button each end
        // their row. The two outer areas take weighty 1.0 and the button takes 0.0, so spare
        // height goes to the outer areas and the button keeps its own height between them.
        lockPanel.add( lock, new GridBagConstraints( 0, 0, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        lockPanel.add( lockButton, new GridBagConstraints( 0, 1, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        lockPanel.add( lockRight, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // now initialize the fields.
        gridSizeXField.setName( "Dtf_GridSize" ); //NON-NLS $NON-NLS-1$
        gridSizeYField.setName( "Dtf_GridSizeY" ); //NON-NLS $NON-NLS-1$

        gridSizeXField.setDigitCount( 6 );
        gridSizeYField.setDigitCount( 6 );

        // Labels sit in column 0 at natural size and fields in column 1 take all spare width. The
        // Y row gets a 10 pixel top inset to set it apart from the X row.
        add( labelX, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( gridSizeXField, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        add( labelY, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 10, 0, 0, 0 ), 0, 0 ) );
        add( gridSizeYField, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        // The lock column goes to gridx 3, spans both field rows and stretches vertically, so its
        // three areas run alongside the X and Y fields.
        add( lockPanel, new GridBagConstraints( 3, 0, 1, 2, 0.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.VERTICAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        // Must run after lockButton and its listener exist, because it may click the button.
        syncLockState();
    }

    /**
     * Looks up gridsizex, then falls back to the shared gridsize key, then to 150 base units
     * expressed in the X unit. Example: with a unit factor of 1.5 the last fallback is 150 / 1.5 =
     * 100.
     */
    private static double defaultGridSizeX()
    {
        return DesignerConfig.getDouble( "prefs", "gridsizex", //NON-NLS
            DesignerConfig.getDouble( "prefs", "gridsize", //NON-NLS
                150.0 / getGridUnitX().getFactor() ) );
    }

    /**
     * Same lookup for Y: gridsizey, then gridsize, then 150 base units expressed in the Y unit.
     */
    private static double defaultGridSizeY()
    {
        return DesignerConfig.getDouble( "prefs", "gridsizey", //NON-NLS
            DesignerConfig.getDouble( "prefs", "gridsize", //NON-NLS
                150.0 / getGridUnitY().getFactor() ) );
    }

    /**
     * @return the grid x size.
     */
    public static int getGridWidth()
    {
        // Converts the stored value back to base units and rounds it. With no saved settings the
        // value is 150 / factor, so the result is round(factor * 150 / factor) = 150.
        if( cachedGridWidth <= 0 )
        {
            // If the cached value is not set yet, calculate it
            cachedGridWidth = (int)Math.round( getGridUnitX().getFactor() * defaultGridSizeX() );
        }
        return cachedGridWidth;
    }

    /**
     * @return the grid y size.
     */
    public static int getGridHeight()
    {
        // Same derivation for the Y axis; any cached value of zero or less counts as unset.
        if( cachedGridHeight <= 0 )
        {
            // If the cached value is not set yet, calculate it
            cachedGridHeight = (int)Math.round( getGridUnitY().getFactor() * defaultGridSizeY() );
        }
        return cachedGridHeight;
    }

    private static FontSizeConverter getGridUnitX()
    {
        // Reads gridunitx from config, defaulting to the designer's current measurement. The
        // result is kept until commit sets it to null.
        if( gridUnitX == null )
        {
            gridUnitX = DesignerConfig.getUnit( "gridunitx", DesignerUtils.getMeasurement() ); //NON-NLS
        }
        return gridUnitX;
    }

    private static FontSizeConverter getGridUnitY()
    {
        if( gridUnitY == null )
        {
            // Y counterpart of getGridUnitX, read from the gridunity key.
            gridUnitY = DesignerConfig.getUnit( "gridunity", DesignerUtils.getMeasurement() ); //NON-NLS
        }
        return gridUnitY;
    }

    private void syncLockState()
    {
        double gsize = defaultGridSizeX();
        double gsize2 = defaultGridSizeY();
        FontSizeConverter unitX = getGridUnitX();
        FontSizeConverter unitY = getGridUnitY();

        // Copies the stored units and values into the two fields.
        gridSizeXField.setUnit( unitX );
        gridSizeYField.setUnit( unitY );
        gridSizeXField.setValue( gsize );
        gridSizeYField.setValue( gsize2 );

        // Locking requires equal units and exactly equal values under Double.compare: 10.0 and
        // 10.0 in the same unit lock, while 10.0 and 10.0001 do not. The button starts unselected
        // here, so doClick selects it and runs GridLockListener, which disables the Y field.
        if( unitX.equals( unitY ) && Double.compare( gsize, gsize2 ) == 0 )
        {
            // There is no difference between X and Y values
            // so lock the x and y value
            lockButton.doClick();
        }
    }

    /**
     * Saves the grid settings.
     */
    public void commit()
    {
        // Unit and value are read from each field before any rounding.
        FontSizeConverter xUnit = gridSizeXField.getUnit();
        FontSizeConverter yUnit = gridSizeYField.getUnit();
        double xValue = gridSizeXField.getValue();
        double yValue = gridSizeYField.getValue();

        // Rounds to four decimals, half up, so 1.23456 becomes 1.2346.
        xValue = new BigDecimal( xValue ).setScale( 4, BigDecimal.ROUND_HALF_UP ).doubleValue();
        yValue = new BigDecimal( yValue ).setScale( 4, BigDecimal.ROUND_HALF_UP ).doubleValue();

        // enforce the minimum grid size
        if( gridSizeXField.getBaseValue() < 45 )
        {
            // An entry under 45 base units is replaced by 45 base units converted into the field's
            // own unit. The check uses the field's base value, not the rounded number.
            xValue = xUnit.convertFromBase( 45 );
        }
        if( gridSizeYField.getBaseValue() < 45 )
        {
            yValue = yUnit.convertFromBase( 45 );
        }

        DesignerConfig.putDouble( "prefs", "gridsizex", xValue );
        DesignerConfig.putUnit( "gridunitx", xUnit );
        // When the toggle is locked, Y is saved as a copy of the X value and unit, so whatever the
        // disabled Y field holds is ignored.
        if( lockButton.isSelected() )
        {
            DesignerConfig.putDouble( "prefs", "gridsizey", xValue ); //NON-NLS
            DesignerConfig.putUnit( "gridunity", xUnit ); //NON-NLS
        }
        else
        {
            DesignerConfig.putDouble( "prefs", "gridsizey", yValue ); //NON-NLS
            DesignerConfig.putUnit( "gridunity", yUnit ); //NON-NLS
        }
        // Clearing both caches and both units makes the next getGridWidth, getGridHeight and unit
        // reads go back to the config values just written.
        cachedGridWidth = -1;
        cachedGridHeight = -1;

        gridUnitX = null;
        gridUnitY = null;
    }

    /**
     * Enables the Y field, its input and its label only while the lock button is not selected. It
     * runs on each user click and on the doClick in syncLockState.
     */
    class GridLockListener implements ActionListener
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            if( e.getSource() == lockButton )
            {
                boolean lockState = !lockButton.isSelected();
                gridSizeYField.setEnabled( lockState );
                gridSizeYField.setInputEnabled( lockState );
                labelY.setEnabled( lockState );
            }
        }
    }
}
