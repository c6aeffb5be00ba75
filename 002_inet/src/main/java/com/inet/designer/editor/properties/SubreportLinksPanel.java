package com.inet.designer.editor.properties;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.ReferencedObject;
import com.inet.report.ReportException;
import com.inet.report.Subreport;
import com.inet.report.SubreportLink;
import com.inet.swing.InetTitleLine;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The properties panel that lists the links of a subreport: each link passes a field of the main report to the
 * subreport. A database, formula or parameter field of the main report is picked and added as link, a link is
 * removed; the report is changed on commit.
 */
public class SubreportLinksPanel extends PropertyEditorPanel
{

    private final JComboBox<Field> fieldBox = new JComboBox<Field>();

    private final JButton addButton = new JButton( Messages.getMsg( "Add" ) );

    private final DefaultListModel<Field> linksModel = new DefaultListModel<Field>();

    private final JList<Field> linksList = new JList<Field>( linksModel );

    private final JButton removeButton = new JButton( Messages.getMsg( "Remove" ) );

    /**
     * Null while the selection is no subreport; commit then writes nothing.
     */
    private Subreport subreport;

    /**
     * The links as last loaded or committed; commit compares the list against them, and rollback
     * shows them again.
     */
    private SubreportLink[] links = new SubreportLink[0];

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
        setLayout( new GridBagLayout() );
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        fieldBox.setName( "SubreportLinksField" );
        addButton.setName( "SubreportLinksAdd" );
        addButton.addActionListener( e -> {
            Field field = (Field)fieldBox.getSelectedItem();
            // A field can be linked only once; a repeated add is ignored.
            if( field != null && !linksModel.contains( field ) ) {
                linksModel.addElement( field );
            }
        } );
        removeButton.addActionListener( e -> {
            // The selected values are a list taken before any removal, so removing while iterating
            // is fine.
            for( Field field : linksList.getSelectedValuesList() ) {
                linksModel.removeElement( field );
            }
        } );
        add( new InetTitleLine( Messages.getMsg( "DPropertiesSubreportLinks.mainreport" ) ), new GridBagConstraints( 0, 0, 2, 1, 1, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( fieldBox, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets( 0, 0, 10, 10 ), 0, 0 ) );
        add( addButton, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( new InetTitleLine( Messages.getMsg( "subreportLinks.title" ) ), new GridBagConstraints( 0, 2, 2, 1, 1, 0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        // a fixed size, so that the dialog, whose last size is kept, needs no more room when the list is filled
        JScrollPane scrollPane = new JScrollPane( linksList );
        scrollPane.setPreferredSize( new Dimension( 250, 150 ) );
        add( scrollPane, new GridBagConstraints( 0, 3, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                 new Insets( 0, 0, 0, 10 ), 0, 0 ) );
        add( removeButton, new GridBagConstraints( 1, 3, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                   new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Shows the links of a subreport, and the database, formula and parameter fields of its main report that can be
     * linked.
     * 
     * @param subreport the subreport, or null for none
     * @param links the links of the subreport
     */
    public void setLinks( Subreport subreport, SubreportLink[] links )
    {
        this.subreport = subreport;
        // A null array is kept as an empty one, so commit and rollback need no null check.
        this.links = links == null ? new SubreportLink[0] : links;
        fieldBox.removeAllItems();
        if( subreport != null ) {
            try {
                // The parent engine is the main report, whose fields are passed to the subreport.
                Fields fields = subreport.getEngine().getParent().getFields();
                for( int i = 0; i < fields.getDatabaseFieldsCount(); i++ ) {
                    fieldBox.addItem( fields.getDatabaseField( i ) );
                }
                for( int i = 0; i < fields.getFormulaFieldsCount(); i++ ) {
                    fieldBox.addItem( fields.getFormulaField( i ) );
                }
                for( int i = 0; i < fields.getPromptFieldsCount(); i++ ) {
                    fieldBox.addItem( fields.getPromptField( i ) );
                }
            } catch( ReportException e ) {
                // On an error the box keeps the fields added so far, and the links are still
                // shown.
                DesignerMessages.showError( e );
            }
        }
        // Without a subreport nothing can be added or removed.
        fieldBox.setEnabled( subreport != null );
        addButton.setEnabled( subreport != null );
        removeButton.setEnabled( subreport != null );
        // Fills the list from the new links.
        rollback();
    }

    /**
     * Shows the links of the selected subreport.
     */
    @Override
    public void loadSelection( EditorSelection selection )
    {
        super.loadSelection( selection );
        // Only the first selected object counts; the selection must not be empty.
        Object selected = selection.getSelectedObjects()[0];
        EditorComponent editor = ActiveViews.getActiveTab( false );
        // Without an active editor the panel shows no links and disables its controls.
        if( selected instanceof Subreport && editor != null ) {
            setLinks( (Subreport)selected, editor.getSubreportLinks( new Element[] { (Subreport)selected } ) );
        } else {
            setLinks( null, null );
        }
    }

    /**
     * Removes the links that were removed from the list and links the fields that were added to it.
     */
    @Override
    public void commit()
    {
        if( subreport == null ) {
            return;
        }
        ArrayList<SubreportLink> kept = new ArrayList<SubreportLink>();
        ArrayList<Field> linked = new ArrayList<Field>();
        // Links whose field left the list are removed from the subreport; the others are kept with
        // their link objects.
        for( SubreportLink link : links ) {
            Field field = getField( link );
            if( linksModel.contains( field ) ) {
                kept.add( link );
                linked.add( field );
            } else {
                subreport.removeSubreportLink( link );
            }
        }
        for( int i = 0; i < linksModel.size(); i++ ) {
            // Fields added to the list that had no link get a new one.
            if( !linked.contains( linksModel.get( i ) ) ) {
                kept.add( subreport.addSubreportLink( linksModel.get( i ) ) );
            }
        }
        // Kept links come first, then new ones, so a later commit or rollback starts from the
        // report's present state.
        links = kept.toArray( new SubreportLink[kept.size()] );
    }

    /**
     * Shows the links of the report again, without the changes made in the list.
     */
    @Override
    public void rollback()
    {
        // Changes made in the list since the last commit are dropped.
        linksModel.clear();
        for( SubreportLink link : links ) {
            linksModel.addElement( getField( link ) );
        }
    }

    /**
     * Returns the field of the main report that a link refers to.
     * 
     * @param link the link
     * @return the field or null
     */
    private static Field getField( SubreportLink link )
    {
        // The first referenced Field is taken; a link without one gives null.
        for( ReferencedObject ref : link.getReferencedObjects() ) {
            if( ref instanceof Field ) {
                return (Field)ref;
            }
        }
        return null;
    }

    @Override
    public String help()
    {
        return "P_SubreportLinks";
    }
}
