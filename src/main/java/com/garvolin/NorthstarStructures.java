/*
 * Mod entry point. It registers blocks, items, the compass menu, a creative tab, structure types,
 * features, networking and the COMMON config, and it subscribes itself to the game event bus. Its
 * game-event handlers keep non-player living entities out of protected crater chunks in the
 * "northstar:moon" dimension. They refuse natural spawns at the placement and position checks, and
 * they discard such entities when they join the level or on each tick. Protection is decided by
 * ProtectedCraterAreas from the world seed and chunk position. Mobs spawned from spawn eggs and
 * all players are exempt.
 */
package com.garvolin;

import com.mojang.logging.LogUtils;
import com.garvolin.command.FindMoonStructureCommand;
import com.garvolin.compat.SimulatedCompat;
import com.garvolin.item.MoonCompassItem;
import com.garvolin.menu.MoonCompassMenu;
import com.garvolin.network.ModNetworking;
import com.garvolin.worldgen.ProtectedCraterAreas;
import com.garvolin.worldgen.feature.ModFeatures;
import com.garvolin.worldgen.structure.ModStructurePieceTypes;
import com.garvolin.worldgen.structure.ModStructureTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(NorthstarStructures.MODID)
public class NorthstarStructures
{
    public static final String MODID = "garvolin";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Key of the moon dimension, namespace "northstar" and path "moon". isMoonLevel compares
     * against it, so every crater-protection handler depends on this key.
     */
    private static final ResourceKey<Level> NORTHSTAR_MOON =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("northstar", "moon"));

    /**
     * These deferred registers hold their entries until the constructor attaches them to the mod
     * event bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    public static final DeferredBlock<Block> EXAMPLE_BLOCK = BLOCKS.registerSimpleBlock("example_block", BlockBehaviour.Properties.of().mapColor(MapColor.STONE));
    public static final DeferredItem<BlockItem> EXAMPLE_BLOCK_ITEM = ITEMS.registerSimpleBlockItem("example_block", EXAMPLE_BLOCK);
    public static final DeferredItem<Item> EXAMPLE_ITEM = ITEMS.registerSimpleItem("example_item", new Item.Properties().food(new FoodProperties.Builder()
            .alwaysEdible().nutrition(1).saturationModifier(2f).build()));
    /**
     * The compass is created lazily by its supplier and has a durability of 8.
     */
    public static final DeferredItem<Item> MOON_COMPASS = ITEMS.register("moon_compass", () -> new MoonCompassItem(new Item.Properties().durability(8)));

    /**
     * The creative tab lists only the moon compass, uses it as its icon and sits after the
     * spawn-egg tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EXAMPLE_TAB = CREATIVE_MODE_TABS.register("example_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + MODID))
            .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
            .hideTitle()
            .icon(() -> MOON_COMPASS.get().getDefaultInstance())
            .displayItems((parameters, output) ->
            {
                output.accept(MOON_COMPASS.get());
            }).build());

    /**
     * NeoForge calls this with the mod bus and container. Every deferred register must be attached
     * here, during construction, for its entries to be registered.
     */
    public NorthstarStructures(IEventBus modEventBus, ModContainer modContainer)
    {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ModNetworking::register);
        // LOWEST priority makes this run after listeners with higher priority, so its changes to
        // the compass's default components come last.
        modEventBus.addListener(EventPriority.LOWEST, this::modifyDefaultComponents);

        MoonCompassMenu.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        MENUS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ModStructureTypes.register(modEventBus);
        ModStructurePieceTypes.register(modEventBus);
        ModFeatures.register(modEventBus);

        // Registers this instance on the game bus, which is what delivers the non-static
        // @SubscribeEvent methods below.
        NeoForge.EVENT_BUS.register(this);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void modifyDefaultComponents(ModifyDefaultComponentsEvent event)
    {
        // Passes the compass item to SimulatedCompat, which sets it up as a navigation-table
        // target.
        SimulatedCompat.applyNavigationTableTarget(event, MOON_COMPASS.get());
    }

    /**
     * Logs every crater switch once during common setup, after the config has been registered in
     * the constructor.
     */
    private void commonSetup(FMLCommonSetupEvent event)
    {
        LOGGER.info("HELLO FROM COMMON SETUP");
        LOGGER.info("Crater generation enabled: {}", Config.ENABLE_CRATERS.getAsBoolean());
        LOGGER.info("Small/medium craters enabled: {}", Config.ENABLE_SMALL_MEDIUM_CRATERS.getAsBoolean());
        LOGGER.info("Large craters enabled: {}", Config.ENABLE_LARGE_CRATERS.getAsBoolean());
        LOGGER.info("Huge craters enabled: {}", Config.ENABLE_HUGE_CRATERS.getAsBoolean());
        LOGGER.info("Small crater enabled: {}", Config.ENABLE_SMALL_CRATER.getAsBoolean());
        LOGGER.info("Medium crater enabled: {}", Config.ENABLE_MEDIUM_CRATER.getAsBoolean());
        LOGGER.info("Large crater enabled: {}", Config.ENABLE_LARGE_CRATER.getAsBoolean());
        LOGGER.info("Huge crater enabled: {}", Config.ENABLE_HUGE_CRATER.getAsBoolean());
        LOGGER.info("Old small crater enabled: {}", Config.ENABLE_OLD_SMALL_CRATER.getAsBoolean());
        LOGGER.info("Old medium crater enabled: {}", Config.ENABLE_OLD_MEDIUM_CRATER.getAsBoolean());
        LOGGER.info("Old large crater enabled: {}", Config.ENABLE_OLD_LARGE_CRATER.getAsBoolean());
        LOGGER.info("Old huge crater enabled: {}", Config.ENABLE_OLD_HUGE_CRATER.getAsBoolean());
        LOGGER.info("South Pole-Aitken basin enabled: {}", Config.ENABLE_SOUTH_POLE_AITKEN_BASIN.getAsBoolean());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event)
    {
        LOGGER.info("HELLO from server starting");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event)
    {
        // Adds the find-moon-structure command to the dispatcher each time commands are
        // registered.
        FindMoonStructureCommand.register(event.getDispatcher());
    }

    /**
     * First check for natural spawns: spawn-egg spawns and other dimensions pass through
     * unchanged. FAIL refuses the spawn when the target position's chunk is in a protected crater
     * for this world's seed.
     */
    @SubscribeEvent
    public void onMobSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event)
    {
        if (event.getSpawnType() == MobSpawnType.SPAWN_EGG)
        {
            return;
        }

        ServerLevel level = event.getLevel().getLevel();
        if (!isMoonLevel(level))
        {
            return;
        }

        if (ProtectedCraterAreas.isInsideProtectedCrater(level.getSeed(), new ChunkPos(event.getPos())))
        {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /**
     * Same rule as the placement check, but it tests the chunk of the mob's current block position
     * instead of the event's position.
     */
    @SubscribeEvent
    public void onMobPositionCheck(MobSpawnEvent.PositionCheck event)
    {
        if (event.getSpawnType() == MobSpawnType.SPAWN_EGG)
        {
            return;
        }

        ServerLevel level = event.getLevel().getLevel();
        if (!isMoonLevel(level))
        {
            return;
        }

        Mob mob = event.getEntity();
        if (ProtectedCraterAreas.isInsideProtectedCrater(level.getSeed(), new ChunkPos(mob.blockPosition())))
        {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /**
     * Catches living entities that reach the level by routes the spawn checks do not cover. This
     * runs only on the server and only for entities that isBlockedCraterEntity accepts.
     */
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event)
    {
        Level level = event.getLevel();
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel) || !(event.getEntity() instanceof LivingEntity entity))
        {
            return;
        }

        if (!isMoonLevel(serverLevel) || !isBlockedCraterEntity(entity))
        {
            return;
        }

        if (ProtectedCraterAreas.isInsideProtectedCrater(serverLevel.getSeed(), new ChunkPos(entity.blockPosition())))
        {
            // The entity is discarded and the join is cancelled, so it never enters the protected
            // chunk's level.
            entity.discard();
            event.setCanceled(true);
        }
    }

    /**
     * Runs before each server-side tick of every living entity. It removes blocked entities that
     * walk or are moved into a protected chunk after joining elsewhere, so the protected-area
     * lookup runs every tick for each such entity on the moon.
     */
    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Pre event)
    {
        Entity entityInstance = event.getEntity();
        Level level = entityInstance.level();
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel) || !(entityInstance instanceof LivingEntity entity))
        {
            return;
        }

        if (!isMoonLevel(serverLevel) || !isBlockedCraterEntity(entity))
        {
            return;
        }

        if (ProtectedCraterAreas.isInsideProtectedCrater(serverLevel.getSeed(), new ChunkPos(entity.blockPosition())))
        {
            entity.discard();
            event.setCanceled(true);
        }
    }

    /**
     * Players are never blocked, and neither are mobs whose spawn type is SPAWN_EGG. Every other
     * living entity is blocked, including living entities that are not Mobs, because those skip
     * the first check.
     */
    private boolean isBlockedCraterEntity(LivingEntity entity)
    {
        if (entity instanceof Mob mob && mob.getSpawnType() == MobSpawnType.SPAWN_EGG)
        {
            return false;
        }

        return !(entity instanceof Player);
    }

    /**
     * Matches by dimension key alone, so any level registered under "northstar:moon" counts.
     */
    private boolean isMoonLevel(ServerLevel level)
    {
        return level.dimension().equals(NORTHSTAR_MOON);
    }
}
