package com.inet.search.command;
// SHELL
public class AndSearchExpression extends java.util.ArrayList<SearchExpression> implements SearchExpression {

}
