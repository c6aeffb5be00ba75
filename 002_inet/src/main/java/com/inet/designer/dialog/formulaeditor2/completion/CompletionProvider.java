package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.dialog.formulaeditor2.EditorContext;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaCategory;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction2;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaKeyword;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperator;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.ReportException;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Creates and stores a list of {@link CompletionItem CompletionItems} from all
 * available auto completion sources (e.g. functions, fields,... ) and provides
 * that list to the {@link CompletionPopup}.
 */
public class CompletionProvider implements CompletionSource {

    private FormulaStructure structure;

    private ArrayList<CompletionItem> items;

    private Fields fields;

    /**
     * Rebuilds every suggestion whenever the formula structure changes, for example a new context
     * or field filter.
     */
    private ChangeListener changeListener = new ChangeListener() {

        @Override
        public void stateChanged( ChangeEvent e ) {
           refresh();
        }
    };

    /**
     * Create a new CompletionProvider for a given Engine containing the report.
     *
     * @param engine containing the report that is edited
     * @param structure is the model of the opened formula
     */
    public CompletionProvider(Engine engine, FormulaStructure structure) {
        try {
            // If the fields cannot be read, fields stays null; the catch in collectItems handles
            // only ReportException, so the field lookups then fail instead of being skipped.
            fields = engine.getFields();
        } catch (ReportException e) {
            // ignore this as we only need the information for the GUI
        }
        this.structure = structure;
        this.structure.addChangeListener(changeListener);
        refresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<CompletionItem> getMatches( String input ) {
        ArrayList<CompletionItem> fits = new ArrayList<CompletionItem>();
        // Returns matches in collection order, meaning category entries come before fields; an
        // empty result is a new empty list, never null.
        for(CompletionItem item : items) {
            if (item.matchesPrefix( input )) {
                fits.add(item);
            }
        }
        return fits;
    }

    /**
     * Rebuilds the possible suggestions, e.g. Fields or Function signatures.
     */
    private void refresh() {
        // The list is replaced as a whole rather than edited, so a getMatches running at the same
        // time keeps iterating over the old list.
        items = collectGroupItems(structure.getTree(), structure.getSyntax());
        items.addAll(collectItems(structure));
    }

    /**
     * Searches the items of a {@link FormulaCategory} and its sub categories for {@link FormulaEntry FormulaEntries}.
     *
     * @param category is the group to search for elements.
     * @param contextKind indicates the context where the items are used
     * @return a list containing all element in the given sub tree.
     */
    private ArrayList<CompletionItem> collectGroupItems(FormulaCategory category, EditorContext.ContextKind contextKind) {
        ArrayList<CompletionItem> list = new ArrayList<CompletionItem>();

        // Only the children of the root are walked, so entries placed directly in the root
        // category are never offered.
        for(FormulaCategory group : category.getChildren() ) {
            // Subcategory entries are added before the group's own entries, giving a depth-first,
            // children-first order.
            list.addAll( collectGroupItems(group, contextKind) );
            for(FormulaEntry entry : group.getEntries()) {
                list.addAll( itemsFor( entry ) );
            }
        }
        return list;
    }

    /**
     * Collects the report fields allowed by the field filter of a FormulaStructure
     * and converts them to {@link CompletionItem CompletionItems}.
     *
     * @param structure is the base formula structure for the dialog
     * @return a List containing the CompletionItems available for the given structure.
     */
    private ArrayList<CompletionItem> collectItems(FormulaStructure structure) {
        EditorContext.ContextKind contextKind = structure.getSyntax();
        EditorItem.Kind kind = structure.getEditorKind();
        // Holds completion items rather than report fields; it hides the fields member only inside
        // this method.
        ArrayList<CompletionItem> fields = new ArrayList<CompletionItem>();
        // The field filter is a bit mask, and (filter | b) == filter tests whether bit b is set;
        // for example a filter of 5 enables database and SQL expression fields only.
        int filter = structure.getFieldFilter();

        try {
            // bit 1: database fields
            if(!EditorItem.Kind.FUNCTION.equals( kind ) && ((filter | 1) == filter)) {
                fields.addAll( databaseFieldItems(contextKind) );
            }

            // bit 2: formula fields
            if(!EditorItem.Kind.FUNCTION.equals( kind ) && ((filter | 2) == filter)) {
                fields.addAll( formulaFieldItems(contextKind) );
            }

            // bit 8: prompt fields
            if(!EditorItem.Kind.FUNCTION.equals( kind ) && ((filter | 8) == filter)) {
                fields.addAll( promptFieldItems(contextKind) );
            }

            // bit 4: sql expression fields
            if(!EditorItem.Kind.FUNCTION.equals( kind ) && ((filter | 4) == filter)) {
                fields.addAll( sqlExpressionFieldItems(contextKind) );
            }
        } catch( ReportException e ) {
            // we ignore every report exception here
        }
        return fields;
    }

    /**
     * Conversion from {@link FormulaEntry FormulaEntry} to a
     * {@link CompletionItem CompletionItem}
     *
     * @param entry is the formula-entry to be converted
     * @return a {@link ArrayList} containing the CompletionItems for the given entry
     */
    private ArrayList<CompletionItem> itemsFor( FormulaEntry entry ) {
        ArrayList<CompletionItem> items = new ArrayList<>();
        // Entries of any other type give no completion item.
        if (entry instanceof FormulaKeyword) {
            items.add(new ConstantItem((FormulaKeyword)entry));
        } else if (entry instanceof FormulaOperator) {
            FormulaOperator operator = (FormulaOperator)entry;
            // One item is created per signature, so overloaded operators and functions show up
            // several times.
            for(FormulaFunction2 signature: operator.getItems() ) {
                items.add(new OperatorItem(operator, signature));
            }

        } else if (entry instanceof FormulaFunction) {
            FormulaFunction function = (FormulaFunction)entry;
            for(FormulaFunction2 signature: function.getItems() ) {
                items.add(new FunctionItem(function, signature));
            }

        }
        return items;
    }

    // mainly for smaller code blocks
    private CompletionItem createFieldItem(Field f, EditorContext.ContextKind contextKind) {
        return new FieldItem(f, contextKind);
    }

    private ArrayList<CompletionItem> databaseFieldItems(EditorContext.ContextKind contextKind) throws ReportException {
        ArrayList<CompletionItem> list = new ArrayList<CompletionItem>();
        int count = fields.getDatabaseFieldsCount();
        for(int i = 0; i < count; i++) {
            list.add(createFieldItem(fields.getDatabaseField( i ), contextKind));
        }
        return list;
    }

    private ArrayList<CompletionItem> formulaFieldItems(EditorContext.ContextKind contextKind) throws ReportException {
        ArrayList<CompletionItem> list = new ArrayList<CompletionItem>();
        int count = fields.getFormulaFieldsCount();
        for(int i = 0; i < count; i++) {
            list.add(createFieldItem(fields.getFormulaField( i ), contextKind));
        }
        return list;
    }

    private ArrayList<CompletionItem> promptFieldItems(EditorContext.ContextKind contextKind) throws ReportException {
        ArrayList<CompletionItem> list = new ArrayList<CompletionItem>();
        int count = fields.getPromptFieldsCount();
        for(int i = 0; i < count; i++) {
            list.add(createFieldItem(fields.getPromptField( i ), contextKind));
        }
        return list;
    }

    private ArrayList<CompletionItem> sqlExpressionFieldItems(EditorContext.ContextKind contextKind) throws ReportException {
        ArrayList<CompletionItem> list = new ArrayList<CompletionItem>();
        int count = fields.getSQLExpressionFieldsCount();
        for(int i = 0; i < count; i++) {
            list.add(createFieldItem(fields.getSQLExpressionField( i ), contextKind));
        }
        return list;
    }
}
