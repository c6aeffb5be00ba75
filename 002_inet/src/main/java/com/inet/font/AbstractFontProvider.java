package com.inet.font;
// SHELL
public abstract class AbstractFontProvider {

}
