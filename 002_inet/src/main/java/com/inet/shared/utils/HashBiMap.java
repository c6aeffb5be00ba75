package com.inet.shared.utils;
// SHELL
public class HashBiMap<K,V> {

}
