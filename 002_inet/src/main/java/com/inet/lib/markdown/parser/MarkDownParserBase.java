package com.inet.lib.markdown.parser;
// SHELL
public abstract class MarkDownParserBase {

}
