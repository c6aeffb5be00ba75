package com.inet.usersandgroups.api.ui.fields;
// SHELL
public class SelectFieldValue {

}
