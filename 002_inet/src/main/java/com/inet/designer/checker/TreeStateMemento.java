package com.inet.designer.checker;

import com.inet.designer.util.DesignerLog;
import com.inet.report.Engine;
import com.inet.report.ReportException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Implements the Memento design pattern to enable saving and restoring of
 * a {@link com.inet.designer.checker.ReportCheckerTree}'s state. The state includes
 * the expanded nodes and the selected nodes of the tree.
 */
public class TreeStateMemento {

  /**
   * Keys are the strings built by pathKey.
   */
  private Map<Object, Boolean> expansionState;
  private Set<String> selectionState;

  /**
   * Saves the current state for the given tree.
   *
   * @param tree The tree to be saved.
   * @param engine Engine to access the report through.
   */
  public TreeStateMemento(ReportCheckerTree tree, Engine engine) {
    expansionState = new HashMap<>();
    selectionState = new HashSet<>();

    // Only visible rows are recorded. Nodes under a collapsed parent have no row, so restore
    // treats them as unknown and applies the default.
    for (int i = 0; i < tree.getRowCount(); ++i) {
      TreePath path = tree.getPathForRow(i);
      String key = pathKey(path, engine);
      expansionState.put(key, tree.isExpanded(i));
    }

    TreePath[] selectionPaths = tree.getSelectionPaths();
    if (selectionPaths != null) {
      for (TreePath path : selectionPaths) {
        selectionState.add(pathKey(path, engine));
      }
    }
  }

  private String nodeLabel(DefaultMutableTreeNode n) {
    return "";
  }

  /**
   * Restores a previously saved {@code ReportChecker}s tree state on the given {@code tree}.
   *
   * @param tree The tree to restore its state on
   * @param engine Engine to acces the report through.
   */
  public void restore(ReportCheckerTree tree, Engine engine) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    // Breadth-first order handles a parent before its children, so expanding a child is not undone
    // by a later change to its parent.
    Enumeration enumeration = root.breadthFirstEnumeration();

    while (enumeration.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      TreePath nodePath = new TreePath(node.getPath());
      String key = pathKey(nodePath, engine);

      if (expansionState.containsKey(key)) {
        if (expansionState.get(key)) {
          tree.expandPath(nodePath);
        } else {
          tree.collapsePath(nodePath);
        }
      } else {
        // Nodes with no saved state: group and engine nodes open expanded, all others keep their
        // current state.
        if (node instanceof ProblemTreeModel.GroupNode || node instanceof ProblemTreeModel.EngineNode) {
          tree.expandPath(nodePath);
        }
      }

      if (selectionState.contains(key)) {
        tree.addSelectionPath(nodePath);
      }
    }
  }

  /**
   * Generates a unique String-Key for the given path.<br/>
   * Since Warnings have no real location of their own, their user object (exception-object) is
   * combined with their "position" within the tree. Two warnings for the area on page 1 and 3 (both after another) of a
   * report would have the same object since it is the same exception that was thrown and caught twice.
   * That would mess up the memento, because when a node has the same userobject as its parent the path would only consist
   * of one level: "ReportAreaXYZ|ReportAreaXYZ", where ReportAreaXYZ is the string representation of the user object.
   * <p>
   * The engine-ID is prepended, so when a subreport with identical structure is encountered, it is not recognized as the
   * previous subreport.
   *
   * @param path   Path whose User-objects should be combined in a String key
   * @param engine The engine to access the report for.
   * @return A String-Key that uniquely identifies the path.
   */
  private String pathKey(TreePath path, Engine engine) {
    StringBuilder builder = new StringBuilder();
    try {
      // The prefix keeps keys of a subreport apart from those of the main report or of another
      // subreport with the same structure.
      if (engine != null && engine.isSubEngine()) {
        builder.append("subreport" + engine.getReportID());
      }
      // Only warning, group, rule and engine nodes add to the key; other node types contribute
      // nothing.
      for (Object node : path.getPath()) {
        if (node instanceof ProblemTreeModel.WarningNode) {
          builder.append(((ProblemTreeModel.WarningNode) node).getUserObject() +
                  nodeLabel((DefaultMutableTreeNode) node));
        } else if (node instanceof ProblemTreeModel.GroupNode) {
          builder.append(((ProblemTreeModel.GroupNode) node).getUserObject());
        } else if (node instanceof ProblemTreeModel.RuleNode) {
          builder.append(((ProblemTreeModel.RuleNode) node).getUserObject());
        } else if (node instanceof ProblemTreeModel.EngineNode) {
          builder.append("subreport" + ((ProblemTreeModel.EngineNode) node).getEngine().getReportID());
        }
      }
    } catch (ReportException e) {
      // The error is logged and an empty key is returned, so every path that fails here shares the
      // same key.
      DesignerLog.logError(e);
      return "";
    }

    return builder.toString();
  }
}
