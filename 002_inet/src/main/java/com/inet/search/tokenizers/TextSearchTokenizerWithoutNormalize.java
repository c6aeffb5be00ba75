package com.inet.search.tokenizers;
// SHELL
public class TextSearchTokenizerWithoutNormalize extends TextSearchTokenizer {

}
