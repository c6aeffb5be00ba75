package com.inet.search;
// SHELL
public class SearchResult<ID> {

}
