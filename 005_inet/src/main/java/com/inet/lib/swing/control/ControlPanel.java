package com.inet.lib.swing.control;
// SHELL
public class ControlPanel {

}
