package com.inet.swing.configuration.renderer;

/**
 * Stand-in for the Swing library's configuration renderer factory.
 */
public abstract class RendererFactory
{
}
