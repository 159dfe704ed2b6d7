// Stand-in for DataFixerUpper's Products: the groups of record fields that RecordCodecBuilder
// joins into one codec, for the group sizes the mod's structure codecs use.
package com.mojang.datafixers;

import java.util.List;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Only the group sizes 7, 10, 11, 12 and 14 exist in this stub, while DataFixerUpper's Products
 * defines every size from P1 up to P16.
 */
public final class Products
{
    private Products()
    {
    }

    /** Decodes every field of the group in order. */
    static Object[] decodeAll(List<RecordCodecBuilder<?, ?>> fields, JsonObject json)
    {
        // Each field decodes against the same JSON object, in group order, with no DataResult:
        // where the library would gather a failure into its result, a failing field here throws
        // straight out of decode.
        return fields.stream().map(field -> field.codec().decode(json)).toArray();
    }

    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7>
    {
        private final List<RecordCodecBuilder<?, ?>> fields;

        public P7(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7)
        {
            this.fields = List.of(t1, t2, t3, t4, t5, t6, t7);
        }

        /**
         * The instance argument is ignored and the codec only decodes, so the field getters are
         * never called; DataFixerUpper's apply returns an App over the applicative, and the record
         * codec built from it also encodes each field through its getter.
         */
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> function)
        {
            return new MapCodec<>()
            {
                @Override
                public O decode(JsonObject json)
                {
                    Object[] v = decodeAll(fields, json);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]);
                }
            };
        }
    }

    public interface Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10);
    }

    public static final class P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10>
    {
        private final List<RecordCodecBuilder<?, ?>> fields;

        public P10(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10)
        {
            this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> function)
        {
            return new MapCodec<>()
            {
                @Override
                public O decode(JsonObject json)
                {
                    Object[] v = decodeAll(fields, json);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]);
                }
            };
        }
    }

    public interface Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11);
    }

    public static final class P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11>
    {
        private final List<RecordCodecBuilder<?, ?>> fields;

        public P11(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11)
        {
            this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11);
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, O> function)
        {
            return new MapCodec<>()
            {
                @Override
                public O decode(JsonObject json)
                {
                    Object[] v = decodeAll(fields, json);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10]);
                }
            };
        }
    }

    public interface Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12);
    }

    public static final class P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>
    {
        private final List<RecordCodecBuilder<?, ?>> fields;

        public P12(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12)
        {
            this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12);
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, O> function)
        {
            return new MapCodec<>()
            {
                @Override
                public O decode(JsonObject json)
                {
                    Object[] v = decodeAll(fields, json);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11]);
                }
            };
        }
    }

    public interface Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13, T14 t14);
    }

    public static final class P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>
    {
        private final List<RecordCodecBuilder<?, ?>> fields;

        public P14(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14)
        {
            this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14);
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(RecordCodecBuilder.Instance<O> instance, Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, O> function)
        {
            return new MapCodec<>()
            {
                @Override
                public O decode(JsonObject json)
                {
                    Object[] v = decodeAll(fields, json);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13]);
                }
            };
        }
    }
}
