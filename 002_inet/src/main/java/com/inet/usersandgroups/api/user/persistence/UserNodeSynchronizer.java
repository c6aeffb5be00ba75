package com.inet.usersandgroups.api.user.persistence;
// SHELL
public class UserNodeSynchronizer {

}
