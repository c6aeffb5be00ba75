package com.inet.search;
// SHELL
public class SearchResultEntry<ID> {

}
