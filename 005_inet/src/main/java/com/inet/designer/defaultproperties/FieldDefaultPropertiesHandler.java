package com.inet.designer.defaultproperties;

import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.Section;

/**
 * This invocation handler is for the handling of default field properties.
 */
public class FieldDefaultPropertiesHandler extends DefaultPropertiesInvocationHandler {
    private FieldElement p_new;
    private int type = -1;
    private Class[] interfaces;

    /**
     * Creates a new dummy.
     * @param interfaces the interfaces of the proxy
     * @param type the type used to create the target field element
     */
    public FieldDefaultPropertiesHandler(Class[] interfaces, int type) {
        this.interfaces = interfaces;
        this.type = type;
        // The target element must exist before the first proxy call, since getters fall back to
        // it.
        initTargetElement();
    }

    /**
     * Proxyinterfaces for proxy.
     * {@inheritDoc}
     */
    @Override
    protected Class[] getProxyInterfaces() {
        return interfaces;
    }

    /**
     * Type id to get fielddata for creating the element.
     * @return type id of the field.
     */
    public int getTypeId() {
        return type;
    }

    @Override
    protected void initTargetElement() {
        try {
            // Each handler gets its own empty engine, so the sample field never shares state with
            // an open report.
            Engine engine = RDC.createEmptyEngine("java");

            Section section = engine.getArea(0).getSection(0);
            // The sample field is chosen so its value type matches the requested one; unlisted
            // types use special field 0.
            switch (type) {
                case 6:
                    this.p_new = section.addFieldElement(engine.getFields().getSpecialField(7), 0, 0, 100, 100);
                    break;
                case 7:
                    this.p_new = section.addFieldElement(engine.getFields().addFormulaField("dummy", "CCur(2)", 0), 0, 0, 100, 100);
                    break;
                case 10:
                    this.p_new = section.addFieldElement(engine.getFields().getSpecialField(1), 0, 0, 100, 100);
                    break;
                case 11:
                    this.p_new = section.addFieldElement(engine.getFields().getSpecialField(10), 0, 0, 100, 100);
                    break;
                case 15:
                    this.p_new = section.addFieldElement(engine.getFields().addFormulaField("dummy1", "DateTime(1,2,3,4,5,6)", 0),
                                                         0, 0, 100, 100);
                    break;
                default:
                    this.p_new = section.addFieldElement(engine.getFields().getSpecialField(0), 0, 0, 100, 100);
                    break;
            }
        } catch (ReportException e) {
        }
    }

    /**
     * Target element, which properties values will be viewed.
     * {@inheritDoc}
     */
    @Override
    protected Element getTargetElement() {
        return p_new;
    }
}
