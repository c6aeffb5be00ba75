/*
 * Edits a license key list setting through a LicenseKeyPanel, a trial license button and a
 * validation label. When the panel fires LicenseChanged, the keys are revalidated and written back
 * to the property as LicenseEntry objects. refreshValue does the reverse, reloading the panel from
 * the property without firing. Validation runs on a new thread: each key is checked with
 * LicenseKeyInfo, the results fill the label as HTML, matching key labels are flagged valid, and
 * the trial button is enabled only while no key is valid.
 */
package com.inet.designer.swing.configuration;

import com.inet.config.structure.core.license.LicenseEntry;
import com.inet.lib.util.StringFunctions;
import com.inet.report.config.LicenseKeyInfo;
import com.inet.swing.LaF;
import com.inet.swing.configuration.renderer.BaseRenderer;
import com.inet.swing.configuration.renderer.Renderer;
import com.inet.swing.configuration.util.DataFactory;
import com.inet.swing.configuration.util.GUIUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LicenseKeyRenderer extends BaseRenderer<ArrayList<String>> {

   private JButton trialButton;

   private JLabel            validationLabel;
   private LicenseKeyPanel   licensePane;

   /**
    * True while a validation thread runs; calls to updateValidation during that time return at
    * once instead of queuing.
    */
   private boolean           validating;

   public LicenseKeyRenderer( String name, DataFactory dataFactory ) {
      super( name, dataFactory );

      setLayout( GUIUtils.getDefaultSingleColumnLayout() );

      JPanel licensePanel = new JPanel( new GridBagLayout() );
      licensePanel.setOpaque( false );

      GridBagConstraints gridBagConstraints = new GridBagConstraints();

      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weightx = 0.5;

      licensePane = new LicenseKeyPanel( false );

      licensePanel.add( licensePane, gridBagConstraints );

      // Only LicenseChanged triggers a write-back. The property receives a list of LicenseEntry,
      // one per key in label order, through raw casts, since the renderer is typed for strings.
      licensePane.addPropertyChangeListener( "LicenseChanged", new PropertyChangeListener() {
         @Override
         public void propertyChange( PropertyChangeEvent evt ) {
            updateValidation();
            ArrayList<LicenseEntry> licList = new ArrayList<LicenseEntry>();
            for( String key : licensePane.getKeysList() ) {
               licList.add( new LicenseEntry( key ) );
            }
            getProperty().setValue( (ArrayList)licList );
         }
      } );
      //add trial button
      trialButton = LaF.BUTTONFACTORY.createPlainButton( Renderer.MSG_RENDERER.getMsg( "license.generateTrial" ) );
      trialButton.setName( "btnTrialButton" ); //$NON-NLS-1$
      // Starts disabled; validateLicenseKeys enables it once a validation finds no valid key.
      trialButton.setEnabled( false );
      trialButton.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent e ) {
            generateTrialLicense();
         }
      } );
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weightx = 0;

      licensePanel.add( trialButton, gridBagConstraints );

      // create validation label
      validationLabel = new JLabel();
      validationLabel.setName( "lblValidationResult" ); //$NON-NLS-1$

      gridBagConstraints.gridx = 0;
      // Row 2 spans both columns below the keys and the button, 10 pixels lower.
      gridBagConstraints.gridy = 2;
      gridBagConstraints.insets = new Insets( 10, 0, 0, 0 );
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.weightx = 0;

      licensePanel.add( validationLabel, gridBagConstraints );

      add( licensePanel, "0,0" ); //$NON-NLS-1$
      // Loads the property's current keys into the panel and starts the first validation.
      refreshValue();
   }

   @Override
   public void refreshValue() {
      // Keys are loaded with preventEvent true, so stored keys are added as they are, without
      // duplicate or prefix dialogs. No LicenseChanged is fired, so refreshing does not write the
      // property back.
      licensePane.clearKeys();
      for( LicenseEntry entry : (List<LicenseEntry>)(List)getProperty().getValue() ) {
         licensePane.addLicenseKeys( entry.getLicenseKey(), true );
      }
      updateValidation();
   }

   @Override
   public void setEnabled( boolean enabled ) {
      super.setEnabled( enabled );
      licensePane.setEnabled( enabled );
      validationLabel.setEnabled( enabled );
      trialButton.setEnabled( enabled );
   }

   @Override
   public Dimension getPreferredSize() {
      Dimension prefSize = super.getPreferredSize();
      // Never reports less than 200 pixels of height.
      prefSize.height = Math.max( 200, prefSize.height );
      return prefSize;
   }

   @Override
   public JComponent renderComponent0() {
      return this;
   }

   @Override
   public JLabel getLabelElement() {
      return null;
   }

   public void setToolTipText( String toolTipText ) {
      super.setToolTipText( toolTipText );
      licensePane.setToolTipText( toolTipText );
   }

   public void generateTrialLicense() {
      Window owner = SwingUtilities.getWindowAncestor( this );
      TrialLicenseDialog trialDialog = new TrialLicenseDialog( owner );

      // 0 means no license type was chosen, and nothing happens; 2 requests the plus variant, and
      // any other nonzero value the standard one.
      int type = trialDialog.getLicenseType();

      if( type != 0 ) {
         try {
            owner.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

            Properties props = new Properties();
            props.put( "license.generateTrial.ip", trialDialog.getSelectedIp() );
            if( type == 2 ) { //PLUS
               props.put( "license.generateTrial.select", "license.generateTrial.plus" );
            } else { //STANDARD
               props.put( "license.generateTrial.select", "license.generateTrial.standard" );
            }

            // The key comes from the data factory. Any exception from here on is logged at debug
            // level and shown as a generic failure dialog, and the wait cursor is reset on both
            // paths.
            String licenseKey = getDataFactory().requestTrialLicense( props );

            licensePane.addLicenseKeys( licenseKey, true );

            // LicenseChanged stores the new key and starts a validation, so the following
            // updateValidation call is skipped while that validation is still running.
            licensePane.fireLicenseChanged();

            updateValidation();
         } catch( Exception generateEx ) {
            GUIUtils.LOGGER.debug( generateEx );
            JOptionPane.showMessageDialog( owner, Renderer.MSG_RENDERER.getMsg( "license.generateFailed.msg" ), Renderer.MSG_RENDERER.getMsg( "license.generateFailed.title" ), JOptionPane.ERROR_MESSAGE );
         }
         owner.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
      }
   }

   public void updateValidation() {
      if( validating == true ) {
         // only one active validation is allowed
         return;
      }
      validating = true;
      // The placeholder's trailing line breaks give the label several lines of height while the
      // check runs.
      validationLabel.setText( "<html><i>" + Renderer.MSG_RENDERER.getMsg( "license.validating" ) + "</i>" + "<br/><br/><br/><br/><br/><br/>" + "</html>" );
      new Thread( new Runnable() {
         @Override
         public void run() {
            try {
               validateLicenseKeys();
            } finally {
               // Reset in finally so an exception during validation does not block later
               // validations.
               validating = false;
            }
         }
      } ).start();
   }

   /**
    * Example with a valid key A and an invalid key B: the label becomes "<html><b>text of
    * A</b><br><br><font color=...><b>error of B</b></font></html>", A is flagged valid and B is
    * not, and the trial button stays off. With no keys the label is cleared and the button follows
    * isEnabled.
    */
   private void validateLicenseKeys() {
      boolean bValid = false;
      String text = null;
      String keyList[] = licensePane.getKeysArray();
      for( int n = 0; n < keyList.length; n++ ) {
         String key = keyList[n].trim();
         final LicenseKeyInfo licenseKey = new LicenseKeyInfo( key );
         boolean validFlag = false;
         if( !licenseKey.isValid() ) {
            if( text == null ) {
               text = "<html>" + "<font color=\"#aa0000\">" + "<b>" + licenseKey.getErrorMessage() + "</b>" + "</font>";
            } else {
               text += "<br><br><font color=\"#aa0000\">" + "<b>" + licenseKey.getErrorMessage() + "</b>" + "</font>";
            }
         } else {
            if( text == null ) {
               text = "<html><b>" + StringFunctions.encodeHTML( licenseKey.getLicenseText(), false ) + "</b>";
            } else {
               text += "<br><br><b>" + StringFunctions.encodeHTML( licenseKey.getLicenseText(), false ) + "</b>";
            }
            bValid = true;
            validFlag = true;
         }
         if( licenseKey.getLicensee() != null && licenseKey.getLicensee().trim().length() > 0 ) {
            // The licensee text is HTML-encoded, and its line breaks, with any carriage returns
            // before them, become <br>.
            text += "<br><br>" + StringFunctions.encodeHTML( licenseKey.getLicensee().trim(), false ).replaceAll( "\r*\n", "<br>" );
         }
         licensePane.setKeyHighlighted( key, validFlag );
      }
      if( text != null ) {
         text += "</html>";
         validationLabel.setText( text );
      }
      validationLabel.setText( text );
      // Enabled only when no key validated and the renderer itself is enabled.
      trialButton.setEnabled( ( bValid == false && isEnabled() ) );
   }

   @Override
   public void focusInput() {
       licensePane.getLicenseEditor().requestFocus();
   }
}
