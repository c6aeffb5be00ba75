package com.inet.usersandgroups.api.user;
// SHELL
public class BinaryDataKey {

}
