// Stand-in (skeleton)
package com.inet.report.prompt;

public class Prompt {
}
