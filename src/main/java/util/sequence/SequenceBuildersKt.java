/*
 * Wraps an iterator as a sequence that can be iterated only once.
 */
package util.sequence;

import kotlin.sequences.Sequence;

import java.util.Iterator;

class SequenceBuildersKt extends SequenceBuildersBase {
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> it) {
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) it;
            }
        });
    }

    /**
     * A sequence that is already wrapped is returned as is rather than nested again.
     */
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        return sequence instanceof SingleUseSequence ? (Sequence<T>) sequence : new SingleUseSequence<T>(sequence);
    }
}
