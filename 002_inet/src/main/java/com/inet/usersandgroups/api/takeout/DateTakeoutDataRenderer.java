package com.inet.usersandgroups.api.takeout;
// SHELL
public class DateTakeoutDataRenderer implements TakeoutDataRenderer {

}
