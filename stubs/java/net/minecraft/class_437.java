// Stand-in for Minecraft 1.21.11's Screen (class_437): builds its widgets once (method_25426),
// draws them, and passes clicks, keys, typed characters and scrolling to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
	private static final int KEY_ESCAPE = 256;

	protected final class_2561 field_22785;
	protected class_310 field_22787;
	public int field_22789;
	public int field_22790;
	protected class_327 field_22793;
	private final List<class_364> children = new ArrayList<>();
	private class_364 focused;
	private boolean initialized;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/**
	 * Called by the client when the screen is set or the window is resized: builds the widgets the
	 * first time, and again only when the size has changed.
	 */
	public void init(class_310 client, int width, int height) {
		boolean resized = width != field_22789 || height != field_22790;
		field_22787 = client;
		field_22793 = client.field_1772;
		field_22789 = width;
		field_22790 = height;
		if (!initialized) {
			initialized = true;
			method_25426();
		} else if (resized) {
			method_41843();
		}
	}

	protected void method_25426() {
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_364 child : children) {
			child.method_25394(context, mouseX, mouseY, delta);
		}
	}

	public boolean method_25404(class_11908 input) {
		if (input.comp_4795() == KEY_ESCAPE) {
			method_25419();
			return true;
		}
		return focused != null && focused.method_25404(input);
	}

	protected <T extends class_364> T method_37063(T child) {
		children.add(child);
		return child;
	}

	protected void method_48265(class_364 element) {
		setFocused(element);
	}

	protected void method_41843() {
		children.clear();
		focused = null;
		method_25426();
	}

	/**
	 * The first child that takes the click gets the focus, if it is still on the screen.
	 */
	public void mouseClicked(double mouseX, double mouseY) {
		for (class_364 child : List.copyOf(children)) {
			if (child.method_25402(new class_11909(mouseX, mouseY, 0), false)) {
				if (children.contains(child)) {
					setFocused(child);
				}
				return;
			}
		}
	}

	public void charTyped(char character) {
		if (focused != null) {
			focused.method_25400(character);
		}
	}

	public void mouseScrolled(double mouseX, double mouseY, double amount) {
		for (class_364 child : List.copyOf(children)) {
			if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, amount)) {
				return;
			}
		}
	}

	private void setFocused(class_364 element) {
		if (focused != null) {
			focused.method_25365(false);
		}
		focused = element;
		if (element != null) {
			element.method_25365(true);
		}
	}
}
