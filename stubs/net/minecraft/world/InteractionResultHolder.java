// Stand-in for Minecraft's InteractionResultHolder: the result of using an item, with the stack.
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult getResult, T getObject)
{
    /** The client reports success and the server consumes the use. */
    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide)
    {
        return new InteractionResultHolder<>(clientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object)
    {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }
}
