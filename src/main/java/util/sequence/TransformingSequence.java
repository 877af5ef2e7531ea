/*
 * Lazily applies a function to each element of a source sequence. Every iterator() call opens a
 * fresh source iterator, so the result can be walked repeatedly when the source allows it. hasNext
 * delegates directly, and the transformer runs once per next call, never ahead of time.
 */
package util.sequence;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class TransformingSequence<T, R> implements Sequence<R> {
    private final Sequence<T> source;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        this.source = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    public static final Sequence getSource(TransformingSequence transformingSequence) {
        return transformingSequence.source;
    }

    public static final Function1 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            // Created when iterator() is called, not when the sequence is built.
            private final Iterator<T> sourceIterator = TransformingSequence.getSource(TransformingSequence.this).iterator();

            @Override
            public void remove() {
                // Removal is refused even if the source iterator supports it.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            @Override
            public R next() {
                return (R) TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.sourceIterator.next());
            }

            @Override
            public boolean hasNext() {
                return this.sourceIterator.hasNext();
            }
        };
    }
}
