package com.inet.search.command;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.search.SearchTag;
import com.inet.search.index.IndexSearchEngine;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class creates condition statements for the given fields.
 * 
 */
@InternalApi
public class SearchCondition implements SearchExpression {

    /**
     * The tagname of the operator.
     */
    private final String             leftOperand;

    /**
     * The operator
     */
    @Nonnull
    private final SearchTermOperator operator;

    /**
     * The input value
     */
    private final Object             rightOperand;

    /**
     * The expression was created from text field results in the UI and needs to be written to text field again.
     */
    private final boolean            fromTextParser;

    /**
     * Default Operator for search comparison.
     */
    public static enum SearchTermOperator {
        /** Equal to */
        Equals,

        /**
         * String starts with a search phrase
         */
        StartsWith,

        /**
         * String contains a search phrase.
         */
        Contains,

        /**
         * Greater than - only available for numbers and dates
         */
        GT,

        /**
         * Greater or equal - only available for numbers and dates
         */
        GE,

        /**
         * Less than - only available for numbers and dates
         */
        LT,

        /**
         * Less or equal - only available for numbers and dates
         */
        LE,

        /**
         * Not equal to
         */
        Unequals,

        /**
         * Between to numbers.
         */
        BETWEEN,

        /**
         * Not between to numbers.
         */
        NOT_BETWEEN,

        /**
         * The value must be one of an collections. Only available for the API!
         */
        IN
    }

    public SearchCondition(@Nullable String leftOperand, @Nonnull SearchTermOperator operator, @Nullable Object rightOperand) {
        this(leftOperand, operator, rightOperand, false);
    }

    /**
     * Default constructor for creating conditions.
     * 
     * @param leftOperand the tag name of null for searching in all tags
     * @param operator the operator
     * @param rightOperand the values
     * @param fromTextParser true if the expression was created from the text parser of false if created through UI/API
     */
    public SearchCondition(@Nullable String leftOperand,
                           @Nonnull SearchTermOperator operator,
                           @Nullable Object rightOperand,
                           boolean fromTextParser) {
        // Operator is always required. The value may be null only when a tag is named.
        Objects.requireNonNull(operator);
        if (leftOperand == null) {
            Objects.requireNonNull(rightOperand);
        }
        this.leftOperand = leftOperand;
        this.operator = operator;
        this.rightOperand = rightOperand;
        this.fromTextParser = fromTextParser;
    }

    /**
     * Create a new search condition with a different operator and same left and right operand as the given condition
     * 
     * @param condition given search condition {@link SearchCondition}
     * @param operator the operator
     */
    public SearchCondition(SearchCondition condition, @Nonnull SearchTermOperator operator) {
        this(condition.leftOperand, operator, condition.rightOperand, condition.fromTextParser);
    }

    /**
     * @return get left operand in search condition, must be tagname
     */
    @Nullable
    public String getLeftOperand() {
        return leftOperand;
    }

    /**
     * @return get the operator for the search condition
     */
    @Nonnull
    public SearchTermOperator getOperator() {
        return operator;
    }

    /**
     * @return get value for right value
     */
    @Nullable
    public Object getRightOperand() {
        return rightOperand;
    }

    @Override
    public Type getType() {
        return Type.Condition;
    }

    @Override
    public boolean isEmpty() {
        // A search condition is never empty, regardless of the right operand's value.
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals(); fromTextParser is ignored, so parser and API
        // conditions are equal.
        return Arrays.deepHashCode( new Object[] { leftOperand, operator, rightOperand } );
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        SearchCondition s = (SearchCondition)obj;
        // deepEquals makes array values compare by content.
        return Objects.equals(leftOperand, s.leftOperand) && Objects.equals(operator, s.operator) && Objects.deepEquals(rightOperand, s.rightOperand);
    }

    /**
     * for internal use in the search text/UI converter.
     */
    public boolean isFromTextExpression() {
        return fromTextParser;
    }

    @Override
    public void toPhrase(@Nonnull StringBuilder phrase,
                         @Nonnull IndexSearchEngine<?> engine,
                         boolean toGenericLocale) {
        if (leftOperand != null) {
            // This line assumes the tag exists, because it does not check getTag() for null as the
            // code below does.
            phrase.append(TextSearchCommandBuilder.normalizedTagDisplayName(toGenericLocale ? leftOperand : engine.getTag(leftOperand).getDisplayName()));
            phrase.append(':');
        }
        if (rightOperand != null) {
            String value = rightOperand.toString();
            // Values containing spaces need quotes so the phrase parser reads them as one token.
            boolean useQuotes = value.indexOf(' ') >= 0;
            if (leftOperand != null) {
                SearchTag tag = engine.getTag(leftOperand);
                if (tag != null) {
                    switch (tag.getDataType()) {
                        case IntegerMap:
                        case StringMap:
                            useQuotes = true;
                            // Generic phrases store the map key instead of the localized display
                            // value; values with no matching entry are written unchanged.
                            if (toGenericLocale) {
                                Map<?, String> map = tag.getMapData();
                                // map the display value back to its key
                                value = PhraseSearchExpression.normalize(value);
                                for (Map.Entry<?, String> entry : map.entrySet()) {
                                    String entryName = PhraseSearchExpression.normalize(entry.getValue());
                                    if (value.equals(entryName)) {
                                        value = entry.getKey().toString();
                                        break;
                                    }
                                }
                            }
                            break;
                        case Double:
                            // Generic phrases keep the toString() form of the number.
                            if (toGenericLocale) {
                                break;
                            }
                            try {
                                // Numbers are formatted in the thread locale. If the value cannot
                                // be formatted, its toString() form is kept.
                                NumberFormat format = NumberFormat.getInstance(ClientLocale.getThreadLocale());
                                value = format.format(rightOperand);
                            } catch (IllegalArgumentException iex) {
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Operators that have no textual form, such as BETWEEN, NOT_BETWEEN and IN, throw
            // here.
            switch (operator) {
                // This overrides the quotes set above, even for map tags.
                case StartsWith:
                    // starts with is written without quotes
                    useQuotes = false;
                    break;
                case Equals:
                    // force equals and use quotes
                    useQuotes = true;
                    break;
                case GT:
                    phrase.append('>');
                    break;
                case GE:
                    phrase.append(">=");
                    break;
                case LT:
                    phrase.append('<');
                    break;
                case LE:
                    phrase.append("<=");
                    break;
                case Unequals:
                    phrase.append("<>");
                    break;
                case Contains:
                    phrase.append('*');
                    break;
                default:
                    throw new UnsupportedOperationException("Operation: " + operator);
            }
            String quotesSign;
            if (useQuotes) {
                // Single quotes are used when the value contains a double quote.
                if (value.indexOf('"') < 0) {
                    quotesSign = "\"";
                } else {
                    quotesSign = "'";
                }
            } else {
                quotesSign = "";
            }
            phrase.append(quotesSign).append(value).append(quotesSign);
        }
    }

}
