package com.inet.viewer;

/**
 * Stand-in for the viewer's prompt (report parameter) description.
 */
public class PromptData
{
}
