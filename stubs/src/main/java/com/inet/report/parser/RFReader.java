// Stand-in (skeleton)
package com.inet.report.parser;

public class RFReader {
}
