package com.inet.usersandgroups.api.takeout;
// SHELL
public class StringListTakeoutDataRenderer implements TakeoutDataRenderer {

}
