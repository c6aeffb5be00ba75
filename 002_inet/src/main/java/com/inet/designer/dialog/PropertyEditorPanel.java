/*
 * Wraps the property editor controls that PropertiesEditorInit creates for one default-value
 * object into a single panel. build selects and widens the first control and hides chart-related
 * nested containers. It then places a ContentBar in the center, plus a SideNavigationBar on the
 * left when there is more than one control, wired to the controls by property change listeners.
 * The kept value object is loaded into the editors by resetControls, both at build time and after
 * the defaults are reset or imported. commit writes each control back.
 */
package com.inet.designer.dialog;

import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.swing.LaF;
import com.inet.swing.control.ContentBar;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.SideNavigationBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;

/**
 * A panel that contains the control components for one type of default properties.
 * <p>
 * The controls are created via
 * {@link com.inet.designer.editor.properties.PropertiesEditorInit}, but here they show the
 * default values.
 * 
 */
public class PropertyEditorPanel extends ControlPanel
{
    /**
     * Same controls object read by commit, resetControls and both bars.
     */
    private PropertiesEditorInit controls;

    @Override
    public void commit()
    {
        // Commits every control in index order, whether or not it was ever shown.
        for (int i = 0; i < controls.getControlCount(); i++)
        {
            controls.getControl(i).commit();
        }
    }

    /**
     * The default object the editors were created for; it is loaded into them again on every
     * reset.
     */
    private Object value;

    private PropertyEditorPanel(PropertiesEditorInit controls, Object value)
    {
        super("");
        this.controls = controls;
        this.value = value;
    }

    public void resetControls()
    {
        for (int i = 0; i < controls.getControlCount(); i++)
        {
            // Only controls of the editor package's own PropertyEditorPanel class, not this class,
            // take a selection; other controls are left untouched.
            if (controls.getControl(i) instanceof com.inet.designer.editor.properties.PropertyEditorPanel)
            {
                // Wraps the single default value in a ValueSelection and loads it into the editor,
                // then calls setEditorsEnabled(false) on it.
                Object[] selection = new Object[]{value};
                if (controls.getControl(i) instanceof com.inet.designer.editor.properties.PropertyEditorPanel)
                {
                    ((com.inet.designer.editor.properties.PropertyEditorPanel)controls.getControl(i))
                                                                                                     .loadSelection(new ValueSelection(
                                                                                                         selection));
                    ((com.inet.designer.editor.properties.PropertyEditorPanel)controls.getControl(i))
                                                                                                     .setEditorsEnabled(false);
                }

            }
        }
    }

    private static void hideNestedPanels(Container cont)
    {
        // A ChartAware container is hidden as a whole and its children are not visited; other
        // containers are searched recursively to any depth.
        if (cont instanceof ChartAware)
        {
            cont.setVisible(false);
            return;
        }
        for (Component comp : cont.getComponents())
        {
            if (comp instanceof Container)
                hideNestedPanels((Container)comp);
        }
    }

    /**
     * Creates a PropertyEditorPanel including it's whole control selection environment from a
     * supplied default Object. Returns only that panel without modifying any other combo/pane.
     * 
     * @param value
     * @return
     */
    public static PropertyEditorPanel create(Object value)
    {
        // create always passes true, so the navigation bar gets an etched border and the content
        // bar keeps its own border.
        return build(value, true);
    }

    /**
     * The create method.
     * 
     * @param value
     * @param forDefaults <code>false</code> to use the LaF borders
     * @return the panel
     */
    private static PropertyEditorPanel build(Object value, boolean forDefaults)
    {
        // Controls are created for a one-element selection holding only the default value.
        PropertiesEditorInit controls = PropertiesEditorInit.createFor(new Object[]{value});
        if (controls.getControlCount() > 0)
        {
            Control control = controls.getControl(0);
            controls.setSelected(control);
            if (control instanceof Component)
            {
                // The first control's preferred size grows by 100 by 20 pixels; for example,
                // 400×300 becomes 500×320.
                Dimension prefSize = ((Component)control).getPreferredSize();
                ((Component)control).setPreferredSize(new Dimension(prefSize.width + 100,
                                                                    prefSize.height + 20));
            }
        }
        for (int i = 0; i < controls.getControlCount(); i++)
        {
            Control control = controls.getControl(i);
            if (control instanceof Container)
                hideNestedPanels((Container)control);
        }

        PropertyEditorPanel controlPanel = new PropertyEditorPanel(controls, value);
        ContentBar contentBar = new ContentBar(controls);
        SideNavigationBar snb = null;
        // Side navigation appears only when there is more than one control to switch between.
        if (controls.getControlCount() > 1)
        {
            snb = new SideNavigationBar(controls)
            {
                @Override
                protected void setupGUI()
                {
                    // Set before super.setupGUI so the property is already in place while the bar
                    // sets itself up.
                    putClientProperty("KEY_NAVI_UP_DOWN_OFF", Boolean.TRUE);
                    super.setupGUI();
                }
            };
            // Listening in both directions keeps the navigation bar and the controls' selection in
            // step.
            controls.addPropertyChangeListener(snb);
            snb.addPropertyChangeListener(controls);
            if (!forDefaults)
                snb.setBorder(LaF.getBorder(10));
            else
                snb.setBorder(BorderFactory.createEtchedBorder());
        }

        controls.addPropertyChangeListener(contentBar);

        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(contentBar, BorderLayout.CENTER);
        if (snb != null)
            controlPanel.add(snb, BorderLayout.WEST);

        if (!forDefaults)
            contentBar.setBorder(LaF.getBorder(2));

        // Selects the current control again now that the content bar and navigation bar are
        // registered, since the first setSelected ran before they existed.
        if (controls.getSelected() != null)
        {
            controls.setSelected(controls.getSelected());
        }

        // Fills the new editors from the value before the panel is returned.
        controlPanel.resetControls();
        return controlPanel;
    }

}
