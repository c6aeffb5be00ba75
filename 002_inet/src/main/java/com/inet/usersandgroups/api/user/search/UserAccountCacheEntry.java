package com.inet.usersandgroups.api.user.search;
// SHELL
public class UserAccountCacheEntry {

}
