package com.inet.search.tokenizers;
// SHELL
public interface SearchTokenizer {

}
