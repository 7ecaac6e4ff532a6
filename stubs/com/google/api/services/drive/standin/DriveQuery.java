package com.google.api.services.drive.standin;

import com.google.api.client.util.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The search query (the q parameter of files.list) of the Drive stand-in server: terms such as
 * name = 'a', mimeType != 'b', trashed = false, 'id' in parents, modifiedTime > '2024-01-01T00:00:00Z'
 * and name contains 'c', joined by and, or, not and parentheses.
 */
final class DriveQuery {

    /**
     * Thrown for a query the grammar does not accept; the server answers 400 "invalid".
     */
    static final class InvalidQueryException extends Exception {
        InvalidQueryException(String message) {
            super(message);
        }
    }

    private final List<String> tokens;
    private final String rootId;
    private int position;

    private DriveQuery(List<String> tokens, String rootId) {
        this.tokens = tokens;
        this.rootId = rootId;
    }

    /**
     * The files a query selects; an empty query selects every file. The alias 'root' in a parents
     * term stands for rootId.
     */
    static Predicate<DriveServer.Entry> parse(String query, String rootId) throws InvalidQueryException {
        if (query == null || query.trim().isEmpty()) {
            return entry -> true;
        }
        DriveQuery parser = new DriveQuery(tokenize(query), rootId);
        Predicate<DriveServer.Entry> predicate = parser.orExpression();
        if (parser.position != parser.tokens.size()) {
            throw new InvalidQueryException("Unexpected '" + parser.tokens.get(parser.position) + "'");
        }
        return predicate;
    }

    private Predicate<DriveServer.Entry> orExpression() throws InvalidQueryException {
        Predicate<DriveServer.Entry> left = andExpression();
        while (accept("or")) {
            left = left.or(andExpression());
        }
        return left;
    }

    private Predicate<DriveServer.Entry> andExpression() throws InvalidQueryException {
        Predicate<DriveServer.Entry> left = notExpression();
        while (accept("and")) {
            left = left.and(notExpression());
        }
        return left;
    }

    private Predicate<DriveServer.Entry> notExpression() throws InvalidQueryException {
        if (accept("not")) {
            return notExpression().negate();
        }
        if (accept("(")) {
            Predicate<DriveServer.Entry> inner = orExpression();
            expect(")");
            return inner;
        }
        return term();
    }

    private Predicate<DriveServer.Entry> term() throws InvalidQueryException {
        String first = next();
        if (isString(first)) {
            String value = unquote(first);
            expect("in");
            String field = next();
            if (!field.equals("parents")) {
                throw new InvalidQueryException("Unsupported collection " + field);
            }
            String parent = value.equals("root") ? rootId : value;
            return entry -> entry.parents.contains(parent);
        }
        String field = first;
        String operator = next();
        String value = next();
        switch (field) {
            case "name":
            case "mimeType":
            case "fullText":
            case "description":
                if (!isString(value)) {
                    throw new InvalidQueryException(field + " takes a string");
                }
                return text(field, operator, unquote(value));
            case "trashed":
                if (!value.equals("true") && !value.equals("false")) {
                    throw new InvalidQueryException(field + " takes true or false");
                }
                boolean wanted = Boolean.parseBoolean(value);
                if (operator.equals("=")) {
                    return entry -> entry.trashed == wanted;
                }
                if (operator.equals("!=")) {
                    return entry -> entry.trashed != wanted;
                }
                throw new InvalidQueryException("Operator " + operator + " for " + field);
            case "modifiedTime":
            case "createdTime":
                if (!isString(value)) {
                    throw new InvalidQueryException(field + " takes a date");
                }
                long time;
                try {
                    time = DateTime.parseRfc3339(unquote(value)).getValue();
                } catch (NumberFormatException e) {
                    throw new InvalidQueryException("Invalid date " + value);
                }
                boolean modified = field.equals("modifiedTime");
                return compare(operator, entry -> modified ? entry.modifiedTime : entry.createdTime, time);
            default:
                throw new InvalidQueryException("Unsupported field " + field);
        }
    }

    private static Predicate<DriveServer.Entry> text(String field, String operator, String value) throws InvalidQueryException {
        java.util.function.Function<DriveServer.Entry, String> read;
        switch (field) {
            case "name":
                read = entry -> entry.name;
                break;
            case "mimeType":
                read = entry -> entry.mimeType;
                break;
            case "description":
                read = entry -> entry.description;
                break;
            default:
                read = entry -> entry.name + " " + (entry.description == null ? "" : entry.description);
                break;
        }
        switch (operator) {
            case "=":
                return entry -> value.equals(read.apply(entry));
            case "!=":
                return entry -> !value.equals(read.apply(entry));
            case "contains":
                return entry -> {
                    String text = read.apply(entry);
                    return text != null && text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                };
            default:
                throw new InvalidQueryException("Operator " + operator + " for " + field);
        }
    }

    private static Predicate<DriveServer.Entry> compare(String operator, java.util.function.ToLongFunction<DriveServer.Entry> read, long value) throws InvalidQueryException {
        switch (operator) {
            case "=":
                return entry -> read.applyAsLong(entry) == value;
            case "!=":
                return entry -> read.applyAsLong(entry) != value;
            case "<":
                return entry -> read.applyAsLong(entry) < value;
            case "<=":
                return entry -> read.applyAsLong(entry) <= value;
            case ">":
                return entry -> read.applyAsLong(entry) > value;
            case ">=":
                return entry -> read.applyAsLong(entry) >= value;
            default:
                throw new InvalidQueryException("Operator " + operator);
        }
    }

    private boolean accept(String token) {
        if (position < tokens.size() && tokens.get(position).equals(token)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String token) throws InvalidQueryException {
        if (!accept(token)) {
            throw new InvalidQueryException("Expected " + token);
        }
    }

    private String next() throws InvalidQueryException {
        if (position >= tokens.size()) {
            throw new InvalidQueryException("Unexpected end of query");
        }
        return tokens.get(position++);
    }

    private static boolean isString(String token) {
        return token.length() >= 2 && token.charAt(0) == '\'';
    }

    private static String unquote(String token) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < token.length() - 1; i++) {
            char c = token.charAt(i);
            if (c == '\\' && i + 1 < token.length() - 1) {
                c = token.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }

    private static List<String> tokenize(String query) throws InvalidQueryException {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < query.length()) {
            char c = query.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                int start = i++;
                while (i < query.length() && query.charAt(i) != '\'') {
                    if (query.charAt(i) == '\\') {
                        i++;
                    }
                    i++;
                }
                if (i >= query.length()) {
                    throw new InvalidQueryException("Unterminated string");
                }
                tokens.add(query.substring(start, ++i));
            } else if (c == '(' || c == ')') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '=' || c == '<' || c == '>' || c == '!') {
                int start = i++;
                if (i < query.length() && query.charAt(i) == '=') {
                    i++;
                }
                String operator = query.substring(start, i);
                if (operator.equals("!")) {
                    throw new InvalidQueryException("Unexpected !");
                }
                tokens.add(operator);
            } else {
                int start = i;
                while (i < query.length() && (Character.isLetterOrDigit(query.charAt(i)) || query.charAt(i) == '_' || query.charAt(i) == '.')) {
                    i++;
                }
                if (start == i) {
                    throw new InvalidQueryException("Unexpected " + c);
                }
                tokens.add(query.substring(start, i));
            }
        }
        return tokens;
    }
}
