package app.net;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries: kind 3 by value (the code), any other kind by key (the name), both as
 * strings.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        final Map.Entry first = (Map.Entry) a;
        final Map.Entry second = (Map.Entry) b;
        if (kind == 3) {
            return String.valueOf(first.getValue()).compareTo(String.valueOf(second.getValue()));
        }
        return String.valueOf(first.getKey()).compareTo(String.valueOf(second.getKey()));
    }
}
