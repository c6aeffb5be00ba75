// Stand-in for the server platform's kinds of objects whose fields the user and group manager
// shows: the field definitions of user accounts and of groups.
package com.inet.usersandgroups.api.ui;

/**
 * The kind of object a field definition belongs to.
 */
public enum Type
{
    /** a field of a user account */
    user,
    /** a field of a user group */
    group
}
