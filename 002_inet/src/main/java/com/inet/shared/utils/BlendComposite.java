package com.inet.shared.utils;
// SHELL
public class BlendComposite implements java.awt.Composite {

}
