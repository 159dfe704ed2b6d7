/*
 * Defines the mod's common config: thirteen boolean switches under a "moon" section that turn moon
 * crater generation on or off. They are arranged as one master switch, three size-group switches
 * and nine per-crater switches. The static blocks and field initializers share one builder, which
 * opens the section, defines every value, closes the section and is then built into SPEC.
 * isCraterGroupEnabled and isCraterEnabled combine these switches into one answer, so a crater is
 * generated only if the master, its group and its own flag all allow it.
 */
package com.garvolin;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = NorthstarStructures.MODID)
public class Config
{
    /**
     * Static initializers and static blocks run in the order they appear, so this builder is used
     * in sequence: push, every define, pop, then build.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // All options below live in the "moon" section
    static
    {
        // This must run before the first define, or the options would land outside the "moon"
        // section.
        BUILDER.push("moon");
    }

    /**
     * Master switch that isCraterGroupEnabled checks first, so turning it off disables every
     * crater and group.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_CRATERS =
            BUILDER.comment("Enable moon crater generation")
                    .define("enableCraters", true);

    public static final ModConfigSpec.BooleanValue ENABLE_SMALL_MEDIUM_CRATERS =
            BUILDER.comment("Enable normal and old small/medium crater generation")
                    .define("enableSmallMediumCraters", true);

    public static final ModConfigSpec.BooleanValue ENABLE_LARGE_CRATERS =
            BUILDER.comment("Enable normal and old large crater generation")
                    .define("enableLargeCraters", true);

    public static final ModConfigSpec.BooleanValue ENABLE_HUGE_CRATERS =
            BUILDER.comment("Enable huge crater generation")
                    .define("enableHugeCraters", true);

    public static final ModConfigSpec.BooleanValue ENABLE_SMALL_CRATER =
            BUILDER.comment("Enable normal small crater generation")
                    .define("enableSmallCrater", true);

    public static final ModConfigSpec.BooleanValue ENABLE_MEDIUM_CRATER =
            BUILDER.comment("Enable normal medium crater generation")
                    .define("enableMediumCrater", true);

    public static final ModConfigSpec.BooleanValue ENABLE_LARGE_CRATER =
            BUILDER.comment("Enable normal large crater generation")
                    .define("enableLargeCrater", true);

    public static final ModConfigSpec.BooleanValue ENABLE_HUGE_CRATER =
            BUILDER.comment("Enable normal huge crater generation")
                    .define("enableHugeCrater", true);

    public static final ModConfigSpec.BooleanValue ENABLE_OLD_SMALL_CRATER =
            BUILDER.comment("Enable old small crater generation")
                    .define("enableOldSmallCrater", true);

    public static final ModConfigSpec.BooleanValue ENABLE_OLD_MEDIUM_CRATER =
            BUILDER.comment("Enable old medium crater generation")
                    .define("enableOldMediumCrater", true);

    public static final ModConfigSpec.BooleanValue ENABLE_OLD_LARGE_CRATER =
            BUILDER.comment("Enable old large crater generation")
                    .define("enableOldLargeCrater", true);

    public static final ModConfigSpec.BooleanValue ENABLE_OLD_HUGE_CRATER =
            BUILDER.comment("Enable old huge crater generation")
                    .define("enableOldHugeCrater", true);

    /**
     * The only option that defaults to off.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_SOUTH_POLE_AITKEN_BASIN =
            BUILDER.comment("Enable South Pole-Aitken basin generation")
                    .define("enableSouthPoleAitkenBasin", false);

    static
    {
        // The section is closed here, after the last define and before SPEC is built.
        BUILDER.pop();
    }

    /**
     * Declared after every define so that build() sees all thirteen values; the mod constructor
     * registers it as a COMMON config.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event)
    {
        NorthstarStructures.LOGGER.info("Northstar Structures config loaded");
    }

    /**
     * Returns false whenever the master switch is off; otherwise it returns the flag for
     * "small_medium", "large" or "huge". Any other group name counts as enabled, so with the
     * master on, group "medium" returns true.
     */
    public static boolean isCraterGroupEnabled(String group)
    {
        if (!ENABLE_CRATERS.getAsBoolean())
        {
            return false;
        }
        return switch (group)
        {
            case "small_medium" -> ENABLE_SMALL_MEDIUM_CRATERS.getAsBoolean();
            case "large" -> ENABLE_LARGE_CRATERS.getAsBoolean();
            case "huge" -> ENABLE_HUGE_CRATERS.getAsBoolean();
            default -> true;
        };
    }

    /**
     * Requires the group to pass first, then checks the crater's own flag, so ("old_large",
     * "large") needs ENABLE_CRATERS, ENABLE_LARGE_CRATERS and ENABLE_OLD_LARGE_CRATER. An unknown
     * crater name returns true. Nothing checks that the crater belongs to the group it is passed
     * with.
     */
    public static boolean isCraterEnabled(String crater, String group)
    {
        if (!isCraterGroupEnabled(group))
        {
            return false;
        }
        return switch (crater)
        {
            case "small" -> ENABLE_SMALL_CRATER.getAsBoolean();
            case "medium" -> ENABLE_MEDIUM_CRATER.getAsBoolean();
            case "large" -> ENABLE_LARGE_CRATER.getAsBoolean();
            case "huge" -> ENABLE_HUGE_CRATER.getAsBoolean();
            case "south_pole_aitken" -> ENABLE_SOUTH_POLE_AITKEN_BASIN.getAsBoolean();
            case "old_small" -> ENABLE_OLD_SMALL_CRATER.getAsBoolean();
            case "old_medium" -> ENABLE_OLD_MEDIUM_CRATER.getAsBoolean();
            case "old_large" -> ENABLE_OLD_LARGE_CRATER.getAsBoolean();
            case "old_huge" -> ENABLE_OLD_HUGE_CRATER.getAsBoolean();
            default -> true;
        };
    }
}
