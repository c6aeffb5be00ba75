package com.inet.usersandgroups.api.takeout;
// SHELL
public class CurrencyTakeoutDataRenderer implements TakeoutDataRenderer {

}
