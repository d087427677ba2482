/*
 * Immutable holder pairing a value with a long time and its TimeUnit. equals compares all three
 * fields through functions.a_2.a, and hashCode folds the same three fields together with the
 * factor 31, so toString, equality and hashing all use the same fields.
 */
package io.reactivex.z;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.TimeUnit;

public final class b_2<T> {

    final T a;
    final long b;
    final TimeUnit c;

    public b_2(@NonNull T value, long time, @NonNull TimeUnit timeUnit) {
        this.a = value;
        this.b = time;
        io.reactivex.internal.functions.a_2.a(timeUnit, "unit is null");
        this.c = timeUnit;
    }

    public long a() {
        return this.b;
    }

    @NonNull
    public T b() {
        return this.a;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof b_2) {
            b_2 other = (b_2) obj;
            return io.reactivex.internal.functions.a_2.a(this.a, other.a) && this.b == other.b && io.reactivex.internal.functions.a_2.a(this.c, other.c);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null value counts as 0 in the hash instead of throwing.
        T value = this.a;
        int hashCode = value != null ? value.hashCode() : 0;
        long time = this.b;
        return (((hashCode * 31) + ((int) (time ^ (time >>> 31)))) * 31) + this.c.hashCode();
    }

    @Override
    public String toString() {
        return "Timed[time=" + this.b + ", unit=" + this.c + ", value=" + this.a + "]";
    }
}
