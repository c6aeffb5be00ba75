// Stand-in (skeleton)
package com.inet.report.renderer.factur.model;

public class FacturModelNode {
}
