package com.inet.usersandgroups.api;
// SHELL
public abstract class UserField<VALUE> extends Field<VALUE> {

}
