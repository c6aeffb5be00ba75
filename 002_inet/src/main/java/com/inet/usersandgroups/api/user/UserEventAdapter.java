package com.inet.usersandgroups.api.user;
// SHELL
public class UserEventAdapter implements UserEventListener {

}
