package com.inet.designer.swing.colorchooser;

import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents a spinner for every color channel.
 *
 * <pre>
 *    red         green           blue
 *
 *    hue      saturation      brightness
 *
 *    alpha
 * </pre>
 */
public class ColorSpinner
    extends JSpinner
    implements ChangeListener
{

    //Class Variables --------------------------------------------------------

    private int channel;
    private HsbColorModel model;
    private SpinnerModelListener modelListener = new SpinnerModelListener();

    //Constructors -----------------------------------------------------------

    /**
     * Creates a new color spinner for given type.
     *
     * @param model The color model.
     * @param channel The color channel.
     */
    public ColorSpinner(HsbColorModel model, int channel)
    {
        this.channel = channel;

        // Starts with value 0 and step 1; the limits are set below.
        final SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel();
        setModel(spinnerNumberModel);

        final Dimension d = new Dimension(55, 23);
        setPreferredSize(d);
        setMaximumSize(d);
        setMinimumSize(d);

        // Initializes spinner maximum value
        spinnerNumberModel.setMinimum(new Integer(0));
        // The ranges suit display units: degrees for hue, percent for saturation and brightness,
        // 0..255 otherwise.
        switch(channel)
        {
            case ColorSlider.HUE: // hue in degrees
                spinnerNumberModel.setMaximum(new Integer(360));
                break;
            case ColorSlider.SATURATION:
            case ColorSlider.BRIGHTNESS:
                spinnerNumberModel.setMaximum(new Integer(100));
                break;
            default:
                spinnerNumberModel.setMaximum(new Integer(255));
        }

        // add listener
        addChangeListener(this);
        this.model = model;
        this.model.addChangeListener(modelListener);
        updateFromModel();
    }

    /**
     * Updates the spinner with a new corresponding value.
     * @param value The integer value to set the spinner to.
     */
    public void setSpinnerValue(int value)
    {
        // The value must lie within the model's limits, otherwise SpinnerNumberModel throws.
        setValue(new Integer(value));
    }

    /**
     * Reads model parameter (eg. channel and color) to update
     * the spin value.
     */
    public void updateFromModel()
    {
        // Listeners are removed as in ColorSlider.updateFromModel, so a value read from the model
        // is not written back.
        removeChangeListener(this);
        model.removeChangeListener(modelListener);
        switch(channel)
        {
            case ColorSlider.HUE:
                // Example: hue 0.5 rounds to 180 degrees. Hue values above 1 would fall outside
                // the 0..360 limit.
                setSpinnerValue(Math.round(model.getHue() * 360));
                break;
            case ColorSlider.SATURATION:
                setSpinnerValue(Math.round(model.getSaturation() * 100));
                break;
            case ColorSlider.BRIGHTNESS:
                setSpinnerValue(Math.round(model.getBrightness() * 100));
                break;
            case ColorSlider.RED:
                setSpinnerValue(model.getRed());
                break;
            case ColorSlider.GREEN:
                setSpinnerValue(model.getGreen());
                break;
            case ColorSlider.BLUE:
                setSpinnerValue(model.getBlue());
                break;
            case ColorSlider.ALPHA:
                setSpinnerValue(model.getAlpha());
                break;
        }
        addChangeListener(this);
        model.addChangeListener(modelListener);
    }

    //Interface Methods ------------------------------------------------------

    /**
     * Reports changes of the spinner value to the color model.
     * @param e The change event
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        // apply the spinner value to the channel of this spinner
        switch(channel)
        {
            case ColorSlider.HUE:
                // Example: 90 degrees gives hue 0.25. Rounding in both directions can shift the
                // value slightly against the slider's 255 steps.
                model.setHue(((Integer) getValue()).floatValue() / 360f);
                break;
            case ColorSlider.SATURATION:
                model.setSaturation(((Integer) getValue()).floatValue() / 100f);
                break;
            case ColorSlider.BRIGHTNESS:
                model.setBrightness(((Integer) getValue()).floatValue() / 100f);
                break;
            case ColorSlider.RED:
                // Auto-unboxing turns the Integer into an int; a null value would throw.
                model.setRed((Integer) getValue());
                break;
            case ColorSlider.GREEN:
                model.setGreen((Integer) getValue());
                break;
            case ColorSlider.BLUE:
                model.setBlue((Integer) getValue());
                break;
            case ColorSlider.ALPHA:
                model.setAlpha((Integer) getValue());
                break;
        }
    }

    //Inner Classes ----------------------------------------------------------

    /**
     * Listens to the color model and updates the spinner value.
     */
    private class SpinnerModelListener implements Serializable, ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            updateFromModel();
        }
    }
}
