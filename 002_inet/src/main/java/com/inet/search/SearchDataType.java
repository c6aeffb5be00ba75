package com.inet.search;
// SHELL
public enum SearchDataType {
 String, Integer, Date, ID, StringMap, IntegerMap, Api;
}
