package com.inet.designer.plugin.eclipse;

import javax.swing.JRootPane;

/**
 * The Swing root of a report editor inside the AWT frame that Eclipse embeds in its editor: it gives the editor a
 * content pane and the layered pane that popups and drag images need.
 */
public class ReportFrame extends JRootPane {
}
