/*
 * Edits the signature display settings of one or more selected SignatureProperties objects at
 * once. loadSelection compares every selected object against the first one and shows each shared
 * value, or the indeterminate state where the values differ. commit passes each selected object to
 * applyProperties, which writes back only the boxes that are not indeterminate, plus the alignment
 * if one button is selected. One shared DivideListener on every check box re-runs
 * updateEnabledState, which forces the divide box on while the subject name is shown together with
 * any detail box. It also enables the alignment controls only while the divide box is selected.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.editor.EditorSelection;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.widgets.TristateButtonGroup;
import com.inet.lib.swing.widgets.TristateCheckBox;
import com.inet.report.SignatureProperties;
import com.inet.swing.InetTitleLine;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel for all signature properties.
 */
public class SignaturePanel extends PropertyEditorPanel
{

  /**
   * Bound to the show-subject-name flag; together with any detail box below it forces the divide
   * box on.
   */
  private TristateCheckBox showNameBox         = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.ShowName" ) );

  /**
   * Bound to the divide-field flag; updateEnabledState may select and disable it programmatically.
   */
  private TristateCheckBox divideBox           = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.Divide" ) );

  /**
   * Bound to writing the certificate subject name.
   */
  private TristateCheckBox nameBox             = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.Name" ) );

  /**
   * Bound to writing the certificate location.
   */
  private TristateCheckBox locationBox         = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.Location" ) );

  /**
   * Bound to writing the certificate date.
   */
  private TristateCheckBox dateBox             = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.Date" ) );

  /**
   * Bound to the write-certificate-labels flag, not to a description property.
   */
  private TristateCheckBox descriptionBox      = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.Description" ) );

  /**
   * Bound to writing the certificate reason.
   */
  private TristateCheckBox reasonBox           = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.Reason" ) );

  /**
   * Bound to the write-certificate-distinguished-name flag.
   */
  private TristateCheckBox charNameBox         = TristateCheckBox.create( Messages.getMsg( "DPropertiesSignatur.CharacteristicName" ) );

  /**
   * Enabled and disabled in step with the two alignment buttons.
   */
  private JLabel textAlignLabel = new JLabel( Messages.getMsg( "DPropertiesSignatur.TextAlign" ) );

  /**
   * Stands for text position 1 in both loadSelection and applyProperties.
   */
  private JRadioButton         leftButton      = new JRadioButton( Messages.getMsg( "DPropertiesSignatur.Left" ) );

  /**
   * Written as text position 0 by applyProperties; loadSelection selects it for any position other
   * than 1.
   */
  private JRadioButton         rightButton     = new JRadioButton( Messages.getMsg( "DPropertiesSignatur.Right" ) );

  // groups the text alignment buttons
  private TristateButtonGroup  alignGroup      = new TristateButtonGroup();

  /**
   * A single instance is kept so that updateEnabledState can remove it from the divide box and add
   * it back.
   */
  private DivideListener divideListener = new DivideListener();

  /**
   * Creates a new signature panel.
   */
  public SignaturePanel()
  {
    super( Messages.getMsg( "DPropertiesSignatur.Signature" ) );
    initLayout();
  }

  /**
   * Init all layouts and settings of the GUI components.
   */
  private void initLayout()
  {
    showNameBox.setName( "DPropertiesSignature_chkShowName" );
    divideBox.setName( "DPropertiesSignature_chkDivide" );
    descriptionBox.setName( "DPropertiesSignature_chkDescription" );
    nameBox.setName( "DPropertiesSignature_chkName" );
    locationBox.setName( "DPropertiesSignature_chkLocation" );
    dateBox.setName( "DPropertiesSignature_chkDate" );
    reasonBox.setName( "DPropertiesSignature_chkReason" );
    charNameBox.setName( "DPropertiesSignature_chkCharName" );
    leftButton.setName( "DPropertiesSignature_btnLeft" );
    rightButton.setName( "DPropertiesSignature_btnRight" );


    // build combination boxes panel
    JPanel cPanel = new JPanel();
    cPanel.setLayout( new GridBagLayout() );
    // Two rows of detail boxes; charNameBox carries weightx 1 and takes all extra width, so the
    // boxes stay packed to the left.
    cPanel.add( nameBox, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                 new Insets( 0, 5, 5, 0 ), 0, 0 ) );
    cPanel.add( locationBox, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
    cPanel.add( charNameBox, new GridBagConstraints( 2, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                     new Insets( 0, 5, 5, 0 ), 0, 0 ) );
    cPanel.add( dateBox, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                 new Insets( 0, 5, 0, 0 ), 0, 0 ) );
    cPanel.add( reasonBox, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                   new Insets( 0, 5, 0, 0 ), 0, 0 ) );

    // top panel
    JPanel sigPanel = new JPanel();
    sigPanel.setLayout( new GridBagLayout() );
    // The first three rows span all three columns; row 3 holds the label and both buttons, and
    // rightButton's weightx 1 keeps them packed to the left.
    sigPanel.add( showNameBox, new GridBagConstraints( 0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    sigPanel.add( descriptionBox, new GridBagConstraints( 0, 1, 3, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    sigPanel.add( divideBox, new GridBagConstraints( 0, 2, 3, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    sigPanel.add( textAlignLabel, new GridBagConstraints( 0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    sigPanel.add( leftButton, new GridBagConstraints( 1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                      new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    sigPanel.add( rightButton, new GridBagConstraints( 2, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );

    // update the enabled state whenever one of the check boxes changes
    showNameBox.addActionListener( divideListener );
    nameBox.addActionListener( divideListener );
    locationBox.addActionListener( divideListener );
    charNameBox.addActionListener( divideListener );
    dateBox.addActionListener( divideListener );
    reasonBox.addActionListener( divideListener );
    descriptionBox.addActionListener( divideListener );
    // The divide box listens too, so unchecking it disables the alignment controls at once.
    divideBox.addActionListener( divideListener );

    // construct the buttongroup for left/right arrangement button
    alignGroup.add( leftButton );
    // loadSelection clears this group when the selected objects disagree on alignment, leaving
    // neither button selected.
    alignGroup.add( rightButton );

    // generate main panel
    this.setLayout( new GridBagLayout() );

    InetTitleLine layoutTitleLine = new InetTitleLine( Messages.getMsg( "DPropertiesSignatur.SignaturLayout" ) );
    InetTitleLine signatureTitleLine = new InetTitleLine( Messages.getMsg( "DPropertiesSignatur.SignatureDetails" ) );

    // full panel
    this.add( layoutTitleLine, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 5, 10 ), 0, 0 ) );
    this.add( sigPanel, new GridBagConstraints( 0, 1, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 10, 15, 10 ), 0, 0 ) );
    this.add( signatureTitleLine, new GridBagConstraints(0, 2, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 10, 5, 10 ), 0, 0 ) );
    this.add( cPanel, new GridBagConstraints( 0, 3, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 10 ), 0, 0 ) );
    // weighty 1 lets this empty panel take all leftover height, so the content stays at the top.
    this.add( new JPanel(), new GridBagConstraints( 0, 4, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) ); // filling panel
  }

  @Override
  public void loadSelection( EditorSelection selection )
  {
    super.loadSelection( selection );
    Object[] arr = selection.getSelectedObjects();
    // The third state is allowed only when several objects are selected, because only then can
    // their values differ.
    showNameBox.setAllowTristate( arr.length > 1 );
    divideBox.setAllowTristate( arr.length > 1 );
    nameBox.setAllowTristate( arr.length > 1 );
    locationBox.setAllowTristate( arr.length > 1 );
    dateBox.setAllowTristate( arr.length > 1 );
    descriptionBox.setAllowTristate( arr.length > 1 );
    reasonBox.setAllowTristate( arr.length > 1 );
    charNameBox.setAllowTristate( arr.length > 1 );
    // Each same flag starts true and is cleared when any later object differs from the first; each
    // obd value holds the first object's setting.
    boolean sameShowName = true;
    boolean sameDivide = true;
    boolean sameTextAlign = true;
    boolean sameSubjectName = true;
    boolean sameLocation = true;
    boolean sameDisName = true;
    boolean sameDate = true;
    boolean sameReason = true;
    boolean sameLabels = true;
    boolean obdShowName = false;
    boolean obdDivide = false;
    int obdTextAlign = 0;
    boolean obdSubjectName = false;
    boolean obdLocation = false;
    boolean obdDisName = false;
    boolean obdDate = false;
    boolean obdReason = false;
    boolean obdLabels = false;
    // Every selected object must be a SignatureProperties; any other type throws
    // ClassCastException at the cast.
    SignatureProperties[] arrS = new SignatureProperties[arr.length];
    for( int i = 0; i < arr.length; i++ )
    {
      arrS[i] = (SignatureProperties)arr[i];
      // The first object supplies the reference values that every later object is compared
      // against.
      if( i == 0 )
      {
        obdShowName = arrS[i].getShowSubjectName();
        obdDivide = arrS[i].getDivideField();
        obdTextAlign = arrS[i].getTextPosition();
        obdSubjectName = arrS[i].getWriteCertificateSubjectName();
        obdLocation = arrS[i].getWriteCertificateLocation();
        obdDisName = arrS[i].getWriteCertificateDistinguishedName();
        obdDate = arrS[i].getWriteCertificateDate();
        obdReason = arrS[i].getWriteCertificateReason();
        obdLabels = arrS[i].getWriteCertificateLabels();
      } else
      {
        if( obdShowName != arrS[i].getShowSubjectName() )
        {
          sameShowName = false;
        }
        if( obdDivide != arrS[i].getDivideField() )
        {
          sameDivide = false;
        }
        if( obdTextAlign != arrS[i].getTextPosition() )
        {
          sameTextAlign = false;
        }
        if( obdSubjectName != arrS[i].getWriteCertificateSubjectName() )
        {
          sameSubjectName = false;
        }
        if( obdLocation != arrS[i].getWriteCertificateLocation() )
        {
          sameLocation = false;
        }
        if( obdDisName != arrS[i].getWriteCertificateDistinguishedName() )
        {
          sameDisName = false;
        }
        if( obdDate != arrS[i].getWriteCertificateDate() )
        {
          sameDate = false;
        }
        if( obdReason != arrS[i].getWriteCertificateReason() )
        {
          sameReason = false;
        }
        if( obdLabels != arrS[i].getWriteCertificateLabels() )
        {
          sameLabels = false;
        }
      }
    }
    // A shared value sets the checked state directly; differing values put the box into state 2.
    // For example, three objects with the distinguished-name flag true, true, false leave
    // sameDisName false and show the box as mixed.
    if( sameDisName )
    {
      charNameBox.setSelected( obdDisName );
    } else
    {
      if( arr.length == 1 )
      {
        charNameBox.setAllowTristate( true );
      }
      charNameBox.setState( 2 );
    }
    if( sameDate )
    {
      dateBox.setSelected( obdDate );
    } else
    {
      if( arr.length == 1 )
      {
        dateBox.setAllowTristate( true );
      }
      dateBox.setState( 2 );
    }
    if( sameLabels )
    {
      descriptionBox.setSelected( obdLabels );
    } else
    {
      if( arr.length == 1 )
      {
        descriptionBox.setAllowTristate( true );
      }
      descriptionBox.setState( 2 );
    }
    if( sameDivide )
    {
      divideBox.setSelected( obdDivide );
    } else
    {
      if( arr.length == 1 )
      {
        divideBox.setAllowTristate( true );
      }
      divideBox.setState( 2 );
    }
    if( sameLocation )
    {
      locationBox.setSelected( obdLocation );
    } else
    {
      if( arr.length == 1 )
      {
        locationBox.setAllowTristate( true );
      }
      locationBox.setState( 2 );
    }
    if( sameSubjectName )
    {
      nameBox.setSelected( obdSubjectName );
    } else
    {
      if( arr.length == 1 )
      {
        nameBox.setAllowTristate( true );
      }
      nameBox.setState( 2 );
    }
    if( sameReason )
    {
      reasonBox.setSelected( obdReason );
    } else
    {
      if( arr.length == 1 )
      {
        reasonBox.setAllowTristate( true );
      }
      reasonBox.setState( 2 );
    }
    if( sameShowName )
    {
      showNameBox.setSelected( obdShowName );
    } else
    {
      if( arr.length == 1 )
      {
        showNameBox.setAllowTristate( true );
      }
      showNameBox.setState( 2 );
    }
    // Text position 1 selects left and any other value selects right. With an empty selection the
    // loop never runs, so the position stays 0, right is selected and every box is unchecked.
    if( sameTextAlign )
    {
      if( obdTextAlign == 1 )
      {
        leftButton.setSelected( true );
      } else
      {
        rightButton.setSelected( true );
      }
    } else
    {
      // Clearing the group and both buttons leaves no alignment chosen, so applyProperties keeps
      // each object's own text position.
      alignGroup.clearSelection();
      leftButton.setSelected( false );
      rightButton.setSelected( false );
    }
    // Runs last because it reads the check boxes that were just loaded.
    updateEnabledState();
  }

  /**
   * Store the settings in the properties.
   *
   * @param obj the current element model.
   */
  public void applyProperties( SignatureProperties obj )
  {
    // A box in the third state is skipped, so a value that differs across the selection stays as
    // it is on each object.
    if( !showNameBox.isTristate() )
      obj.setShowSubjectName( showNameBox.isSelected() );
    if( !divideBox.isTristate() )
      obj.setDivideField( divideBox.isSelected() );
    if( !nameBox.isTristate() )
      obj.setWriteCertificateSubjectName( nameBox.isSelected() );
    if( !locationBox.isTristate() )
      obj.setWriteCertificateLocation( locationBox.isSelected() );
    if( !charNameBox.isTristate() )
      obj.setWriteCertificateDistinguishedName( charNameBox.isSelected() );
    if( !dateBox.isTristate() )
      obj.setWriteCertificateDate( dateBox.isSelected() );
    if( !reasonBox.isTristate() )
      obj.setWriteCertificateReason( reasonBox.isSelected() );
    if( !descriptionBox.isTristate() )
      obj.setWriteCertificateLabels( descriptionBox.isSelected() );
    // Left writes 1 and right writes 0; if neither is selected the text position is left
    // unchanged.
    if( leftButton.isSelected() )
      obj.setTextPosition( 1 );
    else if( rightButton.isSelected() )
      obj.setTextPosition( 0 );
  }

  @Override
  public void commit()
  {
    // The base class keeps the selection that loadSelection received, and every object in it gets
    // the same panel values.
    final Object[] arr = getSelection().getSelectedObjects();
    final SignatureProperties[] arrS = new SignatureProperties[arr.length];
    for( int i = 0; i < arrS.length; i++ )
    {
      arrS[i] = (SignatureProperties)arr[i];
      applyProperties( arrS[i] );
    }
  }
  
  /**
   * If the subject name is shown and any of the certificate detail boxes is selected, the divide box is forced
   * to be selected and disabled. The text-align buttons and their label are enabled only while the divide box is selected.
   */
  private void updateEnabledState(){
    // The non-short-circuit | evaluates every isSelected call, but the result matches ||. For
    // example, with the subject name shown and only the date box checked, the divide box is forced
    // on and disabled.
    if( ( nameBox.isSelected() | locationBox.isSelected() | charNameBox.isSelected() | dateBox.isSelected() | 
        reasonBox.isSelected() | descriptionBox.isSelected() ) && showNameBox.isSelected() ){
      // The listener is detached around setSelected so that an action fired by this programmatic
      // change cannot re-enter this method.
      divideBox.removeActionListener( divideListener );
      divideBox.setSelected( true );
      divideBox.addActionListener( divideListener );
      divideBox.setEnabled( false );
    
    }else{
      // Otherwise the box becomes editable again and keeps whatever checked state it already had.
      divideBox.setEnabled( true );
    }
    // Read after any forcing above, so a forced divide box also enables the alignment controls.
    final boolean enabled = divideBox.isSelected();
    leftButton.setEnabled( enabled );
    rightButton.setEnabled( enabled );
    textAlignLabel.setEnabled( enabled );

  }

  public String getDescription()
  {
    return Messages.getMsg( "DPropertiesSignatur.DialogDescription" );
  }

  @Override
  public String help()
  {
    // Help topic key for this panel.
    return "P_Signature";
  }

  public Icon getIcon()
  {
    return DesignerIcons.getIcon( "large/signature_32.png" );
  }
  
  /**
   * Recomputes the enabled states after any of the check boxes fires an action.
   */
  class DivideListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      updateEnabledState();
    }
  }
}
