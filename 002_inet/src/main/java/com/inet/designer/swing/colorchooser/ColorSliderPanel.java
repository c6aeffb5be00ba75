package com.inet.designer.swing.colorchooser;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A <code>ColorSliderPanel</code> is a combination of a
 * <code>ColorSlider</code> and <code>ColorSpinner</code>.
 */
public class ColorSliderPanel
    extends JPanel
{

    //Class Variables --------------------------------------------------------

    private ColorSlider slider;
    private ColorSpinner spinner;

    //Constructors -----------------------------------------------------------

    /**
     * Creates a new color slider panel object for given model and channel.
     * @param model The given color model.
     * @param channel The given color channel.
     */
    public ColorSliderPanel(HsbColorModel model, int channel)
    {
        // The slider and spinner are linked only through the shared model, each listening to it.
        slider = new ColorSlider(model, channel);
        spinner = new ColorSpinner(model, channel);
        initLayout();
    }

    //Methods ----------------------------------------------------------------

    /**
     * Initializes layout by using a border layout.
     */
    private void initLayout()
    {
        setLayout(new BorderLayout());
        add(slider, BorderLayout.CENTER);
        add(spinner, BorderLayout.EAST);
    }

    /**
     * Enables or disables this component, depending on the value of the parameter
     * <code>b</code>. An enabled component can respond to user input and
     * generate events. Components are enabled initially by default.
     * 
     * @param b If <code>true</code>, this component is
     *    enabled; otherwise this component is disabled
     */
    @Override
    public void setEnabled(boolean b)
    {
        // Disabling the panel alone would not affect its children, so both are set directly.
        super.setEnabled(b);
        slider.setEnabled(b);
        spinner.setEnabled(b);
    }

}
