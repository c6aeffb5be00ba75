/*
 * Splits formula text into highlighting descriptors, each carrying an offset into the whole
 * string, a length, a zero-based line and a token type. The constructor first fills a lowercase
 * name-to-type map from the formula category tree, then from the engine's database fields, so a
 * field name equal to an earlier entry overrides that entry's type. tokenize scans the text,
 * collects runs of ordinary characters in a shared buffer and flushes them at whitespace and
 * delimiters. Each flushed word is typed by map lookup, then as an integer, then as {fn, and
 * otherwise as unknown.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaCategory;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaKeyword;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaLiteral;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaOperator;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaFunction2;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaToken;
import com.inet.designer.util.DesignerLog;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Fields;
import com.inet.report.ReportException;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.report.formula.highlighter.Descriptor.TYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FormulaTokenizer {

    /**
     * Replaced by a new list on every tokenize call, so a list returned earlier is not changed by
     * later calls.
     */
    private List<Descriptor> descriptors = new ArrayList<Descriptor>();
    /**
     * Holds the characters of the word being collected; it is reset only when flushToken emits
     * that word.
     */
    private StringBuilder tokenBuffer = new StringBuilder();
    /**
     * Keys are lowercase, which makes lookups in flushToken case-insensitive. A later put with the
     * same key replaces the earlier type.
     */
    private HashMap<String, Descriptor.TYPE> typeByName = new HashMap<String, Descriptor.TYPE>();


    public FormulaTokenizer(FormulaCategory formulas, Engine engine) {
        typeByName.clear();
        registerFormulaTokens(formulas);
        registerDatabaseFields(engine);
    }

    private void registerDatabaseFields(Engine engine) {
        try {
            // A ReportException stops field registration and is logged; names already added stay
            // in the map.
            Fields fields = engine.getFields();
            for (int i = 0; i < fields.getDatabaseFieldsCount(); i++) {
                DatabaseField field = fields.getDatabaseField(i);
                typeByName.put(field.getName().toLowerCase(), Descriptor.TYPE.fieldReference);
            }
        } catch (ReportException e) {
            DesignerLog.logError(e);
        }
    }

    private void registerFormulaTokens(FormulaCategory formulas) {

        // Keywords and literals are keyed by label and functions by name. For operators, every
        // OPERATOR-kind token of each item is registered by its text.
        for (FormulaEntry entry : formulas.getEntries()) {
            if (entry instanceof FormulaKeyword) {
                typeByName.put(entry.getLabel().toLowerCase(), Descriptor.TYPE.constant);
            } else if (entry instanceof FormulaFunction) {
                typeByName.put(entry.getName().toLowerCase(), Descriptor.TYPE.function);
            } else if (entry instanceof FormulaOperator) {
                Iterator iterator = ((FormulaOperator) entry).getItems().iterator();
                while (iterator.hasNext()) {
                    FormulaFunction2 f = (FormulaFunction2) iterator.next();
                    for (FormulaToken token : f.getTokens()) {
                        if (token.getKind().equals(FormulaToken.TokenKind.OPERATOR)) {
                            typeByName.put(token.toString().toLowerCase(), Descriptor.TYPE.operator);
                        }
                    }
                }
            } else if (entry instanceof FormulaLiteral) {
                typeByName.put(entry.getLabel().toLowerCase(), Descriptor.TYPE.reservedWord);
            }
        }

        // Recurses into the subcategories, so the whole category tree below formulas is
        // registered.
        for (FormulaCategory category : formulas.getChildren()) {
            registerFormulaTokens(category);
        }

    }


    /**
     * Splits the formula text into highlighting descriptors.
     */
    public List<Descriptor> tokenize(String formulaString) {
        descriptors = new ArrayList<Descriptor>();
        // startpos is -1 while no word is open; otherwise it is the offset of the open word's
        // first character.
        int startpos = -1;
        int pos = 0;
        int lineNumber = 0;
        char[] array = formulaString.toCharArray();
        for (pos = 0; pos < array.length; pos++) {
            char akt = array[pos];
            switch (akt) {
            // Whitespace and control characters end the open word and add no descriptor of their
            // own. Only newline advances lineNumber.
            case '\b':
                flushPendingToken(startpos, akt, pos, lineNumber);
                startpos = -1;
                break;
            case '\t':  // \t
                flushPendingToken(startpos, akt, pos, lineNumber);
                startpos = -1;
                break;
            case '\n':  // \n
                flushPendingToken(startpos, akt, pos, lineNumber);
                lineNumber++;
                startpos = -1;
                break;
            case '\f':
                flushPendingToken(startpos, akt, pos, lineNumber);
                startpos = -1;
                break;
            case '\r':
                flushPendingToken(startpos, akt, pos, lineNumber);
                startpos = -1;
                break;
            case ' ':
                flushPendingToken(startpos, akt, pos, lineNumber);
                startpos = -1;
                break;
            // These characters neither end a word nor join it. In a$b the word stays open and the
            // buffer holds ab, yet its descriptor spans all three characters (offset 0, length 3).
            case '"':
                // ignored
                break;
            case '#':
                // ignored
                break;
            case ';':
                // ignored
                break;
            case '$':
                // ignored
                break;
            // Square brackets and the closing brace become one-character function descriptors
            // after any open word is flushed. The opening brace is not listed, so it joins a word,
            // which is how {fn gets recognized.
            case '[':
            case ']':
            case '}':
                addDelimiter(startpos, akt, pos, lineNumber, Descriptor.TYPE.function);
                startpos = -1;
                break;
            // Parentheses and commas become one-character unknown descriptors.
            case '(':
            case ')':
                addDelimiter(startpos, akt, pos, lineNumber, Descriptor.TYPE.unknown);
                startpos = -1;
                break;
            case ',':
                addDelimiter(startpos, akt, pos, lineNumber, Descriptor.TYPE.unknown);
                startpos = -1;
                break;
            // Each of -, +, =, < and > becomes its own one-character operator descriptor, so <=
            // yields two descriptors.
            case '-':
            case '+':
            case '=':
                addDelimiter(startpos, akt, pos, lineNumber, Descriptor.TYPE.operator);
                startpos = -1;
                break;
            case '<':
            case '>':
                addDelimiter(startpos, akt, pos, lineNumber, Descriptor.TYPE.operator);
                startpos = -1;
                break;
            case '%':
            case '&':
                // do nothing
                break;
            case '/':
                // do nothing
                break;
            case '*':
                addDelimiter(startpos, akt, pos, lineNumber, Descriptor.TYPE.reservedWord);
                startpos = -1;
                break;
            case ':':
                // do nothing
                break;
            case '\\':
                // do nothing
                break;
            case '^':
                break;

            // Any other character, including letters, digits and '.', extends the open word,
            // starting a new one at this offset if none is open.
            default:
                if (startpos == -1) {
                    startpos = pos;
                }
                appendChar(akt);
                break;
            }
        }
        // A word still open at the end of the text is flushed with the text length as its end.
        if (startpos != -1) {
            flushToken(startpos, array.length, lineNumber);
        }
        return descriptors;
    }

    /**
     * Ends the current token, if one was started.
     */
    private void flushPendingToken(int startpos, char akt, int pos, int lineNumber) {
        if (startpos == -1) {
            return;
        } else {
            flushToken(startpos, pos, lineNumber);
        }
    }

    /**
     * Ends the current token and adds a descriptor for the single delimiter character at pos.
     */
    private void addDelimiter(int startpos, char akt, int pos, int lineNumber, TYPE type) {
        // The open word's descriptor is added before the delimiter's, which keeps descriptors in
        // text order.
        flushPendingToken(startpos, akt, pos, lineNumber);
        addDescriptor(pos, lineNumber, type);
    }

    private void appendChar(char akt) {
        tokenBuffer.append(akt);
    }

    private void addDescriptor(int pos, int lineNumber, TYPE type) {
        descriptors.add(new Descriptor(pos, 1, lineNumber, type));
    }

    /**
     * Adds a descriptor for the buffered token, typed by its name, and clears the buffer.
     */
    private void flushToken(int startpos, int pos, int lineNumber) {
        String token = tokenBuffer.toString();
        // Resolution order is map lookup, then integer parse, then the {fn check, and otherwise
        // unknown. For example, 42 becomes number, while 3.5 fails parseInt and becomes unknown
        // unless it is registered. A word matching a database field name in any letter case
        // becomes fieldReference.
        TYPE type = typeByName.get(token.toLowerCase());

        if (type == null) {
            try {
                Integer.parseInt(token);
                type = Descriptor.TYPE.number;
            } catch (Exception e) {
                type = null;
            }
        }

        if (type == null && token.toLowerCase().equalsIgnoreCase("{fn")) {
            type = Descriptor.TYPE.function;
        }

        if (type == null) {
            type = Descriptor.TYPE.unknown;
        }

        // Length is the end minus the start offset: a word starting at 4 and ended by a space at 9
        // has length 5.
        descriptors.add(new Descriptor(startpos, pos - startpos, lineNumber, type));
        // A fresh buffer starts the next word; without it, characters would pile up across words.
        tokenBuffer = new StringBuilder();
    }


}
