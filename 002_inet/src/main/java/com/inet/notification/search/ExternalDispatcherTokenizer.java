package com.inet.notification.search;
// SHELL
public class ExternalDispatcherTokenizer implements com.inet.search.tokenizers.SearchTokenizer {

}
