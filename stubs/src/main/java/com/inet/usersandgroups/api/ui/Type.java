package com.inet.usersandgroups.api.ui;
// SHELL
public enum Type {

}
