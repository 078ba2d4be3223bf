/*
 * Generic holders that bundle one, two or three values of unrelated types behind first, second and
 * third accessors, so a method can return several results at once. The overloaded static tuple
 * methods pick the holder by argument count and infer the type parameters, so callers need not
 * spell them out.
 */
package jp.co.weltalin.android.yjtop.domain.model;

/**
 * 複数の値をまとめる。
 */
public class Tuple {

    public static <T1> Tuple1<T1> tuple(T1 t1) {
        return new Tuple1<>(t1);
    }

    public static <T1, T2> Tuple2<T1, T2> tuple(T1 t1, T2 t2) {
        return new Tuple2<>(t1, t2);
    }

    public static <T1, T2, T3> Tuple3<T1, T2, T3> tuple(T1 t1, T2 t2, T3 t3) {
        return new Tuple3<>(t1, t2, t3);
    }

    /**
     * Each holder keeps its values in final fields; the referenced objects themselves are not
     * copied.
     */
    public static class Tuple1<T1> {

        private final T1 mFirst;

        public Tuple1(T1 t1) {
            mFirst = t1;
        }

        public T1 first() {
            return mFirst;
        }
    }

    public static class Tuple2<T1, T2> {

        private final T1 mFirst;
        private final T2 mSecond;

        public Tuple2(T1 t1, T2 t2) {
            mFirst = t1;
            mSecond = t2;
        }

        public T1 first() {
            return mFirst;
        }

        public T2 second() {
            return mSecond;
        }
    }

    public static class Tuple3<T1, T2, T3> {

        private final T1 mFirst;
        private final T2 mSecond;
        private final T3 mThird;

        public Tuple3(T1 t1, T2 t2, T3 t3) {
            mFirst = t1;
            mSecond = t2;
            mThird = t3;
        }

        public T1 first() {
            return mFirst;
        }

        public T2 second() {
            return mSecond;
        }

        public T3 third() {
            return mThird;
        }
    }

}
