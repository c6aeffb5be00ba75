/*
 * Converts a markdown string into a flat token list in two passes. tokenize reads characters
 * through the reader, emits marker tokens and keeps the text between markers as text tokens cut
 * from markdown; links and images are parsed on the spot and rewound when incomplete. At end of
 * input resolveTokens walks the list once: it pairs openers with the next matching marker, turns
 * unmatched markers back into text, builds headings and nested list items, and splits URLs and
 * e-mail addresses out of text. The handlers edit the shared tokens list in place and return the
 * index where the walk resumes, and list nesting state carries between calls.
 */
package com.inet.lib.markdown;

import com.inet.annotations.InternalApi;
import com.inet.lib.json.FastStringReader;
import com.inet.lib.util.StringFunctions;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

@InternalApi
public class MarkDownTokenizer {

    /**
     * Indexed by heading level minus one; handleHeading picks an entry by the count of extra
     * Heading1 markers, so only levels one to six become headings.
     */
    private final static MarkDownTokenType[] HEADING_TYPES = new MarkDownTokenType[]{ //
                                                                                      MarkDownTokenType.Heading1, //
                                                                                      MarkDownTokenType.Heading2, //
                                                                                      MarkDownTokenType.Heading3, //
                                                                                      MarkDownTokenType.Heading4, //
                                                                                      MarkDownTokenType.Heading5, //
                                                                                      MarkDownTokenType.Heading6 //
    };

    /**
     * Parallel to HEADING_TYPES: the same index gives the close token that matches the heading
     * opened there.
     */
    private final static MarkDownTokenType[] HEADING_CLOSE_TYPES =
        new MarkDownTokenType[]{ //
                                 MarkDownTokenType.Heading1Close, //
                                 MarkDownTokenType.Heading2Close, //
                                 MarkDownTokenType.Heading3Close, //
                                 MarkDownTokenType.Heading4Close, //
                                 MarkDownTokenType.Heading5Close, //
                                 MarkDownTokenType.Heading6Close //
        };

    // close tokens of outer lists that are inserted later
    private ArrayList<MarkDownToken> pendingTokens = new ArrayList<>();

    // helper to track list depth
    private int listDepth;

    // helper to track the end of a current parent list item
    private int listItemEnd;

    // helper for indentation
    private int lastIndent;

    // the markdown code that is tokenized
    private final String markdown;

    /**
     * All positions passed to substring come from this reader, so they are offsets into markdown.
     */
    private final FastStringReader reader;

    // is optional
    private final MarkDownExtension extension;

    // the current found tokens
    private ArrayList<MarkDownToken> tokens;

    // the start position of the currently parsed text token
    private int textStart;

    // the reader position where the token started
    private int charStart;

    /**
     * extension may be null, and then only the built-in syntax is recognized.
     */
    public MarkDownTokenizer(String markdown, MarkDownExtension extension)
    {
        this.markdown = markdown;
        this.reader = new FastStringReader(markdown);
        this.extension = extension;
    }

    /**
     * Returns the resolved token list, or an immutable empty list when StringFunctions reports
     * markdown as empty.
     */
    @Nonnull
    public List<MarkDownToken> tokenize()
    {
        if (StringFunctions.isEmpty(markdown)) {
            return Collections.emptyList();
        }

        // These two flags carry facts about the previous character into the next loop round.
        // hadSpace means that character was a space, and startsLine means this is the first
        // character or one right after a newline. Only '#' and digit markers check them.
        boolean hasSpace = false;
        boolean canStartsLine = true;
        MarkDownExtension extension = this.extension;
        tokens = new ArrayList<>();

        int token;
        resume: while (true) {
            token = readChar();
            boolean hadSpace = hasSpace;
            boolean startsLine = canStartsLine;
            hasSpace = false;
            canStartsLine = false;

            // check extension
            if (extension != null) {
                // The extension gets first look at every character and may consume more through
                // the reader. A returned token skips the built-in handling, and the next character
                // then neither starts a line nor follows a space.
                MarkDownToken tk = extension.read(token, reader);
                if (tk != null) {
                    addToken(tk);
                    continue;
                }
            }

            switch (token) {
                // Spaces are not tokens; they stay inside the pending text run and are only
                // recorded for the next character.
                case ' ':
                    hasSpace = true;
                    break;

                case '\n':
                    addToken(MarkDownTokenType.Newline);
                    canStartsLine = true;
                    break;

                // Both "\r\n" and a lone '\r' yield a single Newline. The peeked character is put
                // back unless it is the '\n' of the pair.
                case '\r':
                    token = peekChar();
                    if (token != '\n') {
                        unread();
                    }
                    addToken(MarkDownTokenType.Newline);

                    canStartsLine = true;
                    break;

                // An image needs '[' right after '!'. On failure parseLink rewinds to just after
                // '[', and this unread steps back over '[' (or over the peeked non-bracket), so
                // '!' stays part of the text run.
                case '!':
                    if (peekChar() == '[') {
                        if (parseLink(false)) {
                            continue resume;
                        }
                    }
                    unread();
                    break;

                // The result is not needed: on failure the reader is rewound to just after '[' and
                // the bracket simply stays in the text run.
                case '[':
                    parseLink(true);
                    break;

                // Only '-' followed by a space is a list marker. The space is put back so it
                // begins the next text run, and handleListItem trims it later.
                case '-':
                    token = peekChar();
                    boolean space = token == ' ';
                    unread();
                    // second - for head and dash header line are not supported
                    if (space) {
                        addToken(MarkDownTokenType.BulletList);
                    }
                    break;

                // Needs a line start or a preceding space, so the '#' in "C#" stays text. Each
                // further '#' adds another Heading1, so "###" gives three markers that
                // handleHeading counts to pick the level. The loop reads one character too far,
                // and unread returns it.
                case '#':
                    if (!startsLine && !hadSpace) {
                        break;
                    }
                    addToken(MarkDownTokenType.Heading1);
                    while ((token = peekChar()) == '#') {
                        addToken(MarkDownTokenType.Heading1);
                    }
                    unread();
                    break;

                // An ordered list marker is digits, then '.' or ')', then a space, at a line start
                // or after a space. For "12. x" the digits and '.' are consumed, the space is put
                // back, and an OrderedList token with text "12." is emitted. For "12.x" the two
                // unreads leave the reader just after the digits, so '.' is read again as plain
                // text.
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case '0':
                    if (!startsLine && !hadSpace) {
                        break;
                    }
                    // Consumes the remaining digits; the loop stops one character past them.
                    while ((token = peekChar()) >= '0' && token <= '9') {
                        // read numbers
                    }
                    if (token == '.' || token == ')') {
                        int c = peekChar();
                        if (c == ' ') {
                            unread();
                            int oldPos = reader.getIndexPosition();
                            addToken(new TextMarkDownToken(markdown.substring(charStart, oldPos), MarkDownTokenType.OrderedList));
                        } else {
                            unread();
                            unread();
                        }
                    } else {
                        unread();
                    }
                    break;

                // "**" gives Bold and a single '*' gives Italic. Whether they pair up or fall back
                // to text is decided in resolveTokens, where handleItalic also turns "* " into a
                // bullet.
                case '*':
                    if (peekChar() == '*') {
                        addToken(MarkDownTokenType.Bold);
                    } else {
                        unread();
                        addToken(MarkDownTokenType.Italic);
                    }
                    break;

                // Only "__" is a marker; a single '_' stays in the text run.
                case '_':
                    if (peekChar() == '_') {
                        addToken(MarkDownTokenType.Underline);
                    } else {
                        unread();
                    }
                    break;

                // Three backticks give PreCode and one gives Code. With exactly two, both peeks
                // are undone and nothing is emitted, so the first backtick stays text and the
                // second is read again as a single Code marker.
                case '`':
                    if (peekChar() == '`') {
                        if (peekChar() == '`') {
                            addToken(MarkDownTokenType.PreCode);
                        } else {
                            unread();
                            unread();
                        }
                    } else {
                        unread();
                        addToken(MarkDownTokenType.Code);
                    }
                    break;

                // Only "~~" is a marker; a lone '~' stays text.
                case '~':
                    if (peekChar() == '~') {
                        addToken(MarkDownTokenType.Strikethrough);
                    } else {
                        unread();
                    }
                    break;

                // Backslash escape. For the listed characters, addToken flushes the text ending
                // before the backslash and restarts the run after the escaped character, so the
                // backslash is dropped and the character becomes plain text that cannot act as a
                // marker. Any other character is put back, and the backslash stays in the text.
                case '\\':
                    token = peekChar();
                    switch (token) {
                        case '#':
                        case '-':
                        case '+':
                        case '!':
                        case '`':
                        case '.':
                        case '(':
                        case ')':
                        case '{':
                        case '}':
                        case '[':
                        case ']':
                        case '*':
                        case '_':
                        case '~':
                        case '>':
                        case '<':
                        case '/':
                        case '|':
                        case '@':
                        case '\'':
                        case '"':
                        case '$':
                        case '%':
                        case '&':
                        case ',':
                        case ':':
                        case ';':
                        case '=':
                        case '?':
                        case '\\':
                        case '^':
                            addToken(new TextMarkDownToken(Character.toString(token)));
                            break;
                        default:
                            unread();
                            break;
                    }
                    break;

                // The reader returns -1 at the end of input; the trailing text run is flushed
                // before the second pass.
                case -1:
                    // finish
                    if (charStart > textStart) {
                        tokens.add(new TextMarkDownToken(markdown.substring(textStart, charStart)));
                    }

                    resolveTokens();

                    return tokens;

            }
        }
    }

    /**
     * Records in charStart where the character begins, which marks where the text run ends if a
     * token follows. peekChar leaves charStart alone, so look-ahead characters belong to the token
     * that the first character started.
     */
    private int readChar()
    {
        charStart = reader.getIndexPosition();
        return reader.read();
    }

    /**
     * Consumes the character; callers undo a look-ahead with unread.
     */
    private int peekChar()
    {
        return reader.read();
    }

    private void unread()
    {
        reader.back();
    }

    /**
     * Flushes markdown from textStart up to charStart as a text token, appends the given token and
     * restarts the run at the reader position, so every character consumed for the token is left
     * out of text. Example: in "ab **c" the first '*' sets charStart to 3 and the peek moves the
     * reader to 5, so "ab " is flushed, Bold is added and textStart becomes 5.
     */
    private void addToken(@Nonnull MarkDownToken tokenType)
    {
        if (charStart > textStart) {
            tokens.add(new TextMarkDownToken(markdown.substring(textStart, charStart)));
        }
        tokens.add(tokenType);
        textStart = reader.getIndexPosition();
    }

    /**
     * Scans from just after '[' for the first ']'. If '(' does not follow it directly, the parse
     * fails. The target runs to the first ')' and may not contain a newline, while the display
     * text may span lines. For "[ab](x)" the display text is "ab" and the link is "x".
     */
    private boolean parseLink(boolean isHyperlink)
    {
        // check for link
        int start = reader.getIndexPosition();
        int c;
        while ((c = peekChar()) != -1) {
            switch (c) {
                case ']':
                    // link found
                    int index = reader.getIndexPosition();
                    // index is the position just after ']', so index - 1 excludes the bracket from
                    // the display text and index + 1 skips '('.
                    c = peekChar();
                    if (c == '(') {
                        String displayName = markdown.substring(start, index - 1);
                        while ((c = peekChar()) != -1) {
                            switch (c) {
                                case '\n':
                                    rewind(start);
                                    return false;
                                case ')':
                                    // link end found
                                    int index2 = reader.getIndexPosition();
                                    // A link emits Hyperlink, the display Text and HyperlinkClose;
                                    // an image emits one ImageMarkDownToken. addToken flushes text
                                    // only up to charStart, which is the position of '[' or '!',
                                    // so neither character stays in the preceding text.
                                    String link = markdown.substring(index + 1, index2 - 1);

                                    if (isHyperlink) {
                                        addToken(new TextMarkDownToken(link, MarkDownTokenType.Hyperlink));
                                        addToken(new TextMarkDownToken(displayName, MarkDownTokenType.Text));
                                        addToken(MarkDownTokenType.HyperlinkClose);
                                    } else {
                                        addToken(new ImageMarkDownToken(link, displayName));
                                    }
                                    return true;
                            }
                        }
                    }
                    rewind(start);
                    return false;
            }
        }
        rewind(start);
        return false;
    }

    /**
     * Steps back one character at a time until the reader is at pos; a pos at or after the current
     * position leaves the reader unchanged.
     */
    private void rewind(int pos)
    {
        int posi = reader.getIndexPosition();
        while (posi > pos) {
            unread();
            posi--;
        }
    }

    /**
     * Only opening markers are dispatched. Each handler may insert, remove or replace tokens and
     * returns the index of the last token it dealt with, so the i++ moves past it. Close tokens
     * created further ahead fall to the default case. List closes still pending at the end are
     * appended.
     */
    private void resolveTokens() {
        List<MarkDownToken> tokens = this.tokens;

        for (int i = 0; i < tokens.size(); i++) {
            MarkDownToken token = tokens.get(i);
            switch (token.getType()) {
                case Text:
                    i = linkify(i, token.toString());
                    break;
                case Italic:
                    i = handleItalic(i);
                    break;
                case Bold:
                    i = handleBold(i);
                    break;
                case Underline:
                    i = closeToken(i, token, MarkDownTokenType.UnderlineClose);
                    break;
                case Strikethrough:
                    i = closeToken(i, token, MarkDownTokenType.StrikethroughClose);
                    break;
                case Heading1:
                    i = handleHeading(i);
                    break;
                case Code:
                    i = handleCode(i, token, MarkDownTokenType.CodeClose);
                    break;
                case PreCode:
                    i = handleCode(i, token, MarkDownTokenType.PreCodeClose);
                    break;
                case BulletList:
                case OrderedList:
                    i = handleListItem(i, token.getType());
                    break;
                default:
                    // nothing special to do - stay on that token
            }

        }
        flushPending(tokens.size());
    }

    /**
     * Inserts the pending tokens at i in reverse order of storage and returns the index just past
     * them. Example: pending [BulletListClose, ListItemClose] inserted at 10 puts ListItemClose at
     * 10 and BulletListClose at 11, and 12 is returned.
     */
    private int flushPending(int i)
    {
        for (int p = pendingTokens.size() - 1; p >= 0; p--) {
            tokens.add(i++, pendingTokens.get(p));
        }
        pendingTokens.clear();
        return i;
    }

    /**
     * Turns at most one URL or e-mail address per call into a link; the remainder becomes a new
     * text token that the loop visits next, so later links in the same text are found in turn.
     */
    private int linkify(int i, String text)
    {
        // avoid recursion or source inside the link
        if (i > 0 && tokens.get(i - 1).getType() == MarkDownTokenType.Hyperlink) {
            return i;
        }

        int urlStart = indexOfFirst(text, "https://", "http://");
        int mailPos = text.indexOf('@');
        // A URL wins when the text has no '@' or the URL starts before the first '@'. Otherwise
        // the e-mail branch is tried.
        if (urlStart >= 0 && (mailPos < 0 || urlStart < mailPos)) {
            // The URL ends at the first space or ')' after its start, or at the end of the text.
            int urlEnd = indexOfAnyChar(text, " )", urlStart);
            int length = text.length();
            if (urlEnd < 0) {
                urlEnd = length;
            }
            String link = text.substring(urlStart, urlEnd);
            String displayName = link;
            if (urlEnd < length && text.charAt(urlEnd) == ')' && urlStart > 3 && text.charAt(urlStart - 1) == '(' && text.charAt(urlStart - 2) == ']') {
                // correct start and end if part is in brackets
                int start = text.lastIndexOf('[', urlStart);
                if (start >= 0) {
                    displayName = text.substring(start + 1, urlStart - 2);
                    urlStart = start;
                    urlEnd++;
                }
            }
            return replaceWithLink(i, text, urlStart, urlEnd, link, displayName);
        } else if (mailPos >= 0) {
            int mailEnd = text.indexOf(' ', mailPos);
            if (mailEnd < 0) {
                mailEnd = text.length();
            }
            int nameStart = text.lastIndexOf(' ', mailPos) + 1;
            String email = text.substring(nameStart, mailEnd);
            String link;
            if (email.startsWith("mailto:")) {
                link = email;
            } else {
                link = "mailto:" + email;
            }
            // substring(7) drops the "mailto:" prefix. An address that fails EmailAddressHelper's
            // check leaves the text token unchanged.
            if (EmailAddressHelper.get().testEmailAddressString(link.substring(7))) {
                return replaceWithLink(i, text, nameStart, mailEnd, link, email);
            }

        }

        return i;
    }

    /**
     * Replaces the text token at i with the prefix text, Hyperlink, display text, HyperlinkClose
     * and the remainder text, leaving out the empty parts. The returned index makes the loop's i++
     * land on the remainder text when there is one, and otherwise on the HyperlinkClose, which
     * resolveTokens passes over.
     */
    private int replaceWithLink(int i, String text, int urlStart, int urlEnd, String link, String displayName)
    {
        List<MarkDownToken> tokens = this.tokens;

        // With no prefix the original token is removed, so the Hyperlink takes its index.
        if (urlStart > 0) {
            tokens.set(i++, new TextMarkDownToken(text.substring(0, urlStart)));
        } else {
            tokens.remove(i);
        }
        tokens.add(i++, new TextMarkDownToken(link, MarkDownTokenType.Hyperlink));
        tokens.add(i++, new TextMarkDownToken(displayName));
        tokens.add(i++, MarkDownTokenType.HyperlinkClose);
        // Without a remainder, i is pulled back one extra step so that the loop does not skip past
        // the end of the inserted run.
        if (urlEnd < text.length()) {
            tokens.add(i, new TextMarkDownToken(text.substring(urlEnd)));
        } else {
            i--;
        }
        return i - 1;
    }

    /**
     * Turns a list marker into a ListItem followed by its text, up to the next Newline, which
     * becomes ListItemClose plus the list close token. Depth comes from the indent relative to the
     * previous item. A marker that is not at a line start, or that is the last token, becomes
     * literal text.
     */
    private int handleListItem(int i, MarkDownTokenType token)
    {
        List<MarkDownToken> tokens = this.tokens;
        int currentDepth = 0;
        if (i > 0) {
            MarkDownToken prevToken = tokens.get(i - 1);
            // test indent space (not for first line)
            if (prevToken.getType() == MarkDownTokenType.Text && prevToken.toString().isBlank()) {
                // The blank text before the marker is the indent. For example, lastIndent 0 with "
                // - y" gives indentChange 2.
                int indent = prevToken.toString().length();
                int indentChange = indent - lastIndent;
                if (indentChange >= 6) {
                    // this is not an sublist
                    return i;
                }

                // compute the depth from the indent change and remove the indent token
                if (i > 2 && listItemEnd == i - 1) {
                    // Nesting is only considered when the indent token sits exactly where the
                    // previous item ended. A step of two or more spaces goes one level deeper, and
                    // any decrease goes one level up, never below zero.
                    currentDepth = listDepth;
                    if (indentChange >= 2) {
                        currentDepth++;
                    } else if (indentChange < 0 && currentDepth > 0) {
                        currentDepth--;
                    }

                }
                // The indent token is removed, so i now points at the marker again.
                i--;
                tokens.remove(i);
                lastIndent = indent;
            } else {
                // Without an indent, a marker after a Newline, a list close or a heading close
                // starts a depth-0 item.
                switch (prevToken.getType()) {
                    case BulletListClose:
                    case OrderedListClose:
                    case Newline:
                    case Heading1Close:
                    case Heading2Close:
                    case Heading3Close:
                    case Heading4Close:
                    case Heading5Close:
                    case Heading6Close:
                        // this is a new list item
                        lastIndent = 0;
                        break;
                    default:
                        // not at a line start, keep it as text
                        MarkDownToken token2 = tokens.get(i);
                        tokens.set(i, new TextMarkDownToken(token2.getReplaceText()));
                        return i;
                }
            }
        }

        // A marker with nothing after it has no item text.
        if (i + 1 == tokens.size()) {
            // list marker at the end, keep it as text
            MarkDownToken token2 = tokens.get(i);
            tokens.set(i, new TextMarkDownToken(token2.getReplaceText()));
            return i;
        }

        // this is a new list item
        MarkDownTokenType listClose =
            token == MarkDownTokenType.BulletList ? MarkDownTokenType.BulletListClose : MarkDownTokenType.OrderedListClose;

        if (i > 0) {
            MarkDownToken prevToken = tokens.get(i - 1);
            // listItemEnd is the index just after the previous item's list close, so equality
            // means this item directly follows it. Deeper items keep the previous item open by
            // moving the two tokens just before i, the item close and the list close, to
            // pendingTokens until the nested list ends.
            if (i == listItemEnd) {
                // directly after the previous list item
                if (currentDepth > listDepth) {
                    // new list inside the current list
                    // move the close elements to the pending tokens
                    pendingTokens.add(tokens.remove(--i)); // newline
                    pendingTokens.add(tokens.remove(--i)); // close token
                    i++;
                } else if (currentDepth < listDepth) {
                    // close nested list
                    int k = pendingTokens.size() - 1;
                    // Going up a level, the pending item close is dropped. If the pending list
                    // close matches this marker's list type, the outer list continues: the marker
                    // is replaced by the outer ListItemClose. Otherwise the outer item and list
                    // are closed before this marker and a new list begins.
                    pendingTokens.remove(k--); // newline
                    MarkDownToken close = pendingTokens.remove(k);
                    if (close.getType() ==listClose) {
                        tokens.set(i++, MarkDownTokenType.ListItemClose);
                    } else {
                        // this close is not of the outer list
                        tokens.add(i++, MarkDownTokenType.ListItemClose);
                        tokens.add(i++, close);
                        i++;
                    }
                } else if (prevToken.getType() == listClose) {
                    // At the same depth with the same list type, the marker and the previous list
                    // close are removed so both items share one list.
                    tokens.remove(i);
                    tokens.remove(--i);
                } else {
                    i++;
                }
            } else {
                // drop a preceding newline
                if (prevToken == MarkDownTokenType.Newline) {
                    // A Newline between two separate lists is dropped, so the new list starts
                    // right after the previous content.
                    tokens.remove(--i);
                }
                i++;
            }
        } else {
            i++;
        }

        // add list item open
        tokens.add(i++, MarkDownTokenType.ListItem);

        // remove the leading spaces after the list token
        MarkDownToken token2 = tokens.get(i);
        // trimLeading also removes control characters below the space character; an item text of
        // only spaces becomes empty.
        String newText = trimLeading(token2.toString());
        tokens.set(i, new TextMarkDownToken(newText));
        // search for finishing list item
        List<MarkDownToken> resttokens = tokens.subList(i, tokens.size());

        // The search runs from the item text onward. j is the Newline's offset in that view, so it
        // is above 0 whenever the item text comes before the Newline.
        int j = resttokens.indexOf(MarkDownTokenType.Newline);
        if (j > 0) {
            // replace the newline with the item close
            resttokens.set(j++, MarkDownTokenType.ListItemClose);
        } else {
            // add the closing
            resttokens.add(MarkDownTokenType.ListItemClose);
            j = resttokens.size();
        }
        // list close type
        resttokens.add(j++, listClose);
        // Next item's reference point: the index just past the list close written here.
        listItemEnd = i + j;
        listDepth = currentDepth;

        return i;
    }

    /**
     * A '*' followed by text that starts with a space is a bullet; otherwise it pairs with the
     * next '*'. Example: "***a***" tokenizes as Bold, Italic, "a", Bold, Italic. handleBold first
     * closes at the second Bold, and here the Italic close is swapped in front of the BoldClose,
     * giving properly nested Bold, Italic, "a", ItalicClose, BoldClose.
     */
    private int handleItalic(int i)
    {
        List<MarkDownToken> tokens = this.tokens;

        int size = tokens.size();
        List<MarkDownToken> resttokens = tokens.subList(i + 1, size);
        if (i + 1 < size) {
            MarkDownToken token2 = tokens.get(i + 1);
            if (token2.getType() == MarkDownTokenType.Text && token2.toString().startsWith(" ")) {
                // a star followed by a space is a bullet list
                tokens.set(i, MarkDownTokenType.BulletList);
                return handleListItem(i, MarkDownTokenType.BulletList);
            }
        }
        // With no later '*', this star stays literal text.
        int close = resttokens.indexOf(MarkDownTokenType.Italic);
        if (close < 0) {
            tokens.set(i, new TextMarkDownToken("*"));
        } else {
            if (close > 0 && resttokens.get(close - 1) == MarkDownTokenType.BoldClose) {
                resttokens.set(close - 1, MarkDownTokenType.ItalicClose);
                resttokens.set(close, MarkDownTokenType.BoldClose);
            } else {
                resttokens.set(close, MarkDownTokenType.ItalicClose);
            }
        }
        return i;
    }

    /**
     * "**" pairs with the next "**". Without one but with a later single '*', it is split into a
     * literal "*" and an Italic opener closed at that star. Example: "**a*" becomes "*", Italic,
     * "a", ItalicClose.
     */
    private int handleBold(int i)
    {
        List<MarkDownToken> tokens = this.tokens;

        List<MarkDownToken> resttokens = tokens.subList(i + 1, tokens.size());
        int close = resttokens.indexOf(MarkDownTokenType.Bold);
        if (close < 0) {
            close = resttokens.indexOf(MarkDownTokenType.Italic);
            if (close < 0) {
                tokens.set(i, new TextMarkDownToken("**"));
            } else {
                resttokens.set(close, MarkDownTokenType.ItalicClose);
                tokens.set(i, MarkDownTokenType.Italic);
                tokens.add(i, new TextMarkDownToken("*"));
                // i moves onto the converted Italic opener, which is already closed, so the loop
                // steps past it.
                i++;
            }
        } else {
            resttokens.set(close, MarkDownTokenType.BoldClose);
        }
        return i;
    }

    /**
     * Pairs an opener with the next identical marker, which becomes the given close token. An
     * unmatched opener becomes its replace text.
     */
    private int closeToken(int i, MarkDownToken token, MarkDownToken closeToken)
    {
        List<MarkDownToken> tokens = this.tokens;

        List<MarkDownToken> resttokens = tokens.subList(i + 1, tokens.size());
        int close = resttokens.indexOf(token);
        if (close < 0) {
            tokens.set(i, new TextMarkDownToken(token.getReplaceText()));
        } else {
            resttokens.set(close, closeToken);
        }
        return i;
    }

    /**
     * The first Heading1 and the extra Heading1 tokens after it give the level. It becomes a
     * heading only when text with leading whitespace follows and the line has no non-blank text
     * before the marker; otherwise the markers turn into literal '#' text. Example: seven '#' give
     * heading 6, which is past the table, so "#######" stays text.
     */
    private int handleHeading(int i)
    {
        List<MarkDownToken> tokens = this.tokens;

        int end = tokens.size();
        int heading = 0;
        int tailSpace = 0;
        int e = i + 1;
        // Skips the extra markers; heading is the count of them, 0 for "#".
        for (; e < end; e++) {
            MarkDownToken t = tokens.get(e);
            if (t == MarkDownTokenType.Heading1) {
                continue;
            }
            heading = e - i - 1;
            if (heading < HEADING_TYPES.length && t.getType() == MarkDownTokenType.Text) {
                String s = t.toString();
                if (i > 0) {
                    MarkDownToken prev = tokens.get(i - 1);
                    if (prev.getType() == MarkDownTokenType.Text) {
                        // Text before the marker that is not just indentation means the marker is
                        // not at a clean line start.
                        if (!prev.toString().isBlank()) {
                            // we have not clean start
                            break;
                        }
                        // An indent before the marker is dropped, and both indexes shift down by
                        // one.
                        tokens.remove(--i);
                        e--;
                    }
                }
                String trimmed = trimLeading(s);
                // trimLeading returns the same instance when there is nothing to trim, so the
                // identity check tells whether whitespace followed the markers: "#abc" stays text,
                // "# abc" becomes a heading.
                if (s != trimmed) {
                    tailSpace = 1;
                    tokens.set(e, new TextMarkDownToken(trimmed));
                }
            }
            break;
        }

        if (tailSpace == 0) {
            tokens.set(i, new TextMarkDownToken("#".repeat(heading + 1)));
            tokens.subList(i + 1, e).clear();
            return i;
        }

        // The first marker becomes the heading token and the extra markers are removed.
        tokens.set(i, HEADING_TYPES[heading]);
        while (e > i + 1) {
            tokens.remove(i + 1);
            e--;
        }

        // Pending list closes are inserted before the token that precedes the heading, so any open
        // list ends before it. i then points at the heading again.
        i = flushPending(i - 1) + 1;
        // The heading ends at the next Newline, which is replaced by the matching close; if there
        // is none, the close is appended at the end.
        int nEnd = tokens.subList(i, tokens.size()).indexOf(MarkDownTokenType.Newline);
        if (nEnd < 0) {
            nEnd = tokens.size();
            tokens.add(nEnd, HEADING_CLOSE_TYPES[heading]);
        } else {
            nEnd += i;
            tokens.set(nEnd, HEADING_CLOSE_TYPES[heading]);
        }
        trimHeadingTail(tokens.subList(i + 1, nEnd));
        // A Newline before the heading is removed, since the heading token itself starts the line.
        if (i > 0 && tokens.get(i - 1) == MarkDownTokenType.Newline) {
            i--;
            tokens.remove(i);
        }
        return i;
    }

    /**
     * Removes a closing '#' sequence from the heading content. Example: "## Title ##" leaves
     * "Title ", Heading1, Heading1 here; the walk from the end passes the markers, reaches "Title
     * ", cuts everything after it and trims it to "Title". Markers that are not part of such a
     * tail become literal "#".
     */
    private static void trimHeadingTail(List<MarkDownToken> subTokens)
    {
        if (subTokens.indexOf(MarkDownTokenType.Heading1) < 0) {
        }
        MarkDownToken t;
        int e;
        boolean spaceFound = true;
        // Walks backward. Trailing blank text is removed only until the first non-text token is
        // met.
        tail: for (e = subTokens.size() - 1; e >= 0; e--) {
            t = subTokens.get(e);
            //noinspection EnhancedSwitchMigration
            switch (t.getType()) {
                case Text:
                    if (spaceFound && t.toString().isBlank()) {
                        subTokens.remove(e);
                        continue;
                    }
                    String s = t.toString();
                    // A closing sequence counts only when the text before it ends with a space, so
                    // in "# a #b" the "#" stays in the content.
                    if (s.endsWith(" ")) {
                        subTokens.subList(e + 1, subTokens.size()).clear();
                        s = trimTrailing(s);
                        subTokens.set(e, new TextMarkDownToken(s));
                    }
                    break tail;
                case Heading1:
                    spaceFound = false;
                    break;
                default:
                    spaceFound = false;
            }
        }

        // Any Heading1 markers still left in the content are not closing markers.
        for (e = subTokens.size() - 1; e >= 0; e--) {
            t = subTokens.get(e);
            if (t.getType() == MarkDownTokenType.Heading1) {
                // remaining heading markers become plain text
                subTokens.set(e, new TextMarkDownToken("#"));
            }
        }
    }

    /**
     * Pairs a code opener with the next identical marker and makes everything in between literal
     * text, so markers inside code have no effect. For PreCode, the text before the first Newline
     * becomes an info string on the opening token. Example: PreCode, "java", Newline, "x",
     * Newline, PreCode gives an opener with text "java", then "x", a text Newline and the close.
     * The returned index is that of the close token.
     */
    private int handleCode(int i, MarkDownToken token, MarkDownToken closeTk)
    {
        List<MarkDownToken> tokens = this.tokens;

        List<MarkDownToken> resttokens = tokens.subList(i + 1, tokens.size());
        int close = resttokens.indexOf(token);
        if (close < 0) {
            tokens.set(i, new TextMarkDownToken(token.getReplaceText()));
        } else {
            resttokens.set(close, closeTk);
            if (token.getType() == MarkDownTokenType.PreCode) {
                int newLine = resttokens.indexOf(MarkDownTokenType.Newline);
                if (newLine >= 0 && newLine < close) {
                    // text after the opening ``` up to the first newline (like: ```xml)
                    // is moved as text onto the opening token
                    int len = newLine;
                    StringBuilder sb = new StringBuilder();
                    while (len-- > 0) {
                        MarkDownToken rt = resttokens.remove(0);
                        sb.append(rt.getReplaceText());
                    }
                    resttokens.remove(0); // newLine
                    // close is re-based after removing the info string tokens and their Newline.
                    close -= newLine + 1;
                    String begin = sb.toString();
                    if (!begin.isBlank()) {
                        tokens.set(i, new TextMarkDownToken(begin.trim(), token.getType()));
                    }
                }
                // Indexes are relative to resttokens, so next is the token right after the close.
                int next = close + 1;
                if (next < resttokens.size()) {
                    if (resttokens.get(next) == MarkDownTokenType.Newline) {
                        // drop the newline directly after the closing token
                        resttokens.remove(next);
                    }
                }
            }
            // Every token between opener and close that is not already text is converted to its
            // replace text.
            for (int i2 = 0; i2 < close; i2++) {
                MarkDownToken t = resttokens.get(i2);
                //noinspection EnhancedSwitchMigration
                switch (t.getType()) {
                    case Text:
                        break;
                    default:
                        // all other tokens shall be text
                        resttokens.set(i2, new TextMarkDownToken(t.getReplaceText()));
                }
            }
            // Converts the close's view index to a list index: i + 1 + close, minus one for the
            // loop's i++.
            i += close + 1;
        }
        return i;
    }

    /**
     * Returns the first index at or after start of any character in chars, or -1.
     */
    private static int indexOfAnyChar(String text, String chars, int start)
    {
        for (int i = start, length = text.length(); i < length; i++) {
            char c = text.charAt(i);
            if (chars.indexOf(c) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the smallest position at which any search string occurs, or -1 if none occurs.
     */
    private static int indexOfFirst(String text, String... search)
    {
        int urlStart = Integer.MAX_VALUE;
        for (String s : search) {
            int p = text.indexOf(s);
            if (p >= 0 && p < urlStart) {
                urlStart = p;
            }
        }
        if (urlStart == Integer.MAX_VALUE) {
            return -1;
        }
        return urlStart;
    }

    /**
     * Treats every character up to the space character as whitespace. It returns the same instance
     * when nothing is trimmed, which handleHeading relies on, and "" when the text is all
     * whitespace.
     */
    private static String trimLeading(String s)
    {
        for (int i = 0, size = s.length(); i < size; i++) {
            char c = s.charAt(i);
            if (c > ' ') {
                return i == 0 ? s : s.substring(i);
            }
        }
        return "";
    }

    /**
     * Cuts after the last character above the space character, so "Title  " becomes "Title" and an
     * all-blank string becomes "".
     */
    private static String trimTrailing(String s)
    {
        // the last character is not checked, callers pass text ending with a space
        for (int i = s.length() - 2, size = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (c > ' ') {
                return i == size ? s : s.substring(0, i + 1);
            }
        }
        return "";
    }

}
