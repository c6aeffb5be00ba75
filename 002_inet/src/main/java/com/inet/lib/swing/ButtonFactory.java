package com.inet.lib.swing;
// SHELL
public class ButtonFactory {

}
