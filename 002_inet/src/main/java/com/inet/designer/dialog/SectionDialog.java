package com.inet.designer.dialog;

import com.inet.designer.HelpControl;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The section expert: shows the properties of a section of the report and writes the user's choice back on
 * commit.
 */
public class SectionDialog extends ControlPanel
{
    private final Section section;

    private final JCheckBox suppressBox = new JCheckBox( Messages.getMsg( "SectionDialog.suppress" ) );

    private final JButton colorButton = new JButton( " " );

    private Color backColor;

    /**
     * Creates the panel for a section.
     * @param section the section to edit
     * @throws ReportException if the name of the section can not be read
     */
    private SectionDialog( Section section ) throws ReportException
    {
        super( Messages.getMsg( "SectionDialog.title" ) );
        this.section = section;
        suppressBox.setName( "section_suppress" );
        suppressBox.setSelected( section.isSuppress() );
        backColor = new Color( section.getBackColor() & 0xFFFFFF );
        colorButton.setName( "section_backcolor" );
        colorButton.setBackground( backColor );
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
        add( new JLabel( section.getName() ) );
        add( suppressBox );
        add( colorRow );
    }

    /**
     * Writes the values of the dialog to the section.
     */
    @Override
    public void commit()
    {
        section.setSuppress( suppressBox.isSelected() );
        section.setBackColor( backColor.getRGB() & 0xFFFFFF );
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
        SectionDialog panel = new SectionDialog( section );
        String title = Messages.getMsg( "SectionDialog.title" );
        JDialog dialog = ControlDialog.create( new HelpControl( panel, title ), document, title );
        dialog.setName( "section_dialog" );
        dialog.pack();
        dialog.setVisible( true );
        document.refreshLayout();
    }
}
