package com.inet.font;
// SHELL
public class FontFamily {

}
