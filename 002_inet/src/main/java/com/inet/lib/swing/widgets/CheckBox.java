package com.inet.lib.swing.widgets;
// SHELL
public class CheckBox extends javax.swing.JCheckBox {

}
