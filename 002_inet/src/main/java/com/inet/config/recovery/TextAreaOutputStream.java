package com.inet.config.recovery;

/** TODO skeleton own-platform */
public class TextAreaOutputStream extends java.io.OutputStream
{
}
