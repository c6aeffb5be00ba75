package com.inet.lib.markdown;
// SHELL
public interface MarkDownToken {

}
