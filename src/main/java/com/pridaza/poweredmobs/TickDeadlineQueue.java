/*
 * Holds values until a given tick, then releases the ones with the earliest deadline first. Values
 * due on the same tick keep the order in which they were added, through a rising sequence number.
 */
package com.pridaza.poweredmobs;

import java.util.PriorityQueue;
import java.util.function.Consumer;

/** Deadline-ordered queue that keeps insertion order for equal ticks. */
final class TickDeadlineQueue<T> {
    private record Entry<T>(long tick, long sequence, T value) {}

    private final PriorityQueue<Entry<T>> queue = new PriorityQueue<>((a, b) -> {
        int compare = Long.compare(a.tick, b.tick);
        return compare != 0 ? compare : Long.compare(a.sequence, b.sequence);
    });
    private long sequence;

    void add(long tick, T value) {
        queue.add(new Entry<>(tick, sequence++, value));
    }

    void drain(long currentTick, Consumer<T> action) {
        drain(currentTick, Integer.MAX_VALUE, action);
    }

    /**
     * Releases each entry whose tick is at or before currentTick, stopping after maximum entries;
     * a negative maximum releases nothing. Example: entries at ticks 5, 5 and 7 drained at tick 6
     * release the two tick-5 values in the order they were added.
     */
    int drain(long currentTick, int maximum, Consumer<T> action) {
        int drained = 0;
        while (drained < Math.max(0, maximum) && !queue.isEmpty() && queue.peek().tick <= currentTick) {
            action.accept(queue.remove().value);
            drained++;
        }
        return drained;
    }

    int size() { return queue.size(); }
    void clear() {
        queue.clear();
        // Resetting the sequence is only done together with emptying the queue, so no older entry
        // is left behind to break the order of equal ticks.
        sequence = 0;
    }
}
