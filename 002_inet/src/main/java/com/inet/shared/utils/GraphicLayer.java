package com.inet.shared.utils;
// SHELL
public class GraphicLayer {

}
