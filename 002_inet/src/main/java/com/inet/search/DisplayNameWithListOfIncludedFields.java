package com.inet.search;
// SHELL
public class DisplayNameWithListOfIncludedFields {

}
