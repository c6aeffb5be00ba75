package com.inet.search.command;
// SHELL
public class PrefilteredSearchExpression implements SearchExpression {

}
