/*
 * Adapts the designer's context callbacks to the Eclipse plug-in. Errors go to the plug-in's error
 * dialog or log, the fields browser engine goes to the report viewer, and font toolbar updates go
 * to the viewer contributor. Font attributes arrive as plain objects and are cast per method: a
 * String name, a String point size or a Boolean style flag.
 */
package com.inet.designer.plugin.eclipse;

import com.inet.designer.DesignerContext;
import com.inet.designer.actions.toolbar.FontToolBar;
import com.inet.report.Engine;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.SimpleAttributeSet;

/**
 * DesignerContext for eclipse enviroment.
 */
public class Helper_DesignerContext implements DesignerContext {

    public boolean askForConfirmationOnModification() {
        return false;
    }

    public void showError(String msg, String titleKey) {
        Helper_PluginLifeCycle.showError(msg);
    }

    /**
     * Logs the error in the log of the plug-in.
     */
    public void showError(String msg, Throwable t) {
        Helper_PluginLifeCycle.logError(msg, t);
    }

    public String getFontName(Object attributes) {
        return (String) attributes;
    }

    public boolean hasTextControls() {
        return false;
    }

    public void setFieldsBrowserEngine(com.inet.report.Engine engine) {
        Helper_ReportViewer.fieldsBrowser.setEngine(engine);
    }

    public SimpleAttributeSet getNewFontAttributes() {
        return null;
    }

    public void updateFontToolBar(SimpleAttributeSet font) {
        // Forwards only once the contributor's toolbar exists.
        if (Eclipse_ReportViewerContributor.toolBar != null) {
            Helper_ReportViewerContributor.instance.setToolBarFontAttributes(font);
        }
    }

    @Override
    public void registerUndo(InputMap inputMap, ActionMap actionmap, Action undoaction) {
        actionmap.put("undoAction", undoaction);
        // The true flag binds to key release, so undo fires when Ctrl+Z is let go; the shared
        // "undoAction" key links the stroke to the action.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK, true), "undoAction");
    }

    @Override
    public void registerRedo(InputMap inputMap, ActionMap actionmap, Action redoaction) {
        actionmap.put("redoAction", redoaction);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK, true), "redoAction");
    }

    @Override
    public int getFontSize(Object attributes) {
        // Null gives -1. Otherwise the size string is parsed and multiplied by 20, e.g. "10.5"
        // gives 210 and "10.33" gives 206 after the int cast.
        if(attributes == null) {
            return -1;
        }
        return (int)(Double.parseDouble((String)attributes)*20);
    }

    public boolean isFontStyleEnabled(String s, Object attributes) {
        return ((Boolean)attributes).booleanValue();
    }

    public boolean isNative() {
        return false;
    }

	public boolean recreateDialogs() {
		return true;
	}

    /**
     * Creates the font tool bar of the editor.
     */
    public FontToolBar createFontToolBarPanel() {
        return FontToolBar.create();
    }
}
