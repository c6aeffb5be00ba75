package com.inet.search.tokenizers;
// SHELL
public class PermissionsTokenizer implements SearchTokenizer {

}
