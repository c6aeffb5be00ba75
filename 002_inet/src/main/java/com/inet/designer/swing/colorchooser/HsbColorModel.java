/*
 * Holds one color both as an AWT Color and as a three-element HSB array, and keeps the two in
 * step. RGB-side setters rebuild the Color and then recompute hsb through updateHsbFromColor.
 * HSB-side setters edit hsb and then rebuild the Color through updateColorFromHsb, keeping the
 * current alpha. Each of these helpers ends by notifying the registered listeners. The colorSet
 * flag marks a "no color" state: while it is false, getColor returns null, most getters return
 * zero, and the single-channel setters leave the color unchanged.
 */
package com.inet.designer.swing.colorchooser;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Model for color data.
 * 
 * Holds a color both as RGBA and as HSB values and informs registered
 * listeners on color changes.
 */
public class HsbColorModel {
    /**
     * Holds hue, saturation and brightness in the order Color.getHSBColor expects; alpha is not
     * stored here and lives only in color.
     */
    private float[] hsb = new float[3];
    private Color color = new Color( 255, 255, 255, 0 ); // initial 100% transparent
    private boolean colorSet = false; // is there a color or null
    /**
     * Raw list with no duplicate check; remove drops only the first matching entry.
     */
    ArrayList listeners = new ArrayList();

    /**
     * Create a new color model.
     *
     * @param initialColor The initial color. If null is set, the model will be in a state of "no color" and
     * no color values will be returned.
     */
    public HsbColorModel(Color initialColor) {
        if(initialColor == null) {
            colorSet = false;
            // Runs from the constructor before anyone can have registered, so the list is still
            // empty and no listener is called.
            fireStateChanged();
            return;
        }

        colorSet = true;
        this.color = initialColor;
        updateHsbFromColor();
    }

    /**
     * Create a new color model.
     *
     * @param hue The hue.
     * @param saturation The saturation
     * @param brightness The brightness.
     */
    public HsbColorModel(float hue, float saturation, float brightness) {
        colorSet = true;
        // Color.BLACK is opaque, so updateColorFromHsb copies alpha 255 into the first color built
        // from the HSB values.
        color = java.awt.Color.BLACK;
        setHsb(hue, saturation, brightness);
    }

    public void setRgba(int red, int green, int blue, int alpha) {
        color = new Color(red, green, blue, alpha);
        colorSet = true;
        updateHsbFromColor();
    }

    public void setHsb(float hue, float saturation, float brightness) {
        hsb[0] = hue;
        hsb[1] = saturation;
        hsb[2] = brightness;
        colorSet = true;
        updateColorFromHsb();
    }

    public void setColor(Color color) {
        if(color == null) {
            colorSet = false;
            // Resets to the same transparent-white placeholder the field starts with.
            this.color = new java.awt.Color(255, 255, 255, 0);
            fireStateChanged();
            return;
        }

        colorSet = true;
        this.color = color;
        updateHsbFromColor();
    }

    public Color getColor() {
        if(!colorSet) {
            return null;
        }
        return color;
    }

    public void setRed(int red) {
        if(colorSet) {
            // The Color constructor throws IllegalArgumentException when a channel is outside
            // 0..255.
            color = new java.awt.Color(red, getGreen(), getBlue(), getAlpha());
            updateHsbFromColor();
        }
    }

    public void setBlue(int blue) {
        if(colorSet) {
            color = new java.awt.Color(getRed(), getGreen(), blue, getAlpha());
            updateHsbFromColor();
        }
    fireStateChanged();
    }

    public void setGreen(int green) {
        if(colorSet) {
            color = new java.awt.Color(getRed(), green, getBlue(), getAlpha());
            updateHsbFromColor();
        }
    }

    public void setAlpha(int alpha) {
        if(colorSet) {
            color = new java.awt.Color(getRed(), getGreen(), getBlue(), alpha);
            // Alpha has no HSB counterpart, so nothing is recomputed and listeners are notified
            // directly.
            fireStateChanged();
        }
    }

    public int getRed() {
        return color.getRed();
    }

    public int getGreen() {
        if(!colorSet) {
            return 0;
        }
        return color.getGreen();
    }

    public int getBlue() {
        if(!colorSet) {
            return 0;
        }
        return color.getBlue();
    }

    public void setBrightness(float brightness) {
        if(colorSet) {
            hsb[2] = brightness;
            updateColorFromHsb();
        }
    }

    public void setHue(float hue) {
        if(colorSet) {
            hsb[0] = hue;
            updateColorFromHsb();
        }
    }

    public int getAlpha() {
        if(!colorSet) {
            return 0;
        }
        return color.getAlpha();
    }

    public float getHue() {
        if(!colorSet) {
            return 0f;
        }
        return hsb[0];
    }

    public float getSaturation() {
        if(!colorSet) {
            return 0f;
        }
        return hsb[1];
    }

    public void setSaturation(float saturation) {
        if(colorSet) {
            hsb[1] = saturation;
            updateColorFromHsb();
        }
    }

    public float getBrightness() {
        if(!colorSet) {
            return 0f;
        }
        return hsb[2];
    }

    public void addChangeListener(ChangeListener listenr) {
        listeners.add(listenr);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void updateHsbFromColor() {
        // Color.RGBtoHSB fills the passed array and returns it; for example, RGB (255, 0, 0)
        // yields {0, 1, 1}.
        hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        fireStateChanged();
    }

    private void updateColorFromHsb() {
        final java.awt.Color color = java.awt.Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        // getHSBColor always returns an opaque color, so alpha is carried over from the previous
        // color; for example, hsb {0.5, 1, 1} with alpha 128 gives (0, 255, 255, 128).
        this.color = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), this.color.getAlpha());
        fireStateChanged();
    }

    /**
     * Notifies all registered listeners, the last added first.
     * A new event instance is created for each listener.
     */
    protected void fireStateChanged() {
        // ColorSlider and ColorSpinner listeners remove and re-add themselves while being
        // notified. Counting down means that move only shifts indices at or above i, so listeners
        // still waiting to be called keep their positions.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            final ChangeEvent changeEvent = new ChangeEvent(this);
            ((ChangeListener)listeners.get(i)).stateChanged(changeEvent);
        }
    }
}
