/*
 * Keeps a throwaway box or vertical line in an empty report as the element that a default
 * properties proxy forwards to. The box flag, fixed at construction, decides both the target shape
 * and the proxy interfaces.
 */
package com.inet.designer.defaultproperties;

import com.inet.report.BoxProperties;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.LineProperties;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * Handle the line and box properties for the default entries.
 */
public class LineBoxDefaultPropertiesHandler extends DefaultPropertiesInvocationHandler {
    private Element targetElement;
    private boolean boxType;

    /**
     * Create a box or line element.
     * @param boxType true:  box, false: line
     */
    public LineBoxDefaultPropertiesHandler(boolean boxType) {
        this.boxType = boxType;
        initTargetElement();
    }

    /**
     * Proxy interfaces.
     * {@inheritDoc}
     */
    @Override
    protected Class[] getProxyInterfaces() {
        // A box proxy also exposes line properties, so line defaults can be read and set through
        // it.
        return this.boxType ? new Class[]{LineProperties.class, BoxProperties.class}
                : new Class[]{LineProperties.class};
    }

    @Override
    protected void initTargetElement() {
        try {
            // Each call creates a new empty engine, so resetProperties gets a fresh target; on
            // ReportException the target keeps its earlier value, null at construction, and
            // forwarded calls then return null.
            Engine engine = RDC.createEmptyEngine("java");

            Section section = engine.getArea(0).getSection(0);
            if (boxType) {
                targetElement = section.addBox(0, 0, 100, 100);
            } else {
                targetElement = section.addVerticalLine(0, 0, 100);
            }
        } catch (ReportException e) {
        }
    }

    @Override
    protected Element getTargetElement() {
        return targetElement;
    }
}
