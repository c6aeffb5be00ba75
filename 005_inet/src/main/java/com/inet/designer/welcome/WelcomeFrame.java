/*
 * Internal frame with a localized "Welcome" title that hosts a WelcomePanel. Activating it passes
 * null to the main frame's selection manager. refresh reloads the panel's content. For ordering,
 * priority returns 1 for any frame, so compareTo gives 1 for every JInternalFrame argument.
 */
package com.inet.designer.welcome;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import com.inet.designer.Designer;
import com.inet.designer.i18n.LanguageMessages;

public class WelcomeFrame extends JInternalFrame implements Comparable {
	private WelcomePanel content;

	public WelcomeFrame() {
		super(LanguageMessages.getMessage("Welcome.Welcome"), true, true, true, true);
		content = new WelcomePanel();
		getContentPane().add(content);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				Designer.mainFrame.getSelectionManager().select(null);
			}
		});
	}

    public void refresh() {        
        content.reloadContent();   
    }
	
	public int priority(JInternalFrame frame) {
		return 1;
	}

	@Override
	public int compareTo(Object o) {
		return priority((JInternalFrame)o);
	}
}
