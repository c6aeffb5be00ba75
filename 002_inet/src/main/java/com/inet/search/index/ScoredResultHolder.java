package com.inet.search.index;
// SHELL
public class ScoredResultHolder<ID> {

}
