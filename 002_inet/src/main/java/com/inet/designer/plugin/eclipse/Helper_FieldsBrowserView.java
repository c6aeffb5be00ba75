/*
 * Shows a FieldsBrowser inside an AWT Frame set by setViewFrame, which must be called first
 * because addToViewFrame uses the frame directly. The frame is hidden, emptied, given the browser,
 * repainted and shown again.
 */
package com.inet.designer.plugin.eclipse;

import com.inet.designer.fieldbrowser.FieldsBrowser;

import java.awt.Frame;

public class Helper_FieldsBrowserView {
    private Frame frame;

	public void addToViewFrame(FieldsBrowser fieldsBrowser) {
        frame.setVisible(false);
        frame.removeAll();
        frame.add(fieldsBrowser);
        fieldsBrowser.setVisible(true);
        repaintFrame();
    }

    private void repaintFrame() {
        frame.paintAll(frame.getGraphics());
        frame.validate();
        frame.setVisible(true);
    }

    public void setViewFrame(Frame viewFrame) {
        frame = viewFrame;
	}
}
