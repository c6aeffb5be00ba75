/*
 * Shows license keys as a row of labels inside a scroll pane that is painted to look like one text
 * field, followed by a TokenEntryField for typing more keys and a button that imports keys from a
 * text file. keyPanel holds alternating children: a key label at each even index and a ", "
 * separator label after it. So focusIndex counts key pairs, and a value equal to the pair count
 * means the editor. addLicenseKeys parses pasted or imported text, filters duplicates and keys
 * whose first nine characters clash with a valid key, then appends pairs. The remove and focus
 * methods keep focusIndex in step with those pairs, and listeners learn of edits through
 * LicenseChanged property changes.
 */
package com.inet.designer.swing.configuration;

import com.inet.swing.LaF;
import com.inet.swing.configuration.renderer.Renderer;
import com.inet.swing.image.ImageUtils;
import com.inet.swing.image.RetinaImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LicenseKeyPanel extends JPanel {
   
   /**
    * Holds the key/separator label pairs in a left-aligned row with no gaps. It is padded with the
    * reference field's border insets so keys line up with typed text.
    */
   private JPanel              keyPanel;

   /**
    * Index of the focused key pair, not of a child component: the child index is focusIndex * 2,
    * and a value equal to the pair count stands for the text editor.
    */
   private int                 focusIndex  = 0;

   private TokenEntryField     licenseEditor;
   private JScrollPane         scrollPane;
   private Color               selectionColor;
   private Color               selectedTextColor;
   private Color               textForeground;

   public LicenseKeyPanel( boolean emailMode ) {
      super( new BorderLayout() );
      // Never added to the layout; it is painted behind the scroll pane to give the whole control
      // a text field's background and border, and its colours and insets are copied below.
      // hasFocus defers to the editor so the painted border shows the focused state while typing
      // is active. The null check covers paints during construction, before the editor exists.
      final JTextField refTextField = new JTextField() {
         @Override
         public boolean hasFocus() {
            if (licenseEditor == null) {
               return super.hasFocus();
            }
            return licenseEditor.hasFocus();
         }
      };
      

      setName( "LicensePane" ); //$NON-NLS-1$
      scrollPane = new JScrollPane() {
         // A fixed preferred width of 100 with the content's height, so a long row of keys scrolls
         // inside the pane instead of widening the surrounding layout.
         @Override
         public Dimension getPreferredSize() {
            Dimension preferredSize = super.getPreferredSize();
            return new Dimension( 100, preferredSize.height );
         }
         @Override
         public void paint( Graphics g ) {
            // The reference field is sized to the pane and painted first, then the transparent
            // pane and its keys are drawn over it.
            refTextField.setBounds( getBounds() );
            refTextField.paint(g);
            super.paint( g );
         }
         
      };
      // Captured once so key labels can match the look of selected and normal text through the
      // getters below.
      selectionColor = refTextField.getSelectionColor();
      selectedTextColor = refTextField.getSelectedTextColor();
      textForeground = refTextField.getForeground();
      JPanel panel = new JPanel( new BorderLayout() );
      keyPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );

      scrollPane.setOpaque( false );
      panel.setOpaque( false );
      keyPanel.setOpaque( false );
      scrollPane.getViewport().setOpaque( false );
      Insets margin = refTextField.getMargin();
      Border border = refTextField.getBorder();
      // When a border is present, its insets replace the field margin.
      if( border != null ) {
         margin = border.getBorderInsets( refTextField );
      }
      keyPanel.setBorder( new EmptyBorder( margin ) );
      panel.add( keyPanel, BorderLayout.WEST );
      licenseEditor = new TokenEntryField( this, emailMode );
      licenseEditor.setName( "txtLicense" ); //$NON-NLS-1$
      licenseEditor.addFocusListener( new FocusAdapter() {
         // On leaving the editor, scrolls so the last key label (the child before the trailing
         // separator) is in view. The repaint in both directions updates the focus look of the
         // painted reference field.
         @Override
         public void focusLost( FocusEvent e ) {
            super.focusLost( e );
            int len = keyPanel.getComponentCount();
            if( len >= 2 && isEnabled() ) {
               LicenseKeyLabel lastKeyBtn = (LicenseKeyLabel)keyPanel.getComponent( len - 2 );
               scrollVisible( lastKeyBtn.getBounds(), false );
            }
            scrollPane.repaint();
         }

         @Override
         public void focusGained( FocusEvent e ) {
            super.focusGained( e );
            scrollPane.repaint();
         }
      } );
      panel.add( licenseEditor, BorderLayout.CENTER );
      // Both bars are hidden; scrolling happens only in code, through the horizontal bar in
      // scrollToEnd and scrollVisible.
      scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
      scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
      scrollPane.setViewportView( panel );
      // One zero border is shared by the editor, the pane and the viewport, so only the reference
      // field's painted border appears.
      final EmptyBorder emptyBorder = new EmptyBorder( 0, 0, 0, 0 );
      licenseEditor.setBorder( emptyBorder );
      scrollPane.setBorder( emptyBorder );
      scrollPane.setViewportBorder( emptyBorder );
      scrollPane.setName( "scrollPane" ); //$NON-NLS-1$

      RetinaImageIcon openIcon = ImageUtils.getImageIcon( "../../image/openFile.gif", getClass() ); //$NON-NLS-1$
      JButton importButton = LaF.BUTTONFACTORY.createPlainButton( openIcon );
      importButton.setName( "importButton" ); //$NON-NLS-1$
      importButton.setMargin( new Insets( 0, 0, 0, 0 ) );
      importButton.addActionListener( new AbstractAction() {

         @Override
         public void actionPerformed( ActionEvent e ) {
            importFromFile();

         }
      } );

      add( scrollPane, BorderLayout.CENTER );
      add( importButton, BorderLayout.EAST );
   }

   public Color getSelectionColor() {
      return selectionColor;
   }
   
   public Color getSelectedTextColor() {
      return selectedTextColor;
   }

   public Color getTextForeground() {
      return textForeground;
   } 
   
   /**
    * Returns the label of the last key added, or null when nothing was added; importFromFile uses
    * this to decide whether to fire LicenseChanged. With preventEvent true, as used when loading
    * stored keys, the uniqueness and prefix checks and all dialogs are skipped.
    */
   public LicenseKeyLabel addLicenseKeys( String textValue, boolean preventEvent ) {
      LicenseKeyLabel ret = null;
      if( textValue.trim().length() > 0 ) {
         // Six uppercase letters or digits, a hyphen, then at least 25 characters of uppercase
         // letters, digits, hyphens, whitespace or commas; because commas are allowed, one match
         // can span several comma-separated keys.
         String regEx = "[A-Z0-9]{6}-[A-Z0-9-\\s,]{25,}"; //$NON-NLS-1$
         Matcher m = Pattern.compile( regEx ).matcher( textValue );
         String keyList = ""; //$NON-NLS-1$
         int pos = 0;
         // Example: in "key: AAAAAA-<25 or more key characters> end" only the part from AAAAAA-
         // onward is kept, dropping the surrounding words. Several matches are joined with ", ",
         // and text with no match at all is used whole below.
         while (m.find( pos )) {
            if( keyList.length() > 0 ) {
               keyList += ", "; //$NON-NLS-1$;
            }
            keyList += textValue.substring( m.start(), m.end() );
            pos = m.end();
         }
         if( keyList.length() == 0 ) {
            keyList = textValue;
         }
         // After the split, each piece has its spaces, commas, CR and LF removed. A key broken
         // over lines thus becomes one token, while two keys separated only by a newline become
         // one merged token.
         String[] keys = keyList.trim().split(","); //$NON-NLS-1$
         int ignoreCount = 0;
         boolean ignoreAll = false;
         boolean addAll = false;
         for( String key : keys ) {
            if (key == null) {
               continue;
            }
            key = key.replaceAll( "[ ,\r\n]", "" ).trim(); //$NON-NLS-1$ //$NON-NLS-2$
            if( key.length() > 0 ) {
               String[] existingKeys = getKeysArray();
               // Exact duplicates of an existing key are counted in ignoreCount and reported once
               // after the loop, not per key.
               if( preventEvent || isUniqueKey( key, existingKeys ) ) {
                  boolean addKey = canAddKey( key );
                  if( preventEvent ) {
                     // from loading
                     addKey = true;
                  } else if( !addKey ) {
                     // The confirm dialog appears at most once per call, and its answer in addAll
                     // is reused for every later key in the same input that clashes by prefix.
                     if( !ignoreAll ) {
                        ignoreAll = true;
                        addAll = JOptionPane.showConfirmDialog( this, Renderer.MSG_RENDERER.getMsg( "license.duplicateIpMsg" ), //$NON-NLS-1$
                                                                Renderer.MSG_RENDERER.getMsg( "license.duplicateIpTitle" ), //$NON-NLS-1$
                                                                JOptionPane.YES_NO_OPTION ) == JOptionPane.OK_OPTION;
                     }
                     if( addAll ) {
                        // Accepting replaces clashing keys: each valid label with the same first
                        // nine characters is focused and removed without an event before the new
                        // key is appended. canAddKey returns true for keys shorter than nine
                        // characters, so key.substring(0, 9) is only reached for keys of at least
                        // nine.
                        Component[] components = keyPanel.getComponents();
                        for( Component c : components ) {
                           if( c instanceof LicenseKeyLabel && ( (LicenseKeyLabel)c ).isValidFlag() ) {
                              String otherKey = ( (LicenseKeyLabel)c ).getKey();
                              if( otherKey != null && otherKey.length() >= 9 && otherKey.substring( 0, 9 ).equals( key.substring( 0, 9 ) ) ) {
                                 focusKey( (LicenseKeyLabel)c );
                                 removeCurrentKey( false );
                              }
                           }
                        }
                        addKey = true;
                     }
                  }
                  if( addKey ) {
                     LicenseKeyLabel licenseKey = new LicenseKeyLabel( this, key, true );
                     ret = licenseKey;
                     // Each key is appended together with its separator label so the even/odd pair
                     // layout holds, and focusIndex grows by one pair. No LicenseChanged is fired
                     // here; that is left to the caller.
                     keyPanel.add( licenseKey );
                     keyPanel.add( new LicenseKeyLabel( this, ", ", false ) ); //$NON-NLS-1$
                     keyPanel.revalidate();
                     keyPanel.repaint();
                     revalidate();
                     repaint();
                     focusIndex++;
                  }
               } else {
                  ignoreCount++;
               }
            }
         }
         if( ignoreCount > 0 ) {
            JOptionPane.showMessageDialog( this, Renderer.MSG_RENDERER.getMsg( "license.duplicateKeyMsg", ignoreCount ), //$NON-NLS-1$
                                           Renderer.MSG_RENDERER.getMsg( "license.duplicateKeyTitle" ), JOptionPane.ERROR_MESSAGE ); //$NON-NLS-1$
         }
      }
      return ret;
   }

   private boolean isUniqueKey( String key, String[] keys ) {
      boolean ret = true;
      for( String element : keys ) {
         if( element.equals( key ) ) {
            ret = false;
            break;
         }
      }
      return ret;
   }

   /**
    * A key clashes when it has at least nine characters and a label flagged valid (see
    * setKeyHighlighted) starts with the same nine characters. Labels not yet validated or found
    * invalid never block a key.
    */
   private boolean canAddKey( String key ) {
      if( key.length() < 9 ) {
         return true;
      }
      Component[] components = keyPanel.getComponents();
      for( Component c : components ) {
         if( c instanceof LicenseKeyLabel && ( (LicenseKeyLabel)c ).isValidFlag() ) {
            String otherKey = ( (LicenseKeyLabel)c ).getKey();
            if( otherKey != null && otherKey.length() >= 9 && otherKey.substring( 0, 9 ).equals( key.substring( 0, 9 ) ) ) {
               return false;
            }
         }
      }
      return true;
   }

   protected void fireLicenseEvent() {
      // The old and new values differ, so every call reaches the listeners.
      firePropertyChange( "LicenseEvent", false, true ); //$NON-NLS-1$
   }

   public void fireLicenseChanged() {
      firePropertyChange( "LicenseChanged", false, true ); //$NON-NLS-1$
   }

   /**
    * Removes the trailing separator first, so the key label is still at len - 2 when it is read
    * and removed. Returns "" with fewer than two children or while disabled.
    */
   public String removeLastKey() {
      int len = keyPanel.getComponentCount();
      if( len >= 2 && isEnabled() ) {
         keyPanel.remove( len - 1 );
         String licKey = ( (LicenseKeyLabel)keyPanel.getComponent( len - 2 ) ).getKey();
         keyPanel.remove( len - 2 );
         keyPanel.revalidate();
         keyPanel.repaint();
         revalidate();
         repaint();
         focusIndex--;
         return licKey;
      }
      return ""; //$NON-NLS-1$
   }

   public String removeCurrentKey( boolean fireEvent ) {
      // Needs both the key at focusIndex * 2 and its separator. Example: with three keys (six
      // children) and focusIndex 1, children 3 and 2 are removed and focus moves to pair 0. When
      // focusIndex is 0, focusPreviousKey does nothing and the index stays 0.
      if( keyPanel.getComponentCount() > focusIndex * 2 + 1 && isEnabled() ) {
         int pos = focusIndex * 2;
         keyPanel.remove( pos + 1 );
         String licKey = ( (LicenseKeyLabel)keyPanel.getComponent( pos ) ).getKey();
         keyPanel.remove( pos );
         keyPanel.revalidate();
         keyPanel.repaint();
         revalidate();
         repaint();
         focusPreviousKey();
         if( fireEvent ) {
            fireLicenseChanged();
         }
         return licKey;
      }
      return ""; //$NON-NLS-1$
   }

   public void focusPreviousKey() {
      if( focusIndex > 0 ) {
         focusKeyAt( focusIndex - 1 );
      }
   }

   public void focusNextKey() {
      // Moving past the last key lands on the editor, since focusKeyAt sends any child position
      // beyond the end there.
      if( focusIndex < keyPanel.getComponentCount() ) {
         focusKeyAt( focusIndex + 1 );
      }
   }

   public void focusKey( LicenseKeyLabel focusButton ) {
      // Only updates focusIndex, without requesting focus. A separator at an odd index maps to the
      // key pair before it (index 3 gives pair 1), and a label not found leaves the index
      // unchanged.
      for( int i = 0; i < keyPanel.getComponentCount(); i++ ) {
         if( keyPanel.getComponent( i ).equals( focusButton ) ) {
            focusIndex = i / 2;
            break;
         }
      }
   }

   public void syncIndexToEnd() {
      // Points focusIndex at the editor slot without moving keyboard focus; focusEnd below does
      // both.
      focusIndex = keyPanel.getComponentCount() / 2;
   }

   public void focusEnd() {
      focusKeyAt( keyPanel.getComponentCount() / 2 );
   }

   public void focusKeyAt( int fIndex ) {
      focusIndex = fIndex;
      // With no children, the index is still stored but no focus request is made.
      if( keyPanel.getComponentCount() <= 0 ) {
         return;
      }
      Component comp;
      int pos = focusIndex * 2;
      if( pos >= keyPanel.getComponentCount() ) {
         licenseEditor.requestFocus();
      } else if( ( comp = keyPanel.getComponent( pos ) ) instanceof LicenseKeyLabel ) {
         ( (LicenseKeyLabel)comp ).requestFocus();
      }
   }

   public void scrollToEnd() {
      JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
      horizontalScrollBar.setValue( horizontalScrollBar.getMaximum() );
   }

   public void scrollVisible( Rectangle keyRect, boolean focusEnd ) {
      Rectangle viewport = scrollPane.getViewport().getViewRect();
      JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
      // dxStart is negative when the key starts left of the visible area, and the bar then moves
      // left by that amount. dxEnd is the room from the key's left edge to the visible right edge,
      // less one unit increment, and with focusEnd the key's width is taken off too. Example: view
      // x 100, width 200, key x 280, width 50, increment 10 gives dxEnd 10, or -40 with focusEnd,
      // scrolling right by 40.
      int dxStart = keyRect.x - viewport.x;
      int dxEnd = viewport.x + viewport.width - keyRect.x - horizontalScrollBar.getUnitIncrement();
      if( focusEnd ) {
         dxEnd -= keyRect.width;
      }
      // Clamps a value past the maximum before the relative adjustments below.
      if( horizontalScrollBar.getValue() > horizontalScrollBar.getMaximum() ) {
         horizontalScrollBar.setValue( horizontalScrollBar.getMaximum() );
      }
      if( dxStart < 0 ) {
         horizontalScrollBar.setValue( horizontalScrollBar.getValue() + dxStart );
      } else if( dxEnd < 0 ) {
         horizontalScrollBar.setValue( horizontalScrollBar.getValue() - dxEnd );
      }
      revalidate();
      repaint();
   }

   public String getKeysText() {
      // Keys are joined by "," with no space, and only labels with a non-null key contribute.
      String ret = ""; //$NON-NLS-1$
      Component[] components = keyPanel.getComponents();
      for( Component c : components ) {
         if( c instanceof LicenseKeyLabel && ( (LicenseKeyLabel)c ).getKey() != null ) {
            if( ret.length() > 0 ) {
               ret += ","; //$NON-NLS-1$
            }
            ret += ( (LicenseKeyLabel)c ).getKey();
         }
      }
      return ret;
   }

   public String[] getKeysArray() {
      // Built from getKeysList, so each call gives a fresh array in label order; addLicenseKeys
      // relies on this when it rereads the keys after each append.
      ArrayList<String> list = getKeysList();
      return list.toArray( new String[list.size()] );
   }

   public ArrayList<String> getKeysList() {
      ArrayList<String> ret = new ArrayList<String>();
      Component[] components = keyPanel.getComponents();
      for( Component c : components ) {
         if( c instanceof LicenseKeyLabel && ( (LicenseKeyLabel)c ).getKey() != null ) {
            ret.add( ( (LicenseKeyLabel)c ).getKey() );
         }
      }
      return ret;
   }

   /**
    * Removes every key, also while the panel is disabled, and starts again at key 0. No
    * LicenseChanged event is fired.
    */
   public void clearKeys() {
      keyPanel.removeAll();
      keyPanel.revalidate();
      keyPanel.repaint();
      revalidate();
      repaint();
      focusKeyAt( 0 );
   }

   @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
   private void importFromFile() {
      JFileChooser fc = new JFileChooser();
      fc.setLocale( Locale.getDefault() );
      fc.updateUI();
      fc.setAcceptAllFileFilterUsed( true );
      fc.setDialogType( JFileChooser.OPEN_DIALOG );
      fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
      // Starts in the user's Desktop folder when it exists, otherwise in the chooser's default,
      // with LicenseKey.txt set as the selected file name.
      File file = new File( System.getProperty( "user.home" ) + File.separator + "Desktop" ); //$NON-NLS-1$ //$NON-NLS-2$
      if( file.exists() ) {
         fc.setCurrentDirectory( file );
      }
      fc.setMultiSelectionEnabled( false );
      fc.setSelectedFile( new File( "LicenseKey.txt" ) ); //$NON-NLS-1$
      if( fc.showOpenDialog( LicenseKeyPanel.this ) == JFileChooser.APPROVE_OPTION ) {
         File selFile = fc.getSelectedFile();
         // A missing, non-file or unreadable selection shows an error whose message and title keys
         // are built from the first failing check, e.g. "license.importerror.notfile.msg".
         if( !selFile.exists() || !selFile.isFile() || !selFile.canRead() ) {
            String error = null;
            if( !selFile.exists() ) {
               error = "notexisting"; //$NON-NLS-1$
            } else if( !selFile.isFile() ) {
               error = "notfile"; //$NON-NLS-1$
            } else if( !selFile.canRead() ) {
               error = "notreadable"; //$NON-NLS-1$
            }
            if( error != null ) {
               JOptionPane.showMessageDialog( LicenseKeyPanel.this, Renderer.MSG_RENDERER.getMsg( "license.importerror." + error + ".msg" ), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
                                              Renderer.MSG_RENDERER.getMsg( "license.importerror." + error + ".title" ), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                              JOptionPane.ERROR_MESSAGE );
            }
         } else {
            // The file's text goes through the same parsing and duplicate dialogs as typed input.
            String text = readLicenseFile( selFile );
            if( addLicenseKeys( text, false ) != null ) {
               // do this only if there is one
               fireLicenseChanged();
            }
         }
      }
   }

   /**
    * Trimmed lines are concatenated with no separator, skipping blank lines and lines starting
    * with "#". On a read error the stack trace goes to standard error, and the text gathered so
    * far is returned, possibly "".
    */
   private String readLicenseFile( File selFile ) {
      String ret = ""; //$NON-NLS-1$
      BufferedReader fis = null;
      String line = null;
      try {
         fis = new BufferedReader( new FileReader( selFile ) );
         while( ( line = fis.readLine() ) != null ) {
            line = line.trim();
            if( line.length() <= 0 || line.startsWith( "#" ) ) { //$NON-NLS-1$
               continue;
            }
            ret += line;
         }
         fis.close();
      } catch( FileNotFoundException e ) {
         // file is not existing
         e.printStackTrace( System.err );
      } catch( IOException e ) {
         // can not read file
         e.printStackTrace( System.err );
      }
      return ret;
   }
   
   @Override
   public void setEnabled( boolean enabled ) {
      // Also sets every descendant, including key labels and the editor. removeLastKey,
      // removeCurrentKey and the editor's focus-lost scroll check isEnabled, so a disabled panel
      // keeps its keys.
      super.setEnabled( enabled );
      ArrayList<JComponent> children = collectDescendants( this );
      for( JComponent child : children ) {
         child.setEnabled( enabled );
      }
   }

   /**
    * Depth-first list in which each child comes before its own descendants; every child is cast to
    * JComponent.
    */
   private ArrayList<JComponent> collectDescendants( JComponent component ) {
      ArrayList<JComponent> children = new ArrayList<JComponent>();
      for( Component child : component.getComponents() ) {
         children.add( (JComponent)child );
         children.addAll( collectDescendants( (JComponent)child ) );
      }
      return children;
   }

   /**
    * Sets the valid flag on every label whose key equals highlightKey exactly; canAddKey checks
    * that flag.
    */
   public void setKeyHighlighted( String highlightKey, boolean highlight ) {
      Component[] components = keyPanel.getComponents();
      for( Component c : components ) {
         if( c instanceof LicenseKeyLabel ) {
            LicenseKeyLabel lbl = (LicenseKeyLabel)c;
            if( lbl.getKey() != null && lbl.getKey().equals( highlightKey ) ) {
               lbl.setValidFlag( highlight );
            }
         }
      }
   }

   public JTextField getLicenseEditor() {
      return licenseEditor;
   }

}
