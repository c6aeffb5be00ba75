package com.inet.lib.i18n;
// SHELL
public interface DisplayableKey {

}
