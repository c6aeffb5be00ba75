package com.inet.editor.handler;

/**
 * Stand-in for the HTML editor's hyperlink handler.
 */
public interface HyperlinkHandler
{
}
