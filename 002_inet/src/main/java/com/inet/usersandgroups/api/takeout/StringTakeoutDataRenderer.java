package com.inet.usersandgroups.api.takeout;
// SHELL
public class StringTakeoutDataRenderer implements TakeoutDataRenderer {

}
