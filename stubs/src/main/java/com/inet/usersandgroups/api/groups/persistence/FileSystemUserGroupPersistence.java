package com.inet.usersandgroups.api.groups.persistence;
// SHELL
public class FileSystemUserGroupPersistence implements UserGroupPersistence {

}
