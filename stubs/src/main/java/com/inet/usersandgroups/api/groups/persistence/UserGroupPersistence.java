package com.inet.usersandgroups.api.groups.persistence;
// SHELL
public interface UserGroupPersistence {

}
