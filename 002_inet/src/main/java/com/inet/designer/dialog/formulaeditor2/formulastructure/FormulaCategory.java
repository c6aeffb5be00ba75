/*
 * Node of the formula structure tree that holds entries and child categories and produces filtered
 * copies of its subtree. copyWithFilter, filterByLanguage and searchTree each build a new category
 * with the same name, description and localization, add the entries that pass and recurse into the
 * children. Child copies left with no entries and no children are dropped, except in searchTree
 * when an ancestor's label matched. Groups are rebuilt around their filtered function lists,
 * keywords and literals are copied, and any other entry type is left out of the first two filters.
 */
package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.EditorContext.ContextKind;

import java.util.ArrayList;

/**
 * A category of the formula structure tree holding entries and sub categories.
 * 
 */

public class FormulaCategory extends FormulaItem
{
    /**
     * Stays free of nulls and duplicates when entries are added through addEntry; getEntries
     * exposes the live list.
     */
    private ArrayList<FormulaEntry> entries = new ArrayList<FormulaEntry>();

    /**
     * Stays free of nulls, duplicates and this category itself when children are added through
     * addChild or insertChild; getChildren exposes the live list.
     */
    private ArrayList<FormulaCategory> children = new ArrayList<FormulaCategory>();

    public FormulaCategory( String name, String description, String localized )
    {
        // The localized string comes third here but second in the superclass constructor; the copy
        // methods pass it in this class's order.
        super( name, localized, description );
        entries.clear();
        children.clear();
    }

    /**
     * Adds a {@link FormulaCategory} to this category
     * 
     * @param category
     */
    public void addChild( FormulaCategory category )
    {
        if( category == null )
        {
            return;
        }
        // Neither this class nor FormulaItem overrides equals, so the self and duplicate checks
        // compare object identity.
        if( category.equals( this ) )
        {
            return;
        }
        if( children.contains( category ) )
        {
            return;
        }
        children.add( category );
    }

    public void insertChild( int index, FormulaCategory category )
    {
        if( category == null )
        {
            return;
        }
        if( category.equals( this ) )
        {
            return;
        }
        if( children.contains( category ) )
        {
            return;
        }
        // An index larger than the current child count makes ArrayList.add throw
        // IndexOutOfBoundsException.
        children.add( index, category );
    }

    public ArrayList<FormulaCategory> getChildren()
    {
        return children;
    }

    /**
     * Copies this category; if removeReportDependent is true, the functions that depend on the report are left out. Empty sub categories are dropped.
     * 
     * @param removeReportDependent
     * @return the copy
     */
    public FormulaCategory copyWithFilter( boolean removeReportDependent )
    {
        // The copy keeps name, description and localization, so its label matches this category's
        // label.
        FormulaCategory filtered = new FormulaCategory( getName(), getDescription(), Boolean.toString( isLocalized() ) );
        for( FormulaEntry entry : entries )
        {
            if( entry instanceof FormulaGroup )
            {
                ArrayList<FormulaFunction2> functions = ( (FormulaGroup)entry ).getItems();
                // A group with no functions is not copied under any flag.
                if( !functions.isEmpty() )
                {
                    if( entry instanceof FormulaOperator )
                    {
                        filtered.addEntry( new FormulaOperator( (FormulaOperator)entry, functions ) );
                    }
                    else if( entry instanceof FormulaFunction )
                    {
                        // When removeReportDependent is true, report dependent functions are dropped; otherwise
                        // all of them are kept.
                        if( ( removeReportDependent && !( (FormulaFunction)entry ).isReportDependent() ) || !removeReportDependent )
                        {
                            filtered.addEntry( new FormulaFunction( (FormulaFunction)entry, functions,
                                                                    ( (FormulaFunction)entry ).isReportDependent(),
                                                                    ( (FormulaFunction)entry ).isHidden() ) );
                        }
                    }
                }
            }
            else
            {
                if( entry instanceof FormulaKeyword )
                {
                    filtered.addEntry( new FormulaKeyword( (FormulaKeyword)entry ) );
                }
                if( entry instanceof FormulaLiteral )
                {
                    filtered.addEntry( new FormulaLiteral( (FormulaLiteral)entry ) );
                }
            }

        }

        for( FormulaCategory child : children )
        {
            FormulaCategory filteredChild = child.copyWithFilter( removeReportDependent );
            // Pruning happens bottom-up, so a branch whose leaves are all filtered out disappears
            // completely.
            if( filteredChild.getEntries().isEmpty() && filteredChild.getChildren().isEmpty() )
            {
                continue;
            }
            filtered.addChild( filteredChild );
        }

        return filtered;
    }

    /**
     * Copies this category with only the functions of the given {@link ContextKind}. Empty sub categories are dropped.
     * 
     * @param contextKind
     * @return the copy
     */
    public FormulaCategory filterByLanguage( ContextKind contextKind )
    {
        FormulaCategory filtered = new FormulaCategory( getName(), getDescription(), Boolean.toString( isLocalized() ) );

        for( FormulaEntry entry : entries )
        {
            if( entry instanceof FormulaGroup )
            {
                // Keeps only the functions whose scope matches the context kind, with common
                // functions counted for BASIC and CRYSTAL; groups left empty are dropped.
                ArrayList<FormulaFunction2> functions = ( (FormulaGroup)entry ).filterByLanguage( contextKind );
                if( !functions.isEmpty() )
                {
                    if( entry instanceof FormulaOperator )
                    {
                        filtered.addEntry( new FormulaOperator( (FormulaOperator)entry, functions ) );
                    }
                    else if( entry instanceof FormulaFunction )
                    {
                        filtered.addEntry( new FormulaFunction( (FormulaFunction)entry, functions,
                                                                ( (FormulaFunction)entry ).isReportDependent(),
                                                                ( (FormulaFunction)entry ).isHidden() ) );
                    }
                }
            }
            else
            {
                if( entry instanceof FormulaKeyword )
                {
                    filtered.addEntry( new FormulaKeyword( (FormulaKeyword)entry ) );
                }
                if( entry instanceof FormulaLiteral )
                {
                    filtered.addEntry( new FormulaLiteral( (FormulaLiteral)entry ) );
                }
            }

        }

        for( FormulaCategory child : children )
        {
            // The same recursion and pruning as in copyWithFilter.
            FormulaCategory filteredChild = child.filterByLanguage( contextKind );
            if( filteredChild.getEntries().isEmpty() && filteredChild.getChildren().isEmpty() )
            {
                continue;
            }
            filtered.addChild( filteredChild );
        }

        return filtered;
    }

    /**
     * Copies this category with only the entries and functions matching the search text. If the label of this category or of a
     * parent matches, all entries are kept.
     * 
     * @param searchText
     * @param parentContainsSearchString
     * @return the copy
     */
    public FormulaCategory searchTree( String searchText, boolean parentContainsSearchString )
    {
        FormulaCategory filtered = new FormulaCategory( getName(), getDescription(), Boolean.toString( isLocalized() ) );

        if( !parentContainsSearchString )
        {
            // Once a label matches, the flag stays true for this whole subtree. Example: searching
            // "date" in a category labeled "Date and Time" keeps all of its entries and all of its
            // children.
            parentContainsSearchString = filtered.getLabel().toLowerCase().contains( searchText.toLowerCase() );
        }

        for( FormulaEntry entry : entries )
        {
            if( entry.getLabel().toLowerCase().contains( searchText.toLowerCase() ) || parentContainsSearchString )
            {
                // Matching entries are added as they are, without being copied as in the other
                // filters.
                filtered.addEntry( entry );
            }
            else
            {
                if( entry instanceof FormulaGroup )
                {
                    FormulaGroup group = (FormulaGroup)entry;
                    // When the group's label does not match, only its functions with a matching
                    // non-structure token are kept, inside a new group of the same kind.
                    ArrayList<FormulaFunction2> functions = group.searchItems( searchText );
                    if( !functions.isEmpty() )
                    {
                        if( entry instanceof FormulaOperator )
                        {
                            filtered.addEntry( new FormulaOperator( (FormulaOperator)entry, functions ) );
                        }
                        else if( entry instanceof FormulaFunction )
                        {
                            filtered.addEntry( new FormulaFunction( (FormulaFunction)entry, functions,
                                                                    ( (FormulaFunction)entry ).isReportDependent(),
                                                                    ( (FormulaFunction)entry ).isHidden() ) );
                        }
                    }
                }
            }

        }

        for( FormulaCategory child : children )
        {
            FormulaCategory filterdChild = child.searchTree( searchText, parentContainsSearchString );
            // When an ancestor or this label matched, empty children are kept too, so the whole
            // matching branch stays visible.
            if( filterdChild.getEntries().isEmpty() && filterdChild.getChildren().isEmpty() && !parentContainsSearchString )
            {
                continue;
            }
            filtered.addChild( filterdChild );
        }

        return filtered;
    }

    /**
     * Adds an entry for this category
     * 
     * @param entry
     */
    public void addEntry( FormulaEntry entry )
    {
        // Duplicates are detected with FormulaEntry.equals, which compares name, localization,
        // hidden flag, kind, syntax and description, and for groups their items too.
        if( entry == null )
        {
            return;
        }
        if( entries.contains( entry ) )
        {
            return;
        }
        entries.add( entry );
    }

    public ArrayList<FormulaEntry> getEntries()
    {
        return entries;
    }

}
