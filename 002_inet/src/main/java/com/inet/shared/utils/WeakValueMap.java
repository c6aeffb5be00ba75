package com.inet.shared.utils;
// SHELL
public class WeakValueMap<K,V> {

}
