// Stand-in for Minecraft 1.21.11's EntryListWidget (class_350): entries in rows of itemHeight,
// scrolled, drawn inside the list's bounds; a click goes to the entry under it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_350<E extends class_350.class_351<E>> extends class_339 {
	protected final class_310 field_22740;
	private final int itemHeight;
	private final List<E> entries = new ArrayList<>();
	private E selected;
	private E focusedEntry;
	private double scrollY;

	public class_350(class_310 client, int width, int height, int y, int itemHeight) {
		super(0, y, width, height, class_2561.method_43470(""));
		this.field_22740 = client;
		this.itemHeight = itemHeight;
	}

	protected void method_25339() {
		entries.clear();
		selected = null;
		focusedEntry = null;
	}

	protected int method_25321(E entry) {
		entries.add(entry);
		return entries.size() - 1;
	}

	public List<E> method_25396() {
		return entries;
	}

	public void method_25313(E entry) {
		selected = entry;
	}

	public E method_25334() {
		return selected;
	}

	public E method_25336() {
		return focusedEntry;
	}

	public class_364 method_25399() {
		return method_25336();
	}

	public int method_25322() {
		return 220;
	}

	protected int method_65507() {
		return x + field_22758 / 2 + method_25322() / 2 + 6;
	}

	public void method_73369(int width, int height, int x, int y) {
		this.field_22758 = width;
		this.field_22759 = height;
		this.x = x;
		this.y = y;
		setScrollY(scrollY);
	}

	public void setScrollY(double scrollY) {
		this.scrollY = Math.max(0, Math.min(scrollY, Math.max(0, entries.size() * itemHeight - field_22759)));
	}

	private void placeEntries() {
		int rowWidth = method_25322();
		int left = x + field_22758 / 2 - rowWidth / 2;
		for (int i = 0; i < entries.size(); i++) {
			E entry = entries.get(i);
			entry.x = left;
			entry.y = y + i * itemHeight - (int) scrollY;
			entry.width = rowWidth;
			entry.height = itemHeight - 4;
		}
	}

	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		placeEntries();
		context.enableScissor(x, y, x + field_22758, y + field_22759);
		for (E entry : entries) {
			if (entry.y + entry.height > y && entry.y < y + field_22759) {
				// No selection outline is drawn for the selected entry here, unlike Minecraft's
				// list, which highlights it when rendering.
				entry.method_25343(context, mouseX, mouseY, field_22762 && entry.method_25405(mouseX, mouseY), delta);
			}
		}
		context.disableScissor();

		int contentHeight = entries.size() * itemHeight;
		if (contentHeight > field_22759) {
			int thumbHeight = Math.max(16, field_22759 * field_22759 / contentHeight);
			int thumbY = y + (int) (scrollY * (field_22759 - thumbHeight) / (contentHeight - field_22759));
			int scrollbarX = method_65507();
			// Plain filled rectangles take the place of the scroller sprites Minecraft draws here.
			context.method_25294(scrollbarX, y, scrollbarX + 6, y + field_22759, 0xFF000000);
			context.method_25294(scrollbarX, thumbY, scrollbarX + 6, thumbY + thumbHeight, 0xFF808080);
		}
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubleClick) {
		if (!method_25405(click.x(), click.y())) {
			return false;
		}
		placeEntries();
		for (E entry : entries) {
			if (entry.method_25405(click.x(), click.y())) {
				focusedEntry = entry;
				return entry.method_25402(click, doubleClick);
			}
		}
		return false;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double amount) {
		setScrollY(scrollY - amount * itemHeight / 2.0);
		return true;
	}

	@Override
	protected void method_47399(class_6382 builder) {
	}

	public abstract static class class_351<E extends class_351<E>> implements class_364 {
		int x;
		int y;
		int width;
		int height;

		public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float delta);

		public int method_46426() {
			return x;
		}

		public int method_46427() {
			return y;
		}

		public int method_25368() {
			return width;
		}

		public int method_25364() {
			return height;
		}

		@Override
		public boolean method_25405(double mouseX, double mouseY) {
			return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
		}
	}
}
