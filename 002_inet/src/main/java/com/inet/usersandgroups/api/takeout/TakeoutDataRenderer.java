package com.inet.usersandgroups.api.takeout;
// SHELL
public interface TakeoutDataRenderer {

}
