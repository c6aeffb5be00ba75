package com.inet.search.command;
// SHELL
public class SearchID {

}
