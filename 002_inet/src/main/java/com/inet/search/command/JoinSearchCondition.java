package com.inet.search.command;
// SHELL
public abstract class JoinSearchCondition {

}
