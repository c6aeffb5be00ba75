package com.inet.usersandgroups.api.ui.fields.values;
// SHELL
public class FieldValue {

}
