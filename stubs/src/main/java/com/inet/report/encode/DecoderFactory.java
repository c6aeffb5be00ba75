// Stand-in (skeleton)
package com.inet.report.encode;

public class DecoderFactory {
}
