package com.inet.designer.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Relays the CHART_PROPERTY change events of the registered components as ActionEvents to a single ActionListener.
 */
public class PropertyChangeRelay implements PropertyChangeListener {

    /**
     * Registered components, kept only so a component is never hooked twice; cleanUp clears it but
     * does not unregister this listener from the components.
     */
    private ArrayList<JComponent> components = new ArrayList<JComponent>();

    private ActionListener actionListener;

    /**
     * Relays a PropertyChangeEvent as an ActionEvent.
     *
     * @param evt The PropertyChangeEvent which occured in one of the components of this class.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (actionListener != null) {
            // The property name becomes the action command and the event id is always 0; events
            // arriving while no listener is set are dropped.
            actionListener.actionPerformed(new ActionEvent(evt.getSource(), 0, evt.getPropertyName()));
        }
    }

    /**
     * @param listener The ActionListener which will receive ActionEvents converted from PropertyChangeEvents.
     */
    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Registers this object as CHART_PROPERTY listener of the component, if not done yet.
     *
     * @param component The component which should be hooked to this object.
     */
    public void addComponent(JComponent component) {
        if (component != null && !components.contains(component)) {
            components.add(component);
            // Only the "CHART_PROPERTY" property is observed; other property changes of the
            // component never reach the listener.
            component.addPropertyChangeListener("CHART_PROPERTY", this);
        }
    }

    /**
     * Clears the list of components and removes the action listener.
     */
    public void cleanUp() {
        components.clear();
        setActionListener(null);
    }
}
