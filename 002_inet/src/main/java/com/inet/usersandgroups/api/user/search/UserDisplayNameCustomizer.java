package com.inet.usersandgroups.api.user.search;
// SHELL
public class UserDisplayNameCustomizer implements com.inet.search.DisplayNameCustomizer {

}
