package com.inet.search.tokenizers;
// SHELL
public class NoTokenTokenizer implements SearchTokenizer {

}
