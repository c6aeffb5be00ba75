/*
 * Shows one translation for editing in a PropertiesEditor table, with a combo box above it for
 * picking another loaded language as a reference. load stores the translations array and the
 * edited index, which commit, getDescription and the selection listener all read, so load must run
 * before them. load copies the edited entry's properties into the table, and commit writes the
 * table's content back into that same entry. Picking a LocaleItem in the combo gives the matching
 * entry's properties to the table as a reference; picking the none entry clears it.
 */
package com.inet.designer.dialog.translation;

import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.swing.control.ControlPanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
* Update translations of a language.
*/
public class TranslationPanel extends ControlPanel {

    private JLabel referenceLabel;
    private JComboBox languageCombo;
    private PropertiesEditor translationTable;
    private LanguageSelectionListener languageListener;
    /**
     * Set by load and shared with commit, getDescription and the selection listener; selectedIndex
     * points at the entry being edited within it.
     */
    private TranslationDocument.TranslationEntry[] translations;
    private int selectedIndex;

    /**
     * @param controlTitle the title passed to the control panel
     */
    protected TranslationPanel( String controlTitle ) {
        super( controlTitle );
        referenceLabel = new JLabel( Messages.getMsg( "Translations.ReferenceLanguage" ) );
        languageCombo = new JComboBox<>();
        translationTable = new PropertiesEditor();
        languageListener = new LanguageSelectionListener();

        initLayout();
    }

    /**
     * init layout of that panel
     */
    private void initLayout() {
        setLayout( new BorderLayout( 5, 5 ) );
        setBorder( new EmptyBorder( 10, 10, 10, 10 ) );

        JPanel topPanel = new JPanel();
        topPanel.setLayout( new BoxLayout( topPanel, BoxLayout.X_AXIS ) );
        topPanel.add( this.referenceLabel );
        topPanel.add( Box.createHorizontalStrut( 5 ) );
        topPanel.add( this.languageCombo );
        topPanel.add( Box.createHorizontalGlue() );

        add( topPanel, BorderLayout.NORTH );

        add( new JScrollPane( translationTable ), BorderLayout.CENTER );

        this.languageCombo.addItemListener( languageListener );
    }

    /**
     * load a set of translations
     * @param iKeys the keys to show in the table
     * @param translations the array of translations
     * @param editedLanguageIndex the index of the translation to edit; all other languages are offered as reference
     */
    public void load( Set<String> iKeys, TranslationDocument.TranslationEntry[] translations, int editedLanguageIndex ) {
        this.translations = translations;
        this.selectedIndex = editedLanguageIndex;

        // A new Properties receives the entry's mappings, so table edits reach the entry only when
        // commit writes them back.
        Properties translation = new Properties();
        translation.putAll( translations[selectedIndex].getProperties() );

        translationTable.setTranslation( iKeys, translation );

        // add the referenced languages to the combobox
        String noneString = Messages.getMsg( "Translations.None" );
        // Adding the first item to an empty combo selects it and fires the listener; since this
        // item is the none string, that only clears the reference.
        languageCombo.addItem( noneString );
        if( translations.length > 0 ) {
            // Every entry except the edited one and those with a null locale becomes a LocaleItem,
            // so the combo lists only reference candidates.
            for( int i = 0; i < translations.length; i++ ) {
                Locale locale = translations[i].getLocale();
                if( i != editedLanguageIndex && locale != null ) {
                    languageCombo.addItem( new LocaleItem( locale ) );
                }
            }

            // With three entries and index 1 edited, the combo holds none plus two locales; if
            // only none is left there is nothing to compare with, so the combo is disabled.
            languageCombo.setSelectedItem( noneString );
            if( languageCombo.getItemCount() == 1 ) {
                languageCombo.setEnabled( false );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        super.commit();

        // An open cell editor is stopped first so text still being typed reaches the table before
        // getTranslation reads it.
        if( translationTable.getCellEditor() != null )
            translationTable.getCellEditor().stopCellEditing();

        Properties translation = translationTable.getTranslation();
        // The table's content, after PropertiesConverter.removeEmptyEntries, replaces the
        // properties of the edited entry.
        translations[selectedIndex].setProperties( PropertiesConverter.removeEmptyEntries( translation ) );
    }

    /**
     * @return the description naming the edited language
     */
    public String getDescription() {
        // Needs load to have run and the edited entry to have a non-null locale, because
        // getDisplayName is called on it.
        return Messages.getMessage1( "Translations.LanguageEditorDescription", //$NON-NLS-1$
                translations[selectedIndex].getLocale().getDisplayName() );
    }

    /**
     * Reacts only to SELECTED events, ignoring the DESELECTED event of the previous item. The
     * first entry whose locale equals the chosen LocaleItem's supplies the reference; the none
     * string, or any other item that is not a LocaleItem, clears it.
     */
    class LanguageSelectionListener implements ItemListener {
        @Override
        public void itemStateChanged( ItemEvent e ) {
            if( e.getStateChange() == ItemEvent.SELECTED ) {
                if( languageCombo.getSelectedItem() instanceof LocaleItem ) {
                    LocaleItem item = (LocaleItem)languageCombo.getSelectedItem();
                    for( int i = 0; i < translations.length; i++ ) {
                        if( item.getLocale() != null && item.getLocale().equals( translations[i].getLocale() ) ) {
                            translationTable.setReference( translations[i].getProperties() );
                            break;
                        }
                    }
                } else {
                    translationTable.setReference( null );
                }
            }
        }
    }

    /**
     * @return the icon of this panel
     */
    public Icon getIcon() {
        return DesignerIcons.getIcon( "large/translation_32.png" );
    }

    @Override
    public String help() {
        return "TranslationDialogs";
    }

}
