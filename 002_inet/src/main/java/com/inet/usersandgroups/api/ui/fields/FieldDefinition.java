package com.inet.usersandgroups.api.ui.fields;
// SHELL
public abstract class FieldDefinition {

}
