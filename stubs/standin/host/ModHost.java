// Stand-in for the NeoForge loader and the game server around the mod: builds the mod bus and the
// game bus, constructs the @Mod class, registers the @EventBusSubscriber classes for the running
// side, fills the registries, applies the biome modifiers, loads the COMMON config, posts the setup
// events, makes levels from the data on the classpath, and runs commands. The example and the tests
// load the mod through it.
package standin.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import standin.northstar.MoonBiomeSource;
import standin.northstar.MoonChunkGenerator;
import standin.northstar.Northstar;

public final class ModHost
{
    private final Dist dist;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final ModContainer container;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private ModHost(Dist dist, String modId)
    {
        this.dist = dist;
        this.container = new ModContainer(modId);
    }

    /** Loads the mod once for this process, on the given side, with its config under runDir/config. */
    public static ModHost start(Dist dist, Path runDir)
    {
        ModHost host = new ModHost(dist, ModClasses.modId());
        host.load(runDir);
        return host;
    }

    private void load(Path runDir)
    {
        // The vanilla data and the northstar mod are there before this mod loads.
        Registry<Enchantment> enchantments = registryAccess.add(new Registry<>(Registries.ENCHANTMENT));
        enchantments.register(Enchantments.UNBREAKING.location(), new Enchantment());
        enchantments.register(Enchantments.MENDING.location(), new Enchantment());
        Northstar.register(registryAccess.add(new Registry<>(Registries.BIOME)));

        List<Class<?>> classes = ModClasses.classes();
        construct(ModClasses.modClass(classes, container.getModId()));
        ModClasses.subscribers(classes, container.getModId()).forEach(this::registerSubscriber);
        // One registry event per registry, blocks first, so items can name their blocks.
        for (ResourceLocation registry : List.copyOf(BuiltInRegistries.REGISTRY.keySet()))
        {
            modBus.post(new RegisterEvent(BuiltInRegistries.REGISTRY.get(registry)));
        }
        // As the server does once the registries and data are loaded, the biome modifiers add their features.
        DataPacks.addFeatures(registryAccess.registryOrThrow(Registries.BIOME));
        container.getConfigs().forEach(config -> loadConfig(config, runDir.resolve("config").resolve(config.getFileName())));

        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new ModifyDefaultComponentsEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        if (dist == Dist.CLIENT)
        {
            new Minecraft(new User("Dev"));
            modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
            modBus.post(new RegisterMenuScreensEvent());
        }
    }

    private void construct(Class<?> modClass)
    {
        try
        {
            // Only an (IEventBus, ModContainer) constructor is found; FML also takes others, such
            // as one with Dist or none.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        }
        catch (InvocationTargetException exception)
        {
            throw new IllegalStateException("The mod failed to construct", exception.getCause());
        }
        catch (ReflectiveOperationException exception)
        {
            throw new IllegalStateException("The @Mod class needs a public (IEventBus, ModContainer) constructor", exception);
        }
    }

    /** Each static @SubscribeEvent method goes to the mod bus for mod-bus events, else to the game bus. */
    @SuppressWarnings("unchecked")
    private void registerSubscriber(Class<?> subscriber)
    {
        if (!Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(dist))
        {
            return;
        }
        for (Method method : subscriber.getDeclaredMethods())
        {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            // Non-static methods are skipped here; the real bus throws when a class registered by
            // type has one.
            if (subscription == null || !Modifier.isStatic(method.getModifiers()))
            {
                continue;
            }
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(subscription.priority(), subscription.receiveCanceled(), eventType, event -> invoke(method, event));
        }
    }

    private static void invoke(Method method, Event event)
    {
        try
        {
            method.invoke(null, event);
        }
        catch (InvocationTargetException exception)
        {
            throw exception.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(exception.getCause());
        }
        catch (IllegalAccessException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    /** Writes the file with its defaults and comments when it is missing, then reads every value from it. */
    private void loadConfig(ModConfig config, Path file)
    {
        try
        {
            if (!Files.exists(file))
            {
                CommentedConfig defaults = TomlFormat.newConfig();
                for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues())
                {
                    defaults.set(value.getPath(), value.getDefault());
                    defaults.setComment(value.getPath(), " " + value.getComment());
                }
                Files.createDirectories(file.getParent());
                TomlFormat.instance().createWriter().write(defaults, file, WritingMode.REPLACE);
            }
        }
        catch (IOException exception)
        {
            throw new UncheckedIOException(exception);
        }
        CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
        config.getSpec().getValues().forEach(value -> setFromFile(value, read.get(value.getPath())));
        modBus.post(new ModConfigEvent.Loading());
    }

    /** A value missing from the file, or of the wrong kind, keeps its default. */
    private static <T> void setFromFile(ModConfigSpec.ConfigValue<T> value, Object fromFile)
    {
        T defaultValue = value.getDefault();
        // Ranges and validators are not checked and the file is not corrected here; NeoForge
        // corrects invalid values and saves the file.
        value.set(defaultValue.getClass().isInstance(fromFile) ? (T) defaultValue.getClass().cast(fromFile) : defaultValue);
    }

    public RegistryAccess registryAccess()
    {
        return registryAccess;
    }

    /** A level with the structure sets from the data on the classpath. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, long seed, ChunkGenerator generator)
    {
        return createLevel(dimension, seed, generator, DataPacks.structureSets());
    }

    public ServerLevel createLevel(ResourceKey<Level> dimension, long seed, ChunkGenerator generator, List<StructureSet> structureSets)
    {
        return new ServerLevel(dimension, seed, generator, structureSets, registryAccess);
    }

    /** The northstar:moon level, with the moon's terrain and biome layout. */
    public ServerLevel createMoonLevel(long seed)
    {
        return createLevel(Northstar.MOON, seed, new MoonChunkGenerator(MoonBiomeSource.standard(registryAccess, seed)));
    }

    /** Registers the commands and tells the mod the server is starting. */
    public CommandDispatcher<CommandSourceStack> startServer()
    {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        return dispatcher;
    }

    /** Adds a player to the level; with a client running, it is the client's player too. */
    public ServerPlayer joinPlayer(ServerLevel level, String name, double x, double y, double z)
    {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(x, y, z);
        level.addFreshEntity(player);
        if (Minecraft.getInstance() != null)
        {
            Minecraft.getInstance().player = player;
        }
        return player;
    }

    /** Runs a line as the server does; input that names no usable command answers with a failure. */
    public int performCommand(CommandSourceStack source, String command)
    {
        try
        {
            // Exceptions other than syntax errors propagate here; the game's command runner
            // catches them and reports a failure.
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        }
        catch (CommandSyntaxException exception)
        {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
    }
}
