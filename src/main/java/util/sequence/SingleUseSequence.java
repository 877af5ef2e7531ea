/*
 * Hands out the wrapped sequence's iterator once. getAndSet clears the reference atomically, so
 * even concurrent callers get at most one iterator, and every later call throws
 * IllegalStateException.
 */
package util.sequence;

import kotlin.sequences.Sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleUseSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> sequenceRef;

    public SingleUseSequence(Sequence<? extends T> sequence) {
        this.sequenceRef = new AtomicReference(sequence);
    }

    @Override
    public Iterator<T> iterator() {
        Sequence sequence = this.sequenceRef.getAndSet(null);
        if (sequence != null) {
            return sequence.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}
