package com.inet.designer.dialog;

import com.inet.designer.HelpControl;
import com.inet.designer.editor.Band;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.ColorUtils;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The section expert: shows the properties of a section of the report, chosen from all sections of the report, and
 * writes the user's choices back on commit. It inserts a new section below the chosen one at once, like the section
 * bar.
 */
public class SectionDialog extends ControlPanel
{
    private final DesignerDocument document;

    private final JComboBox<Section> sectionBox = new JComboBox<Section>();

    private final JCheckBox suppressBox = new JCheckBox( Messages.getMsg( "SectionDialog.suppress" ) );

    private final JButton colorButton = new JButton( " " );

    /**
     * Choices per section the user has shown, kept until commit. Only sections in these maps are
     * written on commit.
     */
    private final Map<Section, Boolean> suppress = new HashMap<Section, Boolean>();

    private final Map<Section, Color> colors = new HashMap<Section, Color>();

    /**
     * The section whose choices the controls hold. It is null only until the constructor's first
     * showSection.
     */
    private Section section;

    private Color backColor;

    /**
     * Creates the panel for a section.
     * @param document the document of the section
     * @param section the section to show first
     * @throws ReportException if the sections of the report can not be read
     */
    private SectionDialog( DesignerDocument document, Section section ) throws ReportException
    {
        super( Messages.getMsg( "SectionDialog.title" ) );
        this.document = document;
        sectionBox.setName( "section_list" );
        sectionBox.setModel( new DefaultComboBoxModel<Section>( document.getEngine().getSections() ) );
        sectionBox.setRenderer( new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean selected, boolean focus )
            {
                String name = "";
                try
                {
                    // A name that can't be read shows as an empty entry and is only logged at
                    // debug level.
                    name = value == null ? "" : ( (Section)value ).getName();
                }
                catch( ReportException e )
                {
                    DesignerLog.logDebug( e );
                }
                return super.getListCellRendererComponent( list, name, index, selected, focus );
            }
        } );
        JButton insertButton = new JButton( Messages.getMsg( "EditorSectionInfo.Insert_Section_Below" ) );
        insertButton.setName( "section_insert" );
        insertButton.addActionListener( e -> insertSection() );
        suppressBox.setName( "section_suppress" );
        colorButton.setName( "section_backcolor" );
        colorButton.addActionListener( e -> {
            Color color = JColorChooser.showDialog( this, Messages.getMsg( "SectionDialog.backColor" ), backColor );
            if( color != null )
            {
                backColor = color;
                colorButton.setBackground( color );
            }
        } );

        JPanel colorRow = new JPanel( new FlowLayout( FlowLayout.LEADING, 0, 0 ) );
        colorRow.add( new JLabel( Messages.getColonLabel( "SectionDialog.backColor" ) + " " ) );
        colorRow.add( colorButton );
        setLayout( new GridLayout( 0, 1, 5, 5 ) );
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        add( sectionBox );
        add( insertButton );
        add( suppressBox );
        add( colorRow );
        // The listener is added after the first selection and showSection, so the initial
        // selection does not run showSection a second time.
        sectionBox.setSelectedItem( section );
        showSection( section );
        sectionBox.addActionListener( e -> showSection( (Section)sectionBox.getSelectedItem() ) );
    }

    /**
     * Keeps the choices for the shown section and shows those for another one.
     */
    private void showSection( Section next )
    {
        // Stores the choices of the section being left, so that going back to it shows the edits
        // that are not yet committed.
        if( section != null )
        {
            suppress.put( section, suppressBox.isSelected() );
            colors.put( section, backColor );
        }
        section = next;
        // A section never shown before starts with its own values from the report.
        suppressBox.setSelected( suppress.containsKey( next ) ? suppress.get( next ) : next.isSuppress() );
        backColor = colors.containsKey( next ) ? colors.get( next ) : ColorUtils.toJavaColor( next.getBackColor() );
        colorButton.setBackground( backColor );
    }

    /**
     * Inserts a new section below the shown one through the section bar of the document and shows it.
     */
    private void insertSection()
    {
        Band band = document.getPage().findSectionModel( section );
        document.getSideBar().insertSection( band );
        // The new section is the one right after the band in its editor.
        Section added = band.getEditor().getSection( band.getEditor().indexOfSection( band ) + 1 ).getSection();
        ( (DefaultComboBoxModel<Section>)sectionBox.getModel() ).insertElementAt( added, sectionBox.getSelectedIndex() + 1 );
        // Selecting fires the listener, which stores the choices of the previous section and shows
        // the new one.
        sectionBox.setSelectedItem( added );
    }

    /**
     * Writes the values of the dialog to the sections.
     */
    @Override
    public void commit()
    {
        // Stores the controls' current values for the shown section; without this its last edits
        // would be lost.
        showSection( section );
        for( Section shown : suppress.keySet() )
        {
            shown.setSuppress( suppress.get( shown ) );
            // The color is compared in the report's color form and only set when it changed.
            // Suppress is always written.
            if( ColorUtils.toCcColor( colors.get( shown ) ) != shown.getBackColor() )
            {
                shown.setBackColor( ColorUtils.toCcColor( colors.get( shown ) ) );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help()
    {
        return "Section";
    }

    /**
     * Shows the modal section expert for a section of the document.
     * @param document the document of the section
     * @param section the section to edit
     * @throws ReportException if the section can not be read
     */
    public static void show( DesignerDocument document, Section section ) throws ReportException
    {
        SectionDialog panel = new SectionDialog( document, section );
        String title = Messages.getMsg( "SectionDialog.title" );
        JDialog dialog = ControlDialog.create( new HelpControl( panel, title ), document, title );
        dialog.setName( "section_dialog" );
        dialog.pack();
        dialog.setVisible( true );
        // Redraws the layout so the changes and any inserted sections appear in the editor.
        document.refreshLayout();
    }
}
