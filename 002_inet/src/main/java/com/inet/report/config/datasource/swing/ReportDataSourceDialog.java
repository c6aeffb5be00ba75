/*
 * Modal dialog that asks where a data source configuration should be stored: run once without
 * saving, or one of three stores, two of which are enabled only when ConfigurationManager reports
 * them writeable. execute builds the dialog and blocks on setVisible until it is disposed. The
 * radio buttons share one ButtonGroup whose add order drives custom Up/Down navigation that skips
 * disabled entries. The OK button, which is also the root pane default button, saves with the
 * store number of the selected button and then closes the dialog.
 */
package com.inet.report.config.datasource.swing;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigurationManager;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.swing.InetTitlePanel;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * Will be displayed to save a temporary datasource in the permanent store.
 * 
 */
@InternalApi
public class ReportDataSourceDialog extends JDialog implements ActionListener {

    private DialogTexts strings;

    // Control Components
    private JButton okButton;
    private JRadioButton runOnceButton;
    private JRadioButton systemStoreButton;
    private JRadioButton userStoreButton;
    private JRadioButton tempStoreButton;
    
    /**
     * Saved in actionPerformed; its name is also shown in the title panel description.
     */
    private DataSourceConfiguration configuration;

    /**
     * The dialog is modal, so setVisible returns only after OK or closing the window disposes it.
     * The argument itself is returned whether or not it was saved, so the return value does not
     * reveal which option was chosen.
     */
    public static DataSourceConfiguration execute( Frame owner, DataSourceConfiguration dsc ){
        ReportDataSourceDialog dialog = new ReportDataSourceDialog( owner, dsc );
        dialog.setVisible( true );
        return dsc;
    }

/**
 * Standard Constructor 
 * @param owner the owner frame
 * @param dsc the data source configuration to save
 */    
    private ReportDataSourceDialog(Frame owner, DataSourceConfiguration dsc) {
        // true makes the dialog modal, which is what lets execute block until it closes.
        super( owner, true );
        strings = DialogTexts.getInstance(Locale.getDefault());

        okButton = new JButton( strings.getText("ok") );
        
        runOnceButton = new JRadioButton( strings.getText("rds.runonce") );
        systemStoreButton = new JRadioButton( strings.getText("rds.systemstore") );
        userStoreButton = new JRadioButton( strings.getText("rds.userstore") );
        tempStoreButton = new JRadioButton( strings.getText("rds.tempstore") );

        // store the configuration
        configuration = dsc;

        layoutDialog();
    }
    
    /**
     * Layout all controls.
     */
    private void layoutDialog() {
        
        // The same numbers are later passed to save, so a store reported as not writeable cannot
        // be picked with the mouse or the arrow keys.
        systemStoreButton.setEnabled( ConfigurationManager.isWriteable( 1 ) );
        userStoreButton.setEnabled( ConfigurationManager.isWriteable( 2 ) );

        // Add order matters: the navigation actions below walk getElements in this order, which
        // matches the top-to-bottom order in the box.
        final ButtonGroup group = new ButtonGroup();
        group.add( runOnceButton );
        group.add( systemStoreButton );
        group.add( userStoreButton );
        group.add( tempStoreButton );

        final AbstractAction nextAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // found becomes true at the selected button. After it, disabled buttons fall into
                // the first branch and are skipped, and the first enabled one takes focus and
                // selection. Example: run once is selected and the system store is disabled, so
                // Down selects the user store. With the last button selected nothing changes;
                // there is no wrap-around.
                Enumeration enu = group.getElements();
                boolean found = false;
                while(enu.hasMoreElements()){
                    AbstractButton abstractButton = (AbstractButton )enu.nextElement();
                    if(!found || !abstractButton.isEnabled()){
                        if(abstractButton.isSelected()){
                            found = true;
                        }
                    }else{
                        abstractButton.requestFocus();
                        abstractButton.setSelected( true );
                        break;
                    }
                }
            }
        };
        final AbstractAction preAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // lastFound holds the nearest enabled button before the current one and is chosen
                // when the selected button is reached. Example: the temporary store is selected
                // and the user store is disabled, so Up selects the system store. With the first
                // enabled button selected, lastFound is still null at that point, so nothing
                // happens.
                Enumeration enu = group.getElements();
                AbstractButton lastFound = null;
                while(enu.hasMoreElements()){
                    AbstractButton abstractButton = (AbstractButton )enu.nextElement();
                    if(abstractButton.isSelected() && lastFound != null){
                        lastFound.requestFocus();
                        lastFound.setSelected( true );
                        break;
                    }
                    if(abstractButton.isEnabled()){
                        lastFound = abstractButton;
                    }
                }
            }
        };
        
        runOnceButton.getActionMap().put( "nextSelection", nextAction );
        systemStoreButton.getActionMap().put( "nextSelection", nextAction );
        userStoreButton.getActionMap().put( "nextSelection", nextAction );
        tempStoreButton.getActionMap().put( "nextSelection", nextAction );
        
        runOnceButton.getActionMap().put( "previousSelection", preAction );
        systemStoreButton.getActionMap().put( "previousSelection", preAction );
        userStoreButton.getActionMap().put( "previousSelection", preAction );
        tempStoreButton.getActionMap().put( "previousSelection", preAction );
        
        // Bound in each button's focused input map, so the arrows act only while one of these
        // radio buttons has focus.
        KeyStroke down = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 );
        runOnceButton.getInputMap().put( down, "nextSelection" );
        systemStoreButton.getInputMap().put( down, "nextSelection" );
        userStoreButton.getInputMap().put( down, "nextSelection" );
        tempStoreButton.getInputMap().put( down, "nextSelection" );
        
        KeyStroke up = KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 );
        runOnceButton.getInputMap().put( up, "previousSelection" );
        systemStoreButton.getInputMap().put( up, "previousSelection" );
        userStoreButton.getInputMap().put( up, "previousSelection" );
        tempStoreButton.getInputMap().put( up, "previousSelection" );
        
        // Preselected, so pressing OK without making a choice saves nothing.
        runOnceButton.setSelected( true );
        
        setTitle( strings.getText("dsm.title") );
        final Icon titleIcon = strings.getIcon("defaultDriver.png");
        InetTitlePanel titlePanel = LaF.createNorthPanel( strings.getText("rds.subtitle"), strings.getText("rds.description", configuration.getConfigurationName()), titleIcon);
 
        Box box = Box.createVerticalBox();
        JPanel buttonsPanel = new JPanel();


        //*** Layout box
        box.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        box.add( runOnceButton );
        box.add( systemStoreButton );
        box.add( userStoreButton );
        box.add( tempStoreButton );
        
        buttonsPanel.setBorder( LaF.getBorder(1) );
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonsPanel.add(okButton);
        
        //*** Layout Dialog
        this.getContentPane().setLayout( new BorderLayout() );
        this.getContentPane().add( titlePanel, BorderLayout.NORTH );
        this.getContentPane().add( box, BorderLayout.CENTER );
        this.getContentPane().add( buttonsPanel, BorderLayout.SOUTH );
        
        //*** Layout Listener
        okButton.addActionListener( this );
        // Pressing Enter anywhere in the dialog triggers OK.
        this.getRootPane().setDefaultButton( okButton );
        
        // Closing the window skips saving and, like OK, disposes the dialog, which lets execute
        // return.
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        LaF.center( this );
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed( ActionEvent e ) {

        // Save and close
        if( (e.getSource() == okButton) ) {
            // Store numbers match the isWriteable checks in layoutDialog; run once skips saving
            // entirely.
            if( !runOnceButton.isSelected() ) {
                if( systemStoreButton.isSelected() ) {
                    configuration.save( 1 );
                } else if( userStoreButton.isSelected() ) {
                    configuration.save( 2 );
                } else if( tempStoreButton.isSelected() ) {
                    configuration.save( 4 );
                }
            }
            
            ReportDataSourceDialog.this.dispose();
        }
    }
}
