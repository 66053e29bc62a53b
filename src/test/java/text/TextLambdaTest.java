package text;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Iterator;

import kotlin.collections.AbstractCollection;
import kotlin.ranges.IntRange;

import org.junit.Test;

/**
 * Kind 0 cuts an inclusive range; any other kind names an element, the collection itself as
 * "(this Collection)".
 */
public class TextLambdaTest {
    @Test
    public void substringAndElementText() {
        assertEquals("cde", new TextLambda(0, "abcdefg").invoke(new IntRange(2, 4)));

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
        TextLambda elementText = new TextLambda(1, collection);
        assertEquals("(this Collection)", elementText.invoke(collection));
        assertEquals("7", elementText.invoke(7));
    }
}
