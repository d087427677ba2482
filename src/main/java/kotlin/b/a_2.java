/*
 * Forwards both static calls unchanged to k.a, returning an int[] for a Collection<Integer> and an
 * element of type T for a List.
 */
package kotlin.b;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class a_2 extends k {
    private a_2() {
    }

    @NotNull
    public static int[] a(@NotNull Collection<Integer> collection) {
        return k.a(collection);
    }

    public static <T> T a(@NotNull List<? extends T> list) {
        return k.a(list);
    }
}
