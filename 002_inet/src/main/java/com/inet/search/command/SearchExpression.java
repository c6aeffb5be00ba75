package com.inet.search.command;
// SHELL
public interface SearchExpression {
 enum Type { And, Or, Phrase, Pre, Subtract, Condition, Api }
}
