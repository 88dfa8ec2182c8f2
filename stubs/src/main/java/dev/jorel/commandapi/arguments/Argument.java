// Stand-in for CommandAPI (dev.jorel.commandapi.arguments.Argument): only the members this plug-in calls.
// parse stands in for the argument's Brigadier type: it reads the value at the reader's cursor or
// throws IllegalArgumentException with the message the sender is shown.
package dev.jorel.commandapi.arguments;

import java.util.function.Function;

import org.bukkit.command.CommandSender;

public abstract class Argument {
    /**
     * The node name is only stored in this stub. CommandAPI uses it to name the argument's node in
     * the command tree.
     */
    private final String nodeName;
    private Function<CommandSender, String[]> suggestions;

    protected Argument(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Suggestions are only stored here and nothing reads them. In CommandAPI they are offered to
     * the sender as tab completions.
     */
    public Argument overrideSuggestions(String... suggestions) {
        this.suggestions = sender -> suggestions;
        return this;
    }

    public Argument overrideSuggestions(Function<CommandSender, String[]> suggestions) {
        this.suggestions = suggestions;
        return this;
    }

    public abstract Object parse(Reader reader, CommandSender sender);

    /** The typed command line with a cursor, read as Brigadier reads it. */
    public static final class Reader {
        private final String text;
        private int cursor;

        public Reader(String text, int cursor) {
            this.text = text;
            this.cursor = cursor;
        }

        public String getText() {
            return text;
        }

        public int getCursor() {
            return cursor;
        }

        public boolean canRead() {
            return cursor < text.length();
        }

        public char peek() {
            return text.charAt(cursor);
        }

        public void skip() {
            cursor++;
        }

        public String getRemaining() {
            return text.substring(cursor);
        }

        public void setCursor(int cursor) {
            this.cursor = cursor;
        }

        /** Reads up to the next space. */
        public String readWord() {
            int start = cursor;
            while (canRead() && peek() != ' ') {
                cursor++;
            }
            return text.substring(start, cursor);
        }

        public String readUnquotedString() {
            int start = cursor;
            while (canRead() && isAllowedInUnquotedString(peek())) {
                cursor++;
            }
            return text.substring(start, cursor);
        }

        public String readString() {
            if (!canRead()) {
                return "";
            }
            char quote = peek();
            if (quote != '"' && quote != '\'') {
                return readUnquotedString();
            }
            skip();
            StringBuilder out = new StringBuilder();
            boolean escaped = false;
            while (canRead()) {
                char c = peek();
                skip();
                if (escaped) {
                    if (c != quote && c != '\\') {
                        cursor--;
                        throw new IllegalArgumentException("Invalid escape sequence '" + c + "' in quoted string");
                    }
                    out.append(c);
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == quote) {
                    return out.toString();
                } else {
                    out.append(c);
                }
            }
            throw new IllegalArgumentException("Unclosed quoted string");
        }

        public int readInt() {
            int start = cursor;
            while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) {
                cursor++;
            }
            String number = text.substring(start, cursor);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("Expected integer");
            }
            try {
                return Integer.parseInt(number);
            } catch (NumberFormatException e) {
                cursor = start;
                throw new IllegalArgumentException("Invalid integer '" + number + "'");
            }
        }

        private static boolean isAllowedInUnquotedString(char c) {
            return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                    || c == '_' || c == '-' || c == '.' || c == '+';
        }
    }
}
