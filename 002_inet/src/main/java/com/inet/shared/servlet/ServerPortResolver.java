package com.inet.shared.servlet;
// SHELL
public class ServerPortResolver {

}
