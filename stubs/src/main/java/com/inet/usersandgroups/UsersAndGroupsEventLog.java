package com.inet.usersandgroups;
// SHELL
public class UsersAndGroupsEventLog {

}
