package com.inet.usersandgroups.api.takeout;
// SHELL
public interface TakeoutDataEntry {

}
