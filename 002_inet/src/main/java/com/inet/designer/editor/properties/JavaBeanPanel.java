package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;

/**
 * The properties panel for the class of the selected JavaBean.
 */
public class JavaBeanPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public JavaBeanPanel()
    {
        super( Messages.getMsg( "JavaBean.title" ) );
        // A null setter makes the class name read-only: its editor stays disabled whatever the
        // selection.
        addField( Messages.getMsg( "JavaBean.className" ), "getBeanClassName", null, String.class );
    }

    @Override
    public String help()
    {
        return "P_JavaBean";
    }
}
