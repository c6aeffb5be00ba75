package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemoryStoreMap;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.StringFunctions;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.command.PhraseSearchExpression;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A single index for a tag.
 */
@InternalApi
public abstract class TagIndex<ID> {

  protected static final String VERSION = "version";

  protected static final String DATATYPE = "datatype";

  protected static final String ID_DATATYPE = "iddatatype";

  private final SearchTag searchTag;

  private static final MemoryStoreMap<Map<? extends Object, String>, MapIndex> tokenCache =
      new MemoryStoreMap<>(900, true);

  /**
   * Unique Listener instances used for changes detections
   */
  private CopyOnWriteArrayList<SearchResultListener<ID>> listeners;

  /**
   * Placeholder token that stands for a null value. It is compared by reference.
   */
  public static final Comparable<?> NULL = "null.88487u7u6fodk4fcum69y";

  /**
   * Create a new TagIndex
   * 
   * @param searchTag
   *          instance to create an index for
   */
  protected TagIndex(SearchTag searchTag) {
    this.searchTag = searchTag;
  }

  protected abstract boolean isNew();

  /**
   * @return the tag of this index
   */
  protected String getTag() {
    return this.searchTag.getTag();
  }

  /**
   * @return the data type of this index
   */
  @Nonnull
  protected SearchDataType getDataType() {
    return this.searchTag.getDataType();
  }

  /**
   * @return java class for store the tag values
   */
  @SuppressWarnings("incomplete-switch")
  protected Class<?> getDataClass() {
    switch (getDataType()) {
      case String:
      case ID:
      case StringMap:
        return String.class;
      case Integer:
      case IntegerMap:
        return Integer.class;
      case Long:
      case Date:
        return Long.class;
      case Double:
        return Double.class;
    }
    throw new IllegalStateException("Unknown data type: " + getDataType());
  }

  /**
   * @return the index information for this TagIndex
   */
  protected SearchTag getSearchTag() {
    return searchTag;
  }

  /**
   * Returns the shared index of the tokenized map values, keyed by the map data.
   * 
   * @return the index of the map values
   */
  @SuppressWarnings("unchecked")
  MapIndex getMapIndex() {
    Map<?, String> mapData = this.searchTag.getMapData();

    @SuppressWarnings("rawtypes")
    MapIndex index = tokenCache.get(mapData);
    if (index == null) {
      synchronized (tokenCache) {
        index = tokenCache.get(mapData);
        if (index == null) {
          SearchTokenizer tokenizer = TextSearchTokenizer.DEFAULT;
          index = new MapIndex(null, IdType.OBJECT_TYPE);
          for (Entry<?, String> entry : mapData.entrySet()) {
            Comparable<?> key = (Comparable<?>) entry.getKey();
            // Each map display value is split into tokens with the default text tokenizer, so a
            // key can be found by any word of its display text. Empty words are skipped.
            Set array = tokenizer.tokens(entry.getValue(), 3);
            for (String word : (Set<String>) array) {
              if (word.length() > 0) {
                index.add(key, toLowerCaseKey(word));
              }
            }
          }
          tokenCache.put(mapData, index);
        }
      }
    }
    return index;
  }

  /**
   * Normalizes a string token for the index. ID values and StringMap values without non map values are kept as they
   * are, all others are converted with {@link #toLowerCaseKey(String)}.
   * 
   * @param value the token
   * @return the normalized token
   */
  @Nonnull
  private String normalizeValue(String value) {
    switch (this.searchTag.getDataType()) {
      case ID:
        return value;
      case StringMap:
        // There is no break here on purpose. StringMap with non-map values falls through to the
        // default lower-casing.
        if (!this.searchTag.showAlsoNonMapValues()) {
          return value;
        }
      // StringMap reaches this case only when non-map values are shown too. Those free text values
      // are lower-cased like plain strings, while pure map keys keep their case.
      default:
        return toLowerCaseKey(value);

    }
  }

  /**
   * Truncates the word to at most 100 chars and converts it to lower case.
   * 
   * @param word the word
   * @return the shortened lower case word
   */
  @Nonnull
  private String toLowerCaseKey(String word) {
    // Index keys are capped at 100 characters before lower-casing. For example, a 150 character
    // word is stored under its first 100 characters, so searches for longer words only match on
    // that prefix.
    if (word.length() > IndexSearchEngine.MAX_TOKEN_SIZE) {
      word = word.substring(0, IndexSearchEngine.MAX_TOKEN_SIZE);
    }
    return word.toLowerCase();
  }

  /**
   * Add value to index
   * 
   * @param id
   *          the affected id
   * @param value
   *          to get or all tokens from
   */
  void addValue(ID id, @Nullable Object value) {
    try {
      switch (this.searchTag.getDataType()) {
        case String:
        case StringMap:
        case ID:
          Set<String> tokens = this.searchTag.getTokenizer().tokens(value, 3);
          for (String token : tokens) {
            // Empty tokens are still added, just without normalization, so an empty value stays
            // findable as an empty token.
            if (!StringFunctions.isEmpty(token)) {
              // store the normalized key of non empty tokens
              token = normalizeValue(token);
            }
            addToken(id, token);
          }
          break;
        default:
          if (value instanceof Collection) {
            for (Comparable<?> token : (Collection<Comparable<?>>) value) {
              addToken(id, convertValue(token));
            }
          } else {
            addToken(id, convertValue(value));
          }
          break;
      }
      // Listeners are told only after all tokens are added. Any failure is wrapped with the tag,
      // type, id and value, and in that case no notification is sent.
      notifyChanged();
    } catch (Throwable t) {
      throw new IllegalArgumentException("Invalid value for " + getTag() + ", index type: " + this.searchTag.getDataType() + ", id: "
          + id + ", value: " + value, t);
    }
  }

  /**
   * Replace value in index;
   * 
   * @param id
   *          of value
   * @param oldValue
   *          to remove
   * @param newValue
   *          to add
   */
  void replaceValue(ID id, Object oldValue, Object newValue) {
    // Equal values change nothing in the index, so there are no token updates and no listener
    // notification.
    if (Objects.equals(oldValue, newValue)) {
      return;
    }
    switch (this.searchTag.getDataType()) {
      case String:
      case StringMap:
      case ID:
        Set<String> oldTokens = this.searchTag.getTokenizer().tokens(oldValue, 3);
        Set<String> newTokens = this.searchTag.getTokenizer().tokens(newValue, 3);
        // Only the difference between the token sets is applied. Tokens present in both the old
        // and the new value stay untouched, so shared tokens are never removed and added again.
        for (String token : oldTokens) {
          if (!newTokens.contains(token)) {
            if (!StringFunctions.isEmpty(token)) {
              // remove the normalized key of non empty tokens
              token = normalizeValue(token);
            }
            removeToken(id, token);
          }
        }
        for (String token : newTokens) {
          if (!oldTokens.contains(token)) {
            if (!StringFunctions.isEmpty(token)) {
              // store the normalized key of non empty tokens
              token = normalizeValue(token);
            }
            addToken(id, token);
          }
        }
        break;
      default:
        // The multi-value path is chosen by the type of the old value, so the new value must then
        // be a Collection too, or the cast fails.
        if (oldValue instanceof Collection) {
          Collection<Comparable<?>> oldTokensMulti = (Collection<Comparable<?>>) oldValue;
          Collection<Comparable<?>> newTokensMulti = (Collection<Comparable<?>>) newValue;
          for (Comparable<?> token : oldTokensMulti) {
            if (!newTokensMulti.contains(token)) {
              removeToken(id, convertValue(token));
            }
          }
          for (Comparable<?> token : newTokensMulti) {
            if (!oldTokensMulti.contains(token)) {
              addToken(id, convertValue(token));
            }
          }
        } else {
          // A single value is always removed and re-added, even when both values convert to the
          // same token.
          removeToken(id, convertValue(oldValue));
          addToken(id, convertValue(newValue));
        }
        break;
    }
    notifyChanged();
  }

  /**
   * Add a token to the this index
   * 
   * @param id
   *          index to add a token to
   * @param token
   *          to add
   * @return the result of the operation
   */
  protected abstract boolean addToken(ID id, @Nullable Comparable<?> token);

  /**
   * Remove a token from this index
   * 
   * @param id
   *          index to remove a token from
   * @param token
   *          to remove
   * @return the result of the operation
   */
  protected abstract boolean removeToken(ID id, @Nullable Comparable<?> token);

  /**
   * Find ids matching the given search condition and register them as result in
   * the {@link SearchResultHolder}.
   * 
   * @param token
   *          token to search for
   * @param condition
   *          of the search
   * @param resultHolder
   *          Instance to collect related ids.
   */
  @SuppressWarnings({ "incomplete-switch", "null" }) // the values are convered in switch false positiv
  protected void searchToken(@Nonnull Object token, SearchCondition condition, SearchResultHolder<ID> resultHolder) {
    String stringToken = null;
    Object tokenValue;
    try {
      SearchTermOperator operator = condition.getOperator();
      switch (operator) {
        case BETWEEN:
        case NOT_BETWEEN:
          // BETWEEN expects a two-element array holding the lower and upper bound, and both bounds
          // are converted to the index type.
          tokenValue = new Object[] { convertValue(((Object[]) token)[0]), convertValue(((Object[]) token)[1]) };
          break;
        // IN expects a Collection. Each element is searched as a separate Equals, and their
        // matches are collected into the same result holder.
        case IN: {
          stringToken = null;
          SearchCondition tempCondition = new SearchCondition(condition, SearchTermOperator.Equals);
          for (Object iToken : (Collection<?>) token) {
            search(convertValue(iToken), tempCondition, resultHolder, stringToken);
          }
          return;
        }
        default:
          stringToken = String.valueOf(token);
          switch (getDataType()) {
            case StringMap:
            case IntegerMap:
              // For map tags, text input such as "Open" is matched against the display values, and
              // the matching keys are what get searched.
              if (condition.isFromTextExpression()) {
                if (operator == SearchTermOperator.Equals) {
                  String tokenNormalized = PhraseSearchExpression.normalize(stringToken);
                  // handle special case for map indexes:
                  // compare value to the map values and search the matching keys
                  for (Entry<?, String> entry : searchTag.getMapData().entrySet()) {
                    if (tokenNormalized.equals(PhraseSearchExpression.normalize(entry.getValue()))) {
                      search(entry.getKey(), condition, resultHolder, stringToken);
                    }
                  }
                  // For StringMap with non-map values shown, the raw text is searched too, because
                  // it may have been stored directly as a value.
                  if (getSearchTag().showAlsoNonMapValues() && getDataType() == SearchDataType.StringMap) {
                    search(stringToken, condition, resultHolder, stringToken);
                  }
                  return;
                } else if (searchTag.useDispaynamesForComparisonSign() || operator == SearchTermOperator.StartsWith
                    || operator == SearchTermOperator.Contains) {
                  SearchResultHolderSet<Comparable<?>> idSet = new SearchResultHolderSet<>();
                  getMapIndex().collectMatches(token, condition, idSet, getTag(), stringToken);
                  idSet.finish();
                  SearchCondition tempCondition = new SearchCondition(condition, SearchTermOperator.Equals);
                  for (Comparable<?> key : idSet.matchedIds) {
                    search(key, tempCondition, resultHolder, stringToken);
                  }
                  return;
                }
                // Any other operator searches only the first key whose display value matches; if
                // none matches, nothing is found.
                final String tokenNormalized = PhraseSearchExpression.normalize(stringToken);
                for (Entry<?, String> entry : searchTag.getMapData().entrySet()) {
                  if (tokenNormalized.equals(PhraseSearchExpression.normalize(entry.getValue()))) {
                    search((Comparable<?>) entry.getKey(), condition, resultHolder, stringToken);
                    return;
                  }
                }
                return;
              }
          }

          tokenValue = convertValue(token);
      }
    } catch (NumberFormatException ne) {
      // A token that cannot be converted simply matches nothing. It is logged only when it came
      // from a tag condition and not from a plain word search.
      if (condition.getLeftOperand() != null) { // if not used as search for simple words then log this condition
        IndexSearchEngine.LOGGER.debug(ne);
      }
      return;
    }

    search(tokenValue, condition, resultHolder, stringToken);
  }

  /**
   * Search the converted token and register the matching ids in the result holder.
   * 
   * @param tokenValue the converted token
   * @param condition the condition of the search
   * @param resultHolder Instance to collect related ids.
   * @param stringtoken the token as string, can be null
   */
  protected abstract void search(Object tokenValue, SearchCondition condition, SearchResultHolder<ID> resultHolder, String stringtoken);

  /**
   * Convert the token to the data type of this index.
   * 
   * @param token the token
   * @return the converted token
   */
  @Nullable
  Comparable<?> convertValue(Object token) throws NumberFormatException, IllegalStateException {
    return convertToken(token, getDataType());
  }

  /**
   * @param token
   * @param dataType the data type
   * @return the converted token
   */
  @SuppressWarnings("javadoc")
  @Nullable
  public static Comparable<?> convertToken(Object token, SearchDataType dataType) throws NumberFormatException, IllegalStateException {
    if (token == null) {
      return null;
    }
    // If token is not an String the convert the token
    switch (dataType) {
      case String:
      case StringMap:
      case ID:
        // the token can be of different type, therefore use its String value
        return String.valueOf(token);
      case Integer:
      case IntegerMap:
        // An exact class check is used, so other Number types such as Long go through their string
        // form. Booleans map to 1 for true and 0 for false.
        if (token.getClass() == Integer.class) {
          return ((Number) token).intValue();
        }
        if (token.getClass() == Boolean.class) {
          return ((Boolean) token).booleanValue() ? 1 : 0;
        }
        return Integer.valueOf((String.valueOf(token)));
      case Long:
      case Date:
        if (token.getClass() == Long.class) {
          return (Long) token;
        }
        return Long.valueOf(String.valueOf(token));
      case Double:
        if (token.getClass() == Double.class) {
          return (Double) token;
        }
        String tokenString = token.toString();
        try {
          // Doubles are parsed with the client's thread locale, so "1,5" becomes 1.5 under a
          // German locale. Text that cannot be parsed is reported as a NumberFormatException, the
          // same as the integer paths.
          Number value = NumberFormat.getInstance(ClientLocale.getThreadLocale()).parse(tokenString);
          if (value.getClass() == Double.class) { // NOSONAR This must be tested with equals
            return (Double) value;
          }
          // other number classed must be converted to double
          return value.doubleValue();
        } catch (ParseException e) {
          throw new NumberFormatException(tokenString);
        }
      case Api:
        // Api values are taken as they are, so the token must already be Comparable.
        return (Comparable<?>) token;
    }
    throw new IllegalStateException("Unknown data type: " + dataType);
  }

  /**
   * Search for all ids of the given search condition and register them as result in the SearchResultHolder
   * 
   * @param resultHolder Instance to collect related ids.
   * @param searchCondition of the tag
   */
  protected abstract void getAllIds(SearchResultHolder<ID> resultHolder, SearchCondition searchCondition);

  /**
   * @param oldValue value to remove from index
   * @param id id of the indexed document
   */
  void removeValue(ID id, Object oldValue) {
    switch (this.searchTag.getDataType()) {
      case String:
      case StringMap:
      case ID:
        for (String token : this.searchTag.getTokenizer().tokens(oldValue, 3)) {
          if (!StringFunctions.isEmpty(token)) {
            token = normalizeValue(token);
          }
          removeToken(id, token);
        }
        break;
      default:
        if (oldValue instanceof Collection) {
          for (Comparable<?> token : (Collection<Comparable<?>>) oldValue) {
            removeToken(id, convertValue(token));
          }
        } else {
          removeToken(id, convertValue(oldValue));
        }
        break;
    }
    notifyChanged();
  }

  /**
   * Cleanup and free all resources which have been allocated during indexing
   */
  protected abstract void finishIndexing();

  /**
   * The lowest possible token. All other token are great then this one,
   * 
   * @return the token
   */
  protected abstract Object getMinToken();

  /**
   * The greatest possible token. All other token are lower then this one except
   * the of them are the same.
   * 
   * @return the token
   */
  protected abstract Object getMaxToken();

  /**
   * Create an iterator over this index.
   * 
   * @param idFilter
   *          filter for the ids
   * @param whereValue
   *          restricts the value for the condition, can set
   *          <code>null</code>
   * @param descending
   *          the direction of the iteration
   * @param iteratorType
   *          the kind of the returned elements
   * @param mapper
   *          optional name mapper for the entries.
   */
  @Nonnull
  protected abstract <T> Iterator<T> createIterator(boolean descending, @Nonnull IteratorType iteratorType, @Nullable Comparable<?> whereValue,
      @Nonnull Predicate<ID> idFilter, @Nullable Function<Object, String> mapper);

  /**
   * Register or unregister a SearchResultListener for this tag
   * 
   * @param listener to register
   * @param add true for add, false for remove
   */
  void updateListener(SearchResultListener<ID> listener, boolean add) {
    // The list is created lazily under the instance lock. CopyOnWriteArrayList lets notifyChanged
    // iterate without locking while listeners are being added or removed.
    synchronized (this) {
      if (this.listeners == null) {
        this.listeners = new CopyOnWriteArrayList<>();
      }
      if (add) {
        this.listeners.add(listener);
      } else {
        this.listeners.remove(listener);
      }
    }
  }

  private void notifyChanged() {
    if (this.listeners != null) {
      for (SearchResultListener<ID> listener : this.listeners) {
        listener.markPossibleChanged();
      }
    }
  }

  /**
   * Handle a token based listener that the SearchHolde will be notified of
   * changes.
   *
   * @param searchTerm the term that should be implemented
   * @param resultHolder the result holder that is notifies on changes.
   * @param addTokenListener true if an listener should be added
   */
  protected abstract void handleTokenChangedListener(@Nonnull Comparable<?> searchTerm, @Nonnull SearchResultListener<ID> resultHolder,
      boolean addTokenListener);

  /**
   * Handle a token based listener that the SearchHolde will be notified of changes.
   * 
   * @param searchTerm Definition of the search term where the resultHolder should have changes
   * @param resultHolder the result holder that is notifies on changes.
   * @param addTokenListener true if an listener should be added
   */
  protected abstract void handleTokenChangedListener(@Nonnull ListenerTokenMatcher searchTerm, @Nonnull SearchResultListener<ID> resultHolder,
      boolean addTokenListener);

  /**
   * Handle a token based listener that the SearchHolde will be notified of
   * changes.
   *
   * @param token the token
   * @param condition the condition of the changes. Can handle StartsWith and Contains for StringMap and IntegerMap and String
   * @param resultHolder the result holder that is notifies on changes.
   * @param addTokenListener true if an listener should be added
   */
  protected void handleTokenChangedListener(Object token, SearchCondition condition, @Nonnull SearchResultListener<ID> resultHolder,
      boolean addTokenListener) {
    if (token == null) {
      // A null token is swapped for the NULL placeholder so listeners can be keyed on it. The
      // Equals branch below skips conversion for it.
      token = NULL;
    }
    SearchTermOperator operator = condition.getOperator();
    switch (operator) {
      case BETWEEN:
        // for dates between is changed to GE of the start value
        if (getDataType() == SearchDataType.Date) {
          token = ((Object[]) token)[0];
          operator = SearchTermOperator.GE;
        }
        handleTokenChangedListener(new ListenerTokenMatcher(token, operator), resultHolder, addTokenListener);
        return;
      case IN: {
        // in is handled as multiple equals
        SearchCondition tempCondition = new SearchCondition(condition, SearchTermOperator.Equals);
        // The lock keeps all IN elements registered or unregistered together, as one step, for
        // this listener.
        synchronized (this) {
          for (Object iToken : (Collection<?>) token) {
            handleTokenChangedListener(iToken, tempCondition, resultHolder, addTokenListener);
          }
        }
        return;
      }
      case StartsWith:
      case Contains:
      case GT:
      case GE:
      case LT:
      case LE:
      case Unequals:
        switch (getDataType()) {
          case StringMap:
          case IntegerMap:
            if (condition.isFromTextExpression()) {
              SearchResultHolderSet<Comparable<?>> idSet = new SearchResultHolderSet<>();
              // The map keys that match the text are looked up. If none match, no listener is
              // registered.
              getMapIndex().collectMatches(token, operator == SearchTermOperator.StartsWith || operator == SearchTermOperator.Contains ? condition
                  : new SearchCondition(condition, SearchTermOperator.Equals), idSet, getTag(), null);
              idSet.finish();
              if (idSet.matchedIds.isEmpty()) {
                return;
              }
              // Comparison operators track only the first matching key, while StartsWith and
              // Contains register an IN over all matching keys.
              token = idSet.matchedIds.iterator().next();
              switch (operator) {
                case StartsWith:
                case Contains:
                  SearchCondition tempCondition = new SearchCondition(condition, SearchTermOperator.IN);
                  handleTokenChangedListener(idSet.matchedIds, tempCondition, resultHolder, addTokenListener);
                  return;
              }
            }
          default:
        }

        switch (operator) {
          case StartsWith:
          case Contains:
            // StartsWith and Contains are possible only on String-backed data, so for numeric
            // types no listener is registered.
            if (getDataClass() != String.class) {
              return;
            }
          default:
        }

        // A failed conversion leaves the raw token in place. The isInstance check below then skips
        // the registration.
        try {
          token = convertValue(token);
        } catch (NumberFormatException e) {
          // fall token should not match
        }
        if (getDataClass().isInstance(token)) { // NOSONAR Intentionally already converted
          handleTokenChangedListener(new ListenerTokenMatcher(token, operator), resultHolder, addTokenListener);
        }
        return;
      case Equals:
        switch (getDataType()) {
          case StringMap:
          case IntegerMap:
            if (condition.isFromTextExpression()) {
              String tokenNormalized = PhraseSearchExpression.normalize(String.valueOf(token));
              for (Entry<?, String> entry : getSearchTag().getMapData().entrySet()) {
                if (tokenNormalized.equals(PhraseSearchExpression.normalize(entry.getValue()))) {
                  // Each map key whose display value equals the text gets its own Equals listener
                  // on that key.
                  SearchCondition tempCondition = new SearchCondition(getTag(), SearchTermOperator.Equals, entry.getKey());
                  handleTokenChangedListener(entry.getKey(), tempCondition, resultHolder, addTokenListener);
                }
              }
              return ;
            }
          default:
        }

        // NULL is a shared placeholder that is matched by reference, so it must reach the listener
        // unconverted. Passing it through convertValue would turn it into an ordinary string or
        // fail the number parse for numeric types.
        if (token != NULL) { // NOSONAR Intentionally compare by reference which works for this special value
          try {
            token = convertValue(token);
          } catch (NumberFormatException e) {
            // fall token should not match
            return;
          }
        }
        handleTokenChangedListener((Comparable<?>) token, resultHolder, addTokenListener);
        return;
    }
    // Operators not handled above are rejected.
    throw new UnsupportedOperationException(operator + ":" + token);
  }

  /**
   * Debugging method
   * 
   * @param target the stream to print to
   * @throws IOException if an I/O error occurs
   */
  protected void dumpTo(PrintStream target) throws IOException {
    target.println("\t" + this);
  }

  public static enum IteratorType {
    ID, VALUES, ENTRY
  }
}
