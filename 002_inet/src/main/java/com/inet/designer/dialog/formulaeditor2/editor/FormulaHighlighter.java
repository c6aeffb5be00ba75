/*
 * Wraps a FormulaTokenizer built from the formula structure's tree, filtered to the SQL context
 * kind, and from the engine's database fields. tokenize simply forwards the text to it and returns
 * its descriptors.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.dialog.formulaeditor2.EditorContext;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.report.Engine;
import com.inet.report.formula.highlighter.Descriptor;

import java.util.List;

public class FormulaHighlighter {

    private FormulaTokenizer tokenizer;

    public FormulaHighlighter(FormulaStructure structure, Engine engine) {
        tokenizer = new FormulaTokenizer(structure.getTree().filterByLanguage(EditorContext.ContextKind.SQL), engine);
    }


    public List<Descriptor> tokenize(String formulaString) {
        return tokenizer.tokenize(formulaString);
    }

}
