/*
 * Gives a non-floating tool bar whose slider, step buttons and percent button display and change
 * the zoom of a shared ZoomModel. Slider moves go through ZoomSliderListener into model.setZoom,
 * and model change events come back through syncWithModel, which repositions the slider and
 * relabels the controls. The slider's 0 to 20 positions are split at the middle: positions above
 * 10 map to zoom values above 1 on a quadratic curve, and lower positions map linearly. The bar
 * starts disabled and stays so until the model reports a non-negative zoom.
 */
package com.inet.designer.swing;

import com.inet.designer.DesignerIcons;
import com.inet.designer.ZoomModel;
import com.inet.designer.actions.menu.MenuBuilder;
import com.inet.designer.actions.menu.ZoomActions;
import com.inet.designer.i18n.Messages;
import com.inet.swing.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Zoom tool bar.
 */
public class ZoomToolBar extends JToolBar
{

    private JSlider zoomSlider;

    private Action zoomInAction;

    private Action zoomOutAction;

    private JButton zoomInButton;

    private JButton zoomOutButton;

    private ZoomSliderListener sliderListener;

    private ZoomModel model;

    private JButton zoomButton;

    private DecimalFormat percentFormat;

    /**
     * Slider range is 0 to this count; the position at half of it stands for zoom 1.
     */
    private static int sliderSteps = 20;

    /**
     * Creates a new zoom tool bar synchronized with the given zoom model.
     *
     * @param model the zoom model
     */
    public ZoomToolBar(ZoomModel model)
    {
        zoomSlider = new JSlider();
        // Both step actions only move the slider by one position; the slider's change listener
        // then sets the model zoom, and JSlider keeps the value inside its range.
        zoomInAction = new AbstractAction( null, DesignerIcons.getIcon( "chdColorAdd.png" ) )
        {

            public void actionPerformed(ActionEvent e)
            {
                zoomSlider.setValue( zoomSlider.getValue() + 1 );
            }
        };
        zoomOutAction = new AbstractAction( null, DesignerIcons.getIcon( "chdColorRemove.png" ) )
        {

            public void actionPerformed(ActionEvent e)
            {
                zoomSlider.setValue( zoomSlider.getValue() - 1 );
            }
        };
        zoomInButton = ButtonFactory.createToolBarButton( zoomInAction, Messages.getMessage( "ZoomActions.ZoomIn" ),
            null, 25, 25 );
        zoomOutButton = ButtonFactory.createToolBarButton( zoomOutAction, Messages.getMessage( "ZoomActions.ZoomOut" ),
            null, 25, 25 );
        sliderListener = new ZoomSliderListener();
        // The percent pattern multiplies the fraction by 100, so a zoom of 1.0 is shown as "100
        // %".
        percentFormat = new DecimalFormat( "##0.# %" );
        this.model = model;
        buildUi();
    }

    private void buildUi()
    {
        setFloatable( false );
        setLayout( new BorderLayout() );

        final ZoomActions zoomActions = new ZoomActions();
        final JPopupMenu popupMenu = new JPopupMenu();
        MenuBuilder.populatePopupMenu( popupMenu, zoomActions.getActions() );

        zoomButton = ButtonFactory.createToolBarButton( new AbstractAction()
        {

            public void actionPerformed(ActionEvent e)
            {
                zoomActions.updateZoomSelection( popupMenu );
                // A negative y offset of the popup height places the menu above the button.
                popupMenu.show( zoomButton, 0, -popupMenu.getHeight() );
            }
        }, "", new java.awt.Insets( 2, 2, 2, 2 ), 70, 25 );

        zoomButton.setFocusable( false );
        zoomInButton.setFocusable( false );
        zoomOutButton.setFocusable( false );

        JToolBar sliderToolbar = ButtonFactory.createFixedToolBar( FlowLayout.LEFT );
        add( sliderToolbar, BorderLayout.CENTER );
        zoomSlider.setFocusable( false );
        zoomSlider.setPreferredSize( new Dimension( 80, zoomSlider.getPreferredSize().height ) );
        sliderToolbar.add( zoomButton );
        sliderToolbar.add( zoomOutButton );
        sliderToolbar.add( zoomSlider );
        sliderToolbar.add( zoomInButton );

        // With snapping to minor ticks of 1, every slider position is a whole step from 0 to 20.
        zoomSlider.setMaximum( sliderSteps );
        zoomSlider.setMinimum( 0 );
        zoomSlider.addChangeListener( sliderListener );
        zoomSlider.setMajorTickSpacing( sliderSteps );
        zoomSlider.setSnapToTicks( true );
        zoomSlider.setMinorTickSpacing( 1 );
        model.addChangeListener( new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                syncWithModel();
            }
        } );
        // Disabled until the first model change event, since no zoom has been read yet.
        this.setEnabled( false );
    }

    private void syncWithModel()
    {
        double zoom = model.getZoom();
        // A negative zoom disables the whole bar.
        if(zoom < 0)
        {
            setEnabled( false );
        }
        else
        {
            setEnabled( true );
            int sliderValue;
            if(zoom >= 1)
            {
                // Inverse of the quadratic branch in the slider listener: zoom 4.5 gives sqrt(3.5
                // / 0.14) = 5, plus 10, so position 15.
                sliderValue = (int)Math.round( Math.sqrt( ( zoom - 1 ) / 0.14 ) + sliderSteps / 2.0 );
            }
            else
            {
                // Linear mapping below zoom 1, e.g. zoom 0.75 gives (0.25) * 20 = 5.
                sliderValue = (int)Math.round( ( zoom - 0.5 ) / 1 * sliderSteps );
            }
            if(zoomSlider.getValue() != sliderValue)
            {
                // The listener is detached so that moving the slider here does not call
                // model.setZoom again with a value rounded from the slider position.
                zoomSlider.removeChangeListener( sliderListener );
                zoomSlider.setValue( sliderValue );
                zoomSlider.addChangeListener( sliderListener );
            }
            zoomInButton.setEnabled( zoom < model.getMinZoom() );
            zoomOutButton.setEnabled( zoom > model.getMaxZoom() );
            // Set after setEnabled(true), because setEnabled clears this text.
            zoomButton.setText( percentFormat.format( zoom ) );
        }
    }

    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );
        // Clears the percent text on every call, so a disabled bar shows no zoom.
        zoomButton.setText( "" );
        zoomButton.setEnabled( enabled );
        zoomInButton.setEnabled( enabled );
        zoomOutButton.setEnabled( enabled );
        zoomSlider.setEnabled( enabled );
    }

    class ZoomSliderListener implements ActionListener, ChangeListener
    {

        public void actionPerformed(ActionEvent e)
        {
            // nothing to do
        }

        /**
         * Turns a slider position into a zoom; the integer half of 20 is 10, so positions 11 to 20
         * take the quadratic branch.
         */
        public void stateChanged(ChangeEvent e)
        {
            int sliderValue = zoomSlider.getValue();
            if(sliderValue > sliderSteps / 2)
            {
                // Position 15 gives 0.14 * 5 * 5 + 1 = 4.5; position 10 would give 1.
                model.setZoom( 0.14 * ( sliderValue - sliderSteps / 2.0 ) * ( sliderValue - sliderSteps / 2.0 ) + 1 );
            }
            else
            {
                // Position 10 gives 1 and position 0 gives model.getMaxZoom(), with a linear
                // mapping between them.
                model.setZoom( (double)sliderValue / (double)( sliderSteps / 2 ) * ( 1 - model.getMaxZoom() )
                    + model.getMaxZoom() );
            }
        }
    }
}
