/*
 * Splits an int value-type code into a FormulaRole and a Cardinality: the array and range flags
 * decide the cardinality, and the remaining low code decides the role.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants;

public class FormulaTypeMapper {

    public static FormulaConstants.FormulaRole getValueType(int field) {
        // strip the array (256) and range (128) flags
        if (field >= 256) {
            field = field - 256;
        }
        if (field >= 128) {
            field = field - 128;
        }
        // For example, 390 is 256 + 128 + 6: once the flags are removed, 6 gives NUMBER, while
        // getArrayKind returns RANGE_ARRAY for it. Any code not listed gives OBJECT.
        switch (field) {
            case 6:
                return FormulaConstants.FormulaRole.NUMBER;
            case 7:
                return FormulaConstants.FormulaRole.CURRENCY;
            case 11:
                return FormulaConstants.FormulaRole.STRING;
            case 8:
                return FormulaConstants.FormulaRole.BOOLEAN;
            case 15:
                return FormulaConstants.FormulaRole.DATETIME;
            case 9:
                return FormulaConstants.FormulaRole.DATE;
            case 10:
                return FormulaConstants.FormulaRole.TIME;
            case 14:
                return FormulaConstants.FormulaRole.BINARY;
            default:
                return FormulaConstants.FormulaRole.OBJECT;
        }
    }

    public static FormulaConstants.Cardinality getArrayKind(int field) {
        // 384 means both flags are set; 300 gives ARRAY and 130 gives RANGE.
        if (field >= 384) {
            return FormulaConstants.Cardinality.RANGE_ARRAY;
        } else if (field >= 256) {
            return FormulaConstants.Cardinality.ARRAY;
        } else if (field >= 128) {
            return FormulaConstants.Cardinality.RANGE;
        } else {
            return FormulaConstants.Cardinality.SINGLE;
        }
    }
}
