/*
 * Turns an Engine into a tree of ComponentNode objects whose user objects are the report
 * components, for display in the report browser. buildTree adds areas in a fixed order, adds
 * sections under areas, adds elements under sections, and can also add each element's
 * sub-components. An area with a single section has no section node; its elements hang directly
 * under the area. createNodeFor chooses each node's label and icon from the component type.
 */
package com.inet.designer.reportbrowser;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.navigator.BaseFormulaNode;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Area;
import com.inet.report.CrossTab;
import com.inet.report.DatabasePicture;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.Paragraph;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Subreport;
import com.inet.report.TextPart;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import com.inet.designer.i18n.Messages;

/**
 * Builds the tree nodes for the structure of a report.
 */
public class ReportTreeBuilder {

    /**
     * Set on each buildTree call and read by the recursive addComponent, so one builder instance
     * should build only one tree at a time.
     */
    private boolean includeSubComponents;

    public BaseFormulaNode buildTree( Engine engine, boolean includeSubComponents ) {
        this.includeSubComponents = includeSubComponents;

        String reportTitle;
        try {
            reportTitle = engine.getSummaryInfo().getReportTitle();
        } catch( ReportException e ) {
            // If reading the title throws, the root is labelled "Report".
            reportTitle = "Report";
        }

        ComponentNode root = new ComponentNode( reportTitle, null, engine );

        // Areas come from ReportUtils.getArea at indices 0 to 4; a null result adds no node.
        Area h = ReportUtils.getArea( engine, 0 );
        Area hp = ReportUtils.getArea( engine, 1 );
        Area s = ReportUtils.getArea( engine, 2 );
        Area sf = ReportUtils.getArea( engine, 3 );
        Area f = ReportUtils.getArea( engine, 4 );

        if( h != null ) {
            addArea( root, h );
        }
        if( hp != null ) {
            addArea( root, hp );
        }

        try {
            // Group headers are added in ascending group order and footers in descending order, so
            // they nest. With two groups, the order is header 1, header 2, the index 2 area,
            // footer 2, footer 1. An exception stops the loop but keeps the nodes already added.
            for( int i = 1; i <= engine.getGroupCount(); i++ ) {
                addArea( root, engine.getGroup( i ).getHeader() );
            }
        } catch( ReportException e ) {
        }

        if( s != null ) {
            addArea( root, s );
        }

        try {
            for( int i = engine.getGroupCount(); i >= 1; i-- ) {
                addArea( root, engine.getGroup( i ).getFooter() );
            }
        } catch( ReportException e ) {
        }

        if( sf != null ) {
            addArea( root, sf );
        }
        if( f != null ) {
            addArea( root, f );
        }

        return root;
    }

    private void addArea( DefaultMutableTreeNode parent, Area area ) {
        BaseFormulaNode defaultMutableTreeNode = createNode( area );
        parent.add( defaultMutableTreeNode );
        for( int i = 0; i < area.getSectionCount(); i++ ) {
            addSection( defaultMutableTreeNode, area.getSection( i ) );
        }
    }

    /**
     * Protected hook where a subclass can supply other nodes; by default it delegates to
     * createNodeFor.
     */
    protected BaseFormulaNode createNode( ReportComponent reportComp ) {
        return createNodeFor( reportComp );
    }

    private void addSection( DefaultMutableTreeNode parent, Section section ) {
        DefaultMutableTreeNode node = createNode( section );
        // add detaches a child from its old parent, so getChildAt(0) moves on each pass and the
        // loop ends. The elements are then attached to the area node itself.
        if( ((Area)section.getParent()).getSectionCount() == 1 ) { // combine if area has only one section
            while( node.getChildCount() > 0 ) {
                parent.add( (MutableTreeNode)node.getChildAt( 0 ) );
            }
            node = parent;
        } else {
            parent.add( node );
        }
        Vector objects = section.getElementsV();
        for( int j = 0; j < objects.size(); j++ ) {
            // The raw Vector is assumed to hold only Element objects; any other object causes a
            // ClassCastException.
            addComponent( node, (Element)objects.get( j ) );
        }
    }

    private void addComponent( DefaultMutableTreeNode parent, ReportComponent reportComp ) {
        BaseFormulaNode node = createNode( reportComp );
        parent.add( node );
        // Cross-tab description elements are added whatever the flag says; other sub-components
        // are added recursively only when the flag is set, and a null list adds none.
        if( reportComp instanceof CrossTab ) {
            addCrossTabElements( node, (CrossTab)reportComp );
        } else if( includeSubComponents ) {
            List<? extends ReportComponent> components = reportComp.getSubComponents();
            if( components == null ) {
                return;
            }
            for( ReportComponent component : components ) {
                addComponent( node, component );
            }
        }
    }

    private void addCrossTabElements( DefaultMutableTreeNode parent, CrossTab crossTab ) {
        Vector objects = crossTab.getDescriptionSection().getElementsV();
        for( int j = 0; j < objects.size(); j++ ) {
            addComponent( parent, (Element)objects.get( j ) );
        }
    }

    /**
     * The instanceof checks run in order and the first match decides the label and icon; anything
     * that matches none of them gets its toString and no icon.
     */
    private ComponentNode createNodeFor( ReportComponent reportComp ) {
        String name;
        Icon icon;
        if( reportComp instanceof Section ) {
            Section sec = (Section)reportComp;
            icon = DesignerIcons.getIcon( "section.gif" ); 
            try {
                // The section name is looked up from its own index; if that throws, the label is
                // "Section".
                name = sec.getSectionNameByNumber( sec.indexOf() ); // The Name of the Section
            } catch( ReportException e ) {
                name = "Section";
            }
        } else if( reportComp instanceof Area ) {
            Area area = (Area)reportComp;
            name = DesignerUtils.getAreaName( area ); // The Name of the Area
            icon = DesignerIcons.getAreaIcon( area );
        } else if( reportComp instanceof Subreport ) {
            Subreport subreport = (Subreport)reportComp;
            // A subreport whose engine has no parent engine is labelled as the report itself.
            if( ReportUtils.getParentEngine( subreport.getEngine() ) == null ) {
                // if it is the report
                name = Messages.getMessage( "Report" );
            } else {
                String reportName;
                try {
                    reportName = subreport.getEngine().getSummaryInfo().getReportTitle();
                } catch( ReportException e ) {
                    // If the title cannot be read, the label is just the "Subreport" text followed
                    // by a space.
                    reportName = "";
                }
                name = Messages.getMessage( "Subreport" ) + " " + reportName;
            }
            icon = DesignerIcons.getIcon( "subreport_16.png" ); 
        } else if( reportComp instanceof Paragraph ) {
            Paragraph para = (Paragraph)reportComp;
            icon = DesignerIcons.getIcon( "text_16.png" ); 
            name = Messages.getMessage( "DPropertiesParagraph.Paragraph" ) + " #" + para.indexOf();
        } else if( reportComp instanceof TextPart ) {
            TextPart textPart = (TextPart)reportComp;
            String text = textPart.getText() != null ? textPart.getText() : "";
            // Texts over 12 characters are cut to 9 characters plus "...". A 20-character text
            // becomes 12 characters; a 12-character text is kept whole.
            if( text.length() > 12 ) {
                text = text.substring( 0, 9 ) + "...";
            }
            icon = DesignerIcons.getIcon( "text_16.png" );
            name = Messages.getMessage( "Text" ) + " '" + text + "'";
        } else if( reportComp instanceof Element ) {
            Element elem = (Element)reportComp;
            icon = DesignerIcons.getElementIcon( elem );
            // These two type codes are cast to FieldElement and DatabasePicture, and both are
            // labelled with their field's display name.
            if( elem.getType() == 36 ) {
                name = DesignerUtils.getFieldDisplayName( ((FieldElement)elem).getField() );
            } else if( elem.getType() == 48 ) {
                Field field = ((DatabasePicture)elem).getField();
                name = DesignerUtils.getFieldDisplayName( field );
                if( field == null ) {
                    // A picture without a field gets the type icon for -1; otherwise the icon
                    // comes from the field.
                    icon = DesignerIcons.getTypeIcon( -1 );
                } else {
                    icon = DesignerIcons.getFieldValueIcon( field );
                }
            } else {
                name = ReportUtils.getElementName( elem );
            }
        } else {
            name = reportComp.toString();
            icon = null;
        }
        return new ComponentNode( name, icon, reportComp );
    }

    /**
     * Creates a non selectable Node.
     */
    public static class ComponentNode extends BaseFormulaNode {
    
        private String name;
        private Icon icon;
    
        public ComponentNode( String name, Icon icon, Object reportComp ) {
            this.name = name;
            this.icon = icon;
            setUserObject( reportComp );
        }
    
        @Override
        public Icon getIcon() {
            return icon;
        }
    
        @Override
        public String getName() {
            // Returns null for every node; the label comes from toString instead.
            return null;
        }
    
        @Override
        public String toString() {
            return name;
        }
    
        @Override
        public boolean isDeletable() {
            return false;
        }
    
        @Override
        public boolean isRenamable() {
            return false;
        }
    }

}
