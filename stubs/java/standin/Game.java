// Stand-in host: plays Fabric Loader and the Minecraft client for this one mod. It reads
// fabric.mod.json from the class path, calls the mod's main and client entrypoints, ticks the
// client every 50 ms and takes commands from standard input, one a line (see the README).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_310;

public final class Game {
	private Game() {
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("fabric.gameDir", args.length > 0 ? args[0] : "run");
		class_310 client = new class_310(1280, 720);
		startMod();
		ScheduledExecutorService clientThread = Executors.newSingleThreadScheduledExecutor();
		clientThread.scheduleAtFixedRate(client::tick, 50, 50, TimeUnit.MILLISECONDS);

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
			String[] words = line.trim().split(" ", 2);
			String argument = words.length > 1 ? words[1] : "";
			if (words[0].equals("wait")) {
				Thread.sleep(Long.parseLong(argument.trim()));
			} else if (!words[0].isEmpty()) {
				try {
					clientThread.submit(() -> {
						run(client, words[0], argument);
						return null;
					}).get();
				} catch (Exception exception) {
					System.out.println("error: " + exception.getCause());
				}
			}
		}
		System.exit(0);
	}

	/**
	 * Creates the entrypoints that fabric.mod.json names and calls them, main ones first.
	 */
	public static void startMod() throws Exception {
		JsonObject entrypoints;
		try (Reader reader = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
		}
		// A missing main or client list fails here, though Fabric Loader allows either to be left
		// out.
		for (JsonElement name : entrypoints.getAsJsonArray("main")) {
			((ModInitializer) create(name.getAsString())).onInitialize();
		}
		for (JsonElement name : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) create(name.getAsString())).onInitializeClient();
		}
	}

	/**
	 * Only plain class names with a public no-argument constructor work here; Fabric Loader also
	 * accepts entries with an adapter and Class::member references.
	 */
	private static Object create(String className) throws Exception {
		return Class.forName(className).getConstructor().newInstance();
	}

	private static void run(class_310 client, String command, String argument) throws Exception {
		String[] numbers = argument.trim().split("\\s+");
		switch (command) {
			case "key" -> client.keyPressed(argument.length() == 1 ? Character.toUpperCase(argument.charAt(0)) : Integer.parseInt(argument.trim()));
			case "type" -> client.type(argument);
			case "click" -> client.click(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
			case "scroll" -> client.scroll(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Double.parseDouble(numbers[2]));
			case "size" -> client.resize(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
			case "text" -> client.render().strings().forEach(System.out::println);
			case "shot" -> ImageIO.write(client.render().frame(), "png", new File(argument.trim()));
			default -> System.out.println("unknown command: " + command);
		}
		System.out.flush();
	}
}
