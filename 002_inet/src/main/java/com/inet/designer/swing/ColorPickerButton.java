/*
 * A button that shows the current color as a bar under a font-color image, with a drop-down arrow
 * at its right end. A press left of the separator acts as a normal button press and re-sends the
 * current color. A press on the rightmost 14 pixels opens a color chooser popup just below the
 * button. The popupShowing flag is shared by the mouse handler, the border painter and the button
 * model, and stays set until the popup's callback clears it. While the popup is open, mouse
 * releases over it are forwarded to its swatches or action labels. Every non-null setColor
 * rebuilds the icon and notifies the change listeners.
 */
package com.inet.designer.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.inet.designer.DesignerIcons;
import com.inet.designer.swing.colorchooser.ColorSwatch;
import com.inet.designer.swing.colorchooser.HsbColorModel;
import com.inet.designer.swing.widgets.ActionLabel;

/**
 * A color picker button.
 */
public class ColorPickerButton extends JButton {

    /**
     * Notified by fireColorChanged on every non-null setColor, even when the color is unchanged;
     * null listeners are never added.
     */
    private ArrayList<ChangeListener> changeListeners = new ArrayList<>();

    /**
     * Never becomes null, because setColor ignores null, so createColorIcon always gets a real
     * color from here.
     */
    private Color color = Color.BLACK;

    /**
     * True from a press on the arrow area until the popup callback's deferred reset; read by the
     * border separator and by the model's isArmed.
     */
    private boolean popupShowing = false;

    /**
     * Holds the last window returned by showColorDialog; it is not cleared, so mouseReleased
     * checks isDisplayable before using it.
     */
    private Window popupWindow = null;

    /**
     * Painted only while the mouse is over an enabled button, because the mouse handler toggles
     * borderPainted.
     */
    private Border buttonBorder = new SoftBevelBorder(BevelBorder.RAISED) {
        /**
         * {@inheritDoc}
         */
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            super.paintBorder(c, g, x, y, width, height);

            // paint the shadow separator, when the button is not in use
            if (!popupShowing) {
                Color saveCol = g.getColor();
                // Translating makes the line coordinates relative to the border origin; the
                // translation and color are both restored so later painting is not affected.
                g.translate(x, y);
                g.setColor(getShadowInnerColor(c));
                // The separator at width - 14 is the same boundary mousePressed uses, e.g. a
                // 40-pixel-wide button has the line and the split at x = 26.
                g.drawLine(width - 14, 1, width - 14, height - 2);
                g.translate(-x, -y);
                g.setColor(saveCol);
            }
        }
    };

    /**
     * Default constructor.
     */
    public ColorPickerButton() {
        setupButton();
    }

    /**
     * Setup the ColorPickerButton.
     */
    private void setupButton() {
        putClientProperty("KEY_FONT_COMPONENT", Boolean.TRUE); //$NON-NLS-1$
        setBorder(buttonBorder);
        // Hidden until mouseEntered turns it on.
        setBorderPainted(false);
        addMouseListener(mouseHandler);
        // add the tiny black arrow icon
        setIcon(createColorIcon(color));
        addActionListener(actionHandler);
        // DefaultButtonModel fires an action on release only when armed, so reporting unarmed
        // while the popup shows keeps the opening press from also triggering actionHandler.
        setModel(new DefaultButtonModel() {

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean isArmed() {
                if (isEnabled() && !popupShowing) {
                    return super.isArmed();
                } else {
                    return false;
                }
            }

        });
    }

    /**
     * Sets the selected color.
     * 
     * @param color Color
     */
    public void setColor(Color color) {
        // A null color changes neither the icon nor the field, and fires no event.
        if (color != null) {
            // The icon and field are updated before notifying, so listeners calling getColor see
            // the new color.
            setIcon(createColorIcon(color));
            this.color = color;
            fireColorChanged();
        }
    }

    /**
     * Gets the chosen color.
     * 
     * @return Color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Adds an color change event listener.
     * 
     * @param l a ChangeListener
     */
    public void addColorChangeListener(ChangeListener l) {
        if (l != null) {
            changeListeners.add(l);
        }
    }

    /**
     * Fires an "colorChanged" event to all registered ChangeListeners.
     */
    private void fireColorChanged() {
        for (ChangeListener listener : changeListeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Creates the button icon showing the given color and the drop down arrow.
     * 
     * @param color the color to show, or null for the background color
     * @return the icon
     */
    private ImageIcon createColorIcon(Color color) {
        // The image is 29 by 16: the original icon and a color bar fill the left 16 pixels, and
        // the arrow sits at x 21 to 28.
        ImageIcon origIcon = (ImageIcon)DesignerIcons.getIcon("font_color.gif"); //$NON-NLS-1$
        BufferedImage image = new BufferedImage(29, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.drawImage(origIcon.getImage(), 0, 0, origIcon.getImageObserver());
        // Rows 12 to 15 get the color bar; a null color falls back to the button background.
        g2d.setColor(color == null ? getBackground() : color);
        g2d.fillRect(0, 12, 16, 4);
        g2d.setColor(Color.BLACK);
        // Row i runs from x = 21 + i to 28 - i at y = 6 + i, giving widths 8, 6, 4, 2, a downward
        // triangle.
        for (int i = 0, x = 21, y = 6; i < 4; i++) {
            g2d.drawLine(x + i, y + i, x + 7 - i, y + i);
        }
        return new ImageIcon(image);
    }

    /**
     * The mouse adapter for a click action.
     */
    private MouseAdapter mouseHandler = new MouseAdapter() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseEntered(MouseEvent ev) {
            // The hover border appears only on an enabled button; mouseExited hides it whatever
            // the state.
            if (isEnabled()) {
                setBorderPainted(true);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseExited(MouseEvent ev) {
            setBorderPainted(false);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mousePressed(MouseEvent e) {
            // Ignored while disabled or while a popup is already open; the flag is set first so
            // that any exception below can clear it.
            if (isEnabled() && !popupShowing) {
                popupShowing = true;
                try {
                    // A press in the icon area clears the flag again, so the model arms and the
                    // click fires actionHandler.
                    if (e.getX() < getWidth() - 14) {
                        // click in icon area
                        popupShowing = false;
                    } else {
                        Window popupParent = SwingUtilities.getWindowAncestor(ColorPickerButton.this);

                        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                        Point popupLoc = getLocationOnScreen();
                        // Only the right edge is clamped, against the default screen size, e.g.
                        // screen width 1920, button x 1900, width 40 gives x = 1880.
                        if (popupLoc.x + getWidth() > screenSize.width) {
                            popupLoc.x = screenSize.width - getWidth();
                        }
                        popupLoc.setLocation(popupLoc.x, popupLoc.y + getHeight());
                        ActionListener listener = new ActionListener() {

                            @Override
                            public void actionPerformed(final ActionEvent e) {
                                // ID -1 is ignored and leaves the popup state as it is; any other
                                // ID ends it, and a nonzero ID also applies the color from the
                                // HsbColorModel source.
                                int actionId = e.getID();
                                if (actionId == -1) {
                                    return;
                                }
                                if (actionId != 0) {
                                    Color newColor = ((HsbColorModel)e.getSource()).getColor();
                                    if (newColor != null) {
                                        setColor(newColor);
                                    }
                                }
                                // The reset is deferred with invokeLater, so it runs only after
                                // the events already queued have been handled.
                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        popupShowing = false;
                                    }
                                });

                            }
                        };

                        popupWindow = ColorChooser.showColorDialog(popupParent, popupLoc, color, listener, false);

                    }
                } catch (Throwable t) {
                    // This also covers getLocationOnScreen throwing when the button is not
                    // showing; clearing the flag keeps later presses working.
                    popupShowing = false;
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // we need to dispatch the mouse event to our popup window
            Point pt = e.getPoint();
            int popupX = pt.x;
            // Maps the point from button coordinates to popup coordinates, since the popup's top
            // edge is placed at the button's bottom; x matches only when the popup was not
            // clamped.
            int popupY = pt.y - getHeight();

            if (popupWindow != null && popupWindow.isDisplayable()) {
                Dimension popSize = popupWindow.getSize();
                // The bounds are strict, so points on the popup's top or left edge are not
                // forwarded.
                if (popupX > 0 && popupX < popSize.width && popupY > 0 && popupY < popSize.height) {
                    Component popupTarget = SwingUtilities.getDeepestComponentAt(popupWindow, popupX, popupY);
                    // A swatch gets the event converted to its own coordinates, an ActionLabel
                    // runs its action directly, and other components get nothing.
                    if (popupTarget instanceof ColorSwatch) {
                        MouseEvent mouseEv = SwingUtilities.convertMouseEvent(ColorPickerButton.this, e,
                                                                              popupTarget);
                        ((ColorSwatch)popupTarget).dispatchEvent(mouseEv);
                    } else if (popupTarget instanceof ActionLabel) {
                        ((ActionLabel)popupTarget).performAction();
                    }
                }
            }
        }

    };

    /**
     * An action handler for "pressing" the main button.
     */
    private ActionListener actionHandler = new AbstractAction() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent ev) {
            // forward the button event using the currently set color
            setColor(getColor());
        }

    };

}
