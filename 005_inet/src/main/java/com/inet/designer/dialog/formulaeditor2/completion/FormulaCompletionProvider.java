/*
 * Builds the full list of completion items for a formula and filters it by prefix. refresh walks
 * the formula structure tree for constants, operators and functions, then appends items for the
 * report's database, formula, prompt and SQL expression fields as the structure's flags and kind
 * allow. It runs once in the constructor and again on every change event of the structure, so the
 * list follows the current structure. findMatches only reads that list and keeps its order:
 * structure items first, then fields.
 */
package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.dialog.formulaeditor2.EditorMode;
import com.inet.designer.dialog.formulaeditor2.FormulaItem;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaElement;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperator;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaSymbol;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaTemplate;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstant;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.ReportException;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the main CompletionProvider used by the FormulaTextArea to provide the suggestions of the CompletionPopup
 * for the FormulaEditor.
 */
public class FormulaCompletionProvider implements CompletionProvider {

    private FormulaStructure formulaModel;

    /**
     * Replaced as a whole by each refresh, never edited in place.
     */
    private ArrayList<CompletionItem> items;

    /**
     * Stays null when the engine throws while returning its fields.
     */
    private Fields fields;

    private ChangeListener changeListener = new ChangeListener() {
        @Override
        public void stateChanged( ChangeEvent e )
        {
            refresh();
        };
    };


    /**
     * The main CompletionProvider for the FormulaEditor.
     * 
     * @param engine A reference to the engine.
     * @param formulaModel The main model of the formula.
     */
    public FormulaCompletionProvider( Engine engine, FormulaStructure formulaModel )
    {
        try
        {
            // A ReportException here is swallowed and the provider is still built.
            fields = engine.getFields();
        }
        catch( ReportException e )
        {
        }
        this.formulaModel = formulaModel;
        this.formulaModel.addChangeListener( changeListener );
        // Must come after formulaModel is set, since refresh reads it.
        refresh();
    }


    @Override
    public ArrayList<CompletionItem> findMatches( String string )
    {
        ArrayList<CompletionItem> suggestedItems = new ArrayList<CompletionItem>();
        for( CompletionItem item : items )
        {
            // Each item decides with its own matches method, so a FieldItem can also match on its
            // column name, not only on its text.
            if( item.matches( string ) )
            {
                suggestedItems.add( item );
            }
        }
        return suggestedItems;
    }

    private void refresh()
    {
        // The list from the tree walk is the one kept, and the field items are appended to it.
        items = collectGroupItems( formulaModel.getRootElement(), formulaModel.getLanguage() );
        items.addAll( collectFormulaItems( formulaModel ) );
    }

    private ArrayList<CompletionItem> collectGroupItems( FormulaElement element, EditorMode.QueryLanguage queryLanguage )
    {
        ArrayList<CompletionItem> movedItems = new ArrayList<CompletionItem>();
        // Depth-first: a child's descendants are added before the child's own symbols, and the
        // symbols of the element passed in are not added, only those of its descendants.
        for( FormulaElement group : element.getChildren() )
        {
            movedItems.addAll( collectGroupItems( group, queryLanguage ) );
            for( FormulaSymbol symbol : group.getSymbols() )
            {
                movedItems.addAll( createItems( symbol ) );
            }
        }
        return movedItems;
    }


    private ArrayList<CompletionItem> collectFormulaItems( FormulaStructure formulaModel2 )
    {
        EditorMode.QueryLanguage queryLanguage = formulaModel2.getLanguage();
        FormulaItem.FormulaKind kind = formulaModel2.getKind();
        ArrayList<CompletionItem> items = new ArrayList<CompletionItem>();
        int flags = formulaModel2.getFlags();
        // (flags | n) == flags holds exactly when bit n is already set, e.g. flags 5 enables
        // database (1) and SQL expression (4) fields but not formula (2) or prompt (8) fields; a
        // formula of kind FUNCTION gets no field items at all.
        try
        {
            // each bit of the flags enables one group of report fields
            if( !FormulaItem.FormulaKind.FUNCTION.equals( kind ) && (flags | 1) == flags )
            {
                items.addAll( databaseFieldItems( queryLanguage ) );
            }
            if( !FormulaItem.FormulaKind.FUNCTION.equals( kind ) && (flags | 2) == flags )
            {
                items.addAll( formulaFieldItems( queryLanguage ) );
            }
            if( !FormulaItem.FormulaKind.FUNCTION.equals( kind ) && (flags | 8) == flags )
            {
                items.addAll( promptFieldItems( queryLanguage ) );
            }
            if( !FormulaItem.FormulaKind.FUNCTION.equals( kind ) && (flags | 4) == flags )
            {
                items.addAll( sqlFieldItems( queryLanguage ) );
            }
        }
        catch( ReportException e )
        {
        }
        // If a field group throws a ReportException, the groups collected before it are kept and
        // the later ones are skipped.
        return items;
    }


    private ArrayList<CompletionItem> createItems( FormulaSymbol symbol )
    {
        ArrayList<CompletionItem> completionItems = new ArrayList<CompletionItem>();
        // Operators and functions give one item per template, so a function with several templates
        // gives several entries; constants give one item, and any other symbol kind gives none.
        if( symbol instanceof FormulaConstant )
        {
            completionItems.add( new ConstantItem( (FormulaConstant)symbol ) );
        }
        else if( symbol instanceof FormulaOperator )
        {
            FormulaOperator operator = (FormulaOperator)symbol;
            for( FormulaTemplate template : operator.getTemplates() )
            {
                completionItems.add( new OperatorItem( operator, template ) );
            }
        }
        else if( symbol instanceof FormulaFunction )
        {
            FormulaFunction function = (FormulaFunction)symbol;
            for( FormulaTemplate template : function.getTemplates() )
            {
                completionItems.add( new FunctionItem( function, template ) );
            }

        }
        return completionItems;
    }


    private CompletionItem createFieldItem( Field field, EditorMode.QueryLanguage queryLanguage )
    {
        FieldItem item = new FieldItem( field, queryLanguage );
        return item;
    }


    private ArrayList<CompletionItem> databaseFieldItems( EditorMode.QueryLanguage queryLanguage ) throws ReportException
    {
        ArrayList<CompletionItem> list = new ArrayList<CompletionItem>();

        // Each of the four field methods has the same shape: one FieldItem per index from 0 up to
        // the count reported by fields.
        int length = fields.getDatabaseFieldsCount();
        for( int i = 0; i < length; i++ )
        {
            list.add( createFieldItem( fields.getDatabaseField( i ), queryLanguage ) );
        }
        return list;
    }


    private ArrayList<CompletionItem> formulaFieldItems( EditorMode.QueryLanguage queryLanguage ) throws ReportException
    {
        ArrayList<CompletionItem> fieldItems = new ArrayList<CompletionItem>();

        int length = fields.getFormulaFieldsCount();
        for( int i = 0; i < length; i++ )
        {
            fieldItems.add( createFieldItem( fields.getFormulaField( i ), queryLanguage ) );
        }
        return fieldItems;
    }


    private ArrayList<CompletionItem> promptFieldItems( EditorMode.QueryLanguage queryLanguage ) throws ReportException
    {
        ArrayList<CompletionItem> fieldItems = new ArrayList<CompletionItem>();

        int length = fields.getPromptFieldsCount();
        for( int i = 0; i < length; i++ )
        {
            fieldItems.add( createFieldItem( fields.getPromptField( i ), queryLanguage ) );
        }
        return fieldItems;
    }


    private ArrayList<CompletionItem> sqlFieldItems( EditorMode.QueryLanguage queryLanguage ) throws ReportException
    {
        ArrayList<CompletionItem> fieldItems = new ArrayList<CompletionItem>();

        int length = fields.getSQLExpressionFieldsCount();
        for( int i = 0; i < length; i++ )
        {
            fieldItems.add( createFieldItem( fields.getSQLExpressionField( i ), queryLanguage ) );
        }
        return fieldItems;
    }
}
