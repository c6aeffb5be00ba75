package com.inet.designer.checker;

import com.inet.designer.checker.ProblemTreeModel.EmptyNode;
import com.inet.designer.checker.ProblemTreeModel.EngineNode;
import com.inet.designer.checker.ProblemTreeModel.EngineWarningNode;
import com.inet.designer.checker.ProblemTreeModel.GroupNode;
import com.inet.designer.checker.ProblemTreeModel.RuleNode;
import com.inet.designer.checker.ProblemTreeModel.WarningNode;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.DragTree;
import com.inet.problemfinder.ProblemFinderWarning;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.ReportComponent;
import com.inet.swing.LaF;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class handles the tree representation of {@link ReportChecker}.
 */
public class ReportCheckerTree extends DragTree {

  /** The reference to the checker. */
  private ReportChecker checker;

  /** The popup menu. */
  private JPopupMenu popupMenu = new JPopupMenu();

  /** The data model of tree. */
  private ProblemTreeModel treeModel = new ProblemTreeModel(this);
  /**
   * Derived from the popup menu's font, so tree text follows the look and feel's menu font.
   */
  private final Font normalFont = popupMenu.getFont();
  private final Font boldFont = new Font(normalFont.getName(), Font.PLAIN, normalFont.getSize());
  private static final Color greyBorderColor = LaF.iconGreyBorder;

  /** The mouse listener for the tree. */
  private TreeMouseHandler mouseHandler = new TreeMouseHandler();

  /**
   * Create this class.
   * <p>
   *
   */
  public ReportCheckerTree(ReportChecker checker) {
    setModel(treeModel);
    this.checker = checker;
    addMouseListener(mouseHandler);
    addTreeSelectionListener(mouseHandler);
    setCellRenderer(new CheckerCellRenderer());
    setName("ReportCheckerTree");
    // Listeners added through JTree are attached via its selection redirector, so they keep
    // working after the model is replaced.
    setSelectionModel(new CheckerSelectionModel());
    // JTree shows tooltips only once it is registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Refresh the tree with new data from checker.
   * <p>
   * 
   * @param engine the engine to get the messages from.
   */
  public void refresh(Engine engine) {
    treeModel.update(engine, checker.getWarnings(), checker.getSubreportWarnings());
    invalidate();
    // Expands the root after each update so the top-level groups are visible while the root itself
    // stays hidden.
    setExpandedState(new TreePath(treeModel.getRoot()), true);
    setRootVisible(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled) {
    // Refreshes before disabling, so the tree reflects the current document, or is emptied when
    // there is none.
    if (!enabled) {
      if (DesignerFrame.getCurrentDocument() != null) {
        refresh(DesignerFrame.getCurrentDocument().getSelectedEngine());
      } else {
        refresh(null);
      }
    }
    super.setEnabled(enabled);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTipText(MouseEvent event) {
    TreePath path = getPathForLocation(event.getX(), event.getY());
    Rectangle bounds = getPathBounds(path);
    // Warning nodes always show a tooltip. Other rows show one only when they are not fully inside
    // the visible area, for example when the text is cut off.
    if (bounds != null && (!getVisibleRect().contains(bounds) || path.getLastPathComponent() instanceof WarningNode)) {
      return super.getToolTipText(event);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Point getToolTipLocation(MouseEvent event) {
    // getToolTipText returns non-null only when the path has bounds, so path is non-null below.
    if (getToolTipText(event) == null) {
      return null;
    }
    TreePath path = getPathForLocation(event.getX(), event.getY());
    Object node = path.getLastPathComponent();
    Rectangle bounds = getPathBounds(path);
    if (bounds != null) {
      if (node instanceof DefaultMutableTreeNode) {
        Icon icon = getRendererComponent(path).getIcon();
        int offset = icon != null ? icon.getIconWidth() : 0;
        // The tooltip is placed one row below the row, past the icon. For example, a 16 px icon, a
        // row at (20, 40) and a row height of 18 give (36, 58).
        bounds.setLocation(bounds.x + offset, bounds.y + getRowHeight());
      }
      return bounds.getLocation();

    } else {
      return super.getToolTipLocation(event);
    }
  }

  /**
   * Get the tree node renderer component for a given path.
   * <p>
   * 
   * @param path the path.
   * @return the renderer component.
   */
  private DefaultTreeCellRenderer getRendererComponent(TreePath path) {
    // Builds the component with the same selected and expanded state that painting uses, so icon
    // widths match what is on screen. Only call it for DefaultMutableTreeNode paths.
    Object node = path.getLastPathComponent();
    int row = getRowForPath(path);
    TreeCellRenderer renderer = getCellRenderer();
    boolean isSelected = false;
    int[] selections = getSelectionRows();
    if (selections != null) {
      for (int iRow : selections) {
        if (iRow == row) {
          isSelected = true;
        }
      }
    }
    DefaultTreeCellRenderer component =
        (DefaultTreeCellRenderer)renderer.getTreeCellRendererComponent(this, path.getLastPathComponent(), isSelected,
                                                                       isExpanded(row),
                                                                       ((DefaultMutableTreeNode)node).isLeaf(), row,
                                                                       false);
    return component;
  }

  /**
   * Container for the current tree selection.
   * 
   */
  private class SelectionInfo {

    private Set<ProblemFinderWarning> warnings;

    private boolean subreport;

    private Engine engine;

    /**
     * Create this class.
     * <p>
     * 
     * @param warnings the warnings.
     * @param isSubreport true for subreport warnings.
     */
    protected SelectionInfo(Set<ProblemFinderWarning> warnings, boolean isSubreport) {
      this.warnings = warnings;
      this.subreport = isSubreport;
    }

    /**
     * @return the subreport
     */
    public boolean isSubreport() {
      return subreport;
    }

    /**
     * @return the selected warnings.
     */
    public Set<ProblemFinderWarning> getWarnings() {
      return warnings;
    }

    /**
     * @return the currently selected engine.
     */
    public Engine getEngine() {
      return engine;
    }

  }

  /**
   * Fetch all {@link ProblemFinderWarning} from the selected tree paths.
   * <p>
   * 
   * @return the selection info.
   */
  private SelectionInfo getSelection() {
    // The set collapses duplicates, so a warning selected directly and also through its RuleNode
    // is counted once.
    SelectionInfo info = new SelectionInfo(new HashSet<ProblemFinderWarning>(), false);
    Set<ProblemFinderWarning> warnings = info.warnings;
    TreePath[] paths = getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        Object node = path.getLastPathComponent();
        if (node instanceof WarningNode) {
          warnings.add(((WarningNode)node).getWarning());
          if (node instanceof EngineWarningNode) {
            // Subreport is set if any selected warning is an EngineWarningNode. The engine kept is
            // that of the last such node visited.
            info.subreport = true;
            info.engine = ((EngineWarningNode)node).getEngine();
          }
        } else if (node instanceof RuleNode) {
          RuleNode ruleNode = (RuleNode)node;
          // Selecting a RuleNode selects all its children, which are cast to WarningNode.
          for (int i = 0; i < ruleNode.getChildCount(); i++) {
            TreeNode child = ruleNode.getChildAt(i);
            warnings.add(((WarningNode)child).getWarning());
          }
        }
      }
    }
    return info;
  }

  /**
   * Fetch all {@link AutoFixAction} from the given {@link ProblemFinderWarning}.
   * <p>
   * <b>note:</b> When fetching the {@link AutoFixAction} for more than one {@link ProblemFinderWarning} only the fixes
   * with the same name are returned.<br>
   * e.g. If element A has {@link AutoFixAction} a and b and element C has {@link AutoFixAction} a and c, only fix a is
   * returned. If element A has {@link AutoFixAction} a and b and element C has {@link AutoFixAction} a and c but a is
   * very different from A's a, the function can't insure that both actions do the same.
   * 
   * @param warnings warnings to fetch {@link AutoFixAction} for
   * @return all possible actions for the given warnings.
   */
  private List<AutoFixAction> buildAutoFixActions(Set<ProblemFinderWarning> warnings) {
    List<AutoFixAction> result = new ArrayList<>();
    if (warnings.isEmpty()) {
      return result;
    }
    // The fixes of one warning (whichever one the HashSet returns first) drive the loop. A name
    // survives only if every selected warning has a fix with that name. If the first warning
    // cannot auto-fix, the result is empty even if others can.
    ProblemFinderWarning firstWarning = warnings.iterator().next();
    if (firstWarning.canAutoFix()) {
      for (int i = 0; i < firstWarning.getAutoFixActions().size(); i++) {
        // Holds one action per warning for the current fix name. It is cleared as soon as any
        // warning lacks that name, so a merged fix always covers the whole selection.
        List<AbstractAction> actions = new ArrayList<>(warnings.size());

        // get name of fix
        AbstractAction firstFix = (AbstractAction)firstWarning.getAutoFixActions().get(i);
        String fixName = firstFix.getValue(Action.NAME).toString();
        // find actions for the given name in all warnings
        for (ProblemFinderWarning warning : warnings) {
          AbstractAction fix = findAutoFixAction(warning, fixName);
          if (fix == null) {
            // action for name not present in warning: this action can't be merged
            actions.clear();
            break;
          } else {
            actions.add(fix);
          }
        }
        if (!actions.isEmpty()) {
          result.add(AutoFixAction.create(actions, fixName));
        }
      }
    }
    return result;
  }

  /**
   * If the current active tree nodes are more than one subreports, this method return null.
   * 
   * @return subreport node or <code>null</code>
   */
  private EngineNode getSingleSubreport() {
    // Returns null both for no selected EngineNode and for more than one.
    EngineNode subreport = null;
    TreePath[] paths = getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        if (path.getLastPathComponent() instanceof EngineNode) {
          if (subreport == null) {
            subreport = (EngineNode)path.getLastPathComponent();
          } else {
            return null;
          }
        }
      }
    }

    return subreport;
  }

  private AbstractAction findAutoFixAction(ProblemFinderWarning warning, String name) {
    if (warning.canAutoFix()) {
      for (AbstractAction fix : (List<AbstractAction>)(List)warning.getAutoFixActions()) {
        if (fix.getValue(Action.NAME).equals(name)) {
          return fix;
        }
      }
    }
    return null;
  }

  /**
   * The mouse handler for the tree.
   */
  private class TreeMouseHandler extends MouseAdapter implements TreeSelectionListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseClicked(MouseEvent me) {
      processMouseEvent(me);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mousePressed(MouseEvent e) {
      processMouseEvent(e);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseReleased(MouseEvent e) {
      processMouseEvent(e);
    }

    /**
     * Common handling on all three single button events.
     * <p>
     * 
     * @param me the event.
     */
    private void processMouseEvent(MouseEvent me) {
      if (!isEnabled()) {
        return;
      }
      // isPopupTrigger() is true on press on some platforms and on release on others, which is why
      // pressed, released and clicked all route here.
      if (me.isPopupTrigger() && me.getClickCount() == 1) {
        popupMenu.removeAll();
        TreePath path = getPathForLocation(me.getX(), me.getY());
        if (path == null) {
          return;
        }
        Object node = path.getLastPathComponent();
        // A plain right-click on an unselected row replaces the selection, so the menu acts on the
        // row under the cursor. With Ctrl or Shift held, the existing selection is kept and the
        // menu acts on all of it.
        if (!me.isControlDown() && !me.isShiftDown() && !isPathSelected(path)) {
          setSelectionPath(path);
        }
        // EmptyNode paths are dropped by CheckerSelectionModel, so the selection set above has no
        // effect for them.
        if (node instanceof EmptyNode) {
          return;
        }
        EngineNode subreportNode = getSingleSubreport();
        SelectionInfo info = getSelection();
        if (info.getWarnings().isEmpty() && subreportNode == null) {
          return;
        }
        // Selected warnings take precedence. The subreport menu appears only when no warnings are
        // selected and exactly one EngineNode is.
        if (!info.getWarnings().isEmpty()) {
          addWarningItems(info);
        } else {
          addSubreportItems(subreportNode);
        }
        if (popupMenu.getComponentCount() > 0) {
          popupMenu.show(ReportCheckerTree.this, me.getX(), me.getY());
        }
      }
      if (me.getID() == MouseEvent.MOUSE_CLICKED && me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() > 1) {
        TreePath path = getPathForLocation(me.getX(), me.getY());
        if (path == null) {
          return;
        }
        // A double-click acts only when the clicked row matches getSelectedRowIndex(); clicks on
        // other rows are ignored.
        if (getSelectedRowIndex() != getRowForPath(path)) {
          return;
        }
        Object node = path.getLastPathComponent();
        if (node instanceof WarningNode) {
          if (node instanceof EngineWarningNode) {
            WarningActions.createSubreportAction(((EngineWarningNode)node).getEngine()).actionPerformed(null);
          } else {
            Action action = WarningActions.createDetailAction(((WarningNode)node).getWarning());
            if (action != null) {
              action.actionPerformed(null);
            }
          }
        }
      }
    }

    /**
     * An {@link JMenuItem} to put in the popup menu. This item ignores mouse entered events.
     */
    private final class WarningMenuItem extends JMenuItem {

      /**
       * Create this class.
       * <p>
       * 
       * @param text the text to show.
       */

      private WarningMenuItem(String text) {
        super(text);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void processMouseEvent(MouseEvent e) {
        // Ignoring MOUSE_ENTERED keeps the header item from being armed or highlighted on hover.
        if (e.getID() == MouseEvent.MOUSE_ENTERED) {
          return;
        }
        super.processMouseEvent(e);
      }

    }

    /**
     * Add warning items to the {@link #popupMenu}.
     * <p>
     * 
     * @param info the selected warnings to show the items for.
     */
    private void addWarningItems(SelectionInfo info) {
      Set<ProblemFinderWarning> warnings = info.getWarnings();
      // One warning shows its own message as the header. Several show a count label.
      if (warnings.size() == 1) {
        ProblemFinderWarning pfWarning = warnings.iterator().next();
        popupMenu.add(new WarningMenuItem(pfWarning.getMessage()));
      } else {
        popupMenu.add(new WarningMenuItem(Messages.getMessage1("ReportChecker.Action.multiLabel", warnings.size())));
      }
      popupMenu.addSeparator();
      List<AutoFixAction> fixes = buildAutoFixActions(warnings);
      int i = 0;
      for (AutoFixAction action : fixes) {
        // Names follow list order: AutoFix0, AutoFix1, and so on.
        popupMenu.add(action).setName("AutoFix" + (i++));
      }
      // Keeps a fix entry in the menu even when no fix applies to every selected warning.
      if (fixes.isEmpty()) {
        popupMenu.add(new DisabledFixAction());
      }
      // Details open only for a single non-subreport warning. A single subreport warning opens its
      // subreport instead, and anything else gets a disabled entry.
      if (warnings.size() == 1 && !info.isSubreport()) {
        ProblemFinderWarning pfWarning = warnings.iterator().next();
        popupMenu.add(WarningActions.createDetailAction(pfWarning)).setName("Show");
      } else if (info.isSubreport() && warnings.size() == 1) {
        popupMenu.add(WarningActions.createSubreportAction(info.getEngine()));
      } else {
        popupMenu.add(WarningActions.createDisabledAction());
      }
    }

    /**
     * Add subreport items to the {@link #popupMenu}.
     * <p>
     * 
     * @param node the subreport node.
     */
    private void addSubreportItems(EngineNode node) {
      popupMenu.add(new WarningMenuItem((String)node.getUserObject()));
      popupMenu.addSeparator();
      popupMenu.add(new DisabledFixAction(Messages.getMessage("ReportChecker.AutoFix.detail.disabledSubreport")));
      popupMenu.add(WarningActions.createSubreportAction(node.getEngine())).setName("Show");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
      // Only additions update the editor; pure deselection leaves the editor selection as it is.
      if (e.isAddedPath()) {
        DesignerDocument activeDocument = ActiveViews.getActiveReportEditor(false);
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
          if (activeDocument != null) {
            // The editor selection is cleared first, so it ends up matching exactly the warnings
            // selected in the tree.
            activeDocument.getPage().selectEditors();
          }
          ReportComponent obj;
          for (int i = 0; i < paths.length; i++) {
            Object node = paths[i].getLastPathComponent();
            if (node instanceof WarningNode) {
              DesignElement designElement = null;
              Object source = ((WarningNode)node).getReferencedSource();
              if (source != null) {
                if (source instanceof Element) {
                  designElement = DesignerApp.findEditorFor((Element)source);
                } else if (source instanceof FormulaField && ((FormulaField)source).getFormulaType() == 3) {
                  obj = ((FormulaField)source).getElementOfPropertyFormula();
                  if (obj instanceof Element) {
                    designElement = DesignerApp.findEditorFor((Element)obj);
                  }
                }
              }
              if (designElement != null) {
                designElement.getEditor().selectEditors(designElement);
                // Every element is marked in the editor, but only the last selected one is
                // scrolled into view.
                if (i == paths.length - 1) {
                  // only the last selected item is scrolled into view
                  if (activeDocument != null) {
                    DesignerDocument view = ActiveViews.getActiveReportEditor(false);
                    view.getPage().scrollRectToVisible(designElement.getBounds());
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * The cell renderer for the tree.
   */
  private class CheckerCellRenderer extends DefaultTreeCellRenderer {

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
      // The renderer component is shared by all rows, so every branch resets icon, font and
      // colour. Otherwise the values of the previous row would carry over.
      DefaultTreeCellRenderer result =
          (DefaultTreeCellRenderer)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      if (value instanceof GroupNode) {
        result.setText(Messages.getMessage1("ReportChecker.type." + ((GroupNode)value).getType().toString(),
                                           ((GroupNode)value).getCount()));
        if (tree.isEnabled()) {
          result.setToolTipText(result.getText());
        }
        result.setIcon(((GroupNode)value).getIcon());
        // With no disabled icon, JLabel derives a greyed one from the current icon, so it matches
        // the node.
        result.setDisabledIcon(null);
        result.setFont(normalFont);
        result.setTextNonSelectionColor(null);
      } else if (value instanceof WarningNode) {
        if (((WarningNode)value).isMultiple()) {
          result.setText(((WarningNode)value).getWarning().getSourceMessage());
        } else {
          result.setText(((WarningNode)value).getWarning().getMessage());
        }
        if (tree.isEnabled()) {
          result.setToolTipText(((WarningNode)value).getWarning().getMessage());
        }
        result.setIcon(((WarningNode)value).getIcon());
        result.setDisabledIcon(null);
        result.setFont(normalFont);
        result.setTextNonSelectionColor(null);
      } else if (value instanceof EmptyNode) {
        result.setIcon(null);
        result.setDisabledIcon(null);
        result.setFont(boldFont);
        result.setTextNonSelectionColor(greyBorderColor);
      } else if (value instanceof RuleNode) {
        result.setIcon(((RuleNode)value).getGroup().getIcon());
        result.setDisabledIcon(null);
        result.setFont(normalFont);
        result.setTextNonSelectionColor(null);
        result.setText(((RuleNode)value).getUserObject().toString() + " (" + ((RuleNode)value).getChildCount() + ")");
        if (tree.isEnabled()) {
          result.setToolTipText(result.getText());
        }
      } else if (value instanceof EngineNode) {
        result.setIcon(DesignerIcons.getIcon("subreport_16.png"));
        result.setDisabledIcon(null);
        result.setFont(normalFont);
        result.setTextNonSelectionColor(null);
        result.setToolTipText(null);
      }
      return result;
    }

  }

  /**
   * A disabled {@link AutoFixAction}.
   * 
   */
  private static class DisabledFixAction extends AutoFixAction {

    /**
     * Create this class.
     * <p>
     * 
     */
    public DisabledFixAction() {
      this(Messages.getMessage("ReportChecker.AutoFix.detail.disabled"));
    }

    /**
     * Create this class.
     * <p>
     * 
     * @param name the name of the action.
     */
    public DisabledFixAction(String name) {
      super(name);
      setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

  }

  /**
   * A selection model that keeps empty nodes from being selected.
   * 
   */
  private class CheckerSelectionModel extends DefaultTreeSelectionModel {

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelectionPaths(TreePath[] pPaths) {
      super.setSelectionPaths(removeNonSelectable(pPaths));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addSelectionPaths(TreePath[] paths) {
      super.addSelectionPaths(removeNonSelectable(paths));
    }

    /**
     * Remove not selectable paths.
     * 
     * @param paths see path.
     * @return the paths without the not selectable.
     */
    private TreePath[] removeNonSelectable(TreePath[] paths) {
      if (paths == null) {
        return null;
      }
      // Compacts the array in place, so the caller's array is changed and must hold no null
      // elements. Each slot is cleared before the kept path is written back at index <= i, so a
      // kept path is never lost. For [A, Empty, B], A stays at 0, B moves to 1, and a new array of
      // length 2 is returned. When nothing is removed, the same array comes back.
      int index = 0;
      for (int i = 0; i < paths.length; i++) {
        TreePath treePath = paths[i];
        paths[i] = null;
        if (!(treePath.getLastPathComponent() instanceof EmptyNode)) {
          paths[index] = treePath;
          index++;
        }
      }
      if (index != paths.length) {
        TreePath[] newPaths = paths;
        paths = new TreePath[index];
        System.arraycopy(newPaths, 0, paths, 0, index);
      }
      return paths;
    }
  }
}
