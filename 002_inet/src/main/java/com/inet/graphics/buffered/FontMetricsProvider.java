package com.inet.graphics.buffered;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Supplies the font metrics of a {@link BufferedGraphics2D}, e.g. those of the device that the recording is later
 * drawn to.
 */
public interface FontMetricsProvider {

    /**
     * Returns the metrics of a font.
     *
     * @param font the font
     * @return the metrics, or null to use the metrics of the graphics itself
     */
    public FontMetrics getFontMetrics(Font font);
}
