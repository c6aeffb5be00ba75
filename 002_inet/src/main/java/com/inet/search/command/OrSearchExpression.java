package com.inet.search.command;
// SHELL
public class OrSearchExpression extends java.util.ArrayList<SearchExpression> implements SearchExpression {

}
