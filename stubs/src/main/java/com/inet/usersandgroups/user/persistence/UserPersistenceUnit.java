package com.inet.usersandgroups.user.persistence;
// SHELL
public class UserPersistenceUnit {

}
