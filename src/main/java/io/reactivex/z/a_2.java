/*
 * Builds three values of type r once, in the static initializer, and hands them out through three
 * static getters; the class cannot be instantiated. The initializer passes Callables to static
 * methods of io.reactivex.y.a_2, keeping two of the results in fields a and b, while c comes
 * straight from i.b(). On every call, a() and b() pass the stored value through io.reactivex.y.a_2
 * again, whereas c() returns its field unchanged.
 */
package io.reactivex.z;

import io.reactivex.annotations.NonNull;
import io.reactivex.internal.schedulers.i;
import io.reactivex.r;

import java.util.concurrent.Callable;

public final class a_2 {
    @NonNull
    static final r a;
    @NonNull
    static final r b;
    @NonNull
    static final r c;

    static {
        io.reactivex.y.a_2.e(new h());
        a = io.reactivex.y.a_2.b(new b_2());
        b = io.reactivex.y.a_2.c(new c());
        c = i.b();
        io.reactivex.y.a_2.d(new f());
    }

    private a_2() {
        throw new IllegalStateException("No instances!");
    }

    @NonNull
    public static r a() {
        return io.reactivex.y.a_2.a(a);
    }

    @NonNull
    public static r b() {
        return io.reactivex.y.a_2.b(b);
    }

    @NonNull
    public static r c() {
        return c;
    }

    /**
     * Each Callable reads a static field of a nested holder class, so that holder's instance is
     * built only when the holder class is first initialized, which in this file happens inside
     * call().
     */
    static final class b_2 implements Callable<r> {
        @Override
        public r call() throws Exception {
            return a_3.a;
        }
    }

    static final class h implements Callable<r> {
        @Override
        public r call() throws Exception {
            return g.a;
        }
    }

    static final class f implements Callable<r> {
        @Override
        public r call() throws Exception {
            return e.a;
        }
    }

    static final class c implements Callable<r> {
        @Override
        public r call() throws Exception {
            return d.a;
        }
    }

    static final class e {
        static final r a = new io.reactivex.internal.schedulers.d();
    }

    static final class d {
        static final r a = new io.reactivex.internal.schedulers.c();
    }

    static final class a_3 {
        static final r a = new io.reactivex.internal.schedulers.a_2();
    }

    static final class g {
        static final r a = new io.reactivex.internal.schedulers.h();
    }
}
