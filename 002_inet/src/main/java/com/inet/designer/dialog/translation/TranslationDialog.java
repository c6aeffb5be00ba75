package com.inet.designer.dialog.translation;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.translation.Translations;
import com.inet.report.translation.Translator;
import com.inet.swing.LaF;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to maintain the translations of the report. The {@link TranslationDialog} contains a
 * {@link TranslationTable2} to view the available languages of the report and to add new ones.
 * The actual translation process is done in {@link TranslationPanel}.
 */
@SuppressWarnings("serial")
public class TranslationDialog extends ControlPanel {

    private static String panelTitle = Messages.getMessage("Translations.TranslationsSettingsTitle");

    private static TranslationDialog instance;

    private TranslationTable2 translationTable;

    private JLabel completeBlocksLabel, moduleLanguageLabel;

    private JButton importButton, newButton;

    // has the variable name of the resource bundle
    private JTextField resourceBundleField;

    // choose whether paragraphs are translated as complete blocks
    private JRadioButton yesButton, noButton;

    // this is the listener for the buttons of the dialog
    private TranslationSettingsListener settingsListener;

    // this has all of the available languages of the form Locale,PropertySet
    private Translations translations;

    private Engine engine;

    /**
     * Creates a new {@link TranslationDialog}
     */
    protected TranslationDialog() {

        super(panelTitle);

        translationTable = new TranslationTable2();

        completeBlocksLabel = new JLabel(Messages.getMessage("Translations.CompleteBlocks"));
        moduleLanguageLabel = new JLabel(Messages.getMessage("Translations.ModuleLanguage"));

        importButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons
                .getIcon("arrow_up_16.png"));
        newButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons.getIcon("plus_16.png"));

        resourceBundleField = new JTextField();
        yesButton = new JRadioButton(Messages.getMessage("Yes"));
        noButton = new JRadioButton(Messages.getMessage("No"));
        settingsListener = new TranslationSettingsListener();

        buildLayout();
    }

    public String getDescription() {
        return Messages.getMessage("Translations.TranslationsSettingsDescription");
    }

    /**
     * Loads/sets all values from the report and fills the language table.
     * 
     * @param engine
     * @return false if reading the report failed; the error is then shown
     */
    private boolean loadReport(Engine engine) {
        // If getTranslations or listLabels throws, the error is shown and the dialog is not
        // opened.
        try {
            this.engine = engine;
            translations = engine.getTranslations();

            translationTable.setTranslations(translations);

            //set the radio buttons
            if (translations.isUseParagraph()) {
                // The radio buttons share a ButtonGroup set up in buildLayout, which runs in the
                // constructor before this method, so exactly one of them ends up selected.
                yesButton.setSelected(true);
            } else {
                noButton.setSelected(true);
            }

            // The list of labels depends on the paragraph mode, so it is computed with the same
            // flag shown by the radio buttons.
            Set<String> labelNames = new Translator(engine).listLabels(translations
                    .isUseParagraph());
            translationTable.setLabelNames(labelNames);

            resourceBundleField.setText(translations.getResourceBundleName());
            return true;
        } catch (ReportException re) {
            DesignerMessages.showError(re);
            return false;
        }
    }

    /**
     * Builds the layout of the components
     */
    private void buildLayout() {

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout());

        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.X_AXIS));
        // Two 5 pixel struts leave a 10 pixel gap before the buttons.
        newPanel.add(Box.createHorizontalStrut(5));
        newPanel.add(Box.createHorizontalStrut(5));
        newPanel.add(Box.createGlue());
        newPanel.add(newButton);

        newPanel.add(Box.createHorizontalStrut(5));
        newPanel.add(importButton);
        importButton.setToolTipText(Messages.getMessage("Translations.ImportToolTip"));
        newButton.setToolTipText(Messages.getMessage("Translations.NewToolTip"));

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new GridBagLayout());

        //start making the right panel
        GridBagConstraints topRight = new GridBagConstraints(0,
                0,
                1,
                2,
                1f,
                1f,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0),
                0,
                0);
        // An empty filler panel spanning both rows in column 0 takes the extra horizontal space
        // and pushes the controls to the right.
        rightPanel.add(new JPanel(), topRight);

        //button top line
        topRight.gridx = 1;
        topRight.gridy = 0;
        topRight.gridwidth = 1;
        topRight.gridheight = 1;
        topRight.anchor = GridBagConstraints.WEST;
        topRight.weightx = 0f;
        topRight.weighty = 1f;
        topRight.insets = new Insets(5, 0, 0, 0);
        rightPanel.add(completeBlocksLabel, topRight);

        //button for yes
        topRight.gridx = 2;
        topRight.gridy = 0;
        topRight.insets = new Insets(5, 5, 0, 0);
        rightPanel.add(yesButton, topRight);

        //button for no
        topRight.gridx = 3;
        rightPanel.add(noButton, topRight);

        //bottom line with label and resource bundle text field
        topRight.gridx = 1;
        topRight.gridy = 1;
        topRight.insets = new Insets(0, 0, 5, 0);
        rightPanel.add(moduleLanguageLabel, topRight);

        //Text field, so it has enough space
        topRight.gridx = 2;
        topRight.gridy = 1;
        // The text field spans the yes and no columns below them and fills that width, since its
        // own weightx is 0.
        topRight.gridwidth = 2;
        topRight.weightx = 0f;
        topRight.anchor = GridBagConstraints.WEST;
        topRight.fill = GridBagConstraints.HORIZONTAL;
        topRight.insets = new Insets(0, 5, 5, 0);
        rightPanel.add(resourceBundleField, topRight);

        //finished with the top line
        leftPanel.add(newPanel, BorderLayout.WEST);
        leftPanel.add(rightPanel, BorderLayout.EAST);

        //start assembling all elements of the translation dialog
        newButton.addActionListener(settingsListener);
        importButton.addActionListener(settingsListener);
        ButtonGroup modChoice = new ButtonGroup();
        modChoice.add(yesButton);
        modChoice.add(noButton);
        yesButton.addActionListener(settingsListener);
        noButton.addActionListener(settingsListener);

        setLayout(new BorderLayout(5, 5));
        add(new JScrollPane(translationTable), BorderLayout.CENTER);
        add(leftPanel, BorderLayout.SOUTH);

        setBorder(new EmptyBorder(10, 10, 10, 10));

        // The listener's valueChanged does nothing, so selection changes have no effect.
        translationTable.getSelectionModel().addListSelectionListener(settingsListener);
    }

    /**
     * Shows the dialog and handles its return value.
     * 
     * @param editor the source {@link ReportEditor}
     */
    public static void show(ReportEditor editor) {
        // Every call builds a new dialog and loads the report before creating the window, so the
        // values are in place when it opens.
        instance = new TranslationDialog();
        if (!instance.loadReport(editor.getEngine())) {
            return;
        }

        final HelpControl help = new HelpControl(instance, panelTitle);
        JDialog optionsDialog = ControlDialog.create(help, editor.getComponent(), panelTitle);
        // Bounds are stored under the dialog class, so the window reopens with its last size and
        // position.
        Rectangle bounds = DesignerApp.getBounds(instance.getClass());
        if (bounds != null) {
            optionsDialog.setBounds(bounds);
        }
        optionsDialog.setVisible(true);
        DesignerApp.setBounds(instance.getClass(), optionsDialog.getBounds());

    }

    /**
     * Handles the components of the {@link TranslationDialog}
     */
    class TranslationSettingsListener implements ActionListener, ListSelectionListener {
        private PropertiesConverter transfer = new PropertiesConverter();

        @Override
        public void valueChanged(ListSelectionEvent e) {

        }

        /**
         * Handles the button presses
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == newButton) {
                // Handle pressing of the new button
                translationTable.addRow();
            } else if (e.getSource() == importButton) {
                // Handle pressing of the import button
                Hashtable<Locale,Properties> language = transfer.openTranslations();
                // A null result leaves the table unchanged; otherwise each imported locale is
                // merged through updateTranslation.
                if (language != null) {
                    // add translation to the rows
                    for (Locale locale : language.keySet()) {
                        translationTable.updateTranslation(locale, language.get(locale));
                    }
                }
            } else if (e.getSource() == yesButton || e.getSource() == noButton) {
                try {
                    //when the button for the separated text fit of the paragraph changed, the 
                    //possible choices in the translation dialog change as well
                    Set<String> labelNames = new Translator(engine).listLabels(yesButton
                            .isSelected());
                    translationTable.setLabelNames(labelNames);

                } catch (ReportException e1) {
                }
            }
        }
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon("large/translation_32.png");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        return "TranslationDialogs";
    }

    @Override
    public void commit() {
        // The base commit runs first; the report's translations are updated afterwards.
        super.commit();
        translations.setUseParagraph(yesButton.isSelected());
        // The text field is written back as typed.
        translations.setResourceBundleName(resourceBundleField.getText());

        List availableLanguages = translations.getAvailableLocales();
        for (int i = 0; i < availableLanguages.size(); i++) {
            Locale key = (Locale)availableLanguages.get(i);

            // Every locale the report already has is set to null first, then each table row with a
            // locale is set again, so a language deleted in the table stays null in the report.
            // Reversing the two loops would null out the rows just written.
            translations.setTranslation(key, null);
        }

        //fill translations again
        for (int i = 0; i < translationTable.getRowCount(); i++) {
            TranslationDocument.TranslationEntry row = translationTable.getRow(i);
            // Rows whose locale was never chosen are skipped, so an unfinished new row is not
            // written.
            if (row.getLocale() != null) {
                translations.setTranslation(row.getLocale(),row.getProperties());
            }
        }

        DesignerFrame.instance.getModel().getActiveEditor().updateTitles();
    }
}
