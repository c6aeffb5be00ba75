package com.inet.lib.swing.model;
// SHELL
public class NamedValueListModel {

}
