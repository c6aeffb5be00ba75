package com.inet.usersandgroups.user;
// SHELL
public class UserDataDifferenceChecker {

}
