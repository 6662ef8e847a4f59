/*
 * Scrolling list that shows each search result as a card with an icon, title, description, author
 * and download line, plus type badges, and passes the chosen result to the onSelected callback.
 * The owner replaces the contents with setResults, can reset scrolling, and can select a result by
 * project id; a click on a card does the same selection. Rows are 76 pixels high while cards draw
 * at most 70, which leaves a gap between cards. When the icon manager returns no texture, a
 * coloured tile with a letter is drawn instead.
 */
package com.example.ingamemodmanager.gui;

import com.example.ingamemodmanager.modrinth.ModrinthSearchResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_364;
import net.minecraft.class_4280;

import org.jspecify.annotations.Nullable;

/**
 * Styled result list using cards instead of plain rows.
 */
@Environment(EnvType.CLIENT)
public class ModResultWidget extends class_4280<ModResultWidget.ModEntry> {
	/**
	 * Receives the result each time an entry is selected, whether by click or through
	 * selectResult.
	 */
	private final Consumer<ModrinthSearchResult> onSelected;

	public ModResultWidget(class_310 client, int width, int height, int top, Consumer<ModrinthSearchResult> onSelected) {
		super(client, width, height, top, 76);
		this.onSelected = onSelected;
	}

	/**
	 * Clears existing entries first, so each call replaces the list; results are added in the
	 * order given.
	 */
	public void setResults(List<ModrinthSearchResult> results) {
		method_25339();
		for (ModrinthSearchResult result : results) {
			method_25321(new ModEntry(result));
		}
	}

	/**
	 * Looks up two scroll-reset methods by name on the list base class and calls them
	 * reflectively. A method that is missing or throws is silently skipped, so this call may have
	 * no effect.
	 */
	public void resetScroll() {
		invokeNoArgScrollReset("resetScroll");
		invokeDoubleScrollReset("setScrollY", 0.0D);
	}

	/**
	 * Matching by projectId finds the same project even when it comes from a newer search as a
	 * different object. Only the first match is selected. When nothing matches, neither the
	 * selection nor the callback changes.
	 */
	public void selectResult(ModrinthSearchResult result) {
		for (ModEntry entry : method_25396()) {
			if (entry.result.projectId().equals(result.projectId())) {
				method_25313(entry);
				onSelected.accept(entry.result);
				return;
			}
		}
	}

	@Override
	public int method_25322() {
		return Math.max(240, method_25368() - 18);
	}

	@Override
	protected int method_65507() {
		// Returns a position 6 pixels left of the widget's right edge.
		return method_46426() + method_25368() - 6;
	}

	private void invokeNoArgScrollReset(String methodName) {
		try {
			Method method = class_350.class.getDeclaredMethod(methodName);
			method.setAccessible(true);
			method.invoke(this);
		} catch (Exception ignored) {
		}
	}

	private void invokeDoubleScrollReset(String methodName, double value) {
		try {
			Method method = class_350.class.getDeclaredMethod(methodName, double.class);
			method.setAccessible(true);
			method.invoke(this, value);
		} catch (Exception ignored) {
		}
	}

	@Override
	public @Nullable class_364 method_25399() {
		return super.method_25336();
	}

	@Environment(EnvType.CLIENT)
	public class ModEntry extends class_4280.class_4281<ModEntry> {
		private static final int CARD_HEIGHT = 70;

		private final ModrinthSearchResult result;

		private ModEntry(ModrinthSearchResult result) {
			this.result = result;
		}

		@Override
		public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickProgress) {
			int x = method_46426();
			int y = method_46427();
			int entryWidth = method_25368();
			int entryHeight = Math.min(method_25364(), CARD_HEIGHT);
			// Compares the list's selected entry with this entry by identity.
			boolean selected = ModResultWidget.this.method_25334() == this;

			// Selected takes precedence over hovered, which takes precedence over idle. The fill
			// is inset by one pixel inside the border rectangle, so a one-pixel outline remains.
			int border = selected ? 0xFF3D4856 : hovered ? 0xFF36404C : 0xFF27303A;
			int fill = selected ? 0xFF161E27 : hovered ? 0xFF141C25 : 0xFF11171E;
			context.method_25294(x, y, x + entryWidth, y + entryHeight - 1, border);
			context.method_25294(x + 1, y + 1, x + entryWidth - 1, y + entryHeight - 2, fill);

			int iconX = x + 10;
			int iconY = y + 10;
			int iconRight = x + 46;
			int textX = iconRight + 12;
			// Text starts 58 pixels in (10 margin, 36 icon, 12 gap) and gets the remaining width
			// minus 14, never less than 112. For example, a 282-wide card gives 282 - 58 - 14 =
			// 210.
			int textWidth = Math.max(112, entryWidth - (textX - x) - 14);
			renderIcon(context, iconX, iconY);
			context.method_25303(ModResultWidget.this.field_22740.field_1772, trimmed(result.title(), textWidth - 4), textX, y + 8, 0xFFF4F7FB);
			context.method_51433(ModResultWidget.this.field_22740.field_1772, trimmed(result.safeDescription(), textWidth - 4), textX, y + 24, 0xFFB0BBC8, false);
			context.method_51433(ModResultWidget.this.field_22740.field_1772, trimmed(metaLine(textWidth - 4), textWidth - 4), textX, y + 35, 0xFF909EAD, false);

			List<Badge> badges = new ArrayList<>();
			badges.add(new Badge(result.projectTypeEnum().displayName(), badgeColor()));
			// The client-side badge appears only on cards at least 360 wide.
			if (entryWidth >= 360) {
				badges.add(new Badge(result.safeClientSide(), 0xFF16212C));
			}
			drawBadgeRow(context, badges, textX, y + 50, entryWidth - (textX - x) - 14);
		}

		@Override
		public boolean method_25402(class_11909 click, boolean doubleClick) {
			ModResultWidget.this.method_25313(this);
			ModResultWidget.this.onSelected.accept(result);
			return true;
		}

		@Override
		public class_2561 method_37006() {
			return class_2561.method_43470(result.title());
		}

		private void renderIcon(class_332 context, int x, int y) {
			// A null texture falls through to the coloured tile with the type letter centred on
			// it.
			class_2960 texture = ModrinthIconManager.getOrLoad(result.iconUrl(), result.projectId());
			if (texture != null) {
				context.method_25294(x - 1, y - 1, x + 37, y + 37, 0xFF29313A);
				// Draws the texture scaled into a 36-pixel square inside a one-pixel frame.
				context.method_25290(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, 36, 36, 36, 36);
				return;
			}

			context.method_25294(x, y, x + 36, y + 36, iconColor());
			context.method_27534(ModResultWidget.this.field_22740.field_1772, class_2561.method_43470(iconLetter()), x + 18, y + 12, 0xFFF4FFF8);
		}

		/**
		 * Each badge is its text width plus 10, capped at 100, and badges are 6 apart. Drawing
		 * stops at the first badge that would cross the right edge, so any later badges are
		 * skipped.
		 */
		private void drawBadgeRow(class_332 context, List<Badge> badges, int x, int y, int maxWidth) {
			int currentX = x;
			int rightEdge = x + maxWidth;
			for (Badge badge : badges) {
				String text = trimmed(badge.label(), 80);
				int width = Math.min(100, ModResultWidget.this.field_22740.field_1772.method_1727(text) + 10);
				if (currentX + width > rightEdge) {
					break;
				}
				context.method_25294(currentX, y, currentX + width, y + 14, 0xFF2C3540);
				context.method_25294(currentX + 1, y + 1, currentX + width - 1, y + 13, badge.fill());
				context.method_51433(ModResultWidget.this.field_22740.field_1772, text, currentX + 5, y + 3, 0xFFE0E7EF, false);
				currentX += width + 6;
			}
		}

		private String metaLine(int maxWidth) {
			// A missing author shows as "Unknown author"; the caller trims the line again to the
			// same width.
			String base = "By " + safe(result.safeAuthor()) + "  " + formatDownloads(result.downloadCount()) + " downloads";
			return trimmed(base, Math.max(90, maxWidth));
		}

		private String trimmed(String value, int maxWidth) {
			// Null or blank values become "Unknown", so a missing title or description still shows
			// text.
			if (value == null || value.isBlank()) {
				return "Unknown";
			}
			return ModResultWidget.this.field_22740.field_1772.method_27523(value, maxWidth);
		}

		private String safe(String value) {
			return value == null || value.isBlank() ? "Unknown author" : value;
		}

		/**
		 * Uses one decimal and a suffix: 1_234 becomes 1.2K, 2_500_000 becomes 2.5M and 999 stays
		 * 999, but 999_999 becomes 1000.0K. String.format uses the default locale, so the decimal
		 * separator may be a comma.
		 */
		private String formatDownloads(int count) {
			if (count >= 1_000_000) {
				return String.format("%.1fM", count / 1_000_000D);
			}
			if (count >= 1_000) {
				return String.format("%.1fK", count / 1_000D);
			}
			return Integer.toString(count);
		}

		private int iconColor() {
			// These switches list every project type with no default. Adding a constant to the
			// enum stops this code compiling until each switch handles it.
			return switch (result.projectTypeEnum()) {
				case MOD -> 0xFF193C2A;
				case RESOURCE_PACK -> 0xFF725629;
				case SHADER -> 0xFF1F3449;
				case MODPACK -> 0xFF4A2B3E;
			};
		}

		private int badgeColor() {
			return switch (result.projectTypeEnum()) {
				case MOD -> 0xFF1A232C;
				case RESOURCE_PACK -> 0xFF40301A;
				case SHADER -> 0xFF202A3E;
				case MODPACK -> 0xFF2E2230;
			};
		}

		private String iconLetter() {
			return switch (result.projectTypeEnum()) {
				case MOD -> "M";
				case RESOURCE_PACK -> "R";
				case SHADER -> "S";
				case MODPACK -> "P";
			};
		}
	}

	/**
	 * Badge text and inner fill colour; drawBadgeRow fixes the outline and text colours.
	 */
	@Environment(EnvType.CLIENT)
	private record Badge(String label, int fill) {
	}
}
