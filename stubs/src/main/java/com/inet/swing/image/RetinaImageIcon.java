package com.inet.swing.image;

/**
 * Stand-in for the Swing library's high resolution image icon.
 */
public class RetinaImageIcon extends javax.swing.ImageIcon
{
}
