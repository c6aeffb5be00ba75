package com.inet.search.command;
// SHELL
public class PhraseSearchExpression implements SearchExpression {

}
