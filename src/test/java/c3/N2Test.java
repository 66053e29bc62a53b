package c3;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Iterator;

import kotlin.collections.AbstractCollection;
import kotlin.ranges.IntRange;

import org.junit.Test;

/**
 * Job 18: kind 0 cuts an inclusive range; any other kind names an element, the collection itself as
 * "(this Collection)".
 */
public class N2Test {
    @Test
    public void substringAndElementText() {
        assertEquals("cde", new n_2(0, "abcdefg").invoke(new IntRange(2, 4)));

        AbstractCollection<Object> collection = new AbstractCollection<Object>() {
            @Override
            public int getSize() {
                return 0;
            }

            @Override
            public Iterator<Object> iterator() {
                return Collections.emptyIterator();
            }
        };
        n_2 text = new n_2(1, collection);
        assertEquals("(this Collection)", text.invoke(collection));
        assertEquals("7", text.invoke(7));
    }
}
