package com.inet.usersandgroups.api.groups;
// SHELL
public class GroupType {

}
