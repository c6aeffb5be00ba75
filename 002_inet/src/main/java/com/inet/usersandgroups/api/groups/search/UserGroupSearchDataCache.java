package com.inet.usersandgroups.api.groups.search;
// SHELL
public class UserGroupSearchDataCache extends com.inet.search.AbstractSearchDataCache<com.inet.id.GUID> {

}
