package com.inet.field;
// SHELL
public class SelectOptionResult {

}
