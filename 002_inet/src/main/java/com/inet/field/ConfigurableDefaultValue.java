package com.inet.field;
// SHELL
public interface ConfigurableDefaultValue {

}
