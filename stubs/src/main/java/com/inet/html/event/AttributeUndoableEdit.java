package com.inet.html.event;

/**
 * Stand-in for the HTML library's undoable attribute change.
 */
public class AttributeUndoableEdit extends javax.swing.undo.AbstractUndoableEdit
{
}
