/*
 * Lets the user view and edit the library entries inside the runtime element of the plugin.xml
 * found under plugins/com.inet.designer.plugin.eclipse, relative to the working directory. The
 * constructor builds the Swing form. It then calls loadPluginXml, which reads the file and fills a
 * tree with two folders: fixed needed jars, and user libraries taken from the file. The combined
 * classpath appears in a read-only list. Tree selection drives the detail fields through
 * selectionChanged and showNodeDetails, and commitEdits writes field edits back to the selected
 * node. ok rewrites the file, replacing everything between the runtime tags with one library line
 * per node from collectLibraryNodes.
 */
package com.inet.designer.plugin.eclipse;

import com.inet.designer.DesignerMessages;
import com.inet.designer.util.DesignerUtils;
import com.inet.swing.control.Message;
import com.inet.swing.DialogFactory;
import com.inet.swing.DialogPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Editor for the library entries of the plugin's plugin.xml.
 */
public class Helper_AddLibrarysToPluginXML extends DialogPanel {
    private TitledBorder classpathBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Resulting classpath");

    private TitledBorder detailsBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Library details");
    private JButton addButton = new JButton("Add");
    private JButton removeButton = new JButton("Remove");
    private JLabel nameLabel = new JLabel("Name");
    private JLabel pathLabel = new JLabel("Relative path");
    private JList libraryList = new JList();

    private JPanel contentPanel = new JPanel();
    private JPanel treePanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel formPanel = new JPanel();

    private JScrollPane treeScroll = new JScrollPane();
    private JScrollPane listScroll = new JScrollPane();

    private JTextField nameField = new JTextField();
    private JTextField pathField = new JTextField();

    private JTree tree = new JTree();
    private Node rootNode = new Node(Node.LIB_F_ROOT, "Libraries");
    private Node neededNode = new Node(Node.LIB_FOLDER, "Needed libraries");
    private Node userNode = new Node(Node.USER_LIB, "User defined libraries");
    private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    /**
     * Node whose label and path are shown in the detail fields; null whenever no single entry is
     * selected, which makes commitEdits do nothing.
     */
    private Node selectedNode = null;
    /**
     * Exact, case-sensitive file names that count as built in; isUserLibrary checks against this
     * list while loading.
     */
    private ArrayList builtInJars = new ArrayList();
    /**
     * Whole text of plugin.xml, or null when the file could not be opened, in which case ok writes
     * nothing.
     */
    private String xmlContent = null;
    private File pluginXmlFile;

    public Helper_AddLibrarysToPluginXML() {
        super("Libraries");

        buildUi();

        // Filled before loadPluginXml because isUserLibrary reads it there; buildUi runs first
        // because loading sets the tree model and the field state.
        builtInJars.add("DesignerPlugin.jar");
        builtInJars.add("JavaClientSwing.jar");
        builtInJars.add("CrystalClear.jar");
        builtInJars.add("jhall.jar");

        loadPluginXml();

    }

    /**
     * This method initializes the list of libraries needed or added by the user.
     *
     * @see #neededNode
     * @see #userNode
     */
    private void loadPluginXml() {
        FileInputStream pluginXmlStream = null;
        try {
            pluginXmlFile = new File("plugins" + File.separatorChar + "com.inet.designer.plugin.eclipse" +
                    File.separatorChar + "plugin.xml");
            pluginXmlStream = new FileInputStream(pluginXmlFile);
            // The four needed entries are fixed here and are added only after the file opens; ok
            // writes these paths, not the ones found in the file.
            neededNode.add(new Node(Node.LIB_FARCHIVE, "DesignerPlugin.jar", "DesignerPlugin.jar"));
            neededNode.add(new Node(Node.LIB_FARCHIVE, "JavaClientSwing.jar", "lib" + File.separatorChar + "JavaClientSwing.jar"));
            neededNode.add(new Node(Node.LIB_FARCHIVE, "CrystalClear.jar", "lib" + File.separatorChar + "CrystalClear.jar"));
            neededNode.add(new Node(Node.LIB_FARCHIVE, "jhall.jar", "lib" + File.separatorChar + "jhall.jar"));
        } catch (Exception ex) {
            // On failure nothing is attached to the root and xmlContent stays null, so the dialog
            // shows an empty tree and ok skips writing.
            Helper_PluginLifeCycle.logError(ex.getMessage(), ex);
            setVisible(false);
            return;
        }

        setDetailsEnabled(false);
        try {
            // The buffer is sized from available() and filled by one read, and the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[pluginXmlStream.available()];
            pluginXmlStream.read(buffer);
            xmlContent = new String(buffer);
        } catch (IOException ex1) {
            Helper_PluginLifeCycle.logError(ex1.getMessage(), ex1);
        }
        // Splitting on '<' yields one token per tag without its opening bracket, e.g. 'library
        // name="lib/x.jar"/>' plus any whitespace up to the next tag.
        StringTokenizer extractor = new StringTokenizer(xmlContent, "<");

        String token = null;
        while (extractor.hasMoreTokens()) {
            token = extractor.nextToken();
            // Only a token that starts with the element name matches.
            if (token.startsWith("runtime")) {
                break;
            }
        }

        int startToken = 0;
        int endToken = 0;
        // The token right after the runtime tag; an empty string if there is none, and the loop
        // below then does not run.
        token = extractor.hasMoreTokens() ? extractor.nextToken().trim() : "";

        String filePath = null;
        File libFile = null;
        while (extractor.hasMoreTokens()) {
            if (token.startsWith("library")) {
                // Example: for 'library name="lib/x.jar"/>' the first quote is at 13 and the next
                // at 23, so substring(14, 23) gives "lib/x.jar".
                startToken = token.indexOf('\"');
                if (startToken != -1) {
                    endToken = token.indexOf('\"', startToken + 1);
                    if (endToken != -1) {
                        filePath = token.substring(startToken + 1, token.indexOf('\"', startToken + 1));
                        if (filePath != null && filePath.trim().length() > 0) {
                            libFile = new File(filePath);
                            try {
                                // Built-in names are skipped because the needed folder already
                                // holds them; any other path becomes a user entry labeled with its
                                // bare file name.
                                if (isUserLibrary(libFile)) {
                                    userNode.add(new Node(Node.USER_LIB, libFile.getName(), libFile.getPath()));
                                }
                            } catch (Exception ex2) {
                                Helper_PluginLifeCycle.logError(ex2.getMessage(), ex2);
                            }

                        }
                    }
                }
            }
            // The next token is read before the end check, so each token is examined by the
            // library branch on the following pass.
            token = extractor.nextToken().trim();
            // A closing tag token looks like "/runtime>" followed by text, so it is longer than 8
            // characters; a bare "/runtime" token of exactly 8 would not stop the loop.
            if (token.length() > 8 && token.substring(0, 8).equals("/runtime")) {
                //end of runtime.
                break;
            }
        }

        // The folders are attached only after they are filled, and only when the file was opened.
        rootNode.add(neededNode);
        rootNode.add(userNode);

        tree.setModel(treeModel);

        refreshList();
    }

    /**
     * Returns false when the file name equals one of builtInJars exactly, otherwise true; with an
     * empty list the loop never runs and the result is true.
     */
    private boolean isUserLibrary(File file) {
        for (int i = 0; i < builtInJars.size(); i++) {
            if (builtInJars.contains(file.getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Needed entries come first, then user entries, and this order is both the list shown and the
     * order ok writes. contains relies on DefaultMutableTreeNode's identity equality, so two user
     * nodes with the same path are both kept.
     */
    private java.util.List collectLibraryNodes() {
        java.util.List list = new ArrayList();
        int subIndex;
        for (subIndex = 0; subIndex < neededNode.getChildCount(); subIndex++) {
            list.add(neededNode.getChildAt(subIndex));
        }

        for (subIndex = 0; subIndex < userNode.getChildCount(); subIndex++) {
            if (!list.contains(userNode.getChildAt(subIndex))) {
                list.add(userNode.getChildAt(subIndex));
            }
        }

        return list;
    }

    /**
     * Both detail fields commit on focus loss and on Enter, so an edit reaches its node even when
     * the user clicks straight into the tree. Add and Remove start disabled until selectionChanged
     * enables them.
     */
    private void buildUi() {
        this.setLayout(new BorderLayout());
        formPanel.setLayout(new GridBagLayout());

        nameField.setColumns(20);
        nameField.addFocusListener(new FocusAdapter() {
            public final void focusLost(FocusEvent focusevent) {
                commitEdits();
            }
        });
        nameField.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                commitEdits();
            }
        });

        pathField.setColumns(20);
        pathField.addFocusListener(new FocusAdapter() {
            public final void focusLost(FocusEvent focusevent) {
                commitEdits();
            }
        });
        pathField.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                commitEdits();
            }
        });

        contentPanel.setLayout(new BorderLayout());
        formPanel.setBorder(detailsBorder);

        treePanel.setLayout(new BorderLayout());
        addButton.setEnabled(false);
        addButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                addEntry();
            }
        });
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                removeSelected();
            }
        });
        tree.setAutoscrolls(true);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public final void valueChanged(TreeSelectionEvent treeselectionevent) {
                selectionChanged();
            }
        });
        listScroll.setBorder(classpathBorder);
        // The list only displays the resulting classpath, so it is disabled for input.
        libraryList.setEnabled(false);
        libraryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        libraryList.setBackground(listScroll.getBackground());

        formPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(8, 8, 8, 8), 0, 0));
        formPanel.add(pathLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(8, 8, 8, 8), 0, 0));
        formPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(8, 8, 8, 8), 0, 0));
        formPanel.add(pathField, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(8, 8, 8, 8), 0, 0));

        contentPanel.add(listScroll, BorderLayout.CENTER);
        listScroll.getViewport().add(libraryList, null);
        add(treePanel, BorderLayout.WEST);
        treePanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(addButton, null);
        buttonPanel.add(removeButton, null);
        treePanel.add(treeScroll, BorderLayout.CENTER);

        treeScroll.getViewport().add(tree, null);
        add(contentPanel, BorderLayout.CENTER);
        contentPanel.add(formPanel, BorderLayout.NORTH);
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String help() {
        // Help topic key for this panel.
        return "DriverLibraries";
    }

    @Override
    public Message check(boolean quiet) {
        return null;
    }

    @Override
    public void ok() {
        // Without a plugin.xml there is nothing to write.
        if (xmlContent == null) {
            return;
        }
        // Example: if "runtime" is found at index 11 inside "<runtime>", startOffset is 19, just
        // past the '>', so the prefix keeps the opening tag. endOffset points at the '<' of
        // "</runtime>", so the suffix keeps the closing tag.
        int startOffset = xmlContent.indexOf("runtime") + 8;
        int endOffset = xmlContent.indexOf("/runtime") - 1;
        // startOffset is indexOf plus 8 and so is never -1; only a missing "/runtime", which makes
        // endOffset -2, reaches this return.
        if (startOffset == -1 || endOffset < 0) {
            return;
        }
        FileOutputStream out = null;
        String contentToWrite = xmlContent.substring(0, startOffset) + "\n";
        try {
            // Opening the stream truncates plugin.xml, so from here on the old text survives only
            // in xmlContent.
            out = new FileOutputStream(pluginXmlFile);

            Node libraryNode;
            java.util.List libs = collectLibraryNodes();
            for (int i = 0; i < libs.size(); i++) {
                libraryNode = (Node) libs.get(i);
                // Entries without a path, such as a new entry whose path was never filled in, are
                // left out of the file.
                if (libraryNode != null && libraryNode.getLibraryPath() != null && libraryNode.getLibraryPath().length() > 0) {
                    contentToWrite = contentToWrite + "\t\t" + "<library name=\"" + libraryNode.getLibraryPath() + "\" />\n";
                }
            }
            // Every old line between the tags is replaced; only the text before startOffset and
            // from endOffset on is kept.
            contentToWrite = contentToWrite + "\t" +
                    xmlContent.substring(endOffset, xmlContent.length());
            out.write(contentToWrite.getBytes());
        } catch (FileNotFoundException ex3) {
            Helper_PluginLifeCycle.logError(ex3.getMessage(), ex3);
        } catch (Exception ex3) {
            Helper_PluginLifeCycle.logError(ex3.getMessage(), ex3);
            if (out != null) {
                try {
                    // On any failure other than FileNotFoundException, the original text is
                    // written to the same open stream.
                    out.write(xmlContent.getBytes());
                } catch (IOException ex4) {
                }
            }
        }
    }

    /**
     * Adds a new entry next to the selected node.
     */
    final void addEntry() {
        TreePath selectedNodePath = tree.getSelectionPath();
        if (selectedNodePath == null) {
            DesignerMessages.showWarning(null, "Please choose where to add the new entry.", -1);
        }

        Node selectedNode = (Node) selectedNodePath.getLastPathComponent();
        // LIB_F_ROOT, LIB_FOLDER and LIB_FARCHIVE all equal 0. Selecting the root, the needed
        // folder or any needed entry therefore lands in the warning branch, and only the user
        // folder and user entries reach the insertion code.
        switch (selectedNode.kind) {
            case Node.LIB_F_ROOT:
                DesignerMessages.showWarning(null, "Your java classpath cannot be changed using this tool.", -1);
                break;
            case Node.USER_LIB:
            default:
                // The new entry takes the selected node's kind and has a null path, so ok omits it
                // until a path is entered.
                Node node = new Node(selectedNode.kind, "New Entry", null);
                int nodeIndex;
                // Fewer than three path components means a folder is selected, and the entry goes
                // first in it. Otherwise it goes right after the selected entry: selecting the
                // user entry at index 1 inserts at index 2.
                if (selectedNodePath.getPathCount() < 3) {
                    nodeIndex = 0;
                } else {
                    nodeIndex = ((Node) selectedNodePath.getPathComponent(1)).getIndex((Node) selectedNodePath.getPathComponent(2)) + 1;
                }

                treeModel.insertNodeInto(node, (Node) selectedNodePath.getPathComponent(1), nodeIndex);
                // The path is rebuilt as root, folder and new node so that selecting it shows the
                // new entry's details for editing.
                TreePath path = new TreePath(new Object[]{
                        selectedNodePath.getPathComponent(0), selectedNodePath.getPathComponent(1), node
                });
                tree.expandPath(path);
                tree.setSelectionPath(path);
                refreshList();
                break;
        }
    }

    /**
     * Removes only non-folder USER_LIB nodes, so folders and needed entries stay. A node of kind
     * LIB_F_ROOT, which by the shared value 0 includes the needed folder and its entries, ends the
     * method at once, skipping the remaining selections and the list refresh.
     */
    final void removeSelected() {
        TreePath[] selectedNodePaths = tree.getSelectionPaths();
        for (int index = 0; index < selectedNodePaths.length; index++) {
            Node pathNode = (Node) selectedNodePaths[index].getLastPathComponent();
            switch (pathNode.kind) {
                case Node.LIB_F_ROOT:
                    return;
                case Node.USER_LIB:
                    if (!pathNode.folder) {
                        treeModel.removeNodeFromParent(pathNode);
                    }
                    break;
            }
        }

        refreshList();
    }

    final void selectionChanged() {
        // Committing first stores pending field edits into the old selectedNode before it is
        // replaced.
        commitEdits();
        TreePath[] selections = tree.getSelectionPaths();
        if (selections == null || selections.length == 0) {
            selectedNode = null;
            nameField.setText(null);
            pathField.setText(null);
            setDetailsEnabled(false);
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
        } else {
            // Three path components (root, folder, entry) mean a single library entry; a folder or
            // a multiple selection clears and disables the details.
            if (selections.length == 1 && selections[0].getPathCount() == 3) {
                showNodeDetails((Node) selections[0].getLastPathComponent());
            } else {
                selectedNode = null;
                nameField.setText(null);
                pathField.setText(null);
                setDetailsEnabled(false);
            }

            // Because of the shared kind value 0, this enables the buttons only for a single
            // selection of the user folder or a user entry.
            boolean enable = selections.length == 1 && ((Node) selections[0].getLastPathComponent()).kind != Node.LIB_F_ROOT;

            addButton.setEnabled(enable);
            removeButton.setEnabled(enable);
        }
    }

    private void showNodeDetails(Node node) {
        this.selectedNode = node;
        nameField.setText(node.getLabel());
        String filePath = node.getLibraryPath();
        pathField.setText(filePath == null ? "" : node.getLibraryPath());
        // Editable for non-folder nodes whose kind is not 0, which means user entries only, or for
        // any node in DEBUG mode.
        setDetailsEnabled(!node.folder && node.kind != Node.LIB_F_ROOT || DesignerUtils.DEBUG);
    }

    private void setDetailsEnabled(boolean enable) {
        nameField.setEnabled(enable);
        pathField.setEnabled(enable);
        nameField.setEditable(enable);
        pathField.setEditable(enable);
    }

    /**
     * A fresh model is built on each call; each row shows the node's toString, which is its label.
     */
    private void refreshList() {
        java.util.List waitingList = collectLibraryNodes();
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < waitingList.size(); i++) {
            listModel.addElement(waitingList.get(i));
        }

        libraryList.setModel(listModel);
        libraryList.repaint();
    }

    public static void main(String[] args) {
        Helper_AddLibrarysToPluginXML ui;
        JFrame owner = new JFrame();
        // Standalone launcher with a throwaway owner frame, disposed once setVisible returns.
        DialogFactory.createDialog(ui = new Helper_AddLibrarysToPluginXML(), "Classpath Configuration", owner).setVisible(true);
        owner.dispose();
    }

    /**
     * Writes the values of the detail fields back to the selected node.
     */
    final void commitEdits() {
        if (selectedNode == null) {
            return;
        }
        // The label is stored as the node's user object, so the tree and the list show the new
        // name after the refresh below.
        selectedNode.setLabel(nameField.getText());
        String text = pathField.getText();
        selectedNode.setPath(text);
        tree.treeDidChange();
        refreshList();
    }

    /**
     * Tree node whose user object is its label. The two-argument constructor makes a folder that
     * allows children; the three-argument one makes a leaf that carries a library path.
     */
    final class Node extends DefaultMutableTreeNode {

        Node(int kind, String label) {
            super(label, true);
            folder = true;
            this.kind = kind;
        }

        Node(int kind, String label, String path) {
            super(label, false);
            folder = false;
            this.kind = kind;
            this.path = path;
        }

        /**
         * Decided by folder rather than by child count, so an empty folder still shows as a
         * folder.
         */
        public final boolean isLeaf() {
            return !folder;
        }

        public final String getLabel() {
            return (String) super.getUserObject();
        }

        final void setLabel(String label) {
            super.setUserObject(label);
        }

        public final String getLibraryPath() {
            return path;
        }

        public final void setPath(String path) {
            this.path = path;
        }

        int kind;
        String path;
        boolean folder;
        /**
         * Only USER_LIB (2) differs; the other three kinds share 0 and cannot be told apart by
         * kind.
         */
        private static final int LIB_F_ROOT = 0;
        private static final int LIB_FARCHIVE = 0;
        private static final int LIB_FOLDER = 0;
        private static final int USER_LIB = 2;
    }

    public void cleanUp() {
    }
}
