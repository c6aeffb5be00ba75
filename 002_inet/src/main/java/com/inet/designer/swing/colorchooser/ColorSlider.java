package com.inet.designer.swing.colorchooser;

import com.inet.lib.util.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents a slider showing a horizontal color gradient for one color channel.
 * 
 * <pre>
 *    hue      saturation      brightness
 * 
 *    red         green          blue
 * 
 *    alpha
 * </pre>
 */
public class ColorSlider extends JSlider implements ChangeListener {
    
    //Constants --------------------------------------------------------------
    
    public static final int HUE = 0;
    public static final int SATURATION = 1;
    public static final int BRIGHTNESS = 2;
    public static final int RED = 3;
    public static final int GREEN = 4;
    public static final int BLUE = 5;
    public static final int ALPHA = 6;

    //Class Variables --------------------------------------------------------
    
    private GradientPaint gradientPaint;
    private int channel;
    private HsbColorModel model;
    /**
     * Gradient colors spaced evenly across the width; paintGradient needs at least two.
     */
    private Color[] stops = new Color[2];
    private SliderModelListener modelListener = new SliderModelListener();

    //Constructors -----------------------------------------------------------
    
    /**
     * Creates a new color slider.
     *
     * @param model The color model.
     * @param channel The color channel.
     */
    public ColorSlider(HsbColorModel model, int channel) {
        this.channel = channel;
        
        // initialize slider
        setMinimum(0);
        // Every channel shares the 0..255 range; the HSB channels scale their 0..1 floats by 255.
        setMaximum(255);
        
        // set slider transparent and show gradient-color
        setOpaque(false);
        
        // set slider style
        setBorder(BorderFactory.createLoweredBevelBorder());
        
        // add listener
        addChangeListener(this);

        // set dimension
        final Dimension d = new Dimension(127, 23);
        setPreferredSize(d);
        setMaximumSize(d);
        setMinimumSize(d);

        this.model = model;
        this.model.addChangeListener(modelListener);
        // Sets the initial position and gradient from the model.
        updateFromModel();
    }

    /**
     * Reads model parameter (eg. color and channel) and
     * changes slider colors within gradient, slider pawn
     * position and all other logical slider parameters.
     */
    public void updateFromModel() {
        // Detaches both listeners while the value is set from the model. Otherwise setValue would
        // write back to the model, which would call here again.
        removeChangeListener(this);
        model.removeChangeListener(modelListener);
        switch(channel) {
            case HUE:
                // Seven hue stops approximate the color circle. Hue 0 and 1 are both red, so the
                // ends of the bar match.
                stops = new Color[7];
                // The cast truncates, e.g. hue 0.5 gives slider value 127.
                setValue((int) (model.getHue() * 255));
                stops[0] = Color.getHSBColor(0, model.getSaturation(), model.getBrightness());
                stops[1] = Color.getHSBColor(.166f, model.getSaturation(), model.getBrightness());
                stops[2] = Color.getHSBColor(.333f, model.getSaturation(), model.getBrightness());
                stops[3] = Color.getHSBColor(.5f, model.getSaturation(), model.getBrightness());
                stops[4] = Color.getHSBColor(.666f, model.getSaturation(), model.getBrightness());
                stops[5] = Color.getHSBColor(.833f, model.getSaturation(), model.getBrightness());
                stops[6] = Color.getHSBColor(1, model.getSaturation(), model.getBrightness());
                break;
            case SATURATION:
                stops = new Color[2];
                setValue((int) (model.getSaturation() * 255));
                stops[0] = Color.getHSBColor(model.getHue(), 0, model.getBrightness());
                stops[1] = Color.getHSBColor(model.getHue(), 1, model.getBrightness());
                break;
            case BRIGHTNESS:
                stops = new Color[2];
                setValue((int) (model.getBrightness() * 255));
                stops[0] = Color.getHSBColor(model.getHue(), model.getSaturation(), 0);
                stops[1] = Color.getHSBColor(model.getHue(), model.getSaturation(), 1);
                break;
            case RED:
                stops = new Color[2];
                setValue(model.getRed());
                stops[0] = new Color(0, model.getGreen(), model.getBlue());
                stops[1] = new Color(255, model.getGreen(), model.getBlue());
                break;
            case GREEN:
                stops = new Color[2];
                setValue(model.getGreen());
                stops[0] = new Color(model.getRed(), 0, model.getBlue());
                stops[1] = new Color(model.getRed(), 255, model.getBlue());
                break;
            case BLUE:
                stops = new Color[2];
                setValue(model.getBlue());
                stops[0] = new Color(model.getRed(), model.getGreen(), 0);
                stops[1] = new Color(model.getRed(), model.getGreen(), 255);
                break;
            case ALPHA:
                stops = new Color[2];
                setValue(model.getAlpha());
                int alpha = 0;
                // While disabled the start stop is opaque, since no checkered background is
                // painted.
                if(!isEnabled()) {
                    alpha = 255;
                }
                stops[0] = new Color(model.getRed(), model.getGreen(), model.getBlue(), alpha);
                stops[1] = new Color(model.getRed(), model.getGreen(), model.getBlue(), 255);
                break;
            default:
                // An unknown channel shows a flat bar of the current color.
                stops = new Color[2];
                stops[0] = new Color(model.getRed(), model.getGreen(), model.getBlue());
                stops[1] = new Color(model.getRed(), model.getGreen(), model.getBlue());
        }
        repaint();
        addChangeListener(this);
        model.addChangeListener(modelListener);
    }
    
    /**
     * Invokes the actual paint method given the graphics context.
     * 
     * @param g The graphics context
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The gradient goes first, so the non-opaque slider's track and thumb are painted on top
        // of it.
        paintGradient(g);
        super.paintComponent(g);
    }

    /**
     * Paints gradient from stop point to stop point. For the alpha channel a
     * checkered background is painted first.
     *
     * @param g The graphics context
     */
    private void paintGradient(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Example: width 127 with 7 hue stops gives segments about 21.2 pixels wide.
        final float gradientSegmentWidth = ((float)getWidth() / (stops.length - 1));

        if(isEnabled()) {
            // draw transparency aid if alpha channel
            if(channel == ALPHA) {
                g2.setPaint(ColorUtils.getDefaultCheckesPaint(new Rectangle(0, 0, 20, 20)));
                g2.fill(new Rectangle(0, 0, getWidth(), getHeight()));
            }

            for (int i = 0; i < stops.length - 1; i++) {
                // The third argument is a width, yet here it is the segment's end x. Each
                // rectangle reaches the right edge, and later segments paint over the excess.
                final Rectangle2D.Float rect = new Rectangle2D.Float(gradientSegmentWidth * i, 0, gradientSegmentWidth * i + gradientSegmentWidth, getHeight());
                
                gradientPaint = new GradientPaint(gradientSegmentWidth * i, 0, stops[i], gradientSegmentWidth * i + gradientSegmentWidth, 0, stops[i + 1]);
                g2.setPaint(gradientPaint);
                g2.fill(rect);
            }
        }
    }

    //Inner Classes ----------------------------------------------------------

    /**
     * Model Listener that performs the updateFromModel operation to illustrate
     * color changes.
     */
    private class SliderModelListener implements java.io.Serializable, ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            updateFromModel();
        }
    }

    //Interface Methods ------------------------------------------------------

    /**
     * Reports changes in the slider, such as color pawn position.
     * @param ce The change event
     */
    @Override
    public void stateChanged(ChangeEvent ce) {
        // apply the slider value to the channel of this slider
        switch(channel) {
            case HUE:
                // Example: value 128 gives hue about 0.502.
                model.setHue(getValue() / 255f);
                break;
            case SATURATION:
                model.setSaturation(getValue() / 255f);
                break;
            case BRIGHTNESS:
                model.setBrightness(getValue() / 255f);
                break;
            case RED:
                model.setRed(getValue());
                break;
            case GREEN:
                model.setGreen(getValue());
                break;
            case BLUE:
                model.setBlue(getValue());
                break;
            case ALPHA:
                model.setAlpha(getValue());
                break;
        }
    }

}
