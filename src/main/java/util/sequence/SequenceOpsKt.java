/*
 * Lazy mapping and eager collection helpers for sequences. Collecting drains the sequence's
 * iterator, so a single-use sequence cannot be collected twice.
 */
package util.sequence;

import collections.ListUtils;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class SequenceOpsKt extends SequenceOpsBase {
    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        // Nothing runs here; transform is applied to each element as the result is iterated.
        return new TransformingSequence(sequence, transform);
    }

    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Iterator<? extends T> it = sequence.iterator();
        while (it.hasNext()) {
            destination.add(it.next());
        }
        return destination;
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        // Elements are gathered into an ArrayList first, then passed to ListUtils.toReadOnlyList.
        return ListUtils.toReadOnlyList(toArrayList(sequence));
    }

    public static final <T> List<T> toArrayList(Sequence<? extends T> sequence) {
        return toCollection(sequence, new ArrayList<T>());
    }
}
