// Stand-in (skeleton)
package com.inet.report.plugins;

public class ReportingServerPlugin {
}
