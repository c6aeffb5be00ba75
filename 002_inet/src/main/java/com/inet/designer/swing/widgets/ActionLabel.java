package com.inet.designer.swing.widgets;

import com.inet.swing.LaF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A label that invokes the given action when the user presses the mouse on this component.
 */
public class ActionLabel extends JLabel {

    private Action action;

    /**
     * Instantiate a new ActionLabel with the given value for text and actionListener.
     * 
     * @param action Action which will be invoked when the user presses the mouse on this label.
     */
    public ActionLabel(final Action action) {
        // The text is the action's "Name" value, which must be a String or null for this cast.
        super((String)action.getValue("Name"), SwingConstants.CENTER);
        this.action = action;
        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // The action runs on mouse press, not on click. The event id is 1 and the command
                // is the label's current text.
                action.actionPerformed(new ActionEvent(e.getSource(), 1, getText()));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setHighlighted(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setHighlighted(false);
            }

        });

        // Centers the label horizontally in a box layout.
        setAlignmentX(0.5f);

        // fix size of component
        Dimension size = getPreferredSize();
        // The width may grow without bound but the height stays at the preferred height, so the
        // label stretches only sideways.
        size.setSize(Integer.MAX_VALUE, size.getHeight());
        setMaximumSize(size);

        setOpaque(true);
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        // A 1-pixel empty border takes the same space as the 1-pixel line border used when
        // highlighted, so the text does not move.
        setBorder(new EmptyBorder(1, 1, 1, 1));
        setFocusable(true);
    }

    /**
     * Performs the underlying {@link Action}.
     */
    public void performAction() {
        // The action gets a null event here and must handle it.
        action.actionPerformed(null);
    }

    /**
     * Sets the highlighting state.
     * 
     * @param highlighted if true the component will be highlighted (different colors).
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            setBackground(LaF.jfcBlueBright);
            setForeground(Color.WHITE);
            setBorder(new LineBorder(Color.BLACK));
        } else {
            setBackground(Color.WHITE);
            setForeground(Color.BLACK);
            setBorder(new EmptyBorder(1, 1, 1, 1));
        }
    }

}
