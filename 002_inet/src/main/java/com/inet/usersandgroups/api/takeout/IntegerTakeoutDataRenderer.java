package com.inet.usersandgroups.api.takeout;
// SHELL
public class IntegerTakeoutDataRenderer implements TakeoutDataRenderer {

}
