package com.inet.usersandgroups;
// SHELL
public class UsersAndGroupsEventLogWrapper {

}
