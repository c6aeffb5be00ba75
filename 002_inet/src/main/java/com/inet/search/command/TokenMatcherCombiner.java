package com.inet.search.command;

import javax.annotation.Nonnull;

/**
 * Combines two condition matchers with the same display name into one: its expression is an OR of
 * the expressions of both.
 */
class TokenMatcherCombiner
{
    private TokenMatcherCombiner()
    {
        // static helpers only
    }

    /**
     * Combines two matchers; the first one gives the key and the display name.
     *
     * @param first the first matcher
     * @param second the second matcher
     * @return the combined matcher
     */
    @Nonnull
    static ConditionTokenMatcher<Object> combine( @Nonnull ConditionTokenMatcher<?> first, @Nonnull ConditionTokenMatcher<?> second )
    {
        return new ConditionTokenMatcher<Object>()
        {
            @Override
            @Nonnull
            public String getTag()
            {
                // Only the first matcher gives the tag and the display name; the tag of the second
                // one is not exposed.
                return first.getTag();
            }

            @Override
            @Nonnull
            public String getDisplayName()
            {
                return first.getDisplayName();
            }

            @Override
            public int getPriority()
            {
                // The combined matcher ranks as high as the higher of both, and at 1285 it is
                // suggested if either one is.
                return Math.max( first.getPriority(), second.getPriority() );
            }

            @Override
            public boolean isSuggestedTag()
            {
                return first.isSuggestedTag() || second.isSuggestedTag();
            }

            @Override
            @Nonnull
            public SearchExpression createSearchExpression( @Nonnull String searchPhrase, boolean inQuotes, boolean toGenericLocale )
            {
                // Each call builds a new OR, so the text is searched with the rules of both
                // matchers. The getters delegate on every call, so a combined matcher combined
                // again gives nested ORs.
                OrSearchExpression or = new OrSearchExpression();
                or.add( first.createSearchExpression( searchPhrase, inQuotes, toGenericLocale ) );
                or.add( second.createSearchExpression( searchPhrase, inQuotes, toGenericLocale ) );
                return or;
            }
        };
    }
}
