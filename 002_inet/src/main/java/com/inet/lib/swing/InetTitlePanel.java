package com.inet.lib.swing;
// SHELL
public class InetTitlePanel extends javax.swing.JPanel {

}
