package com.inet.shared.utils;
// SHELL
public class GraphicLayerNormal extends GraphicLayer {

}
