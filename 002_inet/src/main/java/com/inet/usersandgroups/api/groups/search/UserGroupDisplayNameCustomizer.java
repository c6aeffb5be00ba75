package com.inet.usersandgroups.api.groups.search;
// SHELL
public class UserGroupDisplayNameCustomizer implements com.inet.search.DisplayNameCustomizer {

}
