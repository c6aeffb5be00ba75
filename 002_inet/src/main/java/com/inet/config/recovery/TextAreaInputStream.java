package com.inet.config.recovery;

/** TODO skeleton own-platform */
public class TextAreaInputStream extends java.io.InputStream
{
}
