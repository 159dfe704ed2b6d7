package garvolin.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import standin.host.ModHost;

/**
 * The host's part in one short program: loads the mod on the server side, makes the northstar:moon
 * level for the seed on the command line, and runs each line typed at the server console as an
 * operator standing at 0, 0, printing what comes back.
 */
public final class MoonConsole
{
    private MoonConsole()
    {
    }

    public static void main(String[] args) throws IOException
    {
        // The seed is the first argument, or 0 without one; a non-numeric argument ends the
        // program with NumberFormatException.
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 0L;
        ModHost host = ModHost.start(Dist.DEDICATED_SERVER, Path.of("run"));
        ServerLevel moon = host.createMoonLevel(seed);
        host.startServer();
        // Level 4 clears the command's level-2 requirement. Replies print through getString, so
        // colours and click actions are lost.
        CommandSourceStack console = new CommandSourceStack(message -> System.out.println(message.getString()),
                new Vec3(0.0D, 64.0D, 0.0D), moon, 4);

        System.out.println("Moon of seed " + seed + " ready. Type a command (findmoonstructure huge), or stop.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Ends at end of input or on a line that trims to "stop".
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine())
        {
            if (!line.isBlank())
            {
                host.performCommand(console, line.trim());
            }
        }
    }
}
