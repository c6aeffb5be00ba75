package com.inet.permissions;

/** TODO skeleton own-platform */
public class PermissionCategory
{
}
