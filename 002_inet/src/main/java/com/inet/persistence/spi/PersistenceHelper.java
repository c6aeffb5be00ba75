/*
 * Static helpers for persistence keys and event-log lines. Keys are validated and normalized to a
 * leading slash, joined with relative keys while collapsing ".." segments, and split into parent
 * and name. Search patterns with *, ? and bracket classes become regular expressions. Event data
 * is written as one CSV line with quoted text fields, and parseEventLine splits such a line back
 * into a fixed number of columns, undoing the doubled quotes that appendQuotedString writes.
 */
package com.inet.persistence.spi;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.EventLog;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@InternalApi
public abstract class PersistenceHelper {

    private PersistenceHelper() {
    }

    @Nonnull
    public static String checkName(String name) throws IllegalArgumentException {
        name = Objects.requireNonNull( name );
        // Backslashes count as separators, so backslash-separated names are accepted.
        name = name.replace('\\', '/');
        int length = name.length();
        // Only letters, digits, separators and the listed punctuation pass. A doubled dot or
        // doubled slash anywhere is rejected, which also excludes ".." segments.
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            switch (c) {
                case ',':
                case ' ':
                case '-':
                case '_':
                case '(' :
                case ')' :
                    continue;
                case '*':
                case '?':
                case ':':
                    throw new IllegalArgumentException("Invalid persistence key: " + name);
                case '.':
                    if (i > 0 && name.charAt(i - 1) == '.') {
                        throw new IllegalArgumentException("Invalid persistence key: " + name);
                    }
                    continue;
                case '/':
                    if (i > 0 && name.charAt(i - 1) == '/') {
                        throw new IllegalArgumentException("Invalid persistence key: " + name);
                    }
                    continue;
                default:
                    if (!Character.isLetterOrDigit(c)) {
                        throw new IllegalArgumentException("Invalid persistence key: " + name);
                    }
            }
        }
        // For example, "foo\bar/" becomes "foo/bar/", loses the trailing slash and gains a leading
        // one, giving "/foo/bar". An empty name or "/" becomes the root "/".
        if (length > 1 && name.charAt(length - 1) == '/') {
            name = name.substring(0, length - 1);
        }
        if (name.isEmpty() || name.charAt(0) != '/') {
            name = '/' + name;
        }
        // Only the last segment is limited: the root counts as length 0, and for "/foo/bar" the
        // length checked is 3.
        if (name.length() == 1) {
            length = 0;
        } else {
            length = name.substring(name.lastIndexOf('/') + 1).length();
        }
        if (length > 100) {
            throw new IllegalArgumentException(
                    "Invalid persistence key: " + name + ". The length of the last segment must not exceed 100 characters.");
        }
        return name;
    }

    @Nonnull
    public static String resolve(@Nonnull String parent, @Nonnull String child) {
        // A child starting with a slash is absolute and ignores the parent.
        if (!child.startsWith("/")) {
            if (parent.endsWith("/")) {
                child = parent + child;
            } else {
                child = parent + '/' + child;
            }
        }
        int pos;
        // Each "/../" removes itself and the segment before it: "/a/b/../c" finds it at 4, cuts
        // back to the slash at 2 and gives "/a/c". The loop needs a match past index 0, so a
        // leading "/../" is left as it is.
        while ((pos = child.indexOf("/../")) > 0) {
            child = child.substring(0, child.lastIndexOf('/', pos - 1) + 1) + child.substring(pos + 4, child.length());
        }

        // A trailing ".." likewise drops the last segment but keeps the slash: "/a/b/.." becomes
        // "/a/".
        if (child.endsWith("/..")) {
            pos = child.length() - 3;
            if (pos > 0) {
                child = child.substring(0, child.lastIndexOf('/', pos - 1) + 1);
            }
        }
        return child;
    }

    public static String getParentPath(@Nonnull String path) {
        // Searching from the second-to-last character ignores one trailing slash: "/a/b" gives
        // "/a", "/a" and "/a/" give "/", and "/" or a name without a slash gives null.
        int pos = path.lastIndexOf('/', path.length() - 2);
        if (pos < 0) {
            return null;
        }
        if (pos == 0) {
            return "/";
        }
        return path.substring(0, pos);
    }

    @Nonnull
    public static String getName(@Nonnull String path) {
        // A path ending in a slash yields an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String searchPatternToRegex(String searchPattern) {
        StringBuilder regex = new StringBuilder();
        regex.append('^');
        // Literal runs are wrapped in \Q and \E quoting, which is closed before each wildcard;
        // "a*b??" becomes ^\Qa\E.*\Qb\E.{2}. The result is anchored only at the start.
        boolean quote = false;
        int length = searchPattern.length();
        for (int pos = 0; pos < length; pos++) {
            char c = searchPattern.charAt(pos);
            switch (c) {
                case '*':
                    if (quote) {
                        regex.append("\\E");
                        quote = false;
                    }
                    regex.append(".*");
                    break;
                case '?':
                    if (quote) {
                        regex.append("\\E");
                        quote = false;
                    }
                    int count = 1;
                    // Consecutive question marks merge into one counted quantifier.
                    while (pos + 1 < length && searchPattern.charAt(pos + 1) == '?') {
                        count++;
                        pos++;
                    }
                    regex.append(".{").append(count).append('}');
                    break;
                case '[' :
                    if (quote) {
                        regex.append("\\E");
                        quote = false;
                    }
                    regex.append(c);
                    // A bracket class is copied verbatim up to and including the closing bracket.
                    while (c != ']') {
                        pos++;
                        c = searchPattern.charAt(pos);
                        regex.append(c);
                    }
                    break;
                default:
                    if (!quote) {
                        regex.append("\\Q");
                        quote = true;
                    }
                    regex.append(c);
            }
        }
        if (quote) {
            regex.append("\\E");
        }
        return regex.toString();
    }

    public static void appendTo(StringBuilder out, EventLog.EventData eventData) {
        // Column order is timestamp, account ID, account name, event, message, data, then any
        // extra columns.
        DateTimeFormatter.ISO_INSTANT.formatTo(Instant.ofEpochMilli(eventData.getTimeMillis()), out);
        out.append(',');
        if (eventData.getAccount() == null) {
            // A missing account still writes both account columns as empty, so later columns keep
            // their positions.
            out.append(',');
        } else {
            PersistenceHelper.appendQuotedString(out, eventData.getAccount().getID().toString());
            out.append(',');
            PersistenceHelper.appendQuotedString(out, eventData.getAccount().getDisplayName());
        }
        out.append(',');
        PersistenceHelper.appendQuotedString(out, eventData.getEvent());
        out.append(',');
        PersistenceHelper.appendQuotedString(out, eventData.getMessage());
        out.append(',');
        PersistenceHelper.appendQuotedString(out, eventData.getData());
        if (eventData.getExtraColumns() != null) {
            for( Object column : eventData.getExtraColumns() ) {
                out.append(',');
                if (column != null) {
                    // Numbers are written bare, other extra values are quoted, and null leaves the
                    // column empty.
                    if (column instanceof Number) {
                        out.append(column);
                    } else {
                        PersistenceHelper.appendQuotedString(out, column.toString());
                    }
                }
            }
        }
    }

    public static void appendQuotedString(@Nonnull StringBuilder sb, @Nullable String str) {
        if (str == null) {
            return;
        }
        // Quotes inside the value are doubled, so a"b is written as "a""b". A null value writes
        // nothing, not even quotes.
        sb.append('"');
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '"') {
                sb.append('"');
            }
            sb.append(ch);
        }
        sb.append('"');
    }

    public static boolean parseEventLine(@Nullable String line, @Nonnull String[] target) {
        if (StringFunctions.isEmpty(line)) {
            return false;
        }
        // Returns false only for a null or empty line. For example, with three slots, x,"a""b",
        // yields x, a"b and an empty string.
        boolean quotes = false;
        int pos = 0;
        int length = line.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char c = line.charAt(i);
            switch (c) {
                case '"':
                    if (quotes) {
                        if (i + 1 < length && line.charAt(i + 1) == '"') {
                            i++;
                            sb.append(c);
                        } else {
                            quotes = false;
                        }
                    } else {
                        quotes = true;
                        // An opening quote discards anything already collected for the field.
                        sb.setLength(0);
                    }
                    break;
                case ',':
                    if (quotes) {
                        sb.append(c);
                    } else {
                        target[pos++] = sb.toString();
                        // Once every slot is filled, the rest of the line is ignored.
                        if (pos == target.length) {
                            return true;
                        }
                        sb.setLength(0);
                    }
                    break;
                default:
                    sb.append(c);
            }
        }
        target[pos++] = sb.toString();
        // Slots left without a field are set to empty strings.
        for (; pos < target.length; pos++) {
            target[pos] = "";
        }
        return true;
    }
}
