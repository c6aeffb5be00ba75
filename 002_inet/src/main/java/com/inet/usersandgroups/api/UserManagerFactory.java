package com.inet.usersandgroups.api;
// SHELL
public interface UserManagerFactory {

}
