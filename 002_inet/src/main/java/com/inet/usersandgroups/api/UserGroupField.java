package com.inet.usersandgroups.api;
// SHELL
public abstract class UserGroupField<VALUE> extends Field<VALUE> {

}
