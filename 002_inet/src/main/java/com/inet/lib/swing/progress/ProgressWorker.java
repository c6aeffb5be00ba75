package com.inet.lib.swing.progress;
// SHELL
public class ProgressWorker<T> {

}
