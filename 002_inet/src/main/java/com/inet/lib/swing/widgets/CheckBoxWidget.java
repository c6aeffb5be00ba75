package com.inet.lib.swing.widgets;
// SHELL
public class CheckBoxWidget {

}
