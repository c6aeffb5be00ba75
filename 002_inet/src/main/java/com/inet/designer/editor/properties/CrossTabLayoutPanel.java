package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;
import com.inet.report.CrossTab;

/**
 * The properties panel for the layout options of the selected cross tab.
 */
public class CrossTabLayoutPanel extends PropertyFieldsPanel
{

    /**
     * Creates the panel.
     */
    public CrossTabLayoutPanel()
    {
        super( Messages.getMsg( "CrossTabLayout.title" ) );
        addField( Messages.getMsg( "CrossTabLayout.showGrid" ), "getShowGrid", "setShowGrid", boolean.class );
        // These two options pass null instead of a setter name, unlike the show grid option.
        addField( Messages.getMsg( "CrossTabLayout.summaryHorizontal" ), "getSummaryHorizontal", null, boolean.class );
        addField( Messages.getMsg( "CrossTabLayout.separateLabels" ), "getSeparateLabelPerSummaryValue", null, boolean.class );
    }

    /**
     * The options of the selected cross tabs are edited.
     */
    @Override
    Object[] getTargets( Object[] selected )
    {
        // The result keeps the order of the selection, one options object per cross tab.
        Object[] options = new Object[selected.length];
        for( int i = 0; i < selected.length; i++ ) {
            // Every selected object must be a CrossTab; any other type fails this cast with a
            // ClassCastException.
            options[i] = ( (CrossTab)selected[i] ).getOptions();
        }
        return options;
    }

    @Override
    public String help()
    {
        return "P_CrossTabLayout";
    }
}
