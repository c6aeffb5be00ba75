/*
 * Holds a chart's color settings: colors, opacity, visibility, inversion, enabled state, an
 * optional formula field and a gradient setting, each with a plain getter and setter that does no
 * validation.
 */
package com.inet.designer.chart.color.model;

import com.inet.report.FormulaField;
import com.inet.report.chart.plot.AbstractPlot;

import java.awt.Color;

/**
 * Holds the color settings of a chart.
 */
public class ColorOptions {
    
    /**
     * Stored and returned as the same array reference, so later changes to the caller's array show
     * through here.
     */
    private Color[] colors;
    /**
     * Starts at 1f; setOpacity accepts any float without clamping.
     */
    private float opacity = 1f;
    /**
     * Visible and enabled start true and inverted starts false; colors, formula and gradient stay
     * null until set.
     */
    private boolean visible = true;
    private boolean inverted;
    private FormulaField formula;
    private boolean enabled = true;
    private AbstractPlot.GradientSetting gradient;
    
    public Color[] getColors() {
        return colors;
    }
    
    public void setColors(Color[] colors) {
        this.colors = colors;
    }
    
    public float getOpacity() {
        return opacity;
    }
    
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public boolean isInverted() {
        return inverted;
    }
    
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
    
    public FormulaField getFormula() {
        return formula;
    }
    
    public void setFormula(FormulaField formula) {
        this.formula = formula;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public AbstractPlot.GradientSetting getGradient() {
        return gradient;
    }
    
    public void setGradient(AbstractPlot.GradientSetting gradient) {
        this.gradient = gradient;
        
    }
}
