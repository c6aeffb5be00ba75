package com.inet.search.command;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.Scope;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.index.SuggestedTag;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizerWithoutNormalize;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A builder to create a {@link SearchCommand} based on search phrase and available tags.
 */
@InternalApi
public class TextSearchCommandBuilder
{

    private final String searchPhrase;

    private final Set<SearchTag> tags;

    /** may be <b>null</b> */
    private final List<TokenMatcher<?>> tokenMatchers;

    private boolean useGenericLocale;

    private OrSearchExpression pendingOrExpression;

    private SearchCommand currentCommand;

    /**
     * Create a builder
     *
     * @param searchEngine the search engine to evaluate. Must not be <b>null</b>
     * @param searchPhrase the original search phrase. May be <b>null</b>
     */
    public TextSearchCommandBuilder( @Nonnull IndexSearchEngine<?> searchEngine, String searchPhrase )
    {
        this( searchEngine.getTags(), (List<TokenMatcher<?>>)(List<?>)searchEngine.getTokenMatcher(), searchPhrase );
    }

    /**
     * Create a builder
     *
     * @param tags the set of tags
     * @param tokenMatcher the list with complex token matchers or <b>null</b>
     * @param searchPhrase the original search phrase. May be <b>null</b>
     */
    public TextSearchCommandBuilder( @Nonnull Set<SearchTag> tags, @Nullable List<TokenMatcher<?>> tokenMatcher,
            String searchPhrase )
    {
        this.tags = tags;
        this.tokenMatchers = tokenMatcher;
        this.searchPhrase = searchPhrase != null ? searchPhrase : "";
    }

    /**
     * Create a search command based on a search phrase.
     *
     * @return search command. Is never <b>null</b>.
     */
    @Nonnull
    public SearchCommand build()
    {
        AndSearchExpression mainExpression = new AndSearchExpression();
        Map<String, Integer> tagToBoosting = new HashMap<>();
        final SearchCommand result = currentCommand =
            new SearchCommand( ClientLocale.getThreadLocale(), mainExpression, tagToBoosting, tags,
                tokenMatchers != null ? tokenMatchers : Collections.emptyList() );
        // The phrase is lower-cased once here, so every later comparison against tag display
        // names, operator words such as "or" and map values relies on lower case keys.
        parsePhrase( searchPhrase.toLowerCase(), result );
        // only one expression in an "OR" means the OR was retrieved from a TokenMatcherCombiner an internal information
        // not the intension of the user, that is why we do not enclose this with braces, but it is still part of the
        // "AND" name space. not the OR name space
        if( pendingOrExpression != null )
        {
            if (pendingOrExpression.size() == 1)
            {
                // The single-entry OR is always the last entry of the main expression, because the
                // code that creates a pending OR appends it at the end.
                mainExpression.remove(mainExpression.size()-1);
                mainExpression.add(pendingOrExpression.get(0));
            }
            pendingOrExpression = null;
        }
        // Boosting is filled after parsing, so the map handed to the command is still empty while
        // the phrase is parsed and holds one priority per tag name once build returns.
        for( SearchTag tag : tags )
        {
            tagToBoosting.put( tag.getTag(), tag.getPriority() );
        }
        return result;
    }

    /**
     * Create a search command based on a search phrase and a given locale. This method ensures that the ClientLocale is
     * correctly set and not only assigned.
     *
     * @param locale locale to set in ClientLocale
     * @return search command. Is never <b>null</b>.
     */
    public SearchCommand build( Locale locale )
    {
        // The scope restores the previous thread locale when it closes, even if build throws,
        // because build reads the locale from the thread.
        try (Scope scope = ClientLocale.scope( locale ))
        {
            return build();
        }
    }

    /**
     * Create a search command based on a search phrase using the generic locale for all values.
     *
     * @return search command. Is never <b>null</b>.
     */
    public SearchCommand buildWithGenericLocale()
    {
        // The flag is never reset, so every later build call on this builder also uses tag names
        // and the generic locale.
        useGenericLocale = true;
        return build();
    }

    /**
     * Convert a search phrase into the internal expression model.
     *
     * @param phrase search phrase
     * @param searchCommand the search command that is generated
     */
    private void parsePhrase( String phrase, SearchCommand searchCommand )
    {
        // The display-name map is built lazily on the first word token, so phrases made only of
        // quotes or operators never collect suggestions.
        Map<String, SuggestedTag> tagDisplayNameToTags = null;
        PhraseScanner scanner = new PhraseScanner( phrase );
        SuggestedTag recentTag = null;
        SearchCondition.SearchTermOperator term = null;
        // Loops until the scanner reports token type 0; a tag that was seen but never received a
        // value is then added as a StartsWith preview with an empty value.
        for( ;; )
        {
            // 0: end of phrase, 1: word that may end with a tag name, 2 and 3: value without tag lookup (3 is quoted),
            // 4: operator
            int tokenType = scanner.nextToken();
            switch( tokenType )
            {
                case 0:
                    if( recentTag != null )
                    {
                        addSuggestedTerm( recentTag, "", searchCommand, term, false );
                    }
                    return;
                case 1:
                    // register possible possible tags, but do not care if they get a duplicates display name
                    tagDisplayNameToTags = collectSuggestions( tagDisplayNameToTags );
                    String word = scanner.getValue();
                    // Iteration follows insertion order of the LinkedHashMap, so search tags win
                    // over token matchers and the first matching display name ends the search.
                    for( Map.Entry<String, SuggestedTag> entry : tagDisplayNameToTags.entrySet() )
                    {
                        String tagDisplayName = entry.getKey();
                        SuggestedTag tag = entry.getValue();
                        if( word.endsWith( tagDisplayName ) )
                        {
                            int remainIndex = word.length() - tagDisplayName.length();
                            // A display name only counts as a tag when it is the whole word or is
                            // preceded by a space, so "xname" does not match the tag "name".
                            if( remainIndex > 0 )
                            {
                                if( word.charAt( remainIndex - 1 ) != ' ' )
                                {
                                    continue;
                                }
                                // The text before the tag name still contains its trailing space;
                                // the callee trims or splits it, so the space is harmless.
                                String partValue = word.substring( 0, remainIndex );
                                addSuggestedTerm( recentTag, partValue, searchCommand, term, false );
                                recentTag = null;
                                term = null;
                            }
                            // Two tags in a row leave the first one without a value, so it becomes
                            // a preview condition before the new tag takes its place.
                            if( recentTag != null )
                            {
                                addSuggestedTerm( recentTag, "", searchCommand, term, false );
                                recentTag = null;
                                term = null;
                            }
                            recentTag = tag;
                            word = null;
                            break;
                        }
                    }
                    // A word that matched no tag is used as a value; recentTag is deliberately
                    // kept, because only term is reset here.
                    if( word != null )
                    {
                        addSuggestedTerm( recentTag, word, searchCommand, term, false );
                        term = null;
                    }
                    break;
                case 2:
                case 3:
                    addSuggestedTerm( recentTag, scanner.getValue(), searchCommand, term, tokenType == 3 );
                    recentTag = null;
                    term = null;
                    break;
                case 4:
                    // Only the first operator before a value counts; later operators are ignored
                    // until term is reset after a value is added.
                    if( term == null )
                    {
                        // Unrecognised operator strings leave term null, which falls back to
                        // StartsWith or Equals later.
                        switch( scanner.getValue() )
                        {
                            case "<>":
                            case "!=":
                                term = SearchCondition.SearchTermOperator.Unequals;
                                break;
                            case "<=":
                                term = SearchCondition.SearchTermOperator.LE;
                                break;
                            case ">=":
                                term = SearchCondition.SearchTermOperator.GE;
                                break;
                            case "<":
                                term = SearchCondition.SearchTermOperator.LT;
                                break;
                            case ">":
                                term = SearchCondition.SearchTermOperator.GT;
                                break;
                            case "*":
                                term = SearchCondition.SearchTermOperator.Contains;
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Add a search condition for a given phrase.
     *
     * @param tag the tag of the term or <b>null</b> when not search for a tag.
     * @param phrase the phrase to search in the given tag .
     * @param command the command that receives the expression.
     * @param operator the condition operator or <b>null</b> when not specified
     * @param isQuote <b>true</b> when phrase is quoted e.g. '"Don't Stop me"'.
     */
    private void addSuggestedTerm( @Nullable SuggestedTag tag, @Nonnull String phrase, SearchCommand command,
            @Nullable SearchCondition.SearchTermOperator operator, boolean isQuote )
    {
        if( tag == null )
        {
            addTagTerms( null, phrase, command, operator, isQuote );
        }
        else if( tag instanceof SearchTag )
        {
            SearchTag searchTag = (SearchTag)tag;
            // An empty unquoted value means the user has typed the tag but no value yet, so every
            // value of the tag matches through a StartsWith on "".
            if( phrase.isEmpty() && !isQuote )
            {
                // preview, not complete value defined
                addTypedCondition( command, searchTag.getTag(), phrase, SearchCondition.SearchTermOperator.StartsWith );
            }
            else
            {
                addTagTerms( searchTag, phrase, command, operator, isQuote );
            }
        }
        else
        {
            String[] phraseSuffix;
            if( isQuote )
            {
                phraseSuffix = null;
            }
            else
            {
                // the phrase inside the token is only one word, the rest of the word goes outside
                phraseSuffix = phrase.split( "\\s", 2 );
                phrase = phraseSuffix[0];
            }
            switch( ((TokenMatcher<?>)tag).getType() )
            {
                case Condition:
                    ConditionTokenMatcher<?> tokenTag = (ConditionTokenMatcher<?>)tag;
                    // This may set pendingOrExpression as a side effect, as the two-stage join
                    // matcher does, so the expression added next lands inside that OR.
                    SearchExpression expression = tokenTag.createSearchExpression( phrase, isQuote, useGenericLocale );
                    addExpression( command, expression );
                    break;
                case Filter:
                    FilterTokenMatcher filterTag = (FilterTokenMatcher)tag;
                    Predicate searchFilter = filterTag.createSearchFilter( phrase );
                    // A null filter means the matcher cannot handle the value, so both the tag
                    // name and the value are searched as plain text instead.
                    if( searchFilter != null )
                    {
                        command.addFilter( searchFilter );
                    }
                    else
                    {
                        // the tag name goes also as fulltext search into the phrase to do a fall-back search
                        addTagTerms( null, tag.getDisplayName().toLowerCase(), command, operator, false );
                        // also add the token as term where it should fulltext searched.
                        addTagTerms( null, phrase, command, operator, false );
                    }
                    break;
            }
            // add all other parts of the phrase to the default tag
            if( phraseSuffix != null && phraseSuffix.length >= 2 )
            {
                addTagTerms( null, phraseSuffix[1], command, operator, isQuote );
            }
        }
    }

    @Nonnull
    private Map<String, SuggestedTag> collectSuggestions( Map<String, SuggestedTag> tagDisplayNameToTags )
    {
        // collect all possible names for search tags
        if( tagDisplayNameToTags == null )
        {
            tagDisplayNameToTags = new LinkedHashMap<>();
            // Search tags are registered before token matchers, so a token matcher with the same
            // display name replaces the search tag's entry.
            addSuggestedTags( tags, tagDisplayNameToTags );
            addSuggestedTags( tokenMatchers, tagDisplayNameToTags );
        }
        return tagDisplayNameToTags;
    }

    /**
     * Register all tags of a collection to the Map that has normalized display name as key.
     *
     * @param tags the collection of tags to register
     * @param tagDisplayNameToTags the map that used to collect the tags
     */
    private void addSuggestedTags( @Nullable Collection<? extends SuggestedTag> tags,
            @Nonnull Map<String, SuggestedTag> tagDisplayNameToTags )
    {
        if( tags != null )
        {
            for( SuggestedTag tag : tags )
            {
                putSuggestedTag( tag, tagDisplayNameToTags );
                if( tag instanceof JoinTokenMatcher )
                {
                    final JoinTokenMatcher joinTag = (JoinTokenMatcher)tag;
                    // A two-stage join registers two extra matchers: one for the parent tag and
                    // one for the child tag.
                    if( joinTag.useTwoStage() )
                    {
                        // with two stage join it is possible to have multiple tags for the same term

                        // display the parent tag so the user can select/activate the tag
                        putSuggestedTag( new ConditionTokenMatcher<Object>()
                        {

                            @Override
                            @Nonnull
                            public String getTag()
                            {
                                return joinTag.getParentSuggestedTag().getTag();
                            }

                            @Override
                            @Nonnull
                            public String getDisplayName()
                            {
                                return joinTag.getParentSuggestedTag().getDisplayName();
                            }

                            @Override
                            @Nonnull
                            public SearchExpression createSearchExpression( @Nonnull String searchPhrase,
                                    boolean quote, boolean useGenericLocale )
                            {
                                OrSearchExpression result = new OrSearchExpression();
                                // Setting the pending OR before adding the parent term makes
                                // addExpression put the parent condition into this OR as a second
                                // alternative.
                                pendingOrExpression = result; // the next token should got to this expression
                                result.add( joinTag.createExpression( searchPhrase, quote ) );
                                // Add the parent by itself, since not all tokens may contain a group token.
                                addSuggestedTerm( joinTag.getParentSuggestedTag(), searchPhrase, currentCommand, null,
                                    quote );
                                return result;
                            }
                        }, tagDisplayNameToTags );
                        // the group tag should also be selectable without a parent value
                        ConditionTokenMatcher<?> groupTag = new ConditionTokenMatcher<Object>()
                        {

                            @Override
                            @Nonnull
                            public String getTag()
                            {
                                return joinTag.getChildSuggestedTag().getTag();
                            }

                            @Override
                            @Nonnull
                            public String getDisplayName()
                            {
                                return joinTag.getChildSuggestedTag().getDisplayName();
                            }

                            @Override
                            @Nonnull
                            public SearchExpression createSearchExpression( @Nonnull String searchPhrase,
                                    boolean quote, boolean useGenericLocale )
                            {
                                return joinTag.createSearchExpression( searchPhrase, quote,
                                    useGenericLocale );
                            }
                        };
                        // The child display name may already belong to another join; the two
                        // matchers are then merged so that one key picks between both groups.
                        SuggestedTag oldValue = putSuggestedTag( groupTag, tagDisplayNameToTags );
                        // if one Join tag want to have the same display name in different match path, we need a 2 stage
                        // matcher to decide in what group it goes
                        if( oldValue instanceof ConditionTokenMatcher )
                        {
                            ConditionTokenMatcher<?> oldMatcher = (ConditionTokenMatcher<?>)oldValue;
                            ConditionTokenMatcher<Object> group = TokenMatcherCombiner.combine( oldMatcher, groupTag );
                            putSuggestedTag( group, tagDisplayNameToTags );
                        }
                        else if( oldValue != null )
                        {
                            // A non-condition tag that had the same name is put back, so the
                            // earlier registration wins over the new group tag.
                            putSuggestedTag( oldValue, tagDisplayNameToTags );
                        }
                    }
                }
            }
        }
    }

    /**
     * Add a suggested tag to the tagDisplayNameToTags based on normalized display name that is by default in lower
     * case.
     *
     * @param tag the tag to register
     * @param tagDisplayNameToTags the map to add the tag
     * @return the old tag or <b>null</b>
     */
    private SuggestedTag putSuggestedTag( @Nonnull SuggestedTag tag,
            @Nonnull Map<String, SuggestedTag> tagDisplayNameToTags )
    {
        // With the generic locale the technical tag key is matched instead of the localized
        // display name.
        String tagName = (useGenericLocale ? tag.getTag() : tag.getDisplayName()).trim().toLowerCase();
        SuggestedTag result = tagDisplayNameToTags.put( tagName, tag );
        // Each tag is also registered under a hyphenated key, so "due date" and "due-date" both
        // find it; only the first put's previous value is returned.
        tagDisplayNameToTags.put( normalizedTagDisplayName( tagName ), tag );
        return result;
    }

    /**
     * Add search expression(s) for tags to the SearchCommand.
     *
     * @param tag the search tag that should result in expressions
     * @param value the search values. These values may depend on each other
     * @param command the command to add the expressions
     * @param operator the operator for all conditions, except quoted value. May be <b>null</b>
     * @param isQuoted <b>true</b> when value is defined in double quoted phrase
     */
    private void addTagTerms( @Nullable SearchTag tag, @Nonnull String value, SearchCommand command,
            @Nullable SearchCondition.SearchTermOperator operator, boolean isQuoted )
    {
        String tagString;
        SearchTokenizer tokenizer;
        SearchDataType dataType;
        if( tag != null )
        {
            tagString = tag.getTag();
            tokenizer = tag.getTokenizer();
            if( tokenizer == null )
            {
                tokenizer = TextSearchTokenizerWithoutNormalize.DEFAULT;
            }
            dataType = tag.getDataType();
        }
        else
        {
            tagString = null;
            tokenizer = TextSearchTokenizerWithoutNormalize.DEFAULT;
            dataType = SearchDataType.String;
        }
        String originalValue = value.trim();
        if( operator == null )
        {
            // Quoted values default to an exact match and unquoted ones to a prefix match; an
            // explicit operator always wins.
            operator =
                isQuoted ? SearchCondition.SearchTermOperator.Equals : SearchCondition.SearchTermOperator.StartsWith;
        }
        String[] tokens = originalValue.split( "\\s" );

        // prepare something like
        // (Name=This+Song),(Name=a*)
        // only string values and empty values are tokenized here
        if( isQuoted && tokens.length > 0 && (dataType == SearchDataType.String || originalValue.isEmpty()) )
        {
            Set<String> indexTokens = tokenizer.tokens( originalValue, 1 );
            if( indexTokens.size() > 1 || (originalValue.isEmpty() && tagString != null)
                || (indexTokens.size() == 1 && !indexTokens.iterator().next().equalsIgnoreCase( originalValue )) )
            {
                addExpression( command, new PhraseSearchExpression( tagString, originalValue, indexTokens ) );
                return;
            }
            // A quoted value that stays one unchanged token is handled as an ordinary single token
            // below.
            tokens = indexTokens.toArray( new String[indexTokens.size()] );
        }

        // prepare something like
        // Name=This,Name=Song,Name=a*)
        for( String token : tokens )
        {
            if( token.isEmpty() )
            {
                continue;
            }
            switch( token )
            {
                // an "or" combines the previous expression with the following one
                case "|":
                case "||":
                case "or":
                    // "or" words only act as operators in unquoted fulltext; inside a quote or a
                    // tag value they are searched as text.
                    if( !isQuoted && tagString == null )
                    {
                        final AndSearchExpression subExpressions = command.getSearchExpression();
                        // An "or" at the start has nothing to combine with and is dropped.
                        if( subExpressions.size() > 0 )
                        {
                            // convert last expression into an "OR" expression (set of possible alternatives)
                            SearchExpression previousExpression = subExpressions.remove( subExpressions.size() - 1 );
                            if( previousExpression.getType() != SearchExpression.Type.Or )
                            {
                                pendingOrExpression = new OrSearchExpression();
                                pendingOrExpression.add( previousExpression );
                            }
                            else
                            {
                                // Chained "a or b or c" keeps extending the same OR instead of
                                // nesting a new one.
                                pendingOrExpression = (OrSearchExpression)previousExpression;
                            }
                            subExpressions.add( pendingOrExpression );
                        }
                        continue;
                    }
                    break;
                default:
            }
            // true if the token was added as typed condition and must not be tokenized as text
            boolean typedConditionAdded = false;
            switch( dataType )
            {
                case Date:
                    if( isQuoted )
                    {
                        // A quoted date is parsed as a whole instead of token by token, and
                        // nothing else from the value is added.
                        addExpression( command, DateSearchExpressionBuilder.createExpression( tagString, operator,
                            originalValue, useGenericLocale ) );
                        return;
                    }
                    addExpression( command, DateSearchExpressionBuilder.createExpression( tagString, operator, token,
                        useGenericLocale ) );
                    typedConditionAdded = true;
                    break;
                case Integer:
                    try
                    {
                        Number intValue = Integer.valueOf( token );
                        addTypedCondition( command, tagString, intValue, operator );
                        typedConditionAdded = true;
                    }
                    catch( NumberFormatException ex )
                    {
                        // not a number, the token is searched as text
                    }
                    break;
                case Long:
                    try
                    {
                        Number intValue = Long.valueOf( token );
                        addTypedCondition( command, tagString, intValue, operator );
                        typedConditionAdded = true;
                    }
                    catch( NumberFormatException ex )
                    {
                        // not a number, the token is searched as text
                    }
                    break;
                case Double:
                    try
                    {
                        NumberFormat numFormat = NumberFormat.getInstance( ClientLocale.getThreadLocale() );
                        // Doubles are parsed from the whole value with the client locale's
                        // separators, e.g. "1,5" in German gives 1.5, with the generic locale in
                        // the form of Double.toString; Long results are widened to Double.
                        Number intValue = useGenericLocale ? Double.valueOf( originalValue ) : numFormat.parse( originalValue );
                        if( intValue.getClass() != Double.class )
                        {
                            intValue = Double.valueOf( intValue.doubleValue() );
                        }
                        addTypedCondition( command, tagString, intValue, operator );
                        typedConditionAdded = true;
                    }
                    catch( ParseException | NumberFormatException ex )
                    {
                        // not a number, the token is searched as text
                    }
                    break;
                case Api:
                case StringMap:
                case IntegerMap:
                    // With the generic locale a map key typed by the user, e.g. an integer id, is
                    // translated to its display value and then treated as quoted.
                    if( useGenericLocale )
                    {
                        Map<?, ?> mapData = tag.getMapData();
                        Object requestKey;
                        if( dataType == SearchDataType.IntegerMap )
                        {
                            try
                            {
                                requestKey = Integer.valueOf( originalValue );
                            }
                            catch( NumberFormatException ex )
                            {
                                requestKey = originalValue;
                            }
                        }
                        else
                        {
                            requestKey = originalValue;
                        }
                        Object displayValue = mapData.get( requestKey );
                        if( displayValue != null )
                        {
                            originalValue = displayValue.toString().toLowerCase();
                            isQuoted = true;
                        }
                    }
                    if( isQuoted )
                    {
                        addTypedCondition( command, tagString, originalValue, operator );
                        return;
                    }
                    break;
                default:
            }

            if( !typedConditionAdded )
            {
                // Remembers where this token's conditions begin, so alternatives can later move
                // them into an OR group.
                int baseTarget = command.getSearchExpression().size();
                Set<String> fullName = tokenizer.tokens( token, 1 );
                for( String term : fullName )
                {
                    addTypedCondition( command, tagString, term, operator );
                }
                Set<String> startName = tokenizer.tokens( token, 2 );
                if( startName.size() > 0 )
                {
                    String abridgment = startName.iterator().next();
                    // A prefix that is already one of the full tokens would only repeat a
                    // condition, so it adds no boost.
                    if( !fullName.contains( abridgment ) )
                    {
                        command.addVisibleBoostingExpression( new SearchCondition( tagString,
                            SearchCondition.SearchTermOperator.StartsWith, abridgment, true ) );
                    }
                }

                if( tag == null && !isQuoted && fullName.size() > 1 )
                {
                    addAlternativeTokens( token, fullName, operator, command, baseTarget );
                }
            }
            // Only the first unquoted token is bound to the tag; the following words are searched
            // as fulltext.
            if( !isQuoted )
            {
                // after search in one tag, go back to fulltext search for following phrases
                tagString = null;
                tokenizer = TextSearchTokenizerWithoutNormalize.DEFAULT;
                dataType = SearchDataType.String;
            }
        }
    }

    /**
     * Add alternative search expressions for all tokens.
     *
     * @param token the token to define fulltextsearch.
     * @param fullName the already used search conditions
     * @param operator the operator for all conditions
     * @param command the command to add the expressions
     * @param baseTarget field boosting tags are added to the expression at position baseTarget.
     */
    private void addAlternativeTokens( String token, Set<String> fullName,
            @Nonnull SearchCondition.SearchTermOperator operator, SearchCommand command, int baseTarget )
    {
        // check all other tags if they have tokens, that are not part of the fullName,
        // they should be used also as possible alternatives
        OrSearchExpression eitherTokens = null;
        for( SearchTag otherTag : tags )
        {
            SearchTokenizer otherTokenizer = otherTag.getTokenizer();
            // Only suggested tags with their own tokenizer can give different tokens, so the
            // others are skipped.
            if( !otherTag.isSuggestedTag() || otherTokenizer == null || otherTokenizer == TextSearchTokenizer.DEFAULT )
            {
                // search only optimized tags
                continue;
            }
            Set<String> otherTokens = otherTokenizer.tokens( token, 1 );
            if( otherTokens.isEmpty() || otherTokens.equals( fullName ) )
            {
                continue;
            }
            if( eitherTokens == null )
            {
                // when a second tag create a token, we need to move the beginning of this phrase into
                // the first "OR" alternative
                eitherTokens = new OrSearchExpression();
                AndSearchExpression defaultGroup = new AndSearchExpression();
                eitherTokens.add( defaultGroup );
                final AndSearchExpression subExpressions = command.getSearchExpression();
                // On the first real alternative, all conditions added for this token since
                // baseTarget move into the first OR branch.
                while( subExpressions.size() > baseTarget )
                {
                    SearchExpression expression = subExpressions.remove( baseTarget );
                    defaultGroup.add( expression );
                }
                subExpressions.add( eitherTokens );
            }
            List<SearchExpression> groupExpression;
            // A single alternative token joins the OR directly; several tokens must all match, so
            // they are grouped in an AND.
            if( otherTokens.size() == 1 )
            {
                // no AND con. the alternative could be also the main expression
                groupExpression = eitherTokens;
            }
            else
            {
                AndSearchExpression andExpression = new AndSearchExpression();
                eitherTokens.add( andExpression );
                groupExpression = andExpression;
            }
            for( String term : otherTokens )
            {
                groupExpression.add( new SearchCondition( otherTag.getTag(), operator, term, true ) );
            }
        }
    }

    /**
     * Add a search expression for a typed value and a tag
     *
     * @param command the command to add the expression
     * @param tag the tag to search in
     * @param value the search value. For numbers it could be a {@link Number}
     * @param operator the operator for the condition.
     */
    private void addTypedCondition( SearchCommand command, String tag, @Nonnull Object value,
            @Nonnull SearchCondition.SearchTermOperator operator )
    {
        SearchCondition condition = new SearchCondition( tag, operator, value, true );
        addExpression( command, condition );
    }

    /**
     * Add an expression to the command. It take care about pending expressions.
     *
     * @param command the command receiving the expression
     * @param expression the expression to add
     */
    private void addExpression( SearchCommand command, SearchExpression expression )
    {
        List<SearchExpression> commandList;
        // A pending OR takes exactly one expression and is then cleared, so only the next added
        // expression joins the alternatives.
        if( pendingOrExpression != null )
        {
            commandList = pendingOrExpression;
            pendingOrExpression = null;
        }
        else
        {
            commandList = command.getSearchExpression();
        }
        // Equal expressions are not added twice to the same list.
        if( !commandList.contains( expression ) )
        {
            commandList.add( expression );
        }
    }

    /**
     * Create the normalized version of a tag name for indexing. Replace all spaces by hyphen.
     *
     * @param displayName the tag name to normalize.
     * @return the normalized tag.
     */
    @Nonnull
    public static String normalizedTagDisplayName( @Nonnull String displayName )
    {
        // Only spaces are replaced; case is left as given.
        return displayName.replace( ' ', '-' );
    }

}
