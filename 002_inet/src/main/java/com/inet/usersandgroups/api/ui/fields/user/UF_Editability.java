package com.inet.usersandgroups.api.ui.fields.user;
// SHELL
public enum UF_Editability {

}
