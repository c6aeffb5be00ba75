// Stand-in (skeleton)
package com.inet.report.translation;

public class Translations {
}
