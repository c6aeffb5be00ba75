/*
 * Offers a single-selection list of fixed colors, one editable custom color and a final "Custom"
 * text entry. Clicking the last entry opens the standard Swing color dialog to replace the custom
 * color. Clicking any other entry notifies the registered action listeners.
 */
package com.inet.designer.swing.colorchooser;

import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorCellRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class CustomColorList extends JList {

    /**
     * The array is static, and onItemClicked relies on its last two positions: the second-to-last
     * is the editable color and the last is the label. A color picked in the dialog is written
     * into this shared array, so every instance holds it.
     */
    private static final Object[] presetColors = { Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray,
            Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white,
            Color.yellow, new Color( 200, 70, 100 ), Messages.getMessage( "Custom" ) };

    private List actionListeners = new ArrayList();

    public CustomColorList() {
        super( presetColors );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        this.setCellRenderer( new ColorCellRenderer() );
        addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent e ) {
                onItemClicked();
            }
        } );
    }

    public Color getSelectedColor() {
        Object color = getSelectedValue();
        // The text entry, or no selection at all, yields null.
        if( !( color instanceof Color ) )
            color = null;
        return ( (Color)color );
    }

    void onItemClicked() {
        // Reacts to mouse clicks, not selection changes; the selected index at click time decides.
        // A cancelled dialog returns null and leaves the custom color unchanged.
        if( getSelectedIndex() == presetColors.length - 1 ) {
            Color newColor = JColorChooser.showDialog( CustomColorList.this,
                                                       Messages.getMessage( "ColorChooserDialog.Title" ),
                                                       (Color)presetColors[presetColors.length - 2] );
            if( newColor != null ) {
                presetColors[presetColors.length - 2] = newColor;
            }
        } else {
            for( int i = 0; i < actionListeners.size(); i++ ) {
                ActionListener l = (ActionListener)actionListeners.get( i );
                // Each listener gets a new event with id 0 and a null command.
                l.actionPerformed( new ActionEvent( CustomColorList.this, 0, null ) );
            }
        }
    }
}
