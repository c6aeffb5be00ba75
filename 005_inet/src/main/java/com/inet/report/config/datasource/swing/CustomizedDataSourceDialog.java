/*
 * Builds a modal Swing dialog that edits one data source configuration, with input fields
 * generated from a driver style sheet. show picks a Dialog or Frame owner, init copies the url and
 * class names from the configuration, and buildUI makes one tab per property group, keeping each
 * input component in propertyFields keyed by group and then property name. OK runs
 * validateAndSave, which reads those components back through findPropertyValue and
 * fillConfiguration before saving. The check button and the catalog list instead fill a temporary
 * configuration, use it and remove it again. show returns the saved configuration only if the
 * modal dialog closed with accepted set.
 */
package com.inet.report.config.datasource.swing;

import com.inet.classloader.LoaderUtils;
import com.inet.classloader.UpdateableClassLoader;
import com.inet.lib.list.StringList;
import com.inet.report.BaseUtils;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.widget.DriverProperty;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Serves as its own ActionListener for all four buttons, and actionPerformed dispatches by event
 * source.
 */
public class CustomizedDataSourceDialog extends JDialog implements java.awt.event.ActionListener
{
  /**
   * Set only at the end of a successful validateAndSave; show reads it after the modal setVisible
   * call returns, to choose between the configuration and null.
   */
  private boolean accepted = false;
  private MessageBundle messages = MessageBundle.getInstance(Locale.getDefault());
  private JButton okButton = new JButton(messages.getMsg("ok"));
  private JButton cancelButton = new JButton(messages.getMsg("cancel"));
  private JButton helpButton = new JButton(messages.getMsg("help"));
  private JButton checkConnectionButton = new JButton(messages.getMsg("dsc.checkConnection"));
  private JTextField configNameField;
  /**
   * Character width passed to wrapHtml when property help is turned into tooltips.
   */
  private int tooltipWidth = 100;
  /**
   * Two-level raw map from group id to a HashMap of property name to the input Component made for
   * it; fillConfiguration, findPropertyValue and testConnection walk it, and properties whose
   * component is null are never added.
   */
  private HashMap propertyFields = new HashMap();

  private int managerType;
  private DriverStyleSheet styleSheet;
  private boolean editable;
  /**
   * Temporary configuration for connection checks and catalog loading; non-null only between
   * createTestConfiguration and removeTestConfiguration.
   */
  private DataSourceConfiguration testConfiguration;

  /**
   * Configuration being edited and returned by show; validateAndSave replaces it with a newly
   * created one when the name changes.
   */
  private DataSourceConfiguration configuration;
  /**
   * These three are taken from the configuration in init and written back unchanged by
   * fillConfiguration; no dialog field edits them.
   */
  private String url;
  private String databaseClassName;
  private String driverClassName;

  /**
   * Holds a connection only while loadCatalogs reads catalog metadata, and is set back to null
   * after it is closed.
   */
  private Connection connection;

  private CustomizedDataSourceDialog(Frame frame, DataSourceConfiguration configuration, int managerType,
                                     DriverStyleSheet styleSheet, boolean editable)
  {
    super(frame, true);
    init(configuration, managerType, styleSheet, editable);
  }

  private CustomizedDataSourceDialog(Dialog dialog, DataSourceConfiguration configuration, int managerType,
                                     DriverStyleSheet styleSheet, boolean editable)
  {
    super(dialog, true);
    init(configuration, managerType, styleSheet, editable);
  }

  /**
   * The fields must be set before buildUI runs, because buildUI reads styleSheet, editable and the
   * class names to title the dialog and enable buttons.
   */
  private void init(DataSourceConfiguration configuration, int managerType, DriverStyleSheet styleSheet, boolean editable)
  {
    this.managerType = managerType;
    this.configuration = configuration;
    this.styleSheet = styleSheet;
    this.editable = editable;

    this.url = this.configuration.getUrl();
    this.databaseClassName = this.configuration.getDatabaseClassname();
    this.driverClassName = this.configuration.getDriverClassname();

    buildUI();
  }

  /**
   * Blocks until the dialog closes, since setVisible(true) on a modal dialog only returns then.
   * Any owner that is not a Dialog goes through the Frame constructor, so it must be a Frame or
   * null.
   */
  public static DataSourceConfiguration show(Window owner, DataSourceConfiguration configuration, int managerType,
                                             DriverStyleSheet styleSheet, boolean editable)
  {
    CustomizedDataSourceDialog dialog;
    if (owner instanceof Dialog) {
      dialog = new CustomizedDataSourceDialog((Dialog)owner, configuration, managerType, styleSheet, editable);
    } else {
      dialog = new CustomizedDataSourceDialog((Frame)owner, configuration, managerType, styleSheet, editable);
    }
    dialog.setVisible(true);
    // Cancel, Escape and the window close button all dispose without setting accepted, so in those
    // cases null is returned.
    if (dialog.accepted) {
      return dialog.configuration;
    }
    return null;
  }

  private void buildUI()
  {
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    String title = styleSheet.getDisplayName();
    // Read-only mode only changes the title here and disables OK further down; the input fields
    // stay editable.
    if (!editable) {
      title += " (" + messages.getMsg("readonly") + ")";
    }
    setTitle(title);

    final JPanel dialogJp = new JPanel(new BorderLayout());
    dialogJp.add(LaF.createNorthPanel(styleSheet.getDisplayName(), styleSheet.getDescription(),
        messages.getIcon("defaultDriver.png")), BorderLayout.NORTH);

    JPanel inputJp = new JPanel(new BorderLayout());
    inputJp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel configPanel = new JPanel(new BorderLayout());
    configPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

    JLabel configLabel = new JLabel(messages.getMsg("dsc.config_name"));
    configLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
    configNameField = new JTextField();
    // Limits the configuration name to 80 characters.
    configNameField.setDocument(new LengthLimitedDocument(80));
    configNameField.setText(configuration.getConfigurationName());
    configNameField.setName("dsc.configname");

    configPanel.add(configLabel, BorderLayout.WEST);
    configPanel.add(configNameField, BorderLayout.CENTER);

    JTabbedPane jtp = new JTabbedPane();
    jtp.setPreferredSize(new Dimension(500, 260));

    inputJp.add(configPanel, BorderLayout.NORTH);
    inputJp.add(jtp, BorderLayout.CENTER);

    dialogJp.add(inputJp, BorderLayout.CENTER);

    final JPanel buttonJp = new JPanel();
    buttonJp.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    buttonJp.setBorder(LaF.getBorder(1));
    checkConnectionButton.setName("dsc.checkconnection");
    okButton.setName("inet.lib.ok");
    cancelButton.setName("inet.lib.cancel");
    helpButton.setName("inet.lib.help");
    buttonJp.add(checkConnectionButton);
    buttonJp.add(okButton);
    buttonJp.add(cancelButton);
    buttonJp.add(helpButton);
    dialogJp.add(buttonJp, BorderLayout.SOUTH);

    // Maps group id to the GridBagLayout panel of its tab; meeting a new group id creates a tab
    // and resets row to 0, so rows are counted per tab.
    HashMap groups = new HashMap();
    int row = 0;
    for (int i = 0; i < styleSheet.getPropertyCount(); i++) {
      DriverProperty prop = styleSheet.getDriverProperty(i);

      // Properties of type 9 get no label and no row; createComponent also returns null for them.
      if (prop.getType() == 9) {
        continue;
      }
      String groupId = prop.getGroup();
      // A tab is created the first time each group id appears, in style sheet order, so tabs
      // follow the order of each group's first property.
      if (groupId != null && !groups.containsKey(groupId)) {
        row = 0;
        String groupDisplayName = prop.getGroupDisplayName();
        if (groupDisplayName == null || groupDisplayName.length() == 0) {
          // Without a group display name the group id is used as a message key.
          groupDisplayName = messages.getMsg(groupId);
        }

        final JPanel panel = new JPanel(new GridBagLayout());

        // A filler panel with vertical weight 1 at row getPropertyCount lies below every real row
        // and pushes the property rows to the top of the tab.
        panel.add(new JPanel(), new GridBagConstraints(0, styleSheet.getPropertyCount(), 2, 1, 0.0, 1.0,
            GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));

        final JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        scrollPane.getVerticalScrollBar().setUnitIncrement(5);

        // The tab title gets an extra tiny HTML line below the group name, adding a little height
        // to the tab.
        jtp.add(toHtml(groupDisplayName + "<br><font style='font-size:2pt'>&nbsp;</font>"), scrollPane);

        groups.put(groupId, panel);
        propertyFields.put(groupId, new HashMap());
      }
      String propertyName = prop.getName();
      String displayName = prop.getDisplayName();
      if (displayName == null || displayName.length() == 0) {
        // Without a display name the property name is used as a message key.
        displayName = messages.getMsg(propertyName);
      }
      JLabel label = new JLabel(toHtml(displayName));
      // The help text is split with <br> at spaces after about tooltipWidth characters.
      label.setToolTipText(wrapHtml(prop.getHelp(), tooltipWidth));
      Component field = createComponent(prop, this);

      if (field == null) {
        continue;
      }

      // For the property named class, the check button follows the text: it is enabled only while
      // the trimmed text is non-empty.
      if (prop.getName().equals("class")) {
        final JTextField classField = (JTextField)field;
        classField.getDocument().addDocumentListener(new DocumentListener()
        {
          public void changedUpdate(DocumentEvent e)
          {
            updateConnectionButton();
          }

          public void insertUpdate(DocumentEvent e)
          {
            updateConnectionButton();
          }

          public void removeUpdate(DocumentEvent e)
          {
            updateConnectionButton();
          }

          private void updateConnectionButton()
          {
            checkConnectionButton.setEnabled(classField.getText().trim().length() > 0);
          }
        });
      }

      ((JPanel)groups.get(groupId)).add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 0), 0, 0));
      ((JPanel)groups.get(groupId)).add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
      ((HashMap)propertyFields.get(groupId)).put(propertyName, field);

      // Only properties that got a component advance the row.
      row++;
    }

    contentPane.add(dialogJp, BorderLayout.CENTER);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    helpButton.addActionListener(this);
    checkConnectionButton.addActionListener(this);

    // Escape disposes the dialog just like Cancel, leaving accepted false.
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    dialogJp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, "escape");
    dialogJp.getActionMap().put("escape", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });

    // The check button starts enabled when the configuration already names a driver or database
    // class; the class-field listener above updates it on later edits.
    boolean driverExists = ((driverClassName != null && driverClassName.trim().length() > 0) || (databaseClassName != null && databaseClassName.trim().length() > 0));
    checkConnectionButton.setEnabled(driverExists);
    // In read-only mode OK stays disabled, so show can only return null.
    okButton.setEnabled(editable);
    getRootPane().setDefaultButton(okButton);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    LaF.center(this);
  }

  /**
   * Passing -1 skips the wrapping branch, so the text is only enclosed in html tags.
   */
  private String toHtml(String message)
  {
    return wrapHtml(message, -1);
  }

  /**
   * Cuts the text at the first space at or after the search offset and inserts <br>. For 250
   * characters and width 100, with a space at 105, the first piece is 105 characters; the next
   * search starts at offset 105 of the shortened rest, and a space at 110 there leaves a final 35
   * characters after a second <br>. When no space follows, the whole rest becomes one piece and
   * the loop ends.
   */
  private String wrapHtml(String message, int length)
  {
    if (length != -1) {
      int substringLength = message.length();

      if (substringLength > length) {
        StringBuffer temp = new StringBuffer(message);
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        int newstart = length + 1;

        while (substringLength > length) {
          newstart = temp.indexOf(" ", newstart);
          if (newstart == -1) {
            newstart = substringLength;
          }
          substringLength -= newstart;
          buffer.append(temp.substring(start, newstart));
          buffer.append("<br>");
          temp.delete(start, newstart);
        }
        buffer.append(temp);
        message = buffer.toString();
      }
    }
    return "<html>" + message + "</html>";
  }

  /**
   * When validateAndSave returns early after showing a message, accepted stays false and the
   * dialog stays open for corrections.
   */
  private void onOk()
  {
    validateAndSave();
    if (accepted) {
      dispose();
    }
  }

  /**
   * Writes the url and class names kept from init, then each component's value under its property
   * name: text fields trimmed, ChoiceTextField through getValue, combo boxes as their selected
   * item's string, and panels through their inner text field, untrimmed, which covers the file,
   * folder and password panels.
   */
  private void fillConfiguration(DataSourceConfiguration conf)
  {
    conf.setUrl(url);
    conf.setDriverClassname(driverClassName);
    conf.setDatabaseClassname(databaseClassName);
    boolean passwordSet = false;

    Object[] groups = propertyFields.keySet().toArray();
    for (int g = 0; g < groups.length; g++) {
      Object[] properties = ((HashMap)propertyFields.get(groups[g])).keySet().toArray();
      for (int i = 0; i < properties.length; i++) {
        Object comp = ((HashMap)propertyFields.get(groups[g])).get(properties[i]);
        String name = properties[i].toString();
        if (comp instanceof JTextField) {
          conf.addProperty(name, ((JTextField)comp).getText().trim());
        } else if (comp instanceof ChoiceTextField) {
          conf.addProperty(name, ((ChoiceTextField)comp).getValue());
        } else if (comp instanceof JComboBox) {
          conf.addProperty(name, ((JComboBox)comp).getSelectedItem().toString().trim());
        } else if (comp instanceof JPanel) {
          JPanel panel = (JPanel)comp;
          for (int j = 0; j < panel.getComponentCount(); j++) {
            if (panel.getComponent(j) instanceof JTextField) {
              conf.addProperty(name, ((JTextField)panel.getComponent(j)).getText());
            }
            // Only a checkbox inside the panel of the property named password sets savePassword.
            if (panel.getComponent(j) instanceof JCheckBox && name.equals("password")) {
              conf.setSavePassword(((JCheckBox)panel.getComponent(j)).isSelected());
              passwordSet = true;
            }
          }
        }
      }
    }
    // Without a password panel, savePassword is forced to false.
    if (!passwordSet) {
      conf.setSavePassword(false);
    }
  }

  /**
   * Reads the current form value of one property the same way fillConfiguration does, without
   * touching any configuration; returns null when no component is registered under that name. For
   * a panel it returns its first text field.
   */
  private String findPropertyValue(String searchedName)
  {
    Object[] groups = propertyFields.keySet().toArray();
    for (int g = 0; g < groups.length; g++) {
      Object[] properties = ((HashMap)propertyFields.get(groups[g])).keySet().toArray();
      for (int i = 0; i < properties.length; i++) {
        Object comp = ((HashMap)propertyFields.get(groups[g])).get(properties[i]);
        String name = properties[i].toString();
        if (name.equals(searchedName)) {
          if (comp instanceof JTextField) {
            return ((JTextField)comp).getText().trim();
          } else if (comp instanceof ChoiceTextField) {
            return ((ChoiceTextField)comp).getValue();
          } else if (comp instanceof JComboBox) {
            return ((JComboBox)comp).getSelectedItem().toString().trim();
          } else if (comp instanceof JPanel) {
            JPanel panel = (JPanel)comp;
            for (int j = 0; j < panel.getComponentCount(); j++) {
              if (panel.getComponent(j) instanceof JTextField) {
                return ((JTextField)panel.getComponent(j)).getText();
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Checks run in order, and a failing check shows a message and returns before anything is saved:
   * empty name, then a database class that loads but is not DataFactory or a subtype, then a
   * changed name already in use.
   */
  private void validateAndSave()
  {
    String configName = configNameField.getText().trim();
    if (configName.length() == 0) {
      messages.showMessage(this, "dsc.enterConfigName");
      configNameField.requestFocus();
      return;
    }

    // This local shadows the field of the same name: it holds the form value, while the field
    // keeps the value from init.
    String databaseClassName = findPropertyValue("databaseClassName");
    if (databaseClassName != null && databaseClassName.trim().length() > 0) {
      try {
        Class<?> clazz = LoaderUtils.classForName(databaseClassName, this);
        if (!LoaderUtils.classForName("com.inet.report.database.DataFactory", this)
            .isAssignableFrom(clazz)) {
          messages.showMessage(this, "dsc.classIsNoDatabase");
          return;
        }
      } catch (ClassNotFoundException e) {
        messages.showMessageWithArgument(this, "dsc.databaseClassNotFound", databaseClassName);
      }
    }

    // A rename removes the stored configuration under the old name and creates a fresh one under
    // the new name before filling it; an unchanged name fills and saves the existing object.
    if (!configName.equals(configuration.getConfigurationName())) {
      if (DataSourceConfigurationManager.exists(configName, managerType)) {
        messages.showMessage(this, "dsc.configNameAlreadyExists");
        configNameField.requestFocus();
        return;
      }
      // remove old configuration:
      String configId = configuration.getConfigurationName();
      // A configuration without a name has nothing stored to remove.
      if (configId != null && configId.length() > 0) {
        DataSourceConfigurationManager.removeDatasourceConfiguration(configId, managerType);
      }

      // name was changed -> re-create configuration:
      configuration = DataSourceConfigurationManager.createDataSourceConfiguration(configName, managerType);
    }

    fillConfiguration(configuration);
    // Saved under managerType here, while the test configuration uses save without an argument.
    configuration.save(managerType);
    // Reached only when save returns without throwing.
    accepted = true;
  }

  /**
   * Builds the input for one property from its type code, filled in from
   * configuration.getProperty(name); unlisted codes get a plain text field and 9 gets none. The
   * dlg parameter is this dialog, used as chooser parent and for loadCatalogs.
   */
  private Component createComponent(final DriverProperty dp, final CustomizedDataSourceDialog dlg)
  {
    final String name = dp.getName();
    int type = dp.getType();
    switch (type) {
      case 3:
        JComboBox booleanCombo = new JComboBox(new Object[]{"true", "false"});
        // Any stored value except the exact string true selects false, including a missing value.
        if ("true".equals(configuration.getProperty(name))) {
          booleanCombo.setSelectedIndex(0);
        } else {
          booleanCombo.setSelectedIndex(1);
        }
        return booleanCombo;
      case 4:
      // Types 4 and 8 share a text field with a browse button; with 8 the chooser accepts only
      // directories and opens in the typed path.
      case 8:
        JPanel fileSelectPanel = new JPanel(new GridBagLayout());
        final JTextField filename = new JTextField(configuration.getProperty(name));
        JButton openButton = new JButton(messages.getIcon("openFile.gif"));
        openButton.setMargin(new Insets(0, 0, 0, 0));
        openButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            JFileChooser chooser = new JFileChooser();
            // The chooser starts from whatever is typed; approving replaces the text with the
            // absolute path, cancelling leaves it as is.
            chooser.setSelectedFile(new File(filename.getText()));
            chooser.setMultiSelectionEnabled(false);

            if (8 == type) {
              chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
              chooser.setDialogTitle(messages.getMsg("dsc.selectfolder"));
              chooser.setCurrentDirectory(new File(filename.getText()));
            }

            if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(dlg)) {
              filename.setText(chooser.getSelectedFile().getAbsolutePath());
            }
          }
        });
        fileSelectPanel.add(filename, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        fileSelectPanel.add(openButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return fileSelectPanel;
      case 7: {
        // Password field plus a save-password checkbox set from isSavePassword; fillConfiguration
        // reads both back by walking this panel's children.
        JPanel pwPanel = new JPanel(new BorderLayout());
        JPasswordField pwField = new JPasswordField(configuration.getProperty(name));
        JCheckBox pwSavingCb = new JCheckBox(messages.getMsg("savingpassword"));
        pwSavingCb.setSelected(configuration.isSavePassword());
        pwPanel.add(pwField, BorderLayout.NORTH);
        pwPanel.add(pwSavingCb, BorderLayout.SOUTH);
        return pwPanel;
      }
      case 1: {
        // With a value choice the property gets a non-editable choice list, otherwise free text.
        if (dp.hasValueChoice()) {
          ChoiceTextField vcBox = new ChoiceTextField();
          vcBox.setValueChoice(dp.getValueChoice());
          vcBox.setValue(configuration.getProperty(name));
          vcBox.setEditable(false);
          return vcBox;
        }
        return new JTextField(configuration.getProperty(name));
      }

      case 9:
        return null;

      // Catalog chooser whose entries are fetched from the database each time its popup opens.
      case 6:
        ChoiceTextField catalogChoice = new ChoiceTextField();
        catalogChoice.setValue(configuration.getProperty(name));
        catalogChoice.addPopupMenuListener(new PopupMenuListener()
        {
          // Reopening the popup below fires this listener again; the flag makes that nested call
          // do nothing.
          private boolean popupShowing;

          @Override
          public void popupMenuCanceled(PopupMenuEvent e)
          {
          }

          @Override
          public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
          {
          }

          @Override
          public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
          {
            if (!popupShowing) {
              JComboBox selector = (JComboBox)ev.getSource();
              Object selected = selector.getSelectedItem();
              // loadCatalogs connects with the current, unsaved form values and yields an empty
              // list when that fails.
              StringList catalogs = dlg.loadCatalogs();
              selector.setModel(new DefaultComboBoxModel(catalogs.toArray()));
              // Replacing the model drops the selection, so the earlier selected value is put
              // back.
              selector.setSelectedItem(selected);
              popupShowing = true;
              try {
                // Reopens the popup with the new model; the finally clears the flag even if this
                // throws.
                selector.getUI().setPopupVisible(selector, true);
              } finally {
                popupShowing = false;
              }
            }
          }
        });
        return catalogChoice;
      default:
        return new JTextField(configuration.getProperty(name));
    }
  }

  /**
   * An earlier test configuration is removed first, so at most one exists at a time. Its name is
   * the current time in hex followed by a random int in hex, so time 255 with random 16 gives
   * ff10; a negative int adds eight hex digits.
   */
  private DataSourceConfiguration createTestConfiguration()
  {
    if (testConfiguration != null) {
      removeTestConfiguration();
    }
    testConfiguration = DataSourceConfigurationManager.createDataSourceConfiguration(
        Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(new Random().nextInt()),
        4);
    fillConfiguration(testConfiguration);
    testConfiguration.save();
    return testConfiguration;
  }

  /**
   * Dereferences testConfiguration, so it may only run while one exists.
   */
  private void removeTestConfiguration()
  {
    DataSourceConfigurationManager.removeDatasourceConfiguration(testConfiguration.getConfigurationName(),
        4);
    testConfiguration = null;
  }

  /**
   * Builds a temporary configuration from the form, asks for a password if needed, validates it,
   * reports the result and removes the temporary configuration in every case.
   */
  private void testConnection()
  {
    testConfiguration = createTestConfiguration();
    try {
      String oldPassword = testConfiguration.getPassword();
      boolean passwordFieldExists = false;

      Object[] groups = propertyFields.keySet().toArray();
      for (Object group : groups) {
        Object propertyFieldsObj = propertyFields.get(group);

        if (propertyFieldsObj instanceof HashMap && ((HashMap)propertyFieldsObj).containsKey("password")) {
          passwordFieldExists = true;
          break;
        }
      }

      // Prompts only when all four hold: no password entered, saving not selected, the form has a
      // password property, and the configuration says it needs one.
      if ((oldPassword == null || oldPassword.equals("")) &&
          !testConfiguration.isSavePassword() && passwordFieldExists && testConfiguration.isNeedPassword()) {
        String password = PasswordPrompt.requestPassword(
            CustomizedDataSourceDialog.this, configuration.getConfigurationName());
        // A cancelled prompt removes the test configuration here; the finally block then sees null
        // and skips a second removal.
        if (password == null) {
          removeTestConfiguration();
          return;
        }
        testConfiguration.setPassword(password);
      }

      // A failed check arrives as an exception, and any Throwable, errors included, is shown as an
      // error message.
      testConfiguration.validate();
      String message = messages.getMsg("dsc.connectionValid");
      messages.showMessage(this, message);
    } catch (Throwable e) {
      messages.showError(this, e);
    } finally {
      if (testConfiguration != null) {
        removeTestConfiguration();
      }
    }
  }

  /**
   * Returns an open connection or null, logging failures only in debug mode. Only the driver class
   * path connects; with just a database class, that class is instantiated and null is returned.
   */
  private Connection createConnection(DataSourceConfiguration conf)
  {
    Connection connection;

    String driverLib = conf.getDriverLibrary();
    // A non-empty driver library is added to the updateable class loader before the driver class
    // is loaded.
    if (driverLib.length() != 0) {
      ((UpdateableClassLoader)LoaderUtils.getUpdateableClassLoader()).addUrlOrPath(driverLib);
    }

    String driverName = conf.getDriverClassname();
    Driver driver = null;

    if (driverName != null && driverName.trim().length() != 0) {
      try {
        driver = (Driver)LoaderUtils.classForName(driverName, this).newInstance();
        DriverManager.registerDriver(driver);
      } catch (SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        if (BaseUtils.isDebug()) {
          BaseUtils.debug("CustomizedDataSourceDialog#getConnection() - Can't locate driver: " + e.toString());
        }
        return null;
      }
      Properties props = conf.getProperties();
      // adaptUrl gets the full property set, before empty values are removed.
      String url = DataSourceConfiguration.adaptUrl(conf.getUrl(), props);
      // Keys are copied into an array first so entries can be removed while looping; null or empty
      // values are dropped before the driver sees them.
      String[] keys = props.keySet().toArray(new String[props.size()]);
      for (int i = 0; i < keys.length; i++) {
        String value = props.getProperty(keys[i]);
        if (value == null || value.length() == 0) {
          props.remove(keys[i]);
        }
      }
      if (driver != null) {
        try {
          connection = driver.connect(url, props);
          return connection;
        } catch (SQLException e) {
          if (BaseUtils.isDebug()) {
            BaseUtils.debug("CustomizedDataSourceDialog#getConnection() - Can't establish the database connection: " + e.toString());
          }
          return null;
        }
      }
    } else {
      String dbclass = conf.getDatabaseClassname();
      try {
        LoaderUtils.classForName(dbclass, this).newInstance();
      } catch (InstantiationException | ClassNotFoundException | IllegalAccessException e) {
        if (BaseUtils.isDebug()) {
          BaseUtils.debug("CustomizedDataSourceDialog#getConnection() - Can't find database class: " + e.toString());
        }
      }
    }
    return null;
  }

  /**
   * Returns catalog names for the form's current values, or an empty list when no connection can
   * be made or a SQL error occurs; the temporary configuration is removed in the finally block.
   */
  private StringList loadCatalogs()
  {
    createTestConfiguration();
    final StringList res = new StringList();
    DatabaseMetaData dbmd;
    try {
      connection = createConnection(testConfiguration);
      if (connection != null) {
        dbmd = connection.getMetaData();
        ResultSet catalogs = dbmd.getCatalogs();
        while (catalogs.next()) {
          // Column 1 of the JDBC getCatalogs result is the catalog name.
          res.addElement(catalogs.getString(1));
        }
        connection.close();
        connection = null;
      }
    } catch (SQLException sqlex) {
      if (BaseUtils.isDebug()) {
        BaseUtils.debug(sqlex.getMessage());
      }
    } finally {
      removeTestConfiguration();
    }
    return res;
  }

  /**
   * A non-empty help text already in the style sheet is returned as is. Otherwise a table of
   * display name and help per property, with a heading and column header per group, is built,
   * passed to addHelp and returned. Unlike the tabs, type 9 properties appear here too.
   */
  private String buildHelpHtml()
  {
    if (styleSheet.getHelp().length() > 0) {
      return styleSheet.getHelp();
    }
    String head = "<html>\n" +
        "  <head>\n" +
        "    <style type=\"text/css\">\n" +
        "      <!--\n" +
        "        body { font-family: Arial, Verdana; }\n" +
        "      -->\n" +
        "    </style>\n" +
        "  </head>\n" +
        "  <body>\n" +
        "    <table cellspacing=\"0\" cellpadding=\"4\">\n";

    String end =
        "    </table>" +
            "  </body>\n" +
            "</html>\n";

    StringBuffer buf = new StringBuffer();
    buf.append(head);

    String current_group = null;

    for (int i = 0; i < styleSheet.getPropertyCount(); i++) {
      DriverProperty prop = styleSheet.getDriverProperty(i);
      String name = prop.getName();
      String displayName = prop.getDisplayName();

      if (displayName == null || displayName.length() == 0) {
        displayName = messages.getMsg(name);
      }

      // A new heading starts whenever the group differs from the previous property's, with a
      // spacer row between groups.
      if (current_group != prop.getGroup()) {
        if (current_group != null) {
          buf.append("      <tr><td colspan=\"2\">&nbsp;</td></tr>");
        }
        current_group = prop.getGroup();

        String groupDisplayName = prop.getGroupDisplayName();
        if (groupDisplayName == null || groupDisplayName.length() == 0) {
          groupDisplayName = messages.getMsg(current_group);
        }

        buf.append("      <tr><td colspan=\"2\">").
            append("        <h3>").
            append(groupDisplayName).append("</h3>\n").
            append("      </td></tr>");

        buf.append("      <tr><td><b>").append(messages.getMsg("property_name")).append("</b></td>").
            append("        <td><b>").append(messages.getMsg("property_descr")).append("</b></td>").
            append("      </tr>");
      }
      buf.append("      <tr>").
          append("        <td valign=\"top\"><nobr>").append(displayName).append("</nobr></td>").
          append("        <td valign=\"top\">").append(prop.getHelp()).append("</td>").
          append("      </tr>");
    }
    buf.append(end);

    String sbuf = buf.toString();
    styleSheet.addHelp(sbuf);
    return sbuf;
  }

  /**
   * Cancel disposes, OK validates and saves, help opens a viewer of the help HTML, and check tests
   * the connection.
   */
  public void actionPerformed(ActionEvent ev)
  {
    Object source = ev.getSource();
    if (source == cancelButton) {
      dispose();
    } else if (source == okButton) {
      onOk();
    } else if (source == helpButton) {
      // The JDialog constructor taking an owner and title makes a modeless dialog, so the editor
      // stays usable while help is open.
      JDialog dlg = new JDialog(this, messages.getMsg("help") + " - " + styleSheet.getDisplayName());
      dlg.getContentPane().setLayout(new BorderLayout());
      final JScrollPane scrollPane = new JScrollPane();
      JEditorPane pane = new JEditorPane();
      pane.setContentType("text/html");
      pane.setFont(pane.getFont().deriveFont(Font.BOLD));
      pane.setText(buildHelpHtml());
      pane.setEditable(false);
      pane.setPreferredSize(new Dimension(680, 600));
      pane.setMinimumSize(new Dimension(680, 600));
      // Moves the caret to the start so the help opens scrolled to the top.
      pane.setCaretPosition(0);
      scrollPane.setViewportView(pane);
      dlg.getContentPane().add(scrollPane, BorderLayout.CENTER);
      dlg.pack();
      dlg.setVisible(true);
    } else if (source == checkConnectionButton) {
      testConnection();
    }
  }
}
