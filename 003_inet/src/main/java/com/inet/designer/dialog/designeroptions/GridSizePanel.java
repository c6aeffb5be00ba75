/*
 * Lets the user edit the designer's horizontal and vertical grid spacing, each as a value in its
 * own unit, and supplies the resulting pixel sizes to the rest of the designer through static
 * getters. Stored values and units are read from preferences lazily and kept in static caches.
 * commit writes the edited values back and clears those caches, so the next getter call recomputes
 * from the new preferences. A lock toggle ties Y to X: while it is selected the Y field is
 * disabled, and commit stores the X value and unit for both axes.
 */
package com.inet.designer.dialog.designeroptions;

import com.inet.designer.Icons;
import com.inet.designer.dialog.RolloverToggleButtonUI;
import com.inet.designer.swing.UnitField;
import com.inet.designer.util.Prefs;
import com.inet.designer.util.Unit;
import com.inet.designer.util.Units;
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
 * Panel for setting the grid size.
 */
public class GridSizePanel extends JPanel
{
    /**
     * Pixel grid sizes shared by all instances and callers. A value of 0 or below means not yet
     * computed, so the getters recompute on their next call; commit resets both to -1.
     */
    private static int cachedGridSizeX = -1;
    private static int cachedGridSizeY = -1;

    /**
     * Cached units for each axis. Null means the preference must be read again, which commit
     * forces after saving.
     */
    private static Unit unitX;
    private static Unit unitY;

    private JLabel labelX = new JLabel("x: ");
    private JLabel labelY = new JLabel("y: ");

    private UnitField fieldX = new UnitField (UnitField.Mode.HIDE);
    private UnitField fieldY = new UnitField (UnitField.Mode.HIDE);

    /**
     * One listener instance enables or disables the Y controls whenever the lock button is
     * toggled, including by the programmatic click in refresh.
     */
    private LockToggleListener lockListener = new LockToggleListener ();

    private static final Icon lockedIcon   = Icons.loadIcon ("lock-button-locked.png");
    private static final Icon unlockedIcon = Icons.loadIcon ("lock-button-unlocked.png");

    private JToggleButton lockButton;


    /**
     * Creates a new instance of {@code GridSizePanel}.
     */
    public GridSizePanel ()
    {
        buildUi ();
    }


    private void buildUi ()
    {
        // The panel has two rows, x and y, with labels in column 0, fields in column 1 and the
        // lock column in column 3 spanning both rows.
        setLayout (new GridBagLayout ());

        // create lock button background
        JPanel topGrid = new JPanel (new GridBagLayout ());
        // Bordered panels go above and below the lock button. Each fills the left of two equally
        // weighted cells, so its look-and-feel border spans half the width of the lock column.
        JPanel leftBorder = new JPanel ();
        leftBorder.setBorder (LaF.getBorder (9));
        JPanel bottomGrid = new JPanel (new GridBagLayout ());
        JPanel rightBorder = new JPanel ();
        rightBorder.setBorder (LaF.getBorder (10));

        topGrid.add (leftBorder, new GridBagConstraints (0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));
        topGrid.add (new JPanel (), new GridBagConstraints (1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST,
                                                            GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0,
                                                            0));
        bottomGrid.add (rightBorder, new GridBagConstraints (0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0,
                                                             0));
        bottomGrid.add (new JPanel (), new GridBagConstraints (1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST,
                                                               GridBagConstraints.BOTH, new Insets (0, 0, 0, 0),
                                                               0, 0));

        // create the lock button
        lockButton = new JToggleButton ();
        // Selected means locked, so the locked icon is shown while the toggle is on.
        lockButton.setSelectedIcon (lockedIcon);
        lockButton.setIcon (unlockedIcon);
        lockButton.setUI (new RolloverToggleButtonUI ());
        lockButton.addActionListener (lockListener);
        // Size and maximum size are made square, using the button's current height plus 2 pixels.
        int h = lockButton.getHeight ();
        lockButton.setSize (h + 2, h + 2);
        lockButton.setMaximumSize (new Dimension (h + 2, h + 2));

        JPanel lockGrid = new JPanel (new GridBagLayout ());
        // A grid width of 0 is GridBagConstraints.REMAINDER. The top and bottom parts have
        // vertical weight 1 and the button has 0, so extra height is split between them and the
        // button keeps its own height.
        lockGrid.add (topGrid, new GridBagConstraints (0, 0, 0, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));
        lockGrid.add (lockButton, new GridBagConstraints (0, 1, 0, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0,
                                                          0));
        lockGrid.add (bottomGrid, new GridBagConstraints (0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));

        // These component names identify the two fields; the X field carries the name without an
        // axis suffix.
        fieldX.setName ("Dtf_GridSize");
        fieldY.setName ("Dtf_GridSizeY");

        fieldX.setColumns (6);
        fieldY.setColumns (6);
        add (labelX, new GridBagConstraints (0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets (0, 0, 0, 0), 0, 0));
        add (fieldX, new GridBagConstraints (1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                             new Insets (0, 10, 0, 0), 0, 0));

        // The 10-pixel top inset separates the y row from the x row, and the 10-pixel left inset
        // separates each field from its label.
        add (labelY, new GridBagConstraints (0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets (10, 0, 0, 0), 0, 0));
        add (fieldY, new GridBagConstraints (1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                             new Insets (10, 10, 0, 0), 0, 0));

        add (lockGrid, new GridBagConstraints (3, 0, 1, 2, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
                                               new Insets (0, 10, 0, 0), 0, 0));

        // Loads the stored values into the fields. This must run after lockButton exists, because
        // refresh may click it.
        refresh ();
    }


    /*
     *  STATIC METHODS
     */

    /**
     * Gets the stored grid size in the grid unit.
     *
     * @return the grid size
     */
    private static double getStoredGridSizeX ()
    {
        // falls back to the common grid size setting
        double dValueX = Prefs.getDouble ("prefs", "gridsizex",
                                          Prefs.getDouble ("prefs", "gridsize", 150.d / getUnitX ().getPixelsPerUnit ()));
        // Lookup order is the axis-specific key, then the shared gridsize key, then 150 pixels
        // expressed in the X unit. For example, a unit with 10 pixels per unit gives a default of
        // 15.0.
        return dValueX;
    }


    /**
     * Gets the stored grid size in the grid unit.
     *
     * @return the grid size
     */
    private static double getStoredGridSizeY ()
    {
        // falls back to the common grid size setting
        double dValueY = Prefs.getDouble ("prefs", "gridsizey",
                                          Prefs.getDouble ("prefs", "gridsize", 150.d / getUnitY ().getPixelsPerUnit ()));
        // Uses the same fallback chain as X, but the default is converted with the Y unit, so the
        // two axes can default to different numbers when their units differ.
        return dValueY;
    }


    /**
     * Gets the grid size (pixel) for the Designer. The value is cached.
     *
     * @return the grid size
     */
    public static int getGridSizeX ()
    {
        // Computed once as the stored value times pixels per unit, rounded. With the 150-pixel
        // fallback the result comes back to about 150 whatever the unit.
        if( cachedGridSizeX <= 0 )
        {
            double dValueX = getStoredGridSizeX ();
            // Example: 0.5 units at 96 pixels per unit gives 48.0, which rounds to 48.
            cachedGridSizeX = (int)Math.round (getUnitX ().getPixelsPerUnit () * dValueX);
        }
        return cachedGridSizeX;
    }


    /**
     * Gets the grid size (pixel) for the Designer. The value is cached.
     *
     * @return the grid size
     */
    public static int getGridSizeY ()
    {
        if( cachedGridSizeY <= 0 )
        {
            double dValueY = getStoredGridSizeY ();
            cachedGridSizeY = (int)Math.round (getUnitY ().getPixelsPerUnit () * dValueY);
        }
        return cachedGridSizeY;
    }


    /**
     * Gets the grid unit. The value is cached.
     *
     * @return the grid unit
     */
    private static Unit getUnitX ()
    {
        if( unitX == null )
        {
            // Falls back to the default unit when no gridunitx preference is stored.
            unitX = Prefs.getUnit ("gridunitx", Units.getDefaultUnit ());
        }
        return unitX;
    }


    /**
     * Gets the grid unit. The value is cached.
     *
     * @return the grid unit
     */
    private static Unit getUnitY ()
    {
        if( unitY == null )
        {
            unitY = Prefs.getUnit ("gridunity", Units.getDefaultUnit ());
        }
        return unitY;
    }


    /**
     * refreshs this panel.
     */
    private void refresh ()
    {
        // Values are shown in their stored units, not converted to pixels.
        double valueX = getStoredGridSizeX ();
        double valueY = getStoredGridSizeY ();

        fieldX.setUnit (getUnitX ());
        fieldY.setUnit (getUnitY ());
        fieldX.setValue (valueX);
        fieldY.setValue (valueY);

        // lock beide
        if( getUnitX ().equals (getUnitY ()) )
        {
            // Locking starts only when both axes use the same unit and exactly the same value. For
            // example, 5.0 on both axes locks, while 5.0 and 5.0001 does not.
            if( Double.compare (valueX, valueY) == 0 )
            {
                // doClick toggles the button on and fires lockListener, which disables the Y
                // field, its unit selector and its label. This relies on the button being
                // unselected beforehand, as it is during construction.
                lockButton.doClick ();
            }
        }
    }


    /**
     * Applies the grid size and update the preferences.
     */
    public void commit ()
    {
        // Units are taken from the fields, so a unit changed in the dialog is saved along with its
        // value.
        Unit confUnitX = fieldX.getUnit ();
        Unit confUnitY = fieldY.getUnit ();

        double sizeX = fieldX.getValue ();
        double sizeY = fieldY.getValue ();

        // Rounds to four decimals, half up, before the minimum check and storage; for example,
        // 1.23456 becomes 1.2346.
        sizeX = new BigDecimal (sizeX).setScale (4, BigDecimal.ROUND_HALF_UP).doubleValue ();
        sizeY = new BigDecimal (sizeY).setScale (4, BigDecimal.ROUND_HALF_UP).doubleValue ();

        // Minimale Auflösung wird nicht Unterschritten
        if( fieldX.getPixelSize () < 45 )
        {
            // Below 45 pixels, the value is replaced by 45 pixels expressed in the field's unit,
            // so the stored grid is never finer than 45 pixels.
            sizeX = confUnitX.fromPixels (45);

        }
        // The Y minimum is checked even when locked, but in that case the Y result is not stored.
        if( fieldY.getPixelSize () < 45 )
        {
            sizeY = confUnitY.fromPixels (45);
        }

        Prefs.setDouble ("prefs", "gridsizex", sizeX);
        Prefs.setUnit ("gridunitx", confUnitX);

        // Wenn Locked sind X und Y identisch
        if( lockButton.isSelected () )
        {
            // While locked, Y receives the X value and the X unit, whatever the Y field shows.
            Prefs.setDouble ("prefs", "gridsizey", sizeX);
            Prefs.setUnit ("gridunity", confUnitX);
        }
        else
        // Wenn nicht Locked, werden die beiden Einstellungen getrennt gespeichert
        {
            Prefs.setDouble ("prefs", "gridsizey", sizeY);
            Prefs.setUnit ("gridunity", confUnitY);
        }

        // Cache invalidieren
        cachedGridSizeX = -1;
        // Clearing the caches makes the size and unit getters reread the preferences just written.
        cachedGridSizeY = -1;
        unitX = null;
        unitY = null;

    }



    // ==============================================================================================
    // Nested Classes
    // ==============================================================================================
    // Listener Class =================================================================================
    class LockToggleListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            if( e.getSource () == lockButton )
            {
                // The state is read after the toggle, so locked disables the Y controls and
                // unlocked enables them again.
                boolean enable = !lockButton.isSelected ();

                fieldY.setEnabled (enable);
                fieldY.setUnitEnabled (enable);
                labelY.setEnabled (enable);

            }
        }
    }

}
