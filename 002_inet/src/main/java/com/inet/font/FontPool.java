package com.inet.font;
// SHELL
public class FontPool {

}
