package com.inet.shared.loader;
// SHELL
public class AsynURLClassLoader extends java.net.URLClassLoader {

}
