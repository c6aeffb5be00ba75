package com.inet.usersandgroups.api.takeout;
// SHELL
public class SelectTakeoutDataRenderer implements TakeoutDataRenderer {

}
