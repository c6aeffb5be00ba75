package com.inet.html.actions;

/**
 * Stand-in for the HTML library's begin/end of line action.
 */
public class BeginEndLineAction extends javax.swing.text.TextAction
{
}
