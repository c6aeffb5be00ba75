package com.inet.adhoc.io;

/**
 * Exception for errors during Ad Hoc processing.
 * 
 *
 */
public class AdHocException extends Exception {

}
