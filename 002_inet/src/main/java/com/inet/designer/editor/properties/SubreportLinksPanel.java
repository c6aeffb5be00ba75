package com.inet.designer.editor.properties;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Field;
import com.inet.report.ReferencedObject;
import com.inet.report.ReportException;
import com.inet.report.SubreportLink;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The properties panel that lists the links of a subreport: each link passes a field of the main report to the
 * subreport.
 */
public class SubreportLinksPanel extends PropertyEditorPanel
{

    private final DefaultListModel<String> linksModel = new DefaultListModel<String>();

    /**
     * Creates the panel with the default title.
     */
    public SubreportLinksPanel()
    {
        this( Messages.getMsg( "Subreport_Links_" ) );
    }

    /**
     * Creates the panel.
     * 
     * @param title the title of the panel, e.g. the name of the subreport
     */
    public SubreportLinksPanel( String title )
    {
        super( title );
        setLayout( new BorderLayout() );
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        add( new JScrollPane( new JList<String>( linksModel ) ), BorderLayout.CENTER );
    }

    /**
     * Shows the given links.
     * 
     * @param links the links of the subreport
     */
    public void setLinks( SubreportLink[] links )
    {
        linksModel.clear();
        if( links == null ) {
            return;
        }
        for( SubreportLink link : links ) {
            StringBuilder text = new StringBuilder();
            for( ReferencedObject ref : link.getReferencedObjects() ) {
                if( ref instanceof Field ) {
                    text.append( ( (Field)ref ).getName() );
                }
            }
            try {
                String title = link.getSubEngine() == null ? null : link.getSubEngine().getReportTitle();
                if( title != null ) {
                    text.append( " \u2192 " ).append( title );
                }
            } catch( ReportException e ) {
                DesignerLog.logDebug( e );
            }
            linksModel.addElement( text.toString() );
        }
    }

    @Override
    public String help()
    {
        return "P_SubreportLinks";
    }
}
