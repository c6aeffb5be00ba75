package com.inet.search.index;
// SHELL
public interface SearchTagProvider {

}
