package com.inet.usersandgroups.api.takeout;
// SHELL
public class DoubleTakeoutDataRenderer implements TakeoutDataRenderer {

}
