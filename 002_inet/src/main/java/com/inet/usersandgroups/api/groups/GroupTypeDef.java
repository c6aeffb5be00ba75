package com.inet.usersandgroups.api.groups;
// SHELL
public class GroupTypeDef {
 enum GroupTypeRestrictions { PreventCreation, PreventRemoval, PreventDeactivation, PreventRenaming, PreventDataEditing, PreventMembershipEditing, PreventPermissionEditing }
}
