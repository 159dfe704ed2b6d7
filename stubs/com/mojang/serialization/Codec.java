// Stand-in for DataFixerUpper's Codec: reads a value from JSON (the form the game's data files take).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface Codec<A>
{
    /**
     * These throw on bad input; DataFixerUpper's codecs return a DataResult.
     */
    Codec<Integer> INT = JsonElement::getAsInt;
    Codec<Double> DOUBLE = JsonElement::getAsDouble;
    Codec<String> STRING = JsonElement::getAsString;
    Codec<Boolean> BOOL = JsonElement::getAsBoolean;

    A decode(JsonElement json);

    /** A field that takes the default value when the object does not hold it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue)
    {
        return new MapCodec<>()
        {
            @Override
            public A decode(JsonObject json)
            {
                return json.has(name) ? Codec.this.decode(json.get(name)) : defaultValue;
            }
        };
    }
}
