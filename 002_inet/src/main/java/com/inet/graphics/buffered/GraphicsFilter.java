package com.inet.graphics.buffered;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.function.Supplier;

/**
 * Decides which recorded commands {@link BufferedGraphicsProvider#drawTo(java.awt.Graphics2D, GraphicsFilter)} draws,
 * e.g. to draw only the commands inside an area.
 */
public interface GraphicsFilter {

    /**
     * Decides whether a command is drawn. The suppliers give the state of the target graphics at that command.
     *
     * @param command the command
     * @param transform the current transformation
     * @param clip the current clip
     * @param paint the current paint
     * @param stroke the current stroke
     * @return true to draw the command
     */
    public boolean canDraw(BufferedGraphicsCommand command, Supplier<AffineTransform> transform, Supplier<Shape> clip,
            Supplier<Paint> paint, Supplier<Stroke> stroke);
}
