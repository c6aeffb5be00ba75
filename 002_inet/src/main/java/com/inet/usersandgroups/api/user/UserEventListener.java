package com.inet.usersandgroups.api.user;
// SHELL
public interface UserEventListener {

}
