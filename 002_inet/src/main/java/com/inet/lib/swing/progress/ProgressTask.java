package com.inet.lib.swing.progress;
// SHELL
public interface ProgressTask<T> {

}
