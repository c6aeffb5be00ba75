package com.inet.usersandgroups.api;
// SHELL
public class FieldValidationException extends Exception {

}
