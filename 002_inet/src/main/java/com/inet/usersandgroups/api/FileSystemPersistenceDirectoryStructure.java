package com.inet.usersandgroups.api;
// SHELL
public class FileSystemPersistenceDirectoryStructure {

}
