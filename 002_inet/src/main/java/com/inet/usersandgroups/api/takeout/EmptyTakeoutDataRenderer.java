package com.inet.usersandgroups.api.takeout;
// SHELL
public class EmptyTakeoutDataRenderer implements TakeoutDataRenderer {

}
