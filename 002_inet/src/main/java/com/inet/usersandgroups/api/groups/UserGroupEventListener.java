package com.inet.usersandgroups.api.groups;
// SHELL
public interface UserGroupEventListener {

}
