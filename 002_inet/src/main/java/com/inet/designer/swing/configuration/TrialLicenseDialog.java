/*
 * Builds and shows a modal dialog where the user picks a trial license edition and a local IP
 * address. The constructor returns only after the dialog closes, because setVisible(true) blocks
 * for an application-modal dialog. The caller then reads getLicenseType and getSelectedIp. The OK
 * and Cancel buttons, and the Enter and Escape keys that click them, all reach actionPerformed,
 * which records the choice and disposes the dialog. A link button opens a web page in the system
 * browser.
 */
package com.inet.designer.swing.configuration;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.swing.LaF;
import com.inet.swing.SwingFunctions;
import com.inet.swing.configuration.renderer.LocalizedKeyCellRenderer;
import com.inet.swing.configuration.renderer.Renderer;
import com.inet.viewer.JErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog for generating trial licenses
 */
public class TrialLicenseDialog implements ActionListener
{

    /**
     * Result code read after the dialog closes: 0 for cancel or close, 1 for standard, 2 for plus.
     * Only actionPerformed writes it.
     */
    private int licenseType = 0;

    private ButtonGroup licenseTypeGroup;

    private JButton okButton;

    private JButton cancelButton;

    private JRadioButton standardRadio;

    private JRadioButton plusRadio;

    /**
     * Entries are keyed by host address; getSelectedIp returns the key of the selected entry.
     */
    private JComboBox<LocalizedKey> ipComboBox;

    private JDialog dialog;

    /**
     * Create a new dialog
     * 
     * @param owner the parent. Can be null
     */
    public TrialLicenseDialog( Window owner )
    {
        // Application-modal, so the setVisible(true) at the end of the constructor blocks until
        // dispose is called.
        dialog = LaF.DIALOGFACTORY.createDialog( owner, Renderer.MSG_RENDERER.getMsg( "license.generateTrial" ),
                                                 Dialog.ModalityType.APPLICATION_MODAL );
        dialog.setName( "GenerateTrialLicenseDialog" );
        JPanel panel = (JPanel)dialog.getContentPane();
        panel.setLayout( new BorderLayout() );
        JPanel content = new JPanel();
        content.setLayout( new BoxLayout( content, BoxLayout.PAGE_AXIS ) );
        content.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );

        JPanel licenseTypePanel = new JPanel();
        licenseTypePanel.setBorder( createTitledBorder( Renderer.MSG_RENDERER.getMsg( "license.generateTrial.licenseType" ) ) );
        licenseTypePanel.setLayout( new BoxLayout( licenseTypePanel, BoxLayout.PAGE_AXIS ) );
        licenseTypeGroup = new ButtonGroup();

        // Plus is listed first and preselected, so pressing OK without a change gives license type
        // 2.
        plusRadio = new JRadioButton( "<html>" + Renderer.MSG_RENDERER.getMsg( "license.plus" ) + "</html>" );
        plusRadio.setSelected( true );
        licenseTypeGroup.add( plusRadio );
        licenseTypePanel.add( plusRadio );

        standardRadio = new JRadioButton( "<html>" + Renderer.MSG_RENDERER.getMsg( "license.standard" ) + "</html>" );
        licenseTypeGroup.add( standardRadio );
        licenseTypePanel.add( standardRadio );

        // Styled as a hyperlink: no border or fill, a hand cursor and a blue, underlined plain
        // font.
        JButton linkButton = LaF.BUTTONFACTORY.createPlainButton( Renderer.MSG_RENDERER.getMsg( "license.generateTrial.linktoMatrix.title" ) );
        linkButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        linkButton.setBorderPainted( false );
        linkButton.setContentAreaFilled( false );
        linkButton.setRolloverEnabled( true );
        // deriveFont takes a map of text attributes; only underline is set here.
        Map attributes = new HashMap();
        attributes.put( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );
        linkButton.setFont( new Font( linkButton.getFont().getName(), Font.PLAIN,
                                      linkButton.getFont().getSize() ).deriveFont( attributes ) );
        linkButton.setForeground( Color.BLUE );
        linkButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try {
                    Desktop.getDesktop().browse( new URI("https://www.product-vendor.example/products/clear-reports/features/matrix"));
                } catch ( IOException | URISyntaxException e1 ) {
                    // If the browser cannot be opened, the error is shown in a dialog over this
                    // dialog instead of being thrown.
                    JErrorDialog.showError( dialog, e1 );
                }
            }
        } );
        licenseTypePanel.add( linkButton );
        content.add( licenseTypePanel );
        licenseTypePanel.setAlignmentX( Component.CENTER_ALIGNMENT );


        JPanel ipPanel = new JPanel();
        ipPanel.setBorder( createTitledBorder( Renderer.MSG_RENDERER.getMsg( "license.generateTrial.ip" ) ) );
        ipPanel.setLayout( new BoxLayout( ipPanel, BoxLayout.LINE_AXIS ) );

        ipComboBox = new JComboBox<>();
        ipComboBox.setRenderer( new LocalizedKeyCellRenderer() );
        // Caps the maximum height at the preferred height, so the LINE_AXIS BoxLayout does not
        // stretch the combo box vertically.
        ipComboBox.setMaximumSize( new Dimension( ipComboBox.getMaximumSize().width,
                                                  ipComboBox.getPreferredSize().height ) );

        InetAddress[] availableIPAddresses = ConfigurationManager.getInstance().getAvailableIPAddresses();
        JComboBox<LocalizedKey> comboBox = ipComboBox;
        for( int i = 0; i < availableIPAddresses.length; i++ )
        {
            String ip = availableIPAddresses[i].getHostAddress();
            // Every entry shows the processor count of the running JVM, so the number is the same
            // for all addresses. The key holds only the bare address.
            LocalizedKey option = new LocalizedKey( ip, ip + ": " + Runtime.getRuntime().availableProcessors() + " "
                    + Renderer.MSG_RENDERER.getMsg( "license.generateTrial.processors" ) );
            comboBox.addItem( option );
            // The first address is preselected; with no addresses the combo box stays empty.
            if( i == 0 )
            {
                comboBox.setSelectedItem( option );
            }
        }

        ipPanel.add( ipComboBox );
        ipComboBox.setAlignmentY( Component.TOP_ALIGNMENT );
        ipPanel.add( Box.createGlue() );

        content.add( ipPanel );
        ipPanel.setAlignmentX( Component.CENTER_ALIGNMENT );

        panel.add( content, BorderLayout.CENTER );

        okButton = LaF.BUTTONFACTORY.createPlainButton( Renderer.MSG_RENDERER.getMsg( "license.generateTrial.button" ) );
        cancelButton = LaF.BUTTONFACTORY.createPlainButton( Renderer.MSG_RENDERER.getMsg( "cancel" ) );

        okButton.setName( "inet.lib.ok" );
        okButton.addActionListener( this );
        cancelButton.setName( "inet.lib.cancel" );
        cancelButton.addActionListener( this );
        JPanel pnlButton = new JPanel( new FlowLayout( FlowLayout.CENTER, 10, 0 ) );
        pnlButton.setBorder( LaF.getBorder( 1, new Insets( 10, 10, 10, 10 ) ) );
        JButton[] buttons = new JButton[2];
        buttons[0] = okButton;
        buttons[1] = cancelButton;
        // The buttons are added in whatever order sortButtons leaves the array.
        SwingFunctions.sortButtons( buttons );
        for( int i = 0; i < buttons.length; i++ )
        {
            pnlButton.add( buttons[i] );
        }
        panel.add( pnlButton, BorderLayout.SOUTH );

        // Bound on the content pane for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Enter and Escape
        // work from any focused child. Both call doClick, so they take the same path as a mouse
        // click.
        InputMap inputMap = panel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        ActionMap actionMap = panel.getActionMap();

        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "approve" ); //$NON-NLS-1$ 
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "cancel" ); //$NON-NLS-1$ 

        actionMap.put( "approve", new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                okButton.doClick();
            }
        } );

        actionMap.put( "cancel", new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                cancelButton.doClick();
            }
        } );

        InputMap rendererInputMap = standardRadio.getInputMap();
        ActionMap rendererActionMap = standardRadio.getActionMap();

        // Plus sits above standard, so Down on a selected standard button wraps to plus, and Up on
        // a selected plus button (bound below) wraps to standard. On an unselected button these
        // keys do nothing.
        rendererInputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "selectNext" );

        rendererActionMap.put( "selectNext", new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( standardRadio.isSelected() )
                {
                    standardRadio.setSelected( false );
                    plusRadio.setSelected( true );
                    plusRadio.requestFocus();
                }
            }
        } );

        rendererInputMap = plusRadio.getInputMap();
        rendererActionMap = plusRadio.getActionMap();

        rendererInputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), "selectPrevious" );

        rendererActionMap.put( "selectPrevious", new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( plusRadio.isSelected() )
                {
                    plusRadio.setSelected( false );
                    standardRadio.setSelected( true );
                    standardRadio.requestFocus();
                }
            }
        } );

        // The default button also lets the root pane trigger OK on Enter.
        dialog.getRootPane().setDefaultButton( okButton );

        dialog.pack();
        // The dialog is centered on the owner only when one is given.
        if( owner != null )
        {
            dialog.setLocationRelativeTo( owner );
        }
        dialog.setVisible( true );
    }

    private Border createTitledBorder( String title )
    {
        // Puts the title on an empty border in bold. It uses the border's title font, or a new
        // JLabel's font when the look and feel supplies none.
        TitledBorder titledBorder = new TitledBorder( BorderFactory.createEmptyBorder(), title );
        Font font = titledBorder.getTitleFont();
        if( font == null )
        {
            font = new JLabel().getFont();
        }
        if( font != null )
        {
            titledBorder.setTitleFont( font.deriveFont( Font.BOLD ) );
        }

        return titledBorder;
    }

    /**
     * return license type
     * 
     * @return 0 = cancelled dialog, 1 = standard license, 2 = plus license
     */
    public int getLicenseType()
    {
        return licenseType;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Cancel and OK are told apart by event source. Closing the window any other way leaves
        // licenseType at 0.
        if( cancelButton.equals( e.getSource() ) )
        {
            licenseType = 0;
            dialog.dispose();
        }
        else if( okButton.equals( e.getSource() ) )
        {
            // Reset to 0 first, so OK with neither radio button selected still reports 0.
            licenseType = 0;
            if( standardRadio.isSelected() )
            {
                licenseType = 1;
            }
            else if( plusRadio.isSelected() )
            {
                licenseType = 2;
            }
            dialog.dispose();
        }
    }

    /**
     * return the selected ip
     * 
     * @return the ip address
     */
    public String getSelectedIp()
    {
        // Returns the address key, not the displayed text with the processor count.
        return ((LocalizedKey)ipComboBox.getSelectedItem()).getKey();
    }
}
