package com.inet.search.index;
// SHELL
public class SuggestedValuesProvider<ID> {

}
