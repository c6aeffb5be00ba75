package com.inet.usersandgroups.api.takeout;
// SHELL
public class LoginTakeoutDataRenderer implements TakeoutDataRenderer {

}
