/*
 * Maintains the Swing tree of report checker findings and updates it in place, reusing nodes whose
 * warnings still match instead of rebuilding it. update() places main-report warnings under one
 * group node per warning type at the top of the root, then adds one engine node per subreport,
 * each holding its own type groups. Inside a group, a rule with one warning shows that warning
 * directly, while a rule with several warnings gets a rule folder holding them. Nodes for
 * warnings, rules, groups and subreports that have vanished are removed. The model calls back into
 * the owning tree to read and set expansion.
 */
package com.inet.designer.checker;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.html.utils.Logger;
import com.inet.problemfinder.ProblemFinderWarning;
import com.inet.problemfinder.rules.ProblemFinderRule;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.Region;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ProblemTreeModel extends DefaultTreeModel
{

  /**
   * Tree this model feeds; it is read for expansion state, used to re-expand groups, and used to
   * capture and restore state.
   */
  private final ReportCheckerTree tree;

  public ProblemTreeModel( ReportCheckerTree tree )
  {
    // The root has no user object; its children are type groups, engine nodes or the single
    // EmptyNode placeholder.
    super( new DefaultMutableTreeNode( null ) );
    this.tree = tree;
  }

  /**
   * Callers pass the full current result each time, so anything not in currentEngineWarnings or
   * subreportWarnings is dropped from the tree. Subreport lists are sorted in place, while the
   * main list is copied before sorting.
   */
  public void update( Engine initial, List<ProblemFinderWarning> currentEngineWarnings, Map<Engine, List<ProblemFinderWarning>> subreportWarnings )
  {
    final DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
    final LinkedList<ProblemFinderWarning> currentEngineWarningsClone = new LinkedList<>();
    currentEngineWarningsClone.addAll( currentEngineWarnings );
    Collections.sort( currentEngineWarningsClone );

    // The placeholder is taken out first so it is not counted when type groups are inserted from
    // index 0; it is added back at the end if nothing else remains.
    if( root.getChildCount() > 0 && root.getChildAt( 0 ) instanceof EmptyNode )
    {
      removeNodeFromParent( (MutableTreeNode)root.getChildAt( 0 ) );
    }

    TreeStateMemento state = null;
    try
    {
      // Tree state is captured before any change only when the initial engine is a subreport that
      // already has an engine node; it is restored after pruning.
      if( initial != null && initial.isSubEngine() )
      {
        for( int i = 0; i < root.getChildCount(); i++ )
        {
          MutableTreeNode child = (MutableTreeNode)root.getChildAt( i );
          if( child instanceof EngineNode )
          {
            if( ((EngineNode)child).getEngine().equals( initial ) )
            {
              state = new TreeStateMemento( tree, null );
              break;
            }
          }
        }
      }
    }
    catch( ReportException ex )
    {
      DesignerLog.logError( ex );
    }

    // Main-report groups are inserted from position 0, so they stay ahead of the engine nodes,
    // which are appended at the end.
    addWarnings( root, currentEngineWarningsClone );

    for( Map.Entry<Engine, List<ProblemFinderWarning>> en : subreportWarnings.entrySet() )
    {
      Collections.sort( en.getValue() );
      EngineNode inodeEngine = null;
      for( int i = 0; i < root.getChildCount(); i++ )
      {
        if( root.getChildAt( i ) instanceof EngineNode )
        {
          Engine eng = ((EngineNode)root.getChildAt( i )).getEngine();
          if( eng != null && eng.equals( en.getKey() ) )
          {
            inodeEngine = (EngineNode)root.getChildAt( i );
            break;
          }
        }
      }
      // An engine node is created only for a non-empty list. For an empty list addWarnings is
      // skipped, and the pruning loop below removes any existing node for that engine.
      if( inodeEngine == null && !en.getValue().isEmpty() )
      {
        try
        {
          inodeEngine = new EngineNode( en.getKey() );
          insertNodeInto( inodeEngine, root, root.getChildCount() );
        }
        catch( ReportException ex )
        {
          DesignerLog.logError( ex );
        }
      }
      if( !en.getValue().isEmpty() )
      {
        addWarnings( inodeEngine, en.getValue() );
      }
    }

    // Drops engine nodes whose engine no longer has warnings; i is decremented because removing a
    // child shifts the later ones down by one.
    for( int i = 0; i < root.getChildCount(); i++ )
    {
      MutableTreeNode child = (MutableTreeNode)root.getChildAt( i );
      if( child instanceof EngineNode )
      {
        if( !subreportWarnings.containsKey( ((EngineNode)child).getEngine() )
            || subreportWarnings.get( ((EngineNode)child).getEngine() ).isEmpty() )
        {
          removeNodeFromParent( child );
          i--;
        }
      }
    }

    if( state != null )
    {
      state.restore( tree, initial );
    }

    if( root.getChildCount() == 0 )
    {
      insertNodeInto( new EmptyNode(), root, 0 );
    }
  }

  /**
   * Walks the warning types in enum order so groups keep a fixed order, with index marking where
   * the next non-empty group goes. For example, if the first type has warnings and the second has
   * none, the first group takes position 0, the second is removed without advancing index, and the
   * third goes to position 1.
   */
  private void addWarnings( DefaultMutableTreeNode parent, List<ProblemFinderWarning> list )
  {

    int index = 0;
    for( com.inet.problemfinder.ProblemFinderWarning.Type warningType : ProblemFinderWarning.Type.values() )
    {
      GroupNode typeGroup = null;
      for( int i = 0; i < parent.getChildCount(); i++ )
      {
        TreeNode c = parent.getChildAt( i );
        if( c instanceof GroupNode )
        {
          if( ((GroupNode)c).getType() == warningType )
          {
            typeGroup = (GroupNode)c;
          }
        }
      }
      List<ProblemFinderWarning> localWarnings = new ArrayList<>();

      for( ProblemFinderWarning warning : list )
      {
        if( warning.getWarningType() == warningType )
        {
          localWarnings.add( warning );
        }
      }

      index = addTypeGroup( parent, warningType, typeGroup, index, localWarnings );
    }
  }

  /**
   * Returns the position after this group, or insertPos unchanged when the type has no warnings
   * and its group is removed. A new group is always expanded; an existing one is re-expanded only
   * if it was expanded before the update.
   */
  private int addTypeGroup( DefaultMutableTreeNode parent, final ProblemFinderWarning.Type warningType, GroupNode currentTypeGroup, int insertPos, List<ProblemFinderWarning> localWarnings )
  {
    boolean expand = false;
    if( localWarnings.isEmpty() )
    {
      if( currentTypeGroup != null )
      {
        removeNodeFromParent( currentTypeGroup );
      }
      return insertPos;
    }
    GroupNode typeGroup = currentTypeGroup;
    if( typeGroup == null && !localWarnings.isEmpty() )
    {
      typeGroup = new GroupNode( warningType );
      typeGroup.setCount( localWarnings.size() );
      insertNodeInto( typeGroup, parent, insertPos );
      expand = true;
    }
    else
    {
      if( tree.isExpanded( new TreePath( typeGroup.getPath() ) ) )
      {
        expand = true;
      }
    }
    insertPos++;

    Engine current = null;
    // Warnings under an engine node are created with that engine so they can become
    // EngineWarningNodes; for root-level groups current stays null.
    if( parent instanceof EngineNode )
    {
      current = ((EngineNode)parent).getEngine();
    }

    // start loop
    Iterator<ProblemFinderWarning> iterator;
    iterator = localWarnings.iterator();
    List<ProblemFinderRule> currentRules = new ArrayList<>();

    // localWarnings is non-empty here, so the first next() succeeds. Each pass handles one rule:
    // it collects every warning of that rule from the whole list, then moves the iterator past the
    // following warnings of the same rule.
    for( ProblemFinderWarning warning = iterator.next(), nextWarning = null; warning != null; warning = nextWarning )
    {
      // for each rule (based on localWarnings)
      final ProblemFinderRule triggeringRule = warning.getTriggeringRule();
      currentRules.add( triggeringRule );

      TreeNode groupNode = null;
      // search rule folder
      for( int i2 = 0; i2 < typeGroup.getChildCount(); i2++ )
      {
        final TreeNode child = typeGroup.getChildAt( i2 );

        if( child instanceof WarningNode )
        {
          if( ((WarningNode)child).getWarning().getTriggeringRule().equals( triggeringRule ) )
          {
            groupNode = child;
            break;
          }
        }
        if( child instanceof RuleNode )
        {
          if( ((RuleNode)child).getRule().equals( triggeringRule ) )
          {
            groupNode = child;
            break;
          }
        }
      }

      List<ProblemFinderWarning> group = new ArrayList<>();

      for( ProblemFinderWarning pfw : localWarnings )
      {
        if( pfw.getTriggeringRule().equals( triggeringRule ) )
        {
          group.add( pfw );
        }
      }

      updateRuleNode( typeGroup, (MutableTreeNode)groupNode, group, current );

      nextWarning = null;

      // If every remaining warning shares the current rule, nextWarning ends as the last of them,
      // so the same rule is handled once more with the same group; the loop stops only when no
      // warning was left to read.
      while( iterator.hasNext() )
      {
        nextWarning = iterator.next();
        if( !nextWarning.getTriggeringRule().equals( triggeringRule ) )
        {
          // jump to new rule
          break;
        }
      }
    }

    // Remove "old" rules
    List<TreeNode> removeList = new ArrayList<>();
    // Nodes are collected first and removed afterwards, because removing while indexing the
    // children would skip the child after each removal. currentRules may hold a rule more than
    // once, which only affects contains().
    for( int i2 = 0; i2 < typeGroup.getChildCount(); i2++ )
    {
      final TreeNode child = typeGroup.getChildAt( i2 );

      if( child instanceof WarningNode )
      {
        if( !currentRules.contains( ((WarningNode)child).getWarning().getTriggeringRule() ) )
        {
          removeList.add( child );
        }
      }
      if( child instanceof RuleNode )
      {
        if( !currentRules.contains( ((RuleNode)child).getRule() ) )
        {
          removeList.add( child );
        }
      }
    }

    for( TreeNode child : removeList )
    {
      removeNodeFromParent( (MutableTreeNode)child );
    }

    // end loop: fire changes etc.
    if( expand )
    {
      tree.expandPath( new TreePath( typeGroup.getPath() ) );
    }

    // The count is stored on the node apart from its label text, and nodeChanged tells listeners
    // to repaint it.
    typeGroup.setCount( localWarnings.size() );
    nodeChanged( typeGroup );
    return insertPos;
  }

  /**
   * Brings one rule's nodes in line with its warnings and switches between the lone-node and
   * folder forms. For example, an existing lone WarningNode with a list of 3 is removed and
   * replaced by a new RuleNode holding three new nodes flagged multiple. A RuleNode whose list
   * shrinks to 1 is removed, and one lone node is added under the group.
   */
  private void updateRuleNode( GroupNode typeGroup, MutableTreeNode currentNode, List<ProblemFinderWarning> list, Engine subEngine )
  {
    MutableTreeNode parent = typeGroup;
    List<WarningNode> nodes;
    // With no existing node and one warning, the lone node is added and the method ends. With
    // several warnings, a fresh empty folder is made, and all of them become new children below.
    if( currentNode == null )
    {
      if( list.size() == 1 )
      {
        insertNodeInto( createWarningNode( list.get( 0 ), false, subEngine ), parent, parent.getChildCount() );
        return;
      }
      currentNode = new RuleNode( list.get( 0 ).getTriggeringRule(), typeGroup );
      insertNodeInto( currentNode, parent, parent.getChildCount() );
    }

    nodes = new ArrayList<>();
    if( currentNode instanceof WarningNode )
    {
      // matchesWarning also refreshes the node's warning, so an unchanged lone node still points
      // at the newest warning object.
      if( list.size() == 1 && matchesWarning( (WarningNode)currentNode, list.get( 0 ) ) )
      {
        //unchanged...
        return;
      }
      removeNodeFromParent( currentNode );

      if( list.size() == 1 )
      {
        parent = typeGroup;
      }
      else
      {
        currentNode = new RuleNode( list.get( 0 ).getTriggeringRule(), typeGroup );
        insertNodeInto( currentNode, parent, parent.getChildCount() );
        parent = currentNode;
      }
    }
    else
    {
      if( list.size() == 1 )
      {
        removeNodeFromParent( currentNode );
        parent = typeGroup;
      }
      else
      {
        parent = currentNode;
        // Only a RuleNode's existing children are candidates for reuse; in the other branches
        // nodes stays empty and every warning gets a new node.
        for( int i2 = 0; i2 < currentNode.getChildCount(); i2++ )
        {
          nodes.add( (WarningNode)currentNode.getChildAt( i2 ) );
        }
      }
    }
    List<WarningNode> keep = new ArrayList<>();
    // Each warning claims the first unclaimed node that matches it, so two warnings with equal
    // message and key reuse two different nodes rather than one. New nodes are appended after the
    // existing children.
    for( ProblemFinderWarning w : list )
    {
      boolean found = false;
      for( WarningNode n : nodes )
      {
        if( !keep.contains( n ) && matchesWarning( n, w ) )
        {
          found = true;
          keep.add( n );
          break;
        }
      }

      //Create new node if not found. 
      if( !found )
      {
        insertNodeInto( createWarningNode( w, list.size() != 1, subEngine ), parent, parent.getChildCount() );
      }
    }

    // Children that no warning claimed belong to warnings that are gone.
    nodes.removeAll( keep );

    for( WarningNode n : nodes )
    {
      removeNodeFromParent( n );
    }

    nodeChanged( currentNode );
  }

  /**
   * Requires equal messages. The node is then accepted if the new warning's source equals the live
   * object the node references; in that case the node keeps its reference and only swaps in the
   * warning. Failing that, the key derived from the new source is compared with the node's stored
   * key, and the node is rebound on a match.
   */
  private boolean matchesWarning( WarningNode current, ProblemFinderWarning w )
  {
    if( current == null || w == null )
    {
      return false;
    }
    //Wenn namen gleich sind => Update
    if( current.getWarning().getMessage().equals( w.getMessage() ) )
    {
      if( current.getWarning().getSource() != null && w.getSource() != null )
      {
        if( w.getSource().equals( current.getReferencedSource() ) )
        {
          current.setWarning( w );
          return true;
        }
      }
      String warningKey = getWarningKey( w.getSource() );
      if( warningKey.equals( current.getKey() ) )
      {
        current.bind( w );
        return true;
      }
    }
    return false;
  }

  /**
   * Only a subreport engine yields an EngineWarningNode; a null or main engine, or an error while
   * asking, gives a plain WarningNode.
   */
  private WarningNode createWarningNode( ProblemFinderWarning w, boolean multiple, Engine subReport )
  {
    try
    {
      if( subReport != null && subReport.isSubEngine() )
      {
        return new EngineWarningNode( w, multiple, subReport );
      }
    }
    catch( ReportException ex )
    {
      DesignerLog.logError( ex );
    }
    return new WarningNode( w, multiple );
  }

  /**
   * One node per warning type. Its label text is fixed at creation, and the warning count is kept
   * in a field so it can be changed in place.
   */
  public class GroupNode extends DefaultMutableTreeNode
  {
    private ProblemFinderWarning.Type type;

    private int count;

    public GroupNode( ProblemFinderWarning.Type type )
    {
      super( "Gruppe " + type );
      this.type = type;
    }

    public ProblemFinderWarning.Type getType()
    {
      return type;
    }

    public void setCount( int count )
    {
      this.count = count;
    }

    public int getCount()
    {
      return count;
    }

    /**
     * Each of ERROR, WARNING and INFO has its own icon; any other type throws.
     */
    public Icon getIcon()
    {
      if( type == ProblemFinderWarning.Type.ERROR )
      {
        return DesignerIcons.getIcon( "messages/error_14.png" );
      }
      if( type == ProblemFinderWarning.Type.WARNING )
      {
        return DesignerIcons.getIcon( "messages/warning_14.png" );
      }
      if( type == ProblemFinderWarning.Type.INFO )
      {
        return DesignerIcons.getIcon( "messages/info_14.png" );
      }
      throw new IllegalStateException( "Type is unknown, need an Icon" );
    }
  }

  public class EmptyNode extends DefaultMutableTreeNode
  {
    public EmptyNode()
    {
      super( Messages.getMessage( "ReportChecker.Warnings.empty" ) );
    }
  }

  /**
   * Holds a reference created by the current document's editor rather than the Engine itself;
   * getEngine returns null when no document was open at construction.
   */
  public class EngineNode extends DefaultMutableTreeNode
  {

    private EngineSource<Engine> engineRef;

    public EngineNode( Engine e ) throws ReportException
    {
      super( Messages.getMsg( "ReportChecker.SubreportNodeLabel", e.getReportTitle() ) );

      ReportEditor editor = DesignerFrame.getCurrentDocument();
      if( editor != null )
      {
        this.engineRef = editor.createReference( e );
      }
    }

    public Engine getEngine()
    {
      if( this.engineRef != null )
      {
        return this.engineRef.getValue();
      }
      return null;
    }
  }

  public class RuleNode extends DefaultMutableTreeNode
  {
    private GroupNode group;

    private ProblemFinderRule rule;

    public RuleNode( ProblemFinderRule rule, GroupNode group )
    {
      super( rule.getRuleLabel() );
      this.rule = rule;
      this.group = group;
    }

    public GroupNode getGroup()
    {
      return group;
    }

    public ProblemFinderRule getRule()
    {
      return rule;
    }
  }

  /**
   * Keeps the warning together with a reference to its source and a key derived from that source,
   * which matchesWarning uses to reuse this node for a later warning.
   */
  public class WarningNode extends DefaultMutableTreeNode
  {

    private ProblemFinderWarning warning;

    private EngineSource<?> source;

    private String key;

    /**
     * True when the node was created inside a rule folder alongside other warnings of the same
     * rule.
     */
    private boolean multiple;

    public WarningNode( ProblemFinderWarning warning, boolean multiple )
    {
      super( warning.getMessage() );
      this.multiple = multiple;
      bind( warning );
    }

    public boolean isMultiple()
    {
      return multiple;
    }

    public ProblemFinderWarning getWarning()
    {
      return warning;
    }

    public void setWarning( ProblemFinderWarning warning )
    {
      this.warning = warning;
    }

    public Object getReferencedSource()
    {
      if( source != null )
      {
        return this.source.getValue();
      }
      return null;
    }

    public Icon getIcon()
    {
      return CheckerIcons.iconFor( warning.getSource() );
    }

    private String getKey()
    {
      return key;
    }

    /**
     * Source and key are set only when a document is open and the warning has a source; otherwise
     * a rebound node keeps its previous source and key, and a fresh node keeps both null.
     */
    private void bind( ProblemFinderWarning w )
    {
      this.warning = w;

      ReportEditor editor = DesignerFrame.getCurrentDocument();
      if( editor != null && w.getSource() != null )
      {
        Object src = w.getSource();
        this.source = editor.createReference( src );
        this.key = getWarningKey( src );
      }
    }
  }

  /**
   * Adds a reference to the subreport engine the warning belongs to, obtained the same way as in
   * EngineNode.
   */
  public class EngineWarningNode extends WarningNode
  {

    private EngineSource<Engine> engineRef;

    public EngineWarningNode( ProblemFinderWarning warning, boolean multiple, Engine e )
    {
      super( warning, multiple );

      ReportEditor editor = DesignerFrame.getCurrentDocument();
      if( editor != null )
      {
        this.engineRef = editor.createReference( e );
      }
    }

    public Engine getEngine()
    {
      if( this.engineRef != null )
      {
        return this.engineRef.getValue();
      }
      return null;
    }
  }

  /**
   * Builds a string from the source's position and type rather than its identity. For an element
   * at index 2 in a section named S, the key is "2" followed by S and the element's type string.
   * Sources of any other class, or a ReportException, give an empty string.
   */
  private String getWarningKey( Object source )
  {
    try
    {
      if( source instanceof Element )
      {
        Element e = (Element)source;
        Section sec = (Section)e.getParent();
        String key = "" + e.indexOf() + sec.getName();
        key += e.getTypeAsString();
        return key;
      }
      else if( source instanceof Field )
      {
        Field f = (Field)source;
        String key = f.getName() + f.getType();
        if( source instanceof FormulaField )
        {
          FormulaField ff = (FormulaField)source;
          // property formula
          if( ff.getFormulaType() == 3 )
          {
            key += getWarningKey( ff.getElementOfPropertyFormula() );
            key += getFormulaKey( ff );
          }
        }
        return key;
      }
      else if( source instanceof Section )
      {
        return ((Section)source).getName() + ((Section)source).getType();
      }
      else if( source instanceof Region )
      {
        return ((Region)source).getTypeAsString();
      }
      else if( source instanceof ReportComponent )
      {
        ReportComponent comp = (ReportComponent)source;
        return String.valueOf( comp.getType() + comp.getX() + comp.getY() );
      }
    }
    catch( ReportException ex )
    {
      DesignerLog.logError( ex );
    }
    return "";
  }

  /**
   * Appends to paramString() the formula's position among its element's property formulas, found
   * by identity. For the third entry the suffix is "2"; if the formula is not in the list, a
   * warning is logged and no index is added.
   */
  private String getFormulaKey( FormulaField formulaField )
  {
    StringBuilder result = new StringBuilder( formulaField.paramString() );
    if( formulaField.getElementOfPropertyFormula() != null )
    {
      List<FormulaField> list = formulaField.getElementOfPropertyFormula().getPropertyFormulas();
      // position of this formula among the element's property formulas
      int index = -1;
      for( int i = 0; i < list.size(); i++ )
      {
        if( formulaField == list.get( i ) )
        {
          index = i;
          break;
        }
      }
      if( index < 0 )
      {
        if( Logger.doesLog( 2 ) )
        {
          Logger.warning( "Inconsistent getPropertyFormulas()!" );
        }
      }
      else
      {
        result.append( Integer.toString( index ) );
      }
    }
    return result.toString();
  }
}
