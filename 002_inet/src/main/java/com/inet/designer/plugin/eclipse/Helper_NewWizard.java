/*
 * Writes a new, empty report file. An engine from RDC has each section's height set, 400 for
 * sections of type 2 and 800 for all others, and is saved to the given file; errors propagate to
 * the caller.
 */
package com.inet.designer.plugin.eclipse;

import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.Section;

import java.io.File;
import java.util.Vector;

public class Helper_NewWizard {
    public Helper_NewWizard() {
    }

    public void saveEngine(File f) throws Exception {
        Engine engine = RDC.createEmptyEngine();
        Vector sections = engine.getSections();
        for (int i = 0; i < sections.size(); i++) {
            Section section = (Section)sections.elementAt(i);
            section.setHeight(section.getType() == 2 ? 400 : 800);
        }
        RDC.saveEngine(f, engine);
    }

}
