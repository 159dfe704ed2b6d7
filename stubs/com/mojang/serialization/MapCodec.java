// Stand-in for DataFixerUpper's MapCodec: reads a value from the fields of a JSON object.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A>
{
    public abstract A decode(JsonObject json);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter)
    {
        return new RecordCodecBuilder<>(this, getter);
    }
}
