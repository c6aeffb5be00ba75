package com.inet.swing.configuration.renderer;

/**
 * Stand-in for the Swing library's configuration renderer.
 */
public interface Renderer
{
}
