/*
 * Builds and shows a Swing tree of formula categories and entries for the formula editor.
 * setFormulaWithSearch stores the search text, clears the single root node built in the
 * constructor and refills it through the recursive addFormulaNodes, then sets that root on the
 * model. Leaf entries can be dragged out as transferables, but nothing can be dropped in. The
 * inner renderer picks icons, fonts, search-match bolding and HTML tooltips for each node, reading
 * the searchText field on every paint, so highlighting follows the most recent rebuild.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaCategory;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction2;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaKeyword;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaLiteral;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperator;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaParameter;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaToken;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaGroup;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.DragTree;
import com.inet.designer.swing.util.ObjectTransferable;
import com.inet.lib.util.StringFunctions;

import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A drag-source-only tree whose nodes hold FormulaCategory, FormulaEntry or placeholder String
 * user objects.
 */
public class FormulaTree extends DragTree
{
    private final FormulaCategory formulaRoot;
    /**
     * Null or blank means the renderer shows labels without bold highlighting.
     */
    private String searchText;

    /**
     * Created once with the constructor's category as user object and reused by every rebuild, so
     * the bold root label always comes from that category, not from the formula passed later;
     * addFormulaNodes also compares against it by identity to decide whether to sort.
     */
    private DefaultMutableTreeNode rootNode;

    /**
     * Construct a Formula Tree
     * 
     * @param formulaRoot the formula model
     */
    public FormulaTree( FormulaCategory formulaRoot )
    {
        // The renderer must be in place before the model is filled so every node gets the formula
        // icons and tooltips.
        setCellRenderer( new FormulaTreeCellRenderer() );
        setAutoscrolls( true );
        setShowsRootHandles( false );
        this.formulaRoot = formulaRoot;
        // Not yet set on the model; setFormulaWithSearch installs it after adding children.
        this.rootNode = new DefaultMutableTreeNode( formulaRoot );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isNodeActivatable( final TreeNode node )
    {
        // A disabled tree activates nothing.
        if( isEnabled() )
        {
            // Only nodes without children count, which includes a category node whose model had no
            // entries or sub categories.
            return node.getChildCount() == 0;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Transferable createTransferable()
    {
        // Only a selected FormulaEntry is wrapped for dragging; categories and the placeholder
        // string yield null.
        Object lastSelectedPathComponent = getLastSelectedPathComponent();

        if( lastSelectedPathComponent != null && lastSelectedPathComponent instanceof DefaultMutableTreeNode )
        {
            Object obj = ( ( DefaultMutableTreeNode )lastSelectedPathComponent ).getUserObject();
            if( obj instanceof FormulaEntry )
            {
                return new ObjectTransferable( obj );
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean acceptsDrop()
    {
        // The tree only supplies entries and never takes drops.
        return false;
    }

    /**
     * Updates the tree model from the given formula structure.
     * 
     * @param formula the formula structure
     * @param searchText the text with which the search was triggered
     */
    public void setFormulaWithSearch( FormulaCategory formula, String searchText )
    {
        // Stored before the rebuild so the renderer bolds matches on the next repaint.
        this.searchText = searchText;
        // The same root node is reused, so old children must be removed before new ones are added.
        rootNode.removeAllChildren();

        // Since && binds tighter than ||, a null formula or one with neither sub categories nor
        // entries gets a single placeholder message node, rendered in italics without icon.
        if( formula == null || formula.getChildren().size() <= 0 && formula.getEntries().size() <= 0 )
        {
            rootNode.add( new DefaultMutableTreeNode( Messages.getString( "FormulaEditor.NoEntry" ) ) );
        }
        else
        {
            addFormulaNodes( rootNode, formula );
        }

        ( ( DefaultTreeModel )getModel() ).setRoot( rootNode );
    }

    /**
     * Rebuilds with a null search text, which turns highlighting off.
     */
    public void setFormula( FormulaCategory formula )
    {
        setFormulaWithSearch( formula, null );
    }

    /**
     * @param rootNode the node to which the child nodes are added.
     * @param categoryFormula the current formula structure.
     */
    private void addFormulaNodes( final DefaultMutableTreeNode rootNode, final FormulaCategory categoryFormula )
    {
        // Collects entry nodes first and category nodes after them in nodeSorter, then appends
        // them to the given parent, sorted unless the parent is the tree's root.
        ArrayList<FormulaCategory> categories = categoryFormula.getChildren();
        ArrayList<FormulaEntry> entries = categoryFormula.getEntries();
        ArrayList<DefaultMutableTreeNode> nodeSorter = new ArrayList<DefaultMutableTreeNode>();

        for( FormulaEntry formulaEntry : entries )
        {
            // A group becomes one node per item, each a new FormulaFunction or FormulaOperator
            // built from the group and that item, so a group with three items shows three nodes;
            // groups of any other type add nothing.
            if( formulaEntry instanceof FormulaGroup )
            {
                for( FormulaFunction2 entry : ( ( FormulaGroup )formulaEntry ).getItems() )
                {
                    if( formulaEntry instanceof FormulaFunction )
                    {
                        // Each copy keeps the group's report-dependent and hidden flags, so
                        // deprecation icons apply to every item of the group.
                        nodeSorter.add( new DefaultMutableTreeNode( new FormulaFunction( ( FormulaFunction )formulaEntry,
                            entry, ( ( FormulaFunction )formulaEntry ).isReportDependent(), formulaEntry.isHidden() ) ) );
                    }
                    else if( formulaEntry instanceof FormulaOperator )
                    {
                        nodeSorter.add( new DefaultMutableTreeNode( new FormulaOperator( ( FormulaOperator )formulaEntry, entry ) ) );
                    }
                }
            }
            else
            {
                // Keywords and literals are copied one to one; entries of any other type get no
                // node.
                if( formulaEntry instanceof FormulaKeyword )
                {
                    nodeSorter.add( new DefaultMutableTreeNode( new FormulaKeyword( ( FormulaKeyword )formulaEntry ) ) );
                }
                else if( formulaEntry instanceof FormulaLiteral )
                {
                    nodeSorter.add( new DefaultMutableTreeNode( new FormulaLiteral( ( FormulaLiteral )formulaEntry ) ) );
                }
            }
        }

        // Each category's subtree is filled by recursion before the category node is sorted among
        // its siblings.
        for( FormulaCategory f : categories )
        {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode( f );
            nodeSorter.add( node );
            addFormulaNodes( node, f );
        }

        // the top level keeps its order, sub categories are sorted alphabetically
        if( rootNode != this.rootNode )
        {
            // Collections.sort is stable, so entries and categories are merged into one
            // case-insensitive order and equal labels keep their insertion order; for example
            // "beta", "Alpha", "gamma" become "Alpha", "beta", "gamma".
            Collections.sort( nodeSorter, new Comparator()
            {
                /**
                 * Compare nodes string values
                 * 
                 * @param object1 the first node
                 * @param object2 the second node
                 * @return an integer representing if the first string is bigger the second, or these are equal
                 */
                public int compareNodeText( DefaultMutableTreeNode object1, DefaultMutableTreeNode object2 )
                {
                    // DefaultMutableTreeNode.toString gives its user object's toString, so this
                    // sorts by that text lower-cased.
                    return object1.toString().toLowerCase().compareTo( object2.toString().toLowerCase() );
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public int compare( Object object1, Object object2 )
                {
                    return compareNodeText( ( DefaultMutableTreeNode )object1, ( DefaultMutableTreeNode )object2 );
                }
            } );
        }

        // Appends in final order; at the top level that is all entries in model order followed by
        // all categories.
        for( DefaultMutableTreeNode node : nodeSorter )
        {
            rootNode.add( node );
        }
    }

    /**
     * Chooses text, font, icon and tooltip from the node's user object, overriding what the
     * default renderer sets.
     */
    private class FormulaTreeCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Default TreeCellRenderer constructor
         */
        public FormulaTreeCellRenderer()
        {
        }

        /**
         * Bold and italic variants share the default label font's name and size so rows stay the
         * same height.
         */
        private Font boldFont, defaultFont, italicFont;

        {
            defaultFont = new JLabel().getFont();
            boldFont = new Font( defaultFont.getName(), Font.BOLD, defaultFont.getSize() );
            italicFont = new Font( defaultFont.getName(), Font.ITALIC, defaultFont.getSize() );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded,
                                                       boolean leaf, int row, boolean hasFocus )
        {
            DefaultMutableTreeNode dmt = null;
            Object userObject = null;

            // Folder icons must be set before the super call because the default renderer picks
            // the open or closed icon from them; they stay set on this shared renderer for later
            // rows too.
            if( value instanceof DefaultMutableTreeNode )
            {
                dmt = ( DefaultMutableTreeNode )value;
                userObject = dmt.getUserObject();

                if( userObject instanceof FormulaCategory )
                {
                    if( dmt != tree.getModel().getRoot() )
                    {
                        setOpenIcon( DesignerIcons.getIcon( "folder_open_16.png" ) );
                        setClosedIcon( DesignerIcons.getIcon( "folder_close_16.png" ) );
                    }
                }
            }

            // The default renderer sets selection colours, focus and a default icon; the branches
            // below then replace text, font, icon and tooltip.
            DefaultTreeCellRenderer component = ( DefaultTreeCellRenderer )super.getTreeCellRendererComponent( tree,
                value, sel, expanded, leaf, row, hasFocus );

            // The placeholder message from setFormulaWithSearch.
            if( userObject instanceof String )
            {
                component.setFont( italicFont );
                component.setIcon( null );
                component.setToolTipText( null );
            }
            else if( userObject instanceof FormulaCategory )
            {
                component.setText( ( ( FormulaCategory )userObject ).getLabel() );
                component.setToolTipText( null );

                // The root is shown bold, without icon and without highlighting.
                if( dmt == tree.getModel().getRoot() )
                {
                    component.setFont( boldFont );
                    component.setIcon( null );
                }
                else
                {
                    component.setFont( defaultFont );
                    component.setText( highlightMatch( ( ( FormulaCategory )userObject ).getLabel(), searchText ) );
                }
            }
            else if( userObject instanceof FormulaEntry )
            {
                // Font must be reset for each row because the shared renderer may still hold the
                // bold or italic font from an earlier row.
                component.setFont( defaultFont );
                component.setToolTipText( buildTooltip( ( FormulaEntry )userObject ) );

                if( userObject instanceof FormulaFunction )
                {
                    // Hidden entries get the deprecated icon variant; keywords and literals follow
                    // the same rule, while operators always get one icon.
                    if( !( ( FormulaEntry )userObject ).isHidden() )
                    {
                        component.setIcon( DesignerIcons.getIcon( "function_16.png" ) );
                    }
                    else
                    {
                        component.setIcon( DesignerIcons.getIcon( "function_dep_16.png" ) );
                    }
                    // Functions use toString for their text, whereas the other entry kinds use
                    // getLabel.
                    component.setText( highlightMatch( ( ( FormulaFunction )userObject ).toString(), searchText ) );
                }
                else if( userObject instanceof FormulaKeyword )
                {
                    if( !( ( FormulaEntry )userObject ).isHidden() )
                    {
                        component.setIcon( DesignerIcons.getIcon( "constant_16.png" ) );
                    }
                    else
                    {
                        component.setIcon( DesignerIcons.getIcon( "constant_dep_16.png" ) );
                    }
                    component.setText( highlightMatch( ( ( FormulaKeyword )userObject ).getLabel(), searchText ) );
                }
                else if( userObject instanceof FormulaOperator )
                {
                    component.setText( highlightMatch( ( ( FormulaOperator )userObject ).getLabel(), searchText ) );
                    component.setIcon( DesignerIcons.getIcon( "operator_16.png" ) );
                }
                else if( userObject instanceof FormulaLiteral )
                {
                    if( !( ( FormulaEntry )userObject ).isHidden() )
                    {
                        component.setIcon( DesignerIcons.getIcon( "constant_16.png" ) );
                    }
                    else
                    {
                        component.setIcon( DesignerIcons.getIcon( "constant_dep_16.png" ) );
                    }
                    component.setText( highlightMatch( ( ( FormulaLiteral )userObject ).getLabel(), searchText ) );
                }
            }

            return component;
        }

        /**
         * Highlights the matched condition.
         * 
         * @param toDisplay the item to display.
         * @param match the string to match.
         * @return the highlighted string.
         */
        private String highlightMatch( String toDisplay, String match )
        {
            // With no usable search text the plain string is returned without HTML wrapping.
            if( match == null || match.trim().length() == 0 )
            {
                return toDisplay;
            }

            StringBuilder displayBuilder = new StringBuilder();
            String toReturn = toDisplay;
            try
            {
                displayBuilder.append( "<html><body>" );
                // The search text goes into the regular expression as given; (?i) makes it
                // case-insensitive and $1 wraps each match in bold, so "Sum" with "um" gives
                // "<html><body>S<b>um</b></body></html>".
                toReturn = toReturn.replaceAll( "(?i)(" + match + ")", "<b>" + "$1" + "</b>" );
                displayBuilder.append( toReturn );
                displayBuilder.append( "</body></html>" );
            }
            catch( Exception exception )
            {
                // When the pattern cannot be compiled, for example from a search text of "(", the
                // result is the opening HTML tags followed by the plain string.
                displayBuilder.append( toDisplay );
            }
            return displayBuilder.toString();
        }

        /**
         * Return a string with the tooltip of the node.
         * 
         * @param entry the {@link FormulaEntry}
         * @return the tooltip to appear
         */
        private String buildTooltip( FormulaEntry entry )
        {
            // Literals get their plain toString as tooltip, with no HTML.
            StringBuilder tooltipBuilder = new StringBuilder();

            if( entry instanceof FormulaLiteral )
            {
                return entry.toString();
            }

            tooltipBuilder.append( "<html><body>" );

            // Hidden entries start with a red "@deprecated" line before the kind-specific part.
            if( entry.isHidden() )
            {
                tooltipBuilder.append( "<b style='color:red'>" ).append( "@deprecated" ).append(
                    "</b><br>" );
            }

            if( entry instanceof FormulaKeyword )
            {
                // Keywords show the upper-cased name in bold followed by the lower-cased kind in
                // italics.
                tooltipBuilder.append( "<b>" ).append( entry.getName().toUpperCase() ).append( "</b> <i>" );
                tooltipBuilder.append( entry.getKind().toString().toLowerCase() ).append( "</i>" );
            }
            else if( entry instanceof FormulaFunction )
            {
                // Functions list the parameters of all items one after another, then the return
                // cardinality and kind.
                tooltipBuilder.append( "<b>" ).append( entry.getLabel() ).append( "</b><br><br><b>" );
                tooltipBuilder.append( "Parameter:" ).append( "</b><br>" );

                Iterator<FormulaFunction2> overloadedFunction = ( ( FormulaFunction )entry ).getItems().iterator();
                while( overloadedFunction.hasNext() )
                {
                    for( FormulaToken param : overloadedFunction.next().getTokens() )
                    {
                        if( param instanceof FormulaParameter )
                        {
                            tooltipBuilder.append( "<b>" ).append( param.toString() ).append( "</b> <i>" );
                            // A cardinality other than SINGLE is shown as its lower-cased name
                            // before the parameter type; SINGLE shows the type alone.
                            FormulaConstants.Cardinality cardinality = ( ( FormulaParameter )param ).getCardinality();
                            if( cardinality != FormulaConstants.Cardinality.SINGLE )
                            {
                                tooltipBuilder.append( cardinality.name().toLowerCase() ).append( " " );
                            }
                            tooltipBuilder.append( ( ( FormulaParameter )param ).getType().toString().toLowerCase() ).append(
                                "</i><br>" );
                        }
                    }
                }
                tooltipBuilder.append( "<br><b>" ).append( "Return:" ).append(
                    "</b><br><i>" );

                // The return cardinality comes from getSyntax and the return type from getKind,
                // with the same SINGLE rule as for parameters.
                FormulaConstants.Cardinality cardinality = entry.getSyntax();
                if( cardinality != FormulaConstants.Cardinality.SINGLE )
                {
                    tooltipBuilder.append( cardinality.name().toLowerCase() ).append( " " );
                }

                tooltipBuilder.append( entry.getKind().toString().toLowerCase() ).append( "</i>" );
            }

            // A separate if rather than else-if, so this branch is reached whatever the checks
            // above matched.
            if( entry instanceof FormulaOperator )
            {
                // The label is HTML-encoded so characters such as < or & show as text rather than
                // markup.
                tooltipBuilder.append( "<b>" ).append( StringFunctions.encodeHTML( entry.getLabel() ) ).append( "</b><br><br>" );

                Iterator<FormulaFunction2> operator = ( ( FormulaOperator )entry ).getItems().iterator();
                while( operator.hasNext() )
                {
                    for( FormulaToken operatorParts : operator.next().getTokens() )
                    {
                        // Each item's tokens are written in order: parameters in italics,
                        // structure tokens as plain text with a newline token becoming a line
                        // break, and operators bold and encoded; tokens of other kinds are left
                        // out.
                        if( operatorParts.getKind().equals( FormulaToken.TokenKind.PARAMETER ) )
                        {
                            tooltipBuilder.append( "<i>" ).append( operatorParts ).append( "</i> " );
                        }

                        if( operatorParts.getKind().equals( FormulaToken.TokenKind.STRUCTURE ) )
                        {
                            if( operatorParts.toString().equalsIgnoreCase( "\n" ) )
                            {
                                tooltipBuilder.append( "<br>" );
                            }
                            else
                            {
                                tooltipBuilder.append( operatorParts ).append( " " );
                            }
                        }

                        if( operatorParts.getKind().equals( FormulaToken.TokenKind.OPERATOR ) )
                        {
                            tooltipBuilder.append( "<b>" ).append( StringFunctions.encodeHTML( operatorParts.toString() ) ).append(
                                "</b> " );
                        }
                    }
                }
            }
            // Closes the HTML opened above for every non-literal entry, including the keyword and
            // function branches.
            tooltipBuilder.append( "</body></html>" );

            return tooltipBuilder.toString();
        }
    }
}
