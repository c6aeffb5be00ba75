/*
 * Declares the services an editor needs from its host: a readiness check, setting properties,
 * reporting errors, formatting and matching values, creating text attributes, and binding or
 * unbinding actions in input and action maps.
 */
package com.inet.designer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.text.SimpleAttributeSet;

public interface EditorHost {

    public boolean isReady();

    public void setProperty(String name, String value);

    public void reportError(String message, Throwable t);

    public String format(Object value);

    public int indexOfValue(Object value);

    public boolean matchesValue(String value, Object of);

    public SimpleAttributeSet createAttributes();

    public void bindAction(InputMap im, ActionMap am, Action action);

    public void unbindAction(InputMap im, ActionMap am, Action action);

}
