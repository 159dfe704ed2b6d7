// Stand-in for FML's FMLCommonSetupEvent, posted on the mod bus on both sides.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent
{
}
