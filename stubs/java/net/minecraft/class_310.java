// Stand-in for Minecraft 1.21.11's MinecraftClient (class_310): the current screen, a task queue
// drained on each tick, textures, and the input the host (standin.Game) feeds it.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
	private static volatile class_310 instance;

	public final class_327 field_1772 = new class_327();
	private final class_1060 textureManager = new class_1060();
	private final class_1144 soundManager = new class_1144();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private class_437 screen;
	private int width;
	private int height;
	private int mouseX;
	private int mouseY;

	public class_310(int width, int height) {
		this.width = width;
		this.height = height;
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public void method_1507(class_437 screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(this, width, height);
		}
	}

	/**
	 * Queues the task for the next tick on the client thread.
	 */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public class_1060 method_1531() {
		return textureManager;
	}

	public class_1144 method_1483() {
		return soundManager;
	}

	public class_437 screen() {
		return screen;
	}

	public void tick() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
		ClientTickEvents.END_CLIENT_TICK.fire(this);
	}

	/**
	 * An open screen takes the key; without one, the key presses the bindings bound to it.
	 */
	public void keyPressed(int keyCode) {
		if (screen != null) {
			screen.method_25404(new class_11908(keyCode));
		} else {
			class_304.REGISTERED.forEach(binding -> binding.press(keyCode));
		}
	}

	public void type(String text) {
		if (screen != null) {
			text.chars().forEach(character -> screen.charTyped((char) character));
		}
	}

	public void click(int x, int y) {
		mouseX = x;
		mouseY = y;
		if (screen != null) {
			screen.mouseClicked(x, y);
		}
	}

	public void scroll(int x, int y, double amount) {
		mouseX = x;
		mouseY = y;
		if (screen != null) {
			screen.mouseScrolled(x, y, amount);
		}
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		if (screen != null) {
			screen.init(this, width, height);
		}
	}

	public class_332 render() {
		class_332 context = new class_332(width, height);
		context.method_25294(0, 0, width, height, 0xFF000000);
		if (screen != null) {
			screen.method_25394(context, mouseX, mouseY, 0.0F);
		}
		return context;
	}
}
