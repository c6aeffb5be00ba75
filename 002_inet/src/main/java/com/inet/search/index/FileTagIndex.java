package com.inet.search.index;
// SHELL
public class FileTagIndex<ID> extends TagIndex<ID> {

}
