// Stand-in for the attendance base module's joiner; hands on to guava.
package kd.wtc.wtbs.common.util.third.proxy;

public final class Joiner {

    private final com.google.common.base.Joiner joiner;

    private Joiner(String separator) {
        this.joiner = com.google.common.base.Joiner.on(separator);
    }

    private Joiner(com.google.common.base.Joiner joiner) {
        this.joiner = joiner;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public String join(Iterable<?> parts) {
        return joiner.join(parts);
    }

    public Joiner skipNulls() {
        return new Joiner(joiner.skipNulls());
    }
}
