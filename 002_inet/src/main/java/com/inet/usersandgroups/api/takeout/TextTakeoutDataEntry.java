package com.inet.usersandgroups.api.takeout;
// SHELL
public class TextTakeoutDataEntry implements TakeoutDataEntry {

}
