package com.inet.swing.configuration.renderer;

/**
 * Stand-in for the Swing library's base of configuration renderers.
 */
public abstract class BaseRenderer<T> extends javax.swing.JPanel implements Renderer
{
}
