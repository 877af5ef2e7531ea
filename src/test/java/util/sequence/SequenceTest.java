/*
 * Maps a sequence made from an iterator and collects it, expecting ["#1", "#2", "#3"] on the first
 * toList and an IllegalStateException on a second toList of the same sequence.
 */
package util.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import kotlin.sequences.Sequence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequenceTest {
    @Test
    public void mapThenToListGivesMappedItemsOnce() {
        Sequence<Integer> numbers = SequenceBuildersKt.asSequence(Arrays.asList(1, 2, 3).iterator());
        Sequence<String> labels = SequenceOpsKt.map(numbers, n -> "#" + n);

        List<String> result = SequenceOpsKt.toList(labels);

        assertEquals(Arrays.asList("#1", "#2", "#3"), result);
        // A second traversal must fail, which ties the mapped sequence to a single pass over its
        // source iterator.
        assertThrows(IllegalStateException.class, () -> SequenceOpsKt.toList(labels));
    }
}
