/*
 * Edits and saves the horizontal and vertical grid size of the designer, each with its own measure
 * unit. It also offers static getters that turn each axis into an integer by multiplying the size
 * by its unit's scale. The getters read the unit and size preferences lazily and cache them in
 * static fields shared by every instance and caller. commit writes the field values back and
 * clears those caches, so the next getter call reloads them. A toggle button links the axes: when
 * it is selected, the y controls are disabled and commit stores the x size and unit for both axes.
 */
package com.inet.designer.dialog.designeroptions;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.RolloverToggleButtonUI;
import com.inet.designer.swing.NumericUnitField;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.swing.LaF;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Options panel to modify the grid size.
 *
 */
public class GridOptions extends JPanel {

    /**
     * Zero or below means not yet computed; commit sets both back to -1 so the next getter call
     * recomputes them from the preferences.
     */
    private static int cachedGridWidth = -1; // measured in Pixels
    private static int cachedGridHeight = -1; // measured in Pixels
    /**
     * Null until first loaded; commit resets both to null so a changed unit preference is read
     * again.
     */
    private static MeasureUnit gridUnitX;
    private static MeasureUnit gridUnitY;

    private JLabel labelX = new JLabel("x: ");
    private JLabel labelY = new JLabel("y: ");
    private NumericUnitField fieldX = new NumericUnitField(NumericUnitField.Placement.HIDE);
    private NumericUnitField fieldY = new NumericUnitField(NumericUnitField.Placement.HIDE);

    /**
     * A single listener instance, attached only to lockButton, keeps the enabled state of the y
     * row in step with the toggle.
     */
    private GridLockListener lockListener = new GridLockListener();

    private static final Icon lockedIcon;
    private static final Icon unlockedIcon;
    static {
        lockedIcon = DesignerIcons.getIcon( "lock-button-locked.png" );
        unlockedIcon = DesignerIcons.getIcon( "lock-button-unlocked.png" );
    }

    private JToggleButton lockButton;

    /**
     * Constructor
     */
    public GridOptions()
    {
        super();
        buildLayout();
    }

    /**
     * Build the layout of this Panel-
     */
    private void buildLayout()
    {
        this.setLayout( new GridBagLayout() );

        JPanel panelX = new JPanel( new GridBagLayout() );
        JPanel topFiller = new JPanel();
        topFiller.setBorder( LaF.getBorder( 9 ) );
        JPanel bottomFiller = new JPanel( new GridBagLayout() );
        JPanel bottomFiller2 = new JPanel();
        bottomFiller2.setBorder( LaF.getBorder( 10 ) );

        panelX.add( topFiller,
                new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panelX.add( new JPanel(),
                new GridBagConstraints( 1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        bottomFiller.add( bottomFiller2,
                new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        bottomFiller.add( new JPanel(),
                new GridBagConstraints( 1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // The selected state means locked: the locked icon shows when the button is selected, and
        // the listener then disables the y controls.
        lockButton = new JToggleButton();
        lockButton.setSelectedIcon( lockedIcon );
        lockButton.setIcon( unlockedIcon );
        lockButton.setUI( new RolloverToggleButtonUI() );
        lockButton.addActionListener( lockListener );

        int iconHeight = lockButton.getHeight();
        lockButton.setSize( iconHeight + 2, iconHeight + 2 );
        lockButton.setMaximumSize( new Dimension( iconHeight + 2, iconHeight + 2 ) );

        JPanel tplBox = new JPanel( new GridBagLayout() );
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so panelX and the button each take
        // the rest of their row; the button row has zero weight, so the fillers above and below
        // share the spare height.
        tplBox.add( panelX,
                new GridBagConstraints( 0, 0, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        tplBox.add( lockButton,
                new GridBagConstraints( 0, 1, 0, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        tplBox.add( bottomFiller,
                new GridBagConstraints( 0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        fieldX.setName( "Dtf_GridSize" );
        fieldY.setName( "Dtf_GridSizeY" );
        fieldX.setColumns( 6 );
        fieldY.setColumns( 6 );
        this.add( labelX,
                new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        this.add( fieldX,
                new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        this.add( labelY,
                new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets( 10, 0, 0, 0 ), 0, 0 ) );
        this.add( fieldY,
                new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        // A gridheight of 2 places the lock column beside both the x and y rows it links.
        this.add( tplBox,
                new GridBagConstraints( 3, 0, 1, 2, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
                        new Insets( 0, 10, 0, 0 ), 0, 0 ) );

        // Must run after lockButton has been created, because refreshFields may click it.
        refreshFields();
    }

    /**
     * Read the grid size for x axis
     *
     * @return grid size in the grid unit of the x axis
     */
    private static double readGridSizeX()
    {
        // Fallback chain: gridsizex, then the shared gridsize key, then 150 divided by the unit
        // scale, so the default converts back to 150 in getGridWidthPixels; e.g. scale 10 gives a
        // default of 15.0 and a width of round(10 * 15.0) = 150.
        double defaultGrid = 150.0 / loadGridUnitX().getScale();
        double defaultSize = DesignerPrefs.getUserDouble( "prefs", "gridsize", defaultGrid );
        return DesignerPrefs.getUserDouble( "prefs", "gridsizex", defaultSize );
    }

    /**
     * Read the grid size for y axis
     *
     * @return grid size in the grid unit of the y axis
     */
    private static double readGridSizeY()
    {
        // Same fallback chain as the x axis but with gridsizey and the y unit, so both axes fall
        // back to the same gridsize value when only that key is stored.
        double defaultGrid = 150.0 / loadGridUnitY().getScale();
        double defaultSize = DesignerPrefs.getUserDouble( "prefs", "gridsize", defaultGrid );
        return DesignerPrefs.getUserDouble( "prefs", "gridsizey", defaultSize );
    }

    /**
     * Gets the width of the grid in pixels. The result is cached.
     *
     * @return width of the grid in pixels
     */
    public static int getGridWidthPixels()
    {
        // A result that rounds to 0 leaves the cache at 0, so it is recomputed on every call; e.g.
        // scale 2.5 and size 3.3 give round(8.25) = 8, which is kept.
        if( cachedGridWidth <= 0 )
        {
            cachedGridWidth = (int)Math.round( loadGridUnitX().getScale() * readGridSizeX() );
        }
        return cachedGridWidth;
    }

    /**
     * Gets the height of the grid in pixels. The result is cached.
     *
     * @return height of the grid in pixels
     */
    public static int getGridHeightPixels()
    {
        // Same caching as the width, using the y unit and the y size.
        if( cachedGridHeight <= 0 )
        {
            cachedGridHeight = (int)Math.round( loadGridUnitY().getScale() * readGridSizeY() );
        }
        return cachedGridHeight;
    }

    /**
     * Loads the MeasureUnit for the x grid size.
     * 
     * @return the MeasureUnit. The designer's measurement unit as default value.
     */
    private static MeasureUnit loadGridUnitX()
    {
        if( gridUnitX == null )
        {
            // When no gridunitx preference exists, the designer's current measurement unit is
            // used, and it stays cached until commit.
            gridUnitX = DesignerPrefs.loadUnit( "gridunitx", DesignerUtils.getMeasurementUnit() );
        }
        return gridUnitX;
    }

    /**
     * Loads the MeasureUnit for the y grid size.
     * 
     * @return the MeasureUnit. The designer's measurement unit as default value.
     */
    private static MeasureUnit loadGridUnitY()
    {
        if( gridUnitY == null )
        {
            gridUnitY = DesignerPrefs.loadUnit( "gridunity", DesignerUtils.getMeasurementUnit() );
        }
        return gridUnitY;
    }

    /**
     * Fill the input fields with values from preferences.
     */
    private void refreshFields()
    {
        // read the grid sizes
        double gridx = readGridSizeX();
        double gridy = readGridSizeY();

        fieldX.setUnit( loadGridUnitX() );
        fieldY.setUnit( loadGridUnitY() );

        fieldX.setValue( gridx );
        fieldY.setValue( gridy );

        // Both the unit and the value must match exactly for the axes to start out linked; doClick
        // selects the toggle and fires its action event, so GridLockListener disables the y
        // controls. This runs only from buildLayout, on a button that starts unselected, so the
        // click always leaves it selected.
        if( loadGridUnitX().equals( loadGridUnitY() ) && Double.compare( gridx, gridy ) == 0 )
        {
            lockButton.doClick();
        }
    }

    /**
     * Persist settings to the preferences.
     */
    public void commit()
    {
        MeasureUnit ux, uy;
        double gridX;
        double gridY;

        ux = fieldX.getUnit();
        uy = fieldY.getUnit();

        gridX = fieldX.getValue();
        gridY = fieldY.getValue();

        // Rounds to four decimals before the minimum check, e.g. 1.23456 becomes 1.2346.
        gridX = new BigDecimal( gridX ).setScale( 4, RoundingMode.HALF_UP ).doubleValue();
        gridY = new BigDecimal( gridY ).setScale( 4, RoundingMode.HALF_UP ).doubleValue();

        // The minimum grid is 45 twips per axis. Smaller entries are replaced by 45 twips
        // expressed in the field's own unit. A text that is not a number counts as 0.
        if( ux.toTwips( gridX ) < 45 )
        {
            // fromTwips(45) expresses the minimum in the field's own unit, so the saved size
            // matches the unit saved with it.
            gridX = ux.fromTwips( 45 );
        }

        if( uy.toTwips( gridY ) < 45 )
        {
            gridY = uy.fromTwips( 45 );
        }

        DesignerPrefs.putUserDouble( "prefs", "gridsizex", gridX );
        DesignerPrefs.saveUnit( "gridunitx", ux );

        // With the axes locked, the y field is ignored: the y preference gets the x value, already
        // clamped above, and the x unit.
        if( lockButton.isSelected() )
        {
            DesignerPrefs.putUserDouble( "prefs", "gridsizey", gridX );
            DesignerPrefs.saveUnit( "gridunity", ux );
        }
        else
        {
            DesignerPrefs.putUserDouble( "prefs", "gridsizey", gridY );
            DesignerPrefs.saveUnit( "gridunity", uy );
        }
        // Clearing the caches after writing makes the static getters read the new preferences.
        cachedGridWidth = -1;
        cachedGridHeight = -1;
        gridUnitX = null;
        gridUnitY = null;
    }

    /**
     * Disables the gridsizey components if the sizes are linked
     */
    class GridLockListener implements ActionListener
    {
        /**
         * Reacts only to lockButton events; selected means locked, so the y field is disabled and
         * made read-only and its label greyed, and deselecting re-enables them.
         */
        @Override
        public void actionPerformed( ActionEvent e )
        {
            if( e.getSource() == lockButton )
            {
                boolean enabled = !lockButton.isSelected();
                fieldY.setEnabled( enabled );
                fieldY.setEditable( enabled );
                labelY.setEnabled( enabled );
            }
        }
    }
}
