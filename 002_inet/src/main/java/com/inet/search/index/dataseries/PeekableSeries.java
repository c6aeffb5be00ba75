package com.inet.search.index.dataseries;
// SHELL
public class PeekableSeries<ID> {

}
