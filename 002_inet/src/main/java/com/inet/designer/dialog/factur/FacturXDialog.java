package com.inet.designer.dialog.factur;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.checker.ReportChecker;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.Engine;
import com.inet.report.FacturXSettings;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.GroupField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportException;
import com.inet.report.renderer.factur.FacturModelProvider;
import com.inet.report.renderer.factur.model.ContentType;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.FacturProfileModel;
import com.inet.report.renderer.factur.model.ProfileLevel;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Dialog to map report fields to the elements of a Factur-X profile.
 */
public class FacturXDialog extends ControlPanel
{

    /** profile level combobox **/
    private JComboBox<NamedIndex> profileCombo;

    /** aggregate data group combobox **/
    private JComboBox<String> dataGroupCombo = new JComboBox<>();

    /** search controls needed in class scope **/
    JButton searchButton = new JButton(Messages.getMessage("FacturDialog.search_button_text"));

    /** trees of xrechnung elements **/
    FacturRow globalModel, dataModel;

    /** report that this document is build for **/
    private ReportEditor reportSource;

    /** profile values for this report **/
    private ProfileLevel profileLevel = ProfileLevel.MINIMUM;

    /** table to hold global fields **/
    private FacturTable globalTable = new FacturTable();

    /** table to hold data fields **/
    private FacturTable dataTable = new FacturTable();

    /** fieldsbrowser for selection of fields **/
    private FieldBrowser fieldBrowser = new FieldBrowser(55);

    /** splitpane for tables and fieldbrowser **/
    private JSplitPane splitPane = null;

    /** modified flag for mapping changes **/
    protected boolean modified = false;

    /** data tab controls **/
    private JPanel dataPanel = new JPanel(new GridBagLayout());

    /** tab controls **/
    private JTabbedPane tabbedPane = new JTabbedPane();

    /** maps that hold index of lines on tables for searching text terms **/
    private TreeMap<String, TreeSet<Integer>> globalIndex = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** maps that hold index of lines on tables for searching text terms **/
    private TreeMap<String, TreeSet<Integer>> dataIndex = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** holds set of current rows that have been match a search */
    private TreeSet<Integer> matchRows = new TreeSet<>();

    /** the position in a set of matches that the search has navigated to */
    private int matchPosition = 0;

    /** field that examines search request and yields search results */
    private CountingTextField searchField = new CountingTextField(searchButton);

    /** table listeners kept in scope to be removed if dialog is cleaned up **/
    private TableModelListener globalModelListener;

    /** table listeners kept in scope to be removed if dialog is cleaned up **/
    private TableModelListener dataModelListener;

    /** hold word to search when initialized **/
    private String initialSearch = null;

    /** profile combo listener kept in scope to be removed before the next show **/
    private ActionListener profileListener;

    /** data group combo listener kept in scope to be removed before the next show **/
    private ItemListener dataGroupListener;

    /**
     * One dialog is shared by all shows, so tables, indexes and search text persist between
     * reports until reloaded.
     */
    private static FacturXDialog instance;

    /**
     * Constructs the dialog and creates and initializes its ui objects.
     */
    private FacturXDialog()
    {
        // The components are built once, in the constructor of the shared instance.
        super(Messages.getMessage("FacturDialog.description"));
        init();
    }

    /**
     * get the singleton instance
     * 
     * @return instance of dialog
     */
    private static @Nonnull FacturXDialog getInstance()
    {
        // Created on first use.
        if (instance == null)
        {
            instance = new FacturXDialog();
        }
        return instance;
    }

    /**
     * Initializes the content pane.
     */
    private void init()
    {
        // Column widths and the divider need real sizes, so they are set whenever the panel joins
        // a visible hierarchy.
        addAncestorListener(new AncestorListener()
        {

            @Override
            public void ancestorAdded(AncestorEvent event)
            {
                // adjust the divider
                if (splitPane != null)
                {
                    // Gives 80 percent of the width to the tables and the rest to the field
                    // browser.
                    splitPane.setDividerLocation(0.80);
                }

                // set the initial column widths
                int[] columnWidths = new int[] { 45, 10, 45 };

                // set the column widths for global table
                TableColumnModel columnModel = globalTable.getColumnModel();
                // Pixels per percent, using integer division. An 850 pixel table gives 8, so the
                // 45/10/45 split becomes 360, 80 and 360. A table not yet laid out gives 0 for
                // every column.
                int colWidth = globalTable.getSize().width / 100;

                for (int i = 0; i < columnWidths.length; i++)
                {
                    TableColumn column = columnModel.getColumn(i);
                    column.setPreferredWidth(columnWidths[i] * colWidth);
                }

                // set the column widths for data table
                columnModel = dataTable.getColumnModel();
                colWidth = dataTable.getSize().width / 100;

                for (int i = 0; i < columnWidths.length; i++)
                {
                    TableColumn column = columnModel.getColumn(i);
                    column.setPreferredWidth(columnWidths[i] * colWidth);
                }

                // set cursor to search field for instant entry
                searchField.requestFocusInWindow();

                // if word to search was supplied run search and select first match
                if (initialSearch != null)
                {
                    // setText also fires the document listener, so the search may run more than
                    // once; the last run sets the result.
                    searchField.setText(initialSearch);
                    runSearch();
                }
            }

            @Override
            public void ancestorRemoved(AncestorEvent event)
            {
            }

            @Override
            public void ancestorMoved(AncestorEvent event)
            {
            }
        });

        // set the layout for dialog
        setLayout(new GridBagLayout());

        // create combobox for profile level selection
        JLabel label = new JLabel(Messages.getMessage("FacturDialog.profile_label"));

        Vector<NamedIndex> profileItems = createProfileItems();
        profileCombo = new JComboBox<>(profileItems);
        profileCombo.setRenderer(new ProfileCellRenderer());

        JPanel profilePanel = new JPanel(new GridBagLayout());
        profilePanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        profilePanel.add(profileCombo, new GridBagConstraints(1, 0, 1, 1, 0.3, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));

        // create a field and button for searching the table for terms
        profilePanel.add(new JLabel(Messages.getMessage("FacturDialog.search_label")), new GridBagConstraints(
                2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 100, 5, 0), 0, 0));

        // A plain text field raises no attribute changes, so only insert and remove start a
        // search, on every keystroke.
        searchField.getDocument().addDocumentListener(new DocumentListener()
        {

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                runSearch();
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                runSearch();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
            }
        });

        profilePanel.add(searchField, new GridBagConstraints(3, 0, 1, 1, 0.3, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));

        // Enabled only while a search has matches.
        searchButton.setEnabled(false);
        searchButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // step to the next match, wrapping around at the end
                if (matchRows.size() > 0)
                {
                    // matchPosition is one based and selectMatch reads array[position - 1]. After
                    // the last match it is reset to 0 so the increment lands on 1. With 3 matches
                    // the sequence is 1, 2, 3, 1.
                    if (matchPosition >= matchRows.size())
                    {
                        matchPosition = 0;
                    }
                    matchPosition = matchPosition + 1;
                    searchField.setCurrent(matchPosition);
                    selectMatch(matchPosition, matchRows);
                }
                else
                {
                    runSearch();
                }
            }
        });

        profilePanel.add(searchButton, new GridBagConstraints(4, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(5, 10, 5, 0), 0, 0));
        
        // add spacer panel
        profilePanel.add(new JPanel(), new GridBagConstraints(5, 0, 1, 1, 0.5, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        
        // add the profile panel to main dialog
        add(profilePanel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        // create the table panel for global table
        JPanel tablePanel1 = new JPanel(new GridBagLayout());

        // initialize table
        globalTable.setDragEnabled(false);
        globalTable.setRowHeight(30);
        globalTable.getTableHeader().setReorderingAllowed(false);
        globalTable.getTableHeader().setDefaultRenderer(new FacturLabelRenderer());

        JScrollPane scrollPane1 = new JScrollPane(globalTable);
        globalTable.getTableHeader().setPreferredSize(new Dimension(scrollPane1.getWidth(), 30));

        // add the table to the panel
        tablePanel1.add(scrollPane1, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
        // Tab order matters: index 0 must be Global and index 1 Data, because search and selection
        // choose tables by these indexes.
        tabbedPane.add("Global", tablePanel1);

        // create data selection combobox
        JLabel dataLabel = new JLabel(Messages.getMessage("FacturDialog.record_selection_label"));

        JPanel dataLabelPanel = new JPanel(new GridBagLayout());
        dataLabelPanel.add(dataLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        dataLabelPanel.add(dataGroupCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));

        // initialize table
        dataTable.setDragEnabled(false);
        dataTable.setRowHeight(30);
        dataTable.getTableHeader().setReorderingAllowed(false);
        dataTable.getTableHeader().setDefaultRenderer(new FacturLabelRenderer());

        JScrollPane scrollPane2 = new JScrollPane(dataTable);
        dataTable.getTableHeader().setPreferredSize(new Dimension(scrollPane1.getWidth(), 30));

        // add the data level and table to data panel
        dataPanel.add(dataLabelPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        dataPanel.add(scrollPane2, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        tabbedPane.add("Data", dataPanel);

        JPanel fieldPanel = new JPanel(new GridBagLayout());
        fieldPanel.add(new JLabel(Messages.getMessage("Fieldsbrowser.DragFieldFromHere")), new GridBagConstraints(
                0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(7, 10, 1, 10), 0, 0));
        fieldPanel.add(new JScrollPane(fieldBrowser), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, fieldPanel);
        add(splitPane, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        tabbedPane.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent event)
            {
                // Row numbers in matchRows belong to the previously visible table, so navigation
                // restarts after a tab change.
                matchRows.clear();
                matchPosition = 0;
            }
        });
    }

    /**
     * execute a search on the field contents
     */
    private void runSearch()
    {
        // A new search starts before the first match. The position becomes 1 when anything matches
        // and stays 0 otherwise.
        matchPosition = 0;
        int totalMatches = 0;

        String searchTerm = searchField.getText();

        // An empty term leaves matchRows as it was, but the total is 0 and the button is disabled,
        // so old matches cannot be navigated.
        if (searchTerm.length() > 0)
        {
            String[] split = searchTerm.split(" ");

            String[] matches = null;
            // A term that starts with "BT" and ends in a space is kept whole, because split would
            // drop the trailing space. findRows needs that space to require an exact key instead
            // of a prefix. "BT-1 " finds only the key "BT-1", while "BT-1" also finds "BT-10" and
            // "BT-11".
            if (searchTerm.startsWith("BT") && searchTerm.endsWith(" "))
            {
                matches = new String[] { searchTerm };
            }
            else
            {
                matches = searchTerm.split(" ");
            }

            TreeSet<Integer> rowResult = new TreeSet<>();
            for (String term : matches)
            {
                // Keys are stored uppercase and the index map ignores case, so the case of the
                // typed term does not matter.
                TreeSet<Integer> currentRows = findRows(term.toUpperCase());
                // The first term that yields rows seeds the result. Each later term removes the
                // rows it does not match, and the loop stops once nothing is left.
                if (rowResult.isEmpty())
                {
                    rowResult = currentRows;
                }
                else
                {
                    for (Integer value : rowResult.toArray(new Integer[0]))
                    {
                        if (!currentRows.contains(value))
                        {
                            rowResult.remove(value);
                        }
                    }

                    if (rowResult.isEmpty())
                    {
                        break;
                    }
                }
            }

            matchRows = rowResult;

            totalMatches = matchRows.size();
            if (totalMatches > 0)
            {
                // a new search always starts with the first match
                matchPosition = matchPosition + 1;
                selectMatch(matchPosition, matchRows);
            }

            searchField.setCurrent(matchPosition);
        }

        if (totalMatches > 0)
        {
            searchButton.setEnabled(true);
        }
        else
        {
            searchButton.setEnabled(false);
        }

        searchField.setTotal(totalMatches);
    }

    /**
     * find matches for a single word of the total search term
     * 
     * @param term is sigle string of one word to match to index
     * @return list of matches from the index
     */
    private TreeSet<Integer> findRows(String term)
    {
        // remove any symbols that may not conform to a simple word
        String regex = "[^\\w\\s-]";
        String replacement = "";
        String cleaned = term.replaceAll(regex, replacement);

        int selectedTabIndex = tabbedPane.getSelectedIndex();
        TreeMap<String, TreeSet<Integer>> index = globalIndex;
        // Tab 0 is Global and tab 1 is Data, following the order in which init adds the tabs.
        if (selectedTabIndex == 1)
        {
            index = dataIndex;
        }

        TreeSet<Integer> rows = new TreeSet<>();

        for (String key : index.keySet())
        {
            // check if we only have trailing space which would indicate we don't search for substring
            if (cleaned.endsWith(" "))
            {
                // remove trailing space and then test for equality
                if (key.equals(cleaned.trim()))
                {

                    rows.addAll(index.get(key));
                }
            }
            // check if key starts with search term
            else if (key.startsWith(cleaned))
            {
                rows.addAll(index.get(key));
            }
        }

        // When the visible tab has no match, the other tab is searched. On success that tab is
        // selected and navigation is reset, because row numbers now refer to a different table.
        // This runs per term, so with several terms the later ones start from the newly selected
        // tab.
        if (rows.size() == 0)
        {
            // if we didn't find anything check other table
            int nextSelectedTab = 0;
            if (selectedTabIndex == 0)
            {
                nextSelectedTab = 1;
            }

            index = globalIndex;
            if (nextSelectedTab == 1)
            {
                index = dataIndex;
            }

            for (String key : index.keySet())
            {
                // check if we only have trailing space which would indicate we don't search for substring
                if (cleaned.endsWith(" "))
                {
                    // remove trailing space and then test for equality
                    if (key.equals(cleaned.trim()))
                    {
                        rows.addAll(index.get(key));
                    }
                }
                // check if key starts with search term
                else if (key.startsWith(cleaned))
                {
                    rows.addAll(index.get(key));
                }
            }

            if (rows.size() > 0)
            {
                // Selecting a tab also fires the tab change listener, which clears matchRows and
                // matchPosition as well.
                tabbedPane.setSelectedIndex(nextSelectedTab);
                matchPosition = 0;
                matchRows.clear();
            }
        }

        return rows;
    }

    /**
     * scrolls through found rows to select matched row instance found
     * 
     * @param startFrom one based position of the match to select
     * @param matchCandidates the rows that matched the search
     */
    protected void selectMatch(int startFrom, @Nonnull TreeSet<Integer> matchCandidates)
    {
        Integer[] array = matchCandidates.toArray(new Integer[0]);
        // startFrom is one based; a value of 0 or above the candidate count raises an index
        // exception.
        Integer row = array[startFrom - 1];

        int selectedTabIndex = tabbedPane.getSelectedIndex();
        FacturTable table = globalTable;
        if (selectedTabIndex == 1)
        {
            table = dataTable;
        }

        Rectangle cellRect = table.getCellRect(row.intValue(), 0, false);
        // Both tables sit directly in a JScrollPane, so their parent is the viewport this cast
        // expects.
        JViewport port = (JViewport) table.getParent();

        if (row >= 0 && row < table.getRowCount())
        {
            table.setRowSelectionInterval(row, row);
        }

        // test to see if we scrolled past the bounds of table
        if (cellRect.y > port.getViewSize().height)
        {
            // if we are jumping to end of long table we need it to appear
            new Thread(() -> {
                try
                {
                    // sleep long enough to let the table scroll up to end
                    Thread.sleep(100);
                    port.setViewPosition(new Point(0, cellRect.y));
                    port.repaint();
                }
                catch (InterruptedException e1)
                {
                }
            }).start();

        }
        else
        {
            // scroll to selected row
            port.setViewPosition(new Point(0, cellRect.y));
        }
    }

    /**
     * load the settings stored in the document settings
     * 
     * @param skipDataMapping true to take the profile level from the combobox, false to take it from the report settings
     */
    private void loadSettings(boolean skipDataMapping)
    {
        FacturXSettings settings = null;
        try
        {
            settings = reportSource.getEngine().getFacturXSettings();
            ProfileLevel currentLevel = settings.getProfile();

            if (skipDataMapping)
            {
                // The level is read from the combo and matched by its level number, and the
                // mapping counts as changed. The saved field mappings are still read from the
                // report settings below.
                NamedIndex selectedValue = (NamedIndex) profileCombo.getSelectedItem();
                for (ProfileLevel level : ProfileLevel.values())
                {
                    if (level.level == selectedValue.getIndex())
                    {
                        profileLevel = level;
                        modified = true;
                        break;
                    }
                }
            }
            else
            {
                // profileLevel is assigned before the combo selection changes. The combo action
                // listener, once show has registered it, then finds the levels equal and does not
                // reload.
                profileLevel = currentLevel;
                for (int i = 0, ii = profileCombo.getItemCount(); i < ii; i++)
                {
                    if (profileCombo.getItemAt(i).getIndex() == profileLevel.level)
                    {
                        profileCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }

            GroupField dataGroup = settings.getDataGroup();
            if (dataGroup != null)
            {
                // Combo entry 0 is the detail section and the group entries follow it, so the
                // stored group's position is shifted by one.
                dataGroupCombo.setSelectedIndex(dataGroup.indexOf() + 1);
            }

            // Keys are element paths. A key of the form "X#n" with n above 0 maps into copy number
            // n of the repeating group that contains X. For example, "X#2" gives usedPath "X" and
            // number 2. An unparsable or non-positive suffix is ignored.
            HashMap<String, Field> fields = settings.getFields();

            // Without a provider the models are not rebuilt. The tables are then bound to whatever
            // globalModel and dataModel held before, which is null on first use.
            FacturModelProvider factur = ServerPluginManager.getInstance().getOptionalInstance(FacturModelProvider.class);

            if (factur != null)
            {
                // access the profile model and get the root of its hierarchy tree
                FacturProfileModel profileMode = factur.getProfileMode(profileLevel);
                // Both tables listen to the profile model for changes of required state.
                profileMode.addRequiredChangesListener(globalTable);
                profileMode.addRequiredChangesListener(dataTable);
                FacturModelNode profileModel = profileMode.getRoot();
                FacturTreeNode buildTree = buildTree(new FacturTreeNode(profileModel, null, null, false), profileModel, fields, false);

                // add in extra groups mapped for repeating linking records
                for (String path : fields.keySet())
                {
                    if (path.contains("#"))
                    {
                        int sharpPos = path.indexOf('#');
                        String usedPath = path.substring(0, sharpPos);
                        String numberRef = path.substring(sharpPos + 1);
                        int number = 0;
                        try
                        {
                            number = Integer.valueOf(numberRef);
                        }
                        catch (NumberFormatException e)
                        {
                            // reset value to zero on failure to parse
                            number = 0;
                        }

                        if (number > 0)
                        {
                            // find item referenced by saved value
                            FacturTreeNode unNumberedNode = findNodeByPath(buildTree, usedPath);

                            // find nearest parent node with name BG
                            FacturTreeNode nodeToCopy = unNumberedNode == null ? null : unNumberedNode.getParentNode();
                            while (nodeToCopy != null)
                            {
                                // The copied unit is the nearest ancestor whose business terms
                                // mention "BG". Without such an ancestor no copy is made and the
                                // mapping is not applied.
                                if (nodeToCopy.getModelNode().getBusinessTerms().toString().contains("BG"))
                                {
                                    break;
                                }
                                nodeToCopy = nodeToCopy.getParentNode();
                            }

                            if (nodeToCopy != null)
                            {
                                FacturTreeNode groupNode = nodeToCopy.deepCopy();
                                boolean appended = false;

                                // scan siblings until you find a copy at correct number if saved data has expected
                                // node replace with retrieved element
                                List<FacturTreeNode> children = nodeToCopy.getParentNode().getChildren();
                                for (FacturTreeNode child : children)
                                {
                                    // An existing sibling with the same path and number is reused.
                                    // Several saved fields for copy n therefore land in one copy
                                    // instead of creating a copy each.
                                    if (child.getPath().equals(groupNode.getPath()))
                                    {
                                        if (child.getNodeNumber() == number)
                                        {
                                            // found saved item so use the one showing in table
                                            groupNode = child;
                                            appended = true;
                                            break;
                                        }
                                    }
                                }

                                if (!appended)
                                {
                                    // new item being added needs to be added to tree
                                    groupNode.setNodeNumber(number);
                                    // Every node of the copy, not only its top, carries number n.
                                    applyNodeNumber(groupNode, number);

                                    // insert the copy directly after the group it was copied from
                                    int nodeToCopyIndex = children.indexOf(nodeToCopy);
                                    // The copy goes directly after its template. It is appended
                                    // when the template is the last child or is not found among
                                    // the children.
                                    if (nodeToCopyIndex == -1 || children.size() == nodeToCopyIndex + 1)
                                    {
                                        nodeToCopy.getParentNode().addChild(groupNode);
                                    }
                                    else
                                    {
                                        nodeToCopy.getParentNode().addChild(nodeToCopyIndex + 1, groupNode);
                                    }
                                }

                                // The mapped node is located inside the copy by the path of the
                                // unnumbered node from the template.
                                FacturTreeNode referenceNode = findNodeByPath(groupNode, unNumberedNode.getPath().toString());
                                Field field = fields.get(path);
                                FacturRow newRow = new FacturRow(referenceNode);
                                newRow.setMapping(new FieldMapping(field));
                            }
                        }
                    }
                }

                // wrap the top level node with the table row holder
                globalModel = new FacturRow(buildTree);

                // access the profile model and get the root of its hierarchy tree
                profileModel = profileMode.getRoot();
                buildTree = buildTree(new FacturTreeNode(profileModel, null, null, false), profileModel, fields, true);

                // wrap the top level node with the table row holder
                dataModel = new FacturRow(buildTree);
            }

            // set the tree to the tables
            globalTable.bindTreeModel(globalModel);

            // expand the hierarchy tree to reveal nodes
            boolean expandFinished = false;
            // Expanding a row inserts its children below it, and each pass only reaches the rows
            // counted before the pass began. Passes therefore repeat until one adds no rows. For
            // example, a root showing 1 row may grow to 6, then to 20, and the loop stops once a
            // pass leaves 20 unchanged.
            while (expandFinished == false)
            {
                int countRows = globalTable.getRowCount();
                for (int r = 0; r < countRows; r++)
                {
                    globalTable.expandTreeRow(r);
                }

                expandFinished = countRows == globalTable.getRowCount();
            }

            // add a model listener to synchronize map with current table values
            globalModelListener = new TableModelListener()
            {

                @Override
                public void tableChanged(TableModelEvent event)
                {
                    modified = true;
                    int row = event.getFirstRow();
                    // Events whose first row is 0 or below, including HEADER_ROW (-1) for
                    // structure changes, skip the index update but still set modified.
                    if (row > 0)
                    {
                        onTableChanged(row, true, event.getType());
                    }
                }
            };
            globalTable.getModel().addTableModelListener(globalModelListener);

            // loop through the hierarchy tree and add the row ids to the search map
            globalIndex.clear();
            int maxRows = globalTable.getRowCount();
            for (int r = 0; r < maxRows; r++)
            {
                // get the value and build index for type and field name
                FacturRow value = (FacturRow) globalTable.getValueAt(r, 1);
                String columnText = value.getDisplayText();
                String regex = "[^\\w\\s-]";
                String replacement = "";
                columnText = columnText.replaceAll(regex, replacement).trim();

                // split text on spaces and add each term to the index
                String[] split = columnText.split(" ");
                for (String term : split)
                {
                    addRowIndex(globalIndex, r, term);
                }

                if (value.hasFieldType())
                {
                    String businessTermText = value.getBusinessTermsText();

                    // "BT-1,BT-2" yields the keys "BT-1" and "BT-2"; the parts are not trimmed.
                    split = businessTermText.split(",");
                    for (String term : split)
                    {
                        addRowIndex(globalIndex, r, term);
                    }
                }

                if (value.getMapping() != null)
                {
                    // build index for the display text of the mapped field
                    columnText = value.getMapping().getDisplayText();
                    // findRows strips quotes from search terms, so quotes are also removed here
                    // for the two to match.
                    columnText = columnText.replaceAll("\"", "").trim();
                    addRowIndex(globalIndex, r, columnText);
                }
            }

            // set the tree to the tables
            dataTable.bindTreeModel(dataModel);

            // expand the hierarchy tree to reveal nodes
            expandFinished = false;
            while (expandFinished == false)
            {
                int countRows = dataTable.getRowCount();
                for (int r = 0; r < countRows; r++)
                {
                    dataTable.expandTreeRow(r);
                }

                expandFinished = countRows == dataTable.getRowCount();
            }

            // add a model listener to synchronize map with current table values
            dataModelListener = new TableModelListener()
            {
                @Override
                public void tableChanged(TableModelEvent event)
                {
                    modified = true;
                    int row = event.getFirstRow();
                    // Same rule as the global listener: first rows of 0 or below only set
                    // modified.
                    if (row > 0)
                    {
                        onTableChanged(row, false, event.getType());
                    }
                }
            };
            dataTable.getModel().addTableModelListener(dataModelListener);

            // loop through the hierarchy tree and add the row ids to the search map
            dataIndex.clear();
            maxRows = dataTable.getRowCount();
            for (int r = 0; r < maxRows; r++)
            {
                // get the value and build index for type and field name
                FacturRow value = (FacturRow) dataTable.getValueAt(r, 1);
                String columnText = value.getDisplayText();
                String regex = "[^\\w\\s-]";
                String replacement = "";
                columnText = columnText.replaceAll(regex, replacement).trim();

                // split text on spaces and add each term to the index
                String[] split = columnText.split(" ");
                for (String term : split)
                {
                    addRowIndex(dataIndex, r, term);
                }

                if (value.hasFieldType())
                {
                    String businessTermText = value.getBusinessTermsText();

                    split = businessTermText.split(",");
                    for (String term : split)
                    {
                        addRowIndex(dataIndex, r, term);
                    }
                }

                if (value.getMapping() != null)
                {
                    // build index for the display text of the mapped field
                    columnText = value.getMapping().getDisplayText();
                    columnText = columnText.replaceAll("\"", "").trim();
                    addRowIndex(dataIndex, r, columnText);
                }
            }
        }
        catch (ReportException e)
        {
            // log the error
            DesignerLog.logError(e);
        }
    }

    /**
     * set node number in node and all its children
     * 
     * @param nodeToSeek the node to number
     * @param number the number to set numbered node to
     */
    private void applyNodeNumber(FacturTreeNode nodeToSeek, int number)
    {
        nodeToSeek.setNodeNumber(number);

        for (FacturTreeNode child : nodeToSeek.getChildren())
        {
            applyNodeNumber(child, number);
        }
    }

    /**
     * find navigable node from saved path
     * 
     * @param node current node to test for match
     * @param nodeToSeek path name we are searching for
     * @return navitagble node or null if no match found
     */
    private FacturTreeNode findNodeByPath(FacturTreeNode node, String nodeToSeek)
    {
        if (node == null)
        {
            return null;
        }

        // Paths are compared as strings; the first match in depth first order wins.
        if (node.getPath().toString().equals(nodeToSeek))
        {
            return node;
        }

        for (FacturTreeNode child : node.getChildren())
        {
            FacturTreeNode found = findNodeByPath(child, nodeToSeek);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * update the search index of a table after a change of one of its rows
     * 
     * @param row the changed row
     * @param globalTab true for the global table, false for the data table
     * @param type the type of the table model event
     */
    protected void onTableChanged(int row, boolean globalTab, int type)
    {
        FacturTable table = globalTable;
        TreeMap<String, TreeSet<Integer>> index = globalIndex;
        if (!globalTab)
        {
            table = dataTable;
            index = dataIndex;
        }

        // add term nodes to index for each table cell
        FacturRow value = (FacturRow) table.getModel().getValueAt(row, 2);
        if (type == TableModelEvent.INSERT)
        {
            // get the term from the value and find matching rows
            FieldMapping mapping = value.getMapping();
            if (mapping != null)
            {
                String columnText = mapping.getDisplayText();
                columnText = columnText.replaceAll("\"", "").trim();
                addRowIndex(index, row, columnText);
            }
        }
        else if (type == TableModelEvent.UPDATE)
        {
            // remove row from all indexes it exists in
            removeUnmatchedRow(row, index, value);

            // get the term from the value and find matching rows
            FieldMapping mapping = value.getMapping();
            if (mapping != null)
            {
                String columnText = mapping.getDisplayText();
                columnText = columnText.replaceAll("\"", "").trim();
                addRowIndex(index, row, columnText);
            }
        }
        else if (type == TableModelEvent.DELETE)
        {
            // remove row from all indexes it exists in
            removeUnmatchedRow(row, index, value);
        }
    }

    /**
     * remove a row from any index entry that does not match
     * 
     * @param row the row to remove
     * @param index the search index
     * @param value the current value of the row
     */
    private void removeUnmatchedRow(int row, TreeMap<String, TreeSet<Integer>> index, FacturRow value)
    {
        // remove row from all indexes it exists in except current value
        String columnText = value.getDisplayText();
        // Display words and business terms are compared with the keys exactly as they are. A key
        // from the row's previous mapping text loses this row unless it also equals one of them.
        // Keys left with an empty row set stay in the map and simply contribute no rows.
        String[] displayText = columnText.split(" ");

        columnText = value.getBusinessTermsText();
        String[] businessText = columnText.split(",");

        // Keys are copied before the loop; only row sets change, never the key set.
        String[] keys = index.keySet().toArray(new String[0]);
        for (String key : keys)
        {
            // check that these keys have nothing to do with this cell value
            if (!Arrays.stream(displayText).anyMatch(key::equals) && !Arrays.stream(businessText).anyMatch(key::equals))
            {
                TreeSet<Integer> rowList = index.get(key);
                if (rowList.contains(row))
                {
                    rowList.remove(row);
                    index.put(key, rowList);
                }
            }
        }
    }

    /**
     * add value to one of the row indexes tied to value that may have changed
     * 
     * @param index the search index
     * @param row the row the term occurs in
     * @param term the term to index
     */
    private void addRowIndex(TreeMap<String, TreeSet<Integer>> index, int row, String term)
    {
        // index term to row it occurs in
        term = term.toUpperCase();
        // Terms are stored uppercase and a row is recorded once per term; an empty term becomes an
        // empty key.
        if (index.containsKey(term))
        {
            TreeSet<Integer> rowSet = index.get(term);
            if (!rowSet.contains(row))
            {
                rowSet.add(row);
                index.replace(term, rowSet);
            }
        }
        else
        {
            // no row for this term yet
            TreeSet<Integer> rowTSET = new TreeSet<>();
            rowTSET.add(row);
            index.put(term, rowTSET);
        }
    }

    /**
     * Build the tree that represents the model definition
     * 
     * @param parent tree node for the given model node
     * @param profileModel model node to build the tree from
     * @param fieldMap the saved field mappings by path
     * @param removeNodes true to build the tree of the data tab, false for the global tab
     * @return the parent node or null if the leaf should not be added
     */
    private FacturTreeNode buildTree(FacturTreeNode parent, FacturModelNode profileModel, HashMap<String, Field> fieldMap, boolean removeNodes)
    {
        // add children to node
        List<FacturModelNode> children = profileModel.getChildren();
        // The data tree keeps leaves only under required parents, and the global tree keeps them
        // only under non-required parents. Each leaf therefore appears on exactly one tab.
        if (children.size() == 0)
        {
            if (profileModel.isAttribute())
            {
                // get the parent
                profileModel.getParent();
            }

            // test removing node based on leaf condition, combination of parent and leaf states
            // is needed to indicate node removal for terminal nodes
            if ((removeNodes && !parent.isRequired()) || (!removeNodes && parent.isRequired()))
            {
                // return null indicating we should not add this leaf
                return null;
            }
        }
        else
        {
            for (FacturModelNode child : children)
            {
                ContentType type2 = child.getType();

                if (type2 != null)
                {
                    // Numeric types list their valid values bare and other types list them quoted,
                    // each followed by " // " and its display name. The sorted list is registered
                    // as possible values under the element path.
                    boolean numberCheck = Number.class.isAssignableFrom(type2.getRepresentation());
                    ArrayList<String> optionList = new ArrayList<>();
                    List<String> validValues = type2.getValidValues();
                    if (validValues != null)
                    {
                        for (String val : validValues)
                        {
                            if (numberCheck)
                            {
                                optionList.add(val + " // " + type2.getValueDisplayName(val));
                            }
                            else
                            {
                                optionList.add("\"" + val + "\" // " + type2.getValueDisplayName(val));
                            }
                        }

                        Collections.sort(optionList);
                        PropertyConstants.getInstance().addPossiblePropertyValues(child.getPath().toString(), optionList);
                    }
                }

                // add node to parent
                FacturTreeNode newNode = new FacturTreeNode(child, parent, null,
                        parent.isRequired() || child.getName().equals("IncludedSupplyChainTradeLineItem"));

                // add any child nodes of this node
                newNode = buildTree(newNode, child, fieldMap, removeNodes);

                // test for conditions we want to exclude from the factur x tree
                if (newNode != null)
                {
                    // Three kinds of node are excluded: untyped nodes without children, nodes
                    // whose business terms include BT-24, and, under a node named "true" or
                    // "false", children whose only child is "Indicator". Everything else follows
                    // the tab rule: the global tree takes non-required nodes, and the data tree
                    // takes nodes that are, or contain, a required node.
                    if (newNode.getModelNode().getType() == null && newNode.getChildren().size() == 0)
                    {
                        // not allowed to exist
                    }
                    else if (newNode.getModelNode().getBusinessTerms() != null && newNode.getModelNode().getBusinessTerms().contains("BT-24"))
                    {
                        // business term BT-24 is omitted
                    }
                    else if ("true".equals(profileModel.getName()) || "false".equals(profileModel.getName()))
                    {
                        // indicator children are omitted
                        if (child.getChildren().size() == 1 && "Indicator".equals(child.getChildren().get(0).getName()))
                        {
                            // skip this one
                        }
                        else
                        {
                            // add the current node to its parent if node is allowed to exist
                            if (removeNodes || !newNode.isRequired())
                            {
                                // add required for groups with required children only on data tab
                                if (removeNodes && !hasRequiredNode(newNode))
                                {
                                    // node is not required
                                }
                                else
                                {
                                    parent.addChild(newNode);
                                }
                            }
                        }
                    }
                    else
                    {
                        // add the current node to its parent if node is allowed to exist
                        if (removeNodes || !newNode.isRequired())
                        {
                            // add required for groups with required children only on data tab
                            if (removeNodes && !hasRequiredNode(newNode))
                            {
                                // node is not required
                            }
                            else
                            {
                                parent.addChild(newNode);
                            }
                        }
                    }
                }
            }
        }

        // Only typed nodes get a row object, and the saved field for the node's path becomes its
        // mapping.
        if (parent != null && parent.getModelNode().getType() != null)
        {
            // instance is allowed to exist so wrap the top level node with the table row holder
            FacturRow newRow = new FacturRow(parent);

            // test if node has mapping in Designer
            if (fieldMap.containsKey(parent.getPath().toString()))
            {
                newRow.setMapping(new FieldMapping(fieldMap.get(parent.getPath().toString())));
            }
        }

        // null is returned only for dropped leaves, which the caller leaves out.
        return parent;
    }

    /**
     * test subtree for required node, allows data groups to mark true
     */
    private boolean hasRequiredNode(FacturTreeNode node)
    {
        // Depth first search that stops at the first required node.
        if (node.isRequired())
        {
            return true;
        }

        for (FacturTreeNode child : node.getChildren())
        {
            if (hasRequiredNode(child))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * for all the profile designations, create a element for the group combo box
     */
    private Vector<NamedIndex> createProfileItems()
    {
        Vector<NamedIndex> data = new Vector<>();

        ProfileLevel[] profiles = ProfileLevel.values();
        FacturModelProvider factur = ServerPluginManager.getInstance().getSingleInstance(FacturModelProvider.class);
        for (ProfileLevel profileLevel : profiles)
        {
            // The combo shows the provider's "name" profile data and keeps the level number as its
            // index.
            data.add(new NamedIndex(profileLevel.level, factur.getProfileData(profileLevel, "name")));
        }

        return data;
    }

    /**
     * Opens the shared dialog for a report, with the saved bounds or else the desktop inset by 100
     * pixels per side, and optionally preselects a search. Without a report there are no settings
     * to edit, and no dialog is shown.
     */
    public static void show(@Nullable ReportEditor reportSource, @Nullable String searchText)
    {
        if (reportSource == null)
        {
            return;
        }
        FacturXDialog instance = getInstance();
        instance.reportSource = reportSource;
        ControlManager manager = new HelpControl(instance, null);
        JDesktopPane parent = DesignerFrame.instance.getDesktopPane();
        JDialog dialog = ControlDialog.create(manager, parent, Messages.getMessage("FacturDialog.title"));
        manager.setSelected(instance);
        Rectangle bounds = DesignerApp.getBounds(instance.getClass());
        if (bounds == null)
        {
            Dimension size = parent.getSize();
            // A 1200 x 800 desktop gives a 1000 x 600 dialog placed 100 pixels in from its top
            // left corner.
            dialog.setSize(size.width - 200, size.height - 200);
            int locDesktopX = parent.getLocationOnScreen().x;
            int locDesktopY = parent.getLocationOnScreen().y;
            dialog.setLocation(locDesktopX + 100, locDesktopY + 100);
        }
        else
        {
            dialog.setBounds(bounds);
        }
        dialog.setResizable(true);

        if (reportSource != null && reportSource.getEngine() != null)
        {
            // set the fields of the editor context so our mapped field can use it
            instance.fieldBrowser.setEditorContext(reportSource);
        }

        // Fills the group combo and loads the settings. This runs before the combo listeners
        // below are registered, so loading neither reloads nor marks changes.
        instance.profileCombo.removeActionListener(instance.profileListener);
        instance.dataGroupCombo.removeItemListener(instance.dataGroupListener);
        instance.refreshGroups();

        // add an action listener to profile combobox to test for change
        instance.profileCombo.addActionListener(instance.profileListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Reloading happens only when the chosen level differs from the current one; the
                // search then reruns on the new tables.
                NamedIndex source = (NamedIndex) ((JComboBox<?>) (e.getSource())).getSelectedItem();
                if (source.getIndex() != instance.profileLevel.level)
                {
                    instance.loadSettings(true);
                    instance.runSearch();
                }
            }
        });

        // add an item listener to data group combobox to test for change
        instance.dataGroupCombo.addItemListener(instance.dataGroupListener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent event)
            {
                if (event.getStateChange() == ItemEvent.SELECTED)
                {
                    Engine engine;
                    try
                    {
                        engine = instance.reportSource.getEngine();
                        FacturXSettings settings = engine.getFacturXSettings();
                        GroupField dataGroup = null;

                        // find selected level to use
                        int dataLevelIndex = instance.dataGroupCombo.getSelectedIndex();
                        // Index 0 is the detail section and means no group; index i selects group
                        // i.
                        if (dataLevelIndex > 0)
                        {
                            dataGroup = engine.getGroup(dataLevelIndex).getGroupNameField();
                        }

                        // Only a selection that differs from the stored group marks the dialog
                        // modified. The setting itself is written in commit.
                        if (!Objects.equals(settings.getDataGroup(), dataGroup))
                        {
                            instance.modified = true;
                        }
                    }
                    catch (ReportException e1)
                    {
                        // log the exception
                        DesignerLog.logError(e1);
                    }
                }
            }
        });

        instance.requestVerify();
        // Set before the dialog becomes visible, so ancestorAdded runs the search once the tables
        // have their size.
        instance.initialSearch = searchText;

        dialog.setVisible(true);
        // The final bounds are stored per class and reused by the next show.
        DesignerApp.setBounds(instance.getClass(), dialog.getBounds());
    }

    /**
     * refresh data levels in dialog to account for changed values in designer
     */
    private void refreshGroups()
    {
        // sync factur with any new data groups and unsorted data level
        dataGroupCombo.removeAllItems();
        // Entry 0 is the detail section, followed by one entry per group from 1 to the group
        // count, so the combo index equals the group number.
        dataGroupCombo.addItem(Messages.getMessage1("FacturDialog.record_calculate_for_each_data", Messages.getMessage("FacturDialog.detail_section")));

        Engine engine = reportSource.getEngine();
        try
        {
            int groupCount = engine.getGroupCount();
            for (int i = 1; i <= groupCount; i++)
            {
                dataGroupCombo.addItem(Messages.getMessage1("FacturDialog.record_calculate_for_each_group", engine.getGroup(i).getGroupNameField().getName()));
            }
        }
        catch (ReportException e1)
        {
            DesignerLog.logError(e1);
        }

        // Settings load after the combo is filled, so the stored group can be selected.
        loadSettings(false);
    }

    /**
     * Save all the entered content in the tree table ui to a document property
     */
    @Override
    public void commit()
    {
        try
        {
            FacturXSettings settings = reportSource.getEngine().getFacturXSettings();

            // set the profile level
            settings.setProfile(profileLevel);

            // set the data group
            int dataLevelIndex = dataGroupCombo.getSelectedIndex();
            if (dataLevelIndex > 0)
            {
                settings.setDataGroup(reportSource.getEngine().getGroup(dataLevelIndex).getGroupNameField());
            }
            else
            {
                settings.setDataGroup(null);
            }

            // clear all saved mappings first
            settings.clearMappings();

            // access the hierarchy tree
            TableModel model = globalTable.getModel();

            // loop through the hierarchy tree
            int maxRows = model.getRowCount();
            for (int r = 0; r < maxRows; r++)
            {
                // get the value
                FacturRow value = (FacturRow) model.getValueAt(r, 2);
                FacturTreeNode node = (FacturTreeNode) model.getValueAt(r, 0);

                // A row is stored only if it has a mapping, and then only if its field is null,
                // its parent has no type, or its parent has a fieldRef.
                if ((value.getMapping() == null || value.getMapping().getField() == null
                        || node.getParentNode().getModelNode().getType() == null || node.getParentNode().fieldRef != null)
                        && value.getMapping() != null)
                {
                    // it is system field or sql expression
                    Field field = value.getMapping().getField();
                    // Fields that pass both numeric checks are renamed to the element path on the
                    // field object itself before being stored.
                    if (field != null && field.getType() == 13)
                    {
                        if (((FormulaField) field).getFormulaType() == 3)
                        {
                            field.setName(value.getPath().toString());
                        }
                    }

                    settings.put(value.getModelNode(), field);
                }
            }

            // access the hierarchy tree
            TableModel model2 = dataTable.getModel();

            // loop through the hierarchy tree
            maxRows = model2.getRowCount();
            for (int r = 0; r < maxRows; r++)
            {
                // get the value
                FacturRow value = (FacturRow) model2.getValueAt(r, 2);
                FacturTreeNode node = (FacturTreeNode) model2.getValueAt(r, 0);

                if ((value.getMapping() == null || value.getMapping().getField() == null
                        || node.getParentNode().getModelNode().getType() == null || node.getParentNode().fieldRef != null)
                        && value.getMapping() != null)
                {
                    // it is system field or sql expression
                    Field field = value.getMapping().getField();
                    if (field != null && field.getType() == 13)
                    {
                        if (((FormulaField) field).getFormulaType() == 3)
                        {
                            field.setName(value.getPath().toString());
                        }
                    }

                    settings.put(value.getModelNode(), field);
                }
            }

            // there was a change on mapping
            if (modified)
            {
                // The undo step, repaint and checker refresh happen only after a change. Resetting
                // modified keeps the next commit quiet unless more edits follow.
                DesignerFrame.instance.getModel().getActiveEditor().addUndoStep(Messages.getMessage("FacturDialog.mapping_changed"), true);
                modified = false;

                // repaint the designer
                DesignerFrame.instance.repaint();

                // refresh the report checker
                ReportChecker.getInstance().requestRefresh(128);
            }
        }
        catch (Exception e)
        {
            DesignerMessages.showError(e);
        }
    }

    /**
     * Besides the base clean up, removes the table listeners registered by the latest
     * loadSettings.
     */
    @Override
    public void cleanUp()
    {
        super.cleanUp();
        globalTable.getModel().removeTableModelListener(globalModelListener);
        dataTable.getModel().removeTableModelListener(dataModelListener);
    }

    @Override
    public @Nonnull String help()
    {
        // Help topic key for this dialog.
        return "factur-x";
    }

    /**
     * Renderer for the rows in the profile combo box
     */
    class ProfileCellRenderer extends BasicComboBoxRenderer
    {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // super sets colors and text from the value. The text is then replaced with the
            // profile name, and this is returned because it is the configured component.
            Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null)
            {
                NamedIndex instance = (NamedIndex) value;
                this.setText(instance.getName());
                this.setBorder(new EmptyBorder(0, 5, 0, 0));
            }

            // Fixes each row at 20 pixels high.
            renderer.setPreferredSize(new Dimension(0, 20));

            return this;
        }
    }
}
