package com.inet.search;
// SHELL
public interface ResultLineFactory {

}
