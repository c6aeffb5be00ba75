package com.inet.usersandgroups.api.groups;
// SHELL
public enum MembershipType {

}
