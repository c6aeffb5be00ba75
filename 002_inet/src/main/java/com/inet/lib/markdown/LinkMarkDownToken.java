package com.inet.lib.markdown;
// SHELL
public class LinkMarkDownToken extends TextMarkDownToken {

}
