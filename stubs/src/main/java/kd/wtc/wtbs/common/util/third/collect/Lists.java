// Stand-in for the attendance base module's list helpers; hands on to guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.LinkedList;

public final class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(expectedSize);
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int capacity) {
        return new ArrayList<>(capacity);
    }

    public static <E> LinkedList<E> newLinkedList() {
        return com.google.common.collect.Lists.newLinkedList();
    }
}
