package com.inet.search.command;
// SHELL
public class SubtractSearchExpression implements SearchExpression {

}
