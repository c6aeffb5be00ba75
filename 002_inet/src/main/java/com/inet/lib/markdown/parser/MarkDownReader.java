package com.inet.lib.markdown.parser;
// SHELL
public class MarkDownReader {

}
