/*
 * Shows a dialog panel where the user maps report fields to the elements of a Factur-X profile
 * model, and writes the result into the report's FacturXSettings. A single shared panel is reused:
 * open sets the editor, reloads the data and shows the dialog, and commit stores the profile and
 * the mappings. reload builds two trees from the same profile model: one holds the rows that carry
 * no required flag, and the other holds the subtrees that contain a flagged row. Each tree is
 * bound to its own tab's table, and each table gets a word index built from its rows. applySearch
 * and findMatchingRows use these indexes to find rows, and showMatch selects and scrolls to one
 * hit at a time.
 */
package com.inet.designer.dialog.factur;

import com.inet.designer.Designer;
import com.inet.designer.DesignerControlManager;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerUtils;
import com.inet.designer.checker.CheckerManager;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.Engine;
import com.inet.report.FacturXSettings;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportException;
import com.inet.report.renderer.factur.FacturProvider;
import com.inet.report.renderer.factur.model.ContentType;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.FacturProfileModel;
import com.inet.report.renderer.factur.model.ProfileLevel;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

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
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Panel for mapping report fields to the Factur-X elements.
 */
public class FacturXPanel extends ControlPanel {

    /**
     * Its entries come from createProfileItems. The listener added in open calls reload(true) when
     * the chosen code differs from profileLevel.
     */
    private JComboBox<FacturOption> profileCombo;

    /**
     * Filled by refreshRecordOptions: first a detail-section entry, then one entry per report
     * group in group order.
     */
    private JComboBox<String> recordSelectionCombo = new JComboBox<>();

    /**
     * Disabled until a search has at least one hit. It then steps to the next hit, or reruns the
     * search when there are no hits.
     */
    JButton searchButton = new JButton(LanguageMessages.getMessage("FacturDialog.search_button_text"));

    /**
     * Tree model for the Global tab. reload rebuilds it only when a FacturProvider is registered.
     */
    AbstractFacturTreeModel globalModel;

    /**
     * Tree model for the Data tab, built from the same profile model but with buildTree's other
     * filter mode.
     */
    AbstractFacturTreeModel dataModel;

    /**
     * Assigned by open before refreshRecordOptions runs. reload, refreshRecordOptions and commit
     * all read the engine through it.
     */
    private DesignerEditor editor;

    /**
     * The level whose model is currently shown. commit writes it to the settings, and the profile
     * combo listener compares against it to skip needless reloads.
     */
    private ProfileLevel profileLevel = ProfileLevel.MINIMUM;

    private FacturTable globalTable = new FacturTable();

    private FacturTable dataTable = new FacturTable();

    private FieldBrowser fieldBrowser = new FieldBrowser(55);

    private JSplitPane splitPane = null;

    /**
     * Set by reload(true) and by both table listeners. commit records a history entry and runs the
     * checker only while it is true, then resets it.
     */
    protected boolean modified = false;

    private JPanel dataPanel = new JPanel(new GridBagLayout());

    private JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Search index for globalTable: upper-cased words map to the set of table row numbers that
     * contain them. The case-insensitive ordering means containsKey ignores case, but the
     * startsWith checks in findMatchingRows do not, so callers upper-case their input.
     */
    private TreeMap<String, TreeSet<Integer>> globalIndex = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Same structure as globalIndex, but its row numbers refer to dataTable.
     */
    private TreeMap<String, TreeSet<Integer>> dataIndex = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);



    // used in searches
   private TreeSet<Integer> matchRows = new TreeSet<>(); 

   /**
    * One-based position within matchRows of the hit currently shown, where 0 means none is shown.
    * For example, with matchRows {4, 9, 17}, a value of 2 shows row 9.
    */
   private int matchIndex = 0;

   /**
    * Receives searchButton and shows a current/maximum hit counter, fed by setCurrent and setMax.
    */
   private CounterTextField searchField = new CounterTextField(searchButton);


    /**
     * Kept in a field so cleanUp can detach it from the global table model.
     */
    private TableModelListener globalTableListener;

    private TableModelListener dataTableListener; 

    /**
     * Search text handed over by open. It is applied once the panel is added to a visible
     * hierarchy, when the tables have real sizes.
     */
    private String pendingSearch = null; 

    /**
     * The one panel that open reuses, so tables, indexes and search state carry over between
     * openings.
     */
    private static FacturXPanel instance;

    private FacturXPanel() {
        super(LanguageMessages.getMessage("FacturDialog.description"));
        init();
    }

    /**
     * Creates the panel on the first call and returns the same object on every later call.
     */
    private static FacturXPanel getInstance() {
        if (instance == null) {
            instance = new FacturXPanel();
        }
        return instance;
    }

    /**
     * Builds the layout once. The top row holds the profile combo, the search field and the
     * button. Below it, a split pane holds the Global and Data tabs on the left and the field
     * browser on the right.
     */
    private void init() {
        // Column widths and the divider position can only be computed once the panel is shown and
        // its tables have a size, so that work is done when an ancestor is added.
        this.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorRemoved(AncestorEvent arg0) {
            }

            @Override
            public void ancestorMoved(AncestorEvent arg0) {
            }

            @Override
            public void ancestorAdded(AncestorEvent arg0) {
                if (splitPane != null) {
                    // Gives the tables 80 % of the width and the field browser the rest.
                    splitPane.setDividerLocation(0.8);
                }
                // Percentages for the three table columns. The table width is divided by 100 with
                // integer division. For example, a width of 850 gives 8 per percent, so the
                // columns get 360, 80 and 360.
                int[] widthPercent = { 45, 10, 45 };

                TableColumnModel tableColumnModel = globalTable.getColumnModel();
                int tableWidth = globalTable.getSize().width;
                int widthPerCol = tableWidth / 100;

                for (int i = 0; i < widthPercent.length; i++) {
                    tableColumnModel.getColumn(i).setPreferredWidth(widthPercent[i] * widthPerCol);
                }

                tableColumnModel = dataTable.getColumnModel();
                tableWidth = dataTable.getSize().width;
                widthPerCol = tableWidth / 100;

                for (int i = 0; i < widthPercent.length; i++) {
                    tableColumnModel.getColumn(i).setPreferredWidth(widthPercent[i] * widthPerCol);
                }
                searchField.requestFocusInWindow();
                // The search is applied here rather than in open, because showMatch needs laid-out
                // tables to compute cell rectangles.
                if (pendingSearch != null) {
                    searchField.setText(pendingSearch);
                    applySearch(); 
                }
            }
        });

        setLayout(new GridBagLayout());

        JLabel profileLabel = new JLabel(LanguageMessages.getMessage("FacturDialog.profile_label"));

        Vector<FacturOption> items = createProfileItems();
        profileCombo = new JComboBox<>(items);
        profileCombo.setRenderer(new ProfileLevelRenderer());
        JPanel g1 = new JPanel(new GridBagLayout());
        
        g1.add(profileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        
        g1.add(profileCombo, new GridBagConstraints(1, 0, 1, 1, 0.3, 1.0, GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));

        g1.add(new JLabel(LanguageMessages.getMessage("FacturDialog.search_label")),
                                                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(5, 100, 5, 0), 0, 0));
  
     
       // Searches as the user types: every insertion or removal reruns applySearch. Attribute-only
       // changes are ignored.
       searchField.getDocument().addDocumentListener(new DocumentListener() {
        
            @Override
            public void removeUpdate(DocumentEvent arg0) {
                applySearch();
            }
            
            @Override
            public void insertUpdate(DocumentEvent arg0) {
                applySearch();                
            }

            @Override
            public void changedUpdate(DocumentEvent arg0) {
                // not used
            }
        });
       g1.add(searchField, new GridBagConstraints(3, 0, 1, 1, 0.3, 1.0, GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));

     

       searchButton.setEnabled(false);
       // Steps through the hits in ascending row order and wraps around. With 3 hits, matchIndex
       // goes 1, 2, 3, then is reset to 0 and incremented to 1.
       searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (matchRows.size() > 0) {
                    if (matchIndex >= matchRows.size()) {
                        matchIndex = 0;
                    }
                    matchIndex++;
                    searchField.setCurrent(matchIndex);
                    showMatch(matchIndex, matchRows);
                } else {
                    applySearch(); 
                }
            }
        });

       g1.add(searchButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                                                   GridBagConstraints.VERTICAL, new Insets(5, 10, 5, 0), 0, 0));
    
        g1.add(new JPanel(), new GridBagConstraints(5, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
    
    
        add(g1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                       new Insets(5, 10, 5, 10), 0, 0));

        /**
         * Add the table for mapping the global elements.
         */
        JPanel globalPanel = new JPanel(new GridBagLayout());
        globalTable.setDragEnabled(false); 
   
        // Header height is set to the same 30 pixels as the rows.
        globalTable.setRowHeight(30);

        globalTable.getTableHeader().setReorderingAllowed(false);
        globalTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
    
        JScrollPane globalScrollPane = new JScrollPane(globalTable);
        globalTable.getTableHeader().setPreferredSize(new Dimension(globalScrollPane.getWidth(), 30));
    
        globalPanel.add(globalScrollPane,
                        new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        
        // The tab order matters: index 0 is Global and index 1 is Data. findMatchingRows and
        // showMatch pick the table and index by this position.
        tabbedPane.add("Global", globalPanel);

        /**
         * Add the data table to the data panel and to the tabbed panel
         */
        JLabel recordSelectionLabel = new JLabel(LanguageMessages.getMessage("FacturDialog.record_selection_label"));
        JPanel recordPanel = new JPanel(new GridBagLayout());
        
        recordPanel.add(recordSelectionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                 GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0,
                                                                 0));
        
        recordPanel.add(recordSelectionCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                                                                     GridBagConstraints.BOTH,
                                                                     new Insets(5, 10, 5, 0), 0, 0));

        dataTable.setDragEnabled(false);

        dataTable.setRowHeight(30);
        dataTable.getTableHeader().setReorderingAllowed(false);
        dataTable.getTableHeader().setDefaultRenderer(new HeaderRenderer());
    
        JScrollPane dataScrollPane = new JScrollPane(dataTable); 
        dataTable.getTableHeader().setPreferredSize(new Dimension(globalScrollPane.getWidth(), 30));

        dataPanel.add(recordPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                                          GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    
        dataPanel.add(dataScrollPane,
                      new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                             GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));

        tabbedPane.add("Data", dataPanel);

        /**
         * Prepare the field browser
         */

        JPanel fieldPanel = new JPanel(new GridBagLayout());
    
        fieldPanel.add(new JLabel(LanguageMessages.getMessage("Fieldsbrowser.DragFieldFromHere")),
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                                              GridBagConstraints.NONE, new Insets(7, 10, 1, 10), 0, 0));
    
        fieldPanel.add(new JScrollPane(fieldBrowser),
                       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

        /**
         * Create a split pane with tabs for global and data mapping
         */
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, fieldPanel);

        /**
         * Add everything to the designer panel
         */ 
        add(splitPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
        // Hit rows are row numbers of one table, so switching tabs drops them. The next button
        // press then reruns the search.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                matchRows.clear(); 
                matchIndex = 0;
            }
        });

    }

    /**
     * Splits the term at spaces and keeps only rows that match every word (an AND search). For
     * example, "seller name" keeps rows indexed under a key starting with SELLER that also have a
     * key starting with NAME. An empty term leaves the result at 0, which disables the button and
     * sets the counter maximum to 0.
     */
    private void applySearch() {
        matchIndex = 0;
        String searchTerm = null;
        int result = 0;
        searchTerm = searchField.getText(); 
        if (searchTerm.length() > 0) {          
            String searchStrings[];          
            if (searchTerm.split(" ").length == 1) {                   
            }
            // split drops trailing empty strings, so the trailing space that triggers exact
            // matching in findMatchingRows would be lost. A term such as "BT-1 " is therefore
            // passed whole so that it matches only the key BT-1. Pieces produced by double spaces
            // are empty, match every key by prefix, and do not narrow the result.
            if (searchTerm.startsWith("BT") && searchTerm.endsWith(" ")) {
                searchStrings = new String[1];
                searchStrings[0] = searchTerm; 
            } else {
            searchStrings = searchTerm.split(" ");
            }
            TreeSet<Integer> results = new TreeSet<>();
            for (String s : searchStrings) {
                TreeSet<Integer> hits = findMatchingRows(s.toUpperCase());
                // While results is empty, the current word's hits become the result. Otherwise
                // rows missing from hits are dropped, and the loop ends once nothing is left.
                if (results.isEmpty()) {
                    results = hits;
                } else {
                    // Iterates over an array copy because removing from the TreeSet during its own
                    // iteration would throw ConcurrentModificationException.
                    for (Integer i : results.toArray(new Integer[0])) {
                        if (!hits.contains(i)) {
                            results.remove(i);
                        }
                    }
                    if (results.isEmpty()) {
                        break;
                    }
                }
            }
            matchRows = results;
            result = matchRows.size();
            if (result > 0) {
                // Moves from 0 to 1 so the first hit, the lowest row number, is shown.
                matchIndex++; 
               showMatch(matchIndex, matchRows);
            }
            searchField.setCurrent(matchIndex);
        }
        if (result > 0) {
            searchButton.setEnabled(true);
          }
          else {
            searchButton.setEnabled(false);
          }      
          searchField.setMax(result);
      
    }

    /**
     * Strips every character other than word characters, whitespace and hyphens, so "BT-1."
     * becomes "BT-1". It then collects the rows of each index key that starts with the text, or
     * that equals it exactly when the text ends with a space. The selected tab's index is searched
     * first, and the other tab's index only when that gives no rows.
     */
    private TreeSet<Integer> findMatchingRows(String searchStr) {
        String filtered = searchStr.replaceAll("[^\\w\\s-]", ""); 
        int tab = tabbedPane.getSelectedIndex();
        TreeMap<String, TreeSet<Integer>> index = globalIndex;
        if (tab == 1) {
            index = dataIndex;
        }
        TreeSet<Integer> results = new TreeSet<>(); 
        
        // Scans every key linearly, since prefix and exact tests are both done with plain String
        // comparisons on the upper-cased keys.
        for (String term: index.keySet()) {
            if (filtered.endsWith(" ")) {
                if(term.equals(filtered.trim())) {
                    results.addAll(index.get(term));
                } 
            } else {
                if (term.startsWith(filtered)) {
                    results.addAll(index.get(term));
               }
            }
        }

        /**
         * If we have no results in the current tab, search the index of the other tab.
         */

         if(results.size() == 0) {
          int otherTab = 0;            
          if (tab == 0) {
            otherTab = 1; 
          } 
          TreeMap <String, TreeSet<Integer>> index2 = globalIndex; 
          if (otherTab == 1) {
            index2 = dataIndex;
          }
          for (String term: index2.keySet()) {
            if (filtered.endsWith(" ")) {
                if(term.equals(filtered.trim())) {
                    results.addAll(index2.get(term));
                } 
            } else {
                if (term.startsWith(filtered)) {
                    results.addAll(index2.get(term));
               }
            }
        }
        if (results.size() > 0) {
            tabbedPane.setSelectedIndex(otherTab);
            // make sure the new tab is displayed at the first position
            matchIndex = 0;
            matchRows.clear(); 
        }
       }
        return results;
    }


    /**
     * matchIndex2 is one-based and is turned into an array position, so it must lie between 1 and
     * the size of matchRows2. The table parent is a JViewport because each table sits directly in
     * a JScrollPane. Scrolling to the cell's y value puts the selected row at the top of the view.
     */
    protected void showMatch(int matchIndex2, TreeSet<Integer> matchRows2) {
        Integer posIndex = matchRows2.toArray(new Integer[0])[matchIndex2 - 1];
        int tab = tabbedPane.getSelectedIndex();
        FacturTable table = globalTable;
        if (tab == 1) {
            table = dataTable;
        }
        Rectangle rect = table.getCellRect(posIndex, 0, false);
      
        JViewport viewport = (JViewport) table.getParent();
        table.setRowSelectionInterval(posIndex, posIndex);
        viewport.setViewPosition(new Point(0, rect.y));
        

    }

    
    /**
     * (re)load the data for this panel
     */
    private void reload(boolean resetModel) {
        // With resetModel true the profile is taken from the combo. With false it is taken from
        // the report's saved settings and the combo is synced to it. Both trees are then rebuilt,
        // bound, fully expanded and reindexed, and any ReportException is only logged.
        try {

            FacturXSettings facturSettings = editor.getEngine().getFacturXSettings();
            ProfileLevel fileProfileLevel = facturSettings.getProfile();
            // A profile picked in the combo differs from the stored one, so the panel counts as
            // modified. If no level matches the selected code, profileLevel keeps its old value.
            if (resetModel) {

                /**
                 * Take the profile level from the selected entry. 
                 */
                FacturOption selected = (FacturOption) profileCombo.getSelectedItem();
                for (ProfileLevel pl : ProfileLevel.values()) {
                    if (pl.level == selected.getCode()) {
                        profileLevel = pl;
                        modified = true;
                        break;
                    }
                }
            } else {
                // profileLevel is assigned before the combo is synced. Selecting the entry fires
                // any profile listener already added by open, which then sees equal codes and does
                // not reload a second time.
                profileLevel = fileProfileLevel;
                for (int index = 0; index < profileCombo.getItemCount(); index++) {
                    FacturOption option = profileCombo.getItemAt(index);
                    if (option.getCode() == profileLevel.level) {
                        profileCombo.setSelectedIndex(index);
                        break;
                    }
                }
            }

            HashMap<String, Field> mapFields = facturSettings.getFields();

            // If no provider is registered, the models keep what they held before. On a first load
            // that is null.
            FacturProvider provider = ServerPluginManager.getInstance().getOptionalInstance(FacturProvider.class);
              
            if (provider != null) {
                /**
                 * Get the model for this profile level 
                 */
                FacturProfileModel model = provider.getModelProvider().getProfileMode(profileLevel);
                model.addRequiredChangesListener(globalTable);
                model.addRequiredChangesListener(dataTable);
                

                FacturModelNode entityNode = model.getRoot();

                // The Global tree uses filter mode false, which keeps only elements without the
                // required flag.
                FacturNode treeEntity = new FacturNode(entityNode, null, null, false);
                treeEntity = buildTree(treeEntity, entityNode, mapFields, false);

                globalModel = new FacturTableNode(treeEntity);

                // A fresh root wrapper is created so the Data tree shares no FacturNode objects
                // with the Global tree. Filter mode true keeps elements whose subtree holds a
                // required node.
                entityNode = model.getRoot();
                treeEntity = new FacturNode(entityNode, null, null, false);
                treeEntity = buildTree(treeEntity, entityNode, mapFields, true);

                dataModel = new FacturTableNode(treeEntity); 
            }
            globalTable.bindTreeModel(globalModel);

            // Expanding a row inserts its children and shifts the rows below, so one pass over the
            // original count can miss rows. The pass is repeated until the row count stops
            // growing, which leaves every level expanded.
            boolean rowAmountStable = false;
            while (!rowAmountStable) {
                int rowSize = globalTable.getRowCount();
                for (int row = 0; row < rowSize; row++) {
                    globalTable.expandRow(row);
                }
                if (rowSize == globalTable.getRowCount()) {
                    rowAmountStable = true;
                }
            }

            // Any change marks the panel modified. Events whose first row is 0 or below, including
            // the header row value -1, do not update the index.
            globalTableListener = new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent arg0) {
                    modified = true;
                    int firstRow = arg0.getFirstRow();
                    if (firstRow > 0) {
                        onTableChanged(firstRow, true, arg0.getType());
                    }
                };
            };

            globalTable.getModel().addTableModelListener(globalTableListener);
            // Rebuilds the index from scratch. For each row it adds the label words with
            // punctuation stripped, each comma-separated business term, and the mapped field's
            // display text as one key without quotes. For example, a label "Seller name:" is
            // indexed under SELLER and NAME.
            globalIndex.clear();
            int rows = globalTable.getRowCount();
            for (int row = 0; row < rows; row++) {
                FacturTableNode tableNode = (FacturTableNode) globalTable.getValueAt(row, 1);
                String label = tableNode.getLabel();
                label = label.replaceAll("[^\\w\\s-]", "").trim(); 
                String [] parts = label.split(" ");
                for (String part : parts) {
                    addtoIndex(globalIndex, row, part); 
                }
                if (tableNode.hasType()) {
                    String tokens[] = tableNode.getBusinessTermsText().split(",");
                    for(String token: tokens) {
                        addtoIndex(globalIndex, row, token); 
                    }
                }
                if (tableNode.getFieldRef() != null) {
                    // The field text is stored as a single key, so searching for its beginning
                    // finds the row even when the text contains spaces.
                    label = tableNode.getFieldRef().getDisplayText(); 
                    label = label.replaceAll("\"", "").trim(); 
                    addtoIndex(globalIndex, row, label); 
                }
            }
            
            // Binds, expands and indexes the data table in the same steps as the global table
            // above.
            dataTable.bindTreeModel(dataModel);
            rowAmountStable = false;
            while (!rowAmountStable) {
                int rowSize = dataTable.getRowCount();
                for (int row = 0; row < rowSize; row++) {
                    dataTable.expandRow(row);
                }
                if (rowSize == dataTable.getRowCount()) {
                    rowAmountStable = true;
                }
            }

            dataTableListener = new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent arg0) {
                    modified = true;
                    int firstRow = arg0.getFirstRow();
                    if (firstRow > 0) {
                        onTableChanged(firstRow, false, arg0.getType());
                    }
                };
            };

            dataTable.getModel().addTableModelListener(dataTableListener);
            dataIndex.clear();
            rows = dataTable.getRowCount();
            for (int row = 0; row < rows; row++) {
                FacturTableNode tableNode = (FacturTableNode) dataTable.getValueAt(row, 1);
                String label = tableNode.getLabel();
                label = label.replaceAll("[^\\w\\s-]", "").trim(); 
                String [] parts = label.split(" ");
                for (String part : parts) {
                    addtoIndex(dataIndex, row, part); 
                }
                if (tableNode.hasType()) {
                    String tokens[] = tableNode.getBusinessTermsText().split(",");
                    for(String token: tokens) {
                        addtoIndex(dataIndex, row, token); 
                    }
                }
                if (tableNode.getFieldRef() != null) {
                    label = tableNode.getFieldRef().getDisplayText(); 
                    label = label.replaceAll("\"", "").trim(); 
                    addtoIndex(dataIndex, row, label); 
                }
            }
            
           
            } catch (ReportException e) {
            DesignerLog.warning(e);
        }
    }

    /**
     * Keeps the index in step with edits to a single row. An insert adds the mapped field's text,
     * an update removes stale keys and adds the current field text, and a delete only removes
     * keys. Column 2 of the table model holds the row's FacturTableNode.
     */
    protected void onTableChanged(int rowIndex, boolean globalChange, int changeType) {        
        FacturTable table = globalTable;
        TreeMap<String, TreeSet<Integer>>  index = globalIndex;
        if (!globalChange) {
            table = dataTable;
            index = dataIndex; 
        }
        FacturTableNode tableNode = (FacturTableNode)table.getModel().getValueAt(rowIndex, 2); 
        if (changeType == TableModelEvent.INSERT) {
            FieldSelection field = tableNode.getFieldRef();
            if (field != null) {
               addtoIndex(index, rowIndex, field.getDisplayText().replaceAll("\"", "").trim());
            }
        } else if (changeType == TableModelEvent.UPDATE) {
            removeRowFromIndex(rowIndex, index, tableNode);
            FieldSelection field = tableNode.getFieldRef();
            if (field != null) {
                addtoIndex(index, rowIndex, field.getDisplayText().replaceAll("\"", "").trim());
            }
        } else if (changeType == TableModelEvent.DELETE) {
            removeRowFromIndex(rowIndex, index, tableNode); 
        }
    }
 

    /**
     * Removes the row from each index key that equals none of the node's space-separated label
     * words or comma-separated business-term tokens. Keys equal to one of those are left as they
     * are. The key set is copied to an array before the loop.
     */
    private void removeRowFromIndex(int row, TreeMap<String, TreeSet<Integer>> index, FacturTableNode tableNode) {
        // check all the search words 
       String parts[] = tableNode.getLabel().split(" "); 
       String tokens[] = tableNode.getBusinessTermsText().split(","); 
   
       for (String term : index.keySet().toArray(new String[0])) {
        if (!Arrays.stream(parts).anyMatch(term::equals)) {
            if (!Arrays.stream(tokens).anyMatch(term::equals)) {
            TreeSet<Integer> rows = index.get(term);
            Integer r = row; 
            if (rows.contains(r)) {
                rows.remove(r);
                index.put(term, rows);
            }
        }
        }
       }
    }

    /**
     * Keys are stored upper-cased so they match the upper-cased search text. A row is added only
     * once per key, and a new key gets a fresh one-element set.
     */
    private void addtoIndex(TreeMap<String, TreeSet<Integer>> index, int row, String label) {
        label = label.toUpperCase();
        if (index.containsKey(label)) {
            TreeSet<Integer> result = index.get(label);
            if (!result.contains(row)) {
                result.add(row);
                index.replace(label, result);
            }
        } else {
            TreeSet<Integer> result = new TreeSet<>();
            result.add(row);
            index.put(label, result);
        }

    }

    /**
     * Recursively copies the model subtree under entityNode into FacturNode children of entity.
     * For a leaf, null is returned when its required flag does not fit the mode: not required in
     * mode true, or required in mode false. A child keeps the required flag of its parent, and
     * gets it when it is named IncludedSupplyChainTradeLineItem.
     */
    private FacturNode buildTree(FacturNode entity, FacturModelNode entityNode, HashMap<String, Field> mapFields,
                                 boolean globalOnly) {
        List<FacturModelNode> children = entityNode.getChildren();
        /*
     * leaf node
     */
        if (children.size() == 0) {
            FacturModelNode parent = entityNode;
            if (entityNode.isAttribute()) {
                parent = entityNode.getParent();
            }

            if ((globalOnly && !entity.isRequired()) || (!globalOnly && entity.isRequired())) {
                return null;
            }
        } else {
            for (FacturModelNode node : children) {
                ContentType type = node.getType();
                if (type != null) {
                    Class<?> c = type.getRepresentation();
                    boolean addNumberInfo = Number.class.isAssignableFrom(c);
                    // For typed children with a value list, each value is registered under the
                    // node path as a possible property value. Numbers are shown bare and other
                    // values in quotes, each followed by " // " and its display name, and the list
                    // is sorted.
                    List<String> propertyValues = new ArrayList<>();
                    List<String> validValues = type.getValidValues();
                    if (validValues != null) {
                        for (String value : validValues) {
                            if (addNumberInfo) {
                                propertyValues.add(value + " // " + type.getValueDisplayName(value));
                            } else {
                                propertyValues.add("\"" + value + "\" // " + type.getValueDisplayName(value));
                            }
                        }
                        Collections.sort(propertyValues);
                        PropertyConstants.getInstance().addPossiblePropertyValues((node.getPath()).toString(),
                                                                                  propertyValues);
                    }
                }
                FacturNode facturElement =
                        new FacturNode(node, entity, null,
                                       entity.isRequired()
                                               || node.getName().equals("IncludedSupplyChainTradeLineItem"));

                facturElement = buildTree(facturElement, node, mapFields, globalOnly);
                // A child is attached only when all of the following hold. It survived recursion,
                // and it either has a type or has children. Its business terms do not contain
                // BT-24. The Indicator case does not apply: a parent named "true" or "false" whose
                // child has exactly one child named Indicator. Finally, it passes the required
                // filter for the current mode.
                if (facturElement != null && (facturElement.getNode().getType() != null || // add node if it represents a
                                                                                           // value
                        facturElement.getChildren().size() != 0) && // or if children exist
                        (facturElement.getNode().getBusinessTerms() == null
                                || !facturElement.getNode().getBusinessTerms()
                                                 .contains("BT-24"))
                        && ((!"true".equals(entityNode.getName()) && !"false".equals(entityNode.getName()))
                                || node.getChildren().size() != 1 || // special handling for indicator that never are
                                                                     // mapped
                                !"Indicator".equals(node.getChildren().get(0).getName()))
                        && (globalOnly || !facturElement.isRequired()) && (!globalOnly || containsRequired(facturElement)) // only
                                                                                                                           // filter
                                                                                                                           // for
                                                                                                                           // required
                                                                                                                           // elements

                        && facturElement != null && entity != null) {
                    entity.addChild(facturElement);
                }
            }
        }

        // A typed node is wrapped in a FacturTableNode, and when the saved mappings hold its path,
        // that node gets the mapped field as its field reference.
        if (entity != null && entity.getNode().getType() != null) {
            FacturTableNode treeNode = new FacturTableNode(entity);
            if (mapFields.containsKey((entity.getPath()).toString())) {
                treeNode.setFieldRef(new FieldSelection(mapFields.get((entity.getPath()).toString())));
            }
        }
        return entity;
    }

    /**
     * Searches depth-first and stops at the first node with the required flag.
     */
    private boolean containsRequired(FacturNode element) {
        if (element.isRequired()) {
            return true;
        }
        for (FacturNode child : element.getChildren()) {
            if (containsRequired(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the profiles that are available by iterating over all defined levels and resolve the name
     * 
     * @return Vector containing FacturOption entries.
     */

    private Vector<FacturOption> createProfileItems() {
        // Builds one entry per ProfileLevel, in enum order, using the level's numeric code and the
        // provider's "name" profile data. Unlike reload, this uses getSingleInstance for the
        // provider.
        Vector<FacturOption> items = new Vector<>();
        ProfileLevel[] values = ProfileLevel.values();
        FacturProvider provider = ServerPluginManager.getInstance().getSingleInstance(FacturProvider.class);
        for (ProfileLevel level : values) {
            items.add(new FacturOption(level.level, provider.getModelProvider().getProfileData(level, "name")));
        }
        return items;
    }

    /**
     * Reuses the shared panel and points it at the given editor, reloads it and builds the dialog.
     * Window bounds saved from an earlier opening are restored. Otherwise the dialog fills the
     * desktop minus 100 pixels on each side: a 1400x900 desktop gives a 1200x700 dialog placed 100
     * pixels in from the desktop's corner.
     */
    public static void open(DesignerEditor editor, String searchText) {
        FacturXPanel panel = getInstance();
        panel.editor = editor; 
        ControlManager manager = new DesignerControlManager(panel, null);
        JDesktopPane desktop = Designer.R.getDesktop();
        JDialog dialog = ControlDialog.create(manager, desktop, LanguageMessages.getMessage("FacturDialog.title"));
        dialog.setBackground(Color.RED);
        manager.setSelected(panel);

        Rectangle bounds = DesignerUtils.getWindowBounds(panel.getClass());
        if (bounds == null) {
            Dimension desktopSize = desktop.getSize();
            dialog.setSize(desktopSize.width - 200, desktopSize.height - 200);
            dialog.setLocation(desktop.getLocationOnScreen().x + 100, desktop.getLocationOnScreen().y + 100);
        } else {
            dialog.setBounds(bounds);
        }
        dialog.setResizable(true);
        if (editor != null && editor.getEngine() != null) {
            panel.fieldBrowser.setEditor(editor);
        }
        // Must run after editor is assigned, because reload and the group listing read its engine.
        panel.refreshRecordOptions();

        // Added only after the first reload, so syncing the combo to the saved profile on the
        // first opening triggers no reload.
        panel.profileCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                FacturOption option = (FacturOption) ((JComboBox<?>) event.getSource()).getSelectedItem();
                if (option.getCode() != panel.profileLevel.level) {
                    panel.reload(true);
                }

            }
        });
        panel.requestVerify();
        // Set before the dialog becomes visible so the ancestor listener finds it when the panel
        // is shown.
        panel.pendingSearch = searchText; 
        dialog.setVisible(true);

        // Saved bounds are read back by getWindowBounds the next time open runs.
        DesignerUtils.setWindowBounds(panel.getClass(), dialog.getBounds());
    }

    /**
     * Reloads from the saved settings, then lists a detail-section entry followed by one entry per
     * group. Groups are numbered from 1 through getGroupCount.
     */
    private void refreshRecordOptions() {
        reload(false);
        recordSelectionCombo.removeAllItems();
        recordSelectionCombo.addItem(LanguageMessages.format("FacturDialog.record_calculate_for_each_data",
                                                             LanguageMessages.getMessage("FacturDialog.detail_section")));
        try {
            Engine engine = editor.getEngine();
            int groups = engine.getGroupCount();
            for (int group = 1; group <= groups; group++) {
                recordSelectionCombo.addItem(LanguageMessages.format("FacturDialog.record_calculate_for_each_group",
                                                                     engine.getGroup(group).getGroupNameField()
                                                                           .getName()));
            }
        } catch (ReportException e) {
            DesignerLog.warning(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        // Replaces all stored mappings with the current rows of both tables and stores the chosen
        // profile. Any exception is shown to the user instead of being thrown.
        try {
            FacturXSettings settings = editor.getEngine().getFacturXSettings();
            settings.setProfile(profileLevel);
            settings.clearMappings();

            TableModel model = globalTable.getModel();
            int rows = model.getRowCount();
            for (int index = 0; index < rows; index++) {
                FacturTableNode tableNode = (FacturTableNode) model.getValueAt(index, 2);
                FacturNode treeNode = (FacturNode) model.getValueAt(index, 0);

                // A row with a field reference is stored unless three things hold together: its
                // field is set, its parent node has a type, and the parent has no field reference.
                // Such a row is skipped. A reference whose field is null is stored with a null
                // field.
                if ((tableNode.getFieldRef() == null || tableNode.getFieldRef().getField() == null
                        || treeNode.getParent().getNode().getType() == null || treeNode.getParent().fieldRef != null)
                        && tableNode.getFieldRef() != null) {
                    Field field = tableNode.getFieldRef().getField();
                    if (field != null) {
                        // Fields of type 13 whose formula type is 3 are renamed to the node path
                        // before being stored.
                        if (field.getType() == 13) {
                            if (((FormulaField) field).getFormulaType() == 3) {
                                field.setName(tableNode.getPath().toString());
                            }
                        }
                    }
                    settings.put(tableNode.getNode(), field);
                }
            }

            model = dataTable.getModel();
            rows = model.getRowCount();
            for (int index = 0; index < rows; index++) {
                FacturTableNode tableNode = (FacturTableNode) model.getValueAt(index, 2);
                FacturNode treeNode = (FacturNode) model.getValueAt(index, 0);

                if ((tableNode.getFieldRef() == null || tableNode.getFieldRef().getField() == null
                        || treeNode.getParent().getNode().getType() == null || treeNode.getParent().fieldRef != null)
                        && tableNode.getFieldRef() != null) {
                    Field field = tableNode.getFieldRef().getField();
                    if (field != null) {
                        if (field.getType() == 13) {
                            if (((FormulaField) field).getFormulaType() == 3) {
                                field.setName(tableNode.getPath().toString());
                            }
                        }
                    }
                    settings.put(tableNode.getNode(), field);
                }
            }

            // Only real changes create a history entry, repaint the designer and run the checker.
            // The flag is then reset so a second commit with no edits does nothing here.
            if (modified) {
                Designer.R.getActiveReport().getHistory().markChanged(LanguageMessages
                                                                              .getMessage("FacturDialog.mapping_changed"),
                                                                      true);
                modified = false;
                Designer.R.repaint();
                CheckerManager.getInstance().check(128);
            }

        } catch (Exception e) {
            DesignerMessages.showError(e);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp() {
        // Detaches the table listeners stored by the latest reload.
        super.cleanUp();
        globalTable.getModel().removeTableModelListener(globalTableListener);
        dataTable.getModel().removeTableModelListener(dataTableListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        return "factur-x";
    }

    // Renderer for the profile items
    class  ProfileLevelRenderer extends BasicComboBoxRenderer {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null) {
                FacturOption item = (FacturOption) value;
                setText(item.getName());
                setBorder(new EmptyBorder(0, 5, 0, 0));
            }
            
            c.setPreferredSize(new Dimension(0, 20));
            return this;
        }
    }

}
