/*
 * Holds one token and one comparison operator and tests tag tokens against them; equals and
 * hashCode let a listener be looked up by this pair. Equals and IN are refused, StartsWith and
 * Contains work only on String tokens, and the range operators use compareTo against the stored
 * token.
 */
package com.inet.search.index;

import com.inet.search.command.SearchCondition;

import javax.annotation.Nonnull;

/**
 * Identifies a listener by token and SearchTermOperator.
 */
public class ListenerTokenMatcher{

    private final Object token;
    
    private final SearchCondition.SearchTermOperator operator;

    /**
     * Create new ListenerTokenMatcher. Not all SearchTermOperators are supported.
     * 
     * @param token the token to match
     * @param operator the operator used for matching
     */
    public ListenerTokenMatcher(@Nonnull Object token, @Nonnull SearchCondition.SearchTermOperator operator) {
        // Equals and IN are rejected outright. StartsWith and Contains store the token's string
        // form, so a token 42 is kept as "42" and then matches the tag token "421".
        switch (operator) {
            case Equals:
            case IN:
                throw new IllegalArgumentException(operator.toString());
            case StartsWith:
            case Contains:
                token = token.toString();
                break;
            // Other operators keep the token as given. BETWEEN and NOT_BETWEEN need an Object[]
            // whose elements 0 and 1 are the bounds.
            default:
                break;
        }
        this.token = token;
        this.operator = operator;
    }
    
    /**
     * Test if the entry matches the token passed in constructor.
     * 
     * @param token the token of the tag
     * @return true if the token matches with the operator.
     */
    @SuppressWarnings("unchecked")
    public boolean match(@Nonnull Comparable token) {
        switch (operator) {
            case StartsWith:
                // Only exact String tokens are tested. Any other class leaves the switch and ends
                // in the UnsupportedOperationException below.
                if (token.getClass() == String.class) {
                    return ((String)token).startsWith((String)this.token);
                }
                break;
            case Contains:
                if (token.getClass() == String.class) {
                    return ((String)token).contains((String)this.token);
                }
                break;
            case GE:
                // The tag token is the left side, so GE with a stored 10 matches 10 and 15 but not
                // 9.
                return token.compareTo(this.token) >= 0;
            case GT:
                return token.compareTo(this.token) > 0;
            case LT:
                return token.compareTo(this.token) < 0;
            case LE:
                return token.compareTo(this.token) <= 0;
            case BETWEEN:
                {
                    //noinspection unchecked
                    Object[] br = (Object[])this.token;
                    // Both bounds are inclusive: with [10, 20], 10 and 20 match and 21 does not.
                    return token.compareTo(br[0]) >= 0 && token.compareTo(br[1]) <= 0;
                }
            case NOT_BETWEEN:
                {
                    //noinspection unchecked
                    Object[] br = (Object[])this.token;
                    // Exact complement of BETWEEN: with [10, 20], 9 and 21 match, while 10 and 20
                    // do not.
                    return token.compareTo(br[0]) < 0 || token.compareTo(br[1]) > 0;
                }
            case Unequals:
                return !token.equals(this.token);
            default:
                break;
        }
        // Reached for StartsWith or Contains on non-String tokens and for any operator without a
        // case above.
        throw new UnsupportedOperationException(operator + ":" + this.token + " - " + token + " " + token.getClass());
    }

    @Override
    public int hashCode() {
        return token.hashCode() * 31 + operator.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ListenerTokenMatcher other = (ListenerTokenMatcher)obj;
        // The stored token is compared, so matchers built from 42 and "42" with StartsWith are
        // equal. For BETWEEN the arrays compare by identity, so equal bounds held in separate
        // arrays give unequal matchers.
        return operator == other.operator && token.equals(other.token);
    }
    
    @Nonnull
    public Object getToken() {
        return token;
    }
    
    @Nonnull
    public SearchCondition.SearchTermOperator getOperator() {
        return operator;
    }
}
