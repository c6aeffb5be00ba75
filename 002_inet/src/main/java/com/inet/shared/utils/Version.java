package com.inet.shared.utils;
// SHELL
public class Version implements Comparable<Version> {

}
