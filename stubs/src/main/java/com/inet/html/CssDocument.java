package com.inet.html;

/**
 * Stand-in for the HTML library's document with CSS styles.
 */
public interface CssDocument extends javax.swing.text.Document
{
}
