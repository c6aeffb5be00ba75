package com.inet.search;
// SHELL
public abstract class AbstractSearchDataCache<ID> {

}
