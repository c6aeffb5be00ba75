package com.inet.usersandgroups.api.takeout;
// SHELL
public class MultilineTakeoutDataRenderer implements TakeoutDataRenderer {

}
