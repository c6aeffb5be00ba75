package com.inet.search.index;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchExpression;

/**
 * Orders the steps of an AND expression so that the search is fast: nested AND expressions are
 * flattened, and the cheap steps with known ids come first, the subtractions last.
 */
class SearchExpressionOptimizer
{
    private SearchExpressionOptimizer()
    {
        // static helpers only
    }

    /**
     * Returns the optimized expression; the given one is not changed.
     *
     * @param expression the expression
     * @return the optimized expression
     */
    @Nonnull
    static AndSearchExpression optimize( @Nonnull AndSearchExpression expression )
    {
        List<SearchExpression> flat = new ArrayList<>();
        flatten( expression, flat );
        AndSearchExpression result = new AndSearchExpression();
        // Three passes: Pre steps first, then every other type (null stands for "other"), then
        // Subtract steps. Order within a group is kept, so [Subtract x, y, Pre z] becomes [z, y,
        // x].
        for( SearchExpression.Type type : new SearchExpression.Type[] { SearchExpression.Type.Pre, null, SearchExpression.Type.Subtract } )
        {
            for( SearchExpression expr : flat )
            {
                SearchExpression.Type exprType = expr.getType();
                boolean other = exprType != SearchExpression.Type.Pre && exprType != SearchExpression.Type.Subtract;
                if( type == null ? other : exprType == type )
                {
                    result.add( expr );
                }
            }
        }
        return result;
    }

    private static void flatten( AndSearchExpression expression, List<SearchExpression> target )
    {
        for( SearchExpression expr : expression )
        {
            if( expr instanceof AndSearchExpression )
            {
                // The recursion flattens nested AND expressions at any depth.
                flatten( (AndSearchExpression)expr, target );
            }
            else
            {
                target.add( expr );
            }
        }
    }
}
