package com.inet.lib.markdown;
// SHELL
public class TextMarkDownToken implements MarkDownToken {

}
