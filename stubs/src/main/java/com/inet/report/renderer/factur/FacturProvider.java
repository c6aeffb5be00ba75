// Stand-in (skeleton)
package com.inet.report.renderer.factur;

public interface FacturProvider {
}
