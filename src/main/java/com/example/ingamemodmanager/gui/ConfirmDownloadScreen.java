/*
 * Modal screen that dims the whole view and draws a centred panel with the title, a fixed restart
 * warning and up to three wrapped lines of body text. Below them sit confirm and cancel buttons.
 * Both buttons and the close action switch back to the parent screen, and only confirm then runs
 * the callback. Button positions in init and the panel drawn in render both derive from the same
 * 86-pixel offset above centre, so the two must change together.
 */
package com.example.ingamemodmanager.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Styled modal confirmation dialog used before starting a download.
 */
@Environment(EnvType.CLIENT)
public class ConfirmDownloadScreen extends class_437 {
	/**
	 * Colours are 0xAARRGGBB. BG has alpha 0xCC, so it is partly transparent, while the panel and
	 * text colours are opaque.
	 */
	private static final int BG = 0xCC0B1016;
	private static final int PANEL_BORDER = 0xFF2A3440;
	private static final int PANEL_FILL = 0xFF121920;
	private static final int MUTED = 0xFF9EABB8;
	private static final int WARNING = 0xFFE3BE70;

	private final class_437 parent;
	private final Runnable onConfirm;
	private final class_2561 body;
	private final class_2561 confirmLabel;

	public ConfirmDownloadScreen(class_437 parent, Runnable onConfirm, class_2561 title, class_2561 body, class_2561 confirmLabel) {
		super(title);
		this.parent = parent;
		this.onConfirm = onConfirm;
		this.body = body;
		this.confirmLabel = confirmLabel;
	}

	@Override
	protected void method_25426() {
		int centerX = field_22789 / 2;
		int panelTop = field_22790 / 2 - 86;
		// For example, a 240-high window gives panelTop 120 - 86 = 34 and buttons at y 144, inside
		// the panel whose bottom render puts at 34 + 152 = 186.
		int buttonsY = panelTop + 110;
		// The parent screen is restored before onConfirm runs, so a callback that opens another
		// screen is not immediately replaced by the parent.
		method_37063(new ModrinthButtonWidget(centerX - 116, buttonsY, 108, 22, confirmLabel, ModrinthButtonWidget.Variant.PRIMARY, button -> {
			if (field_22787 != null) {
				field_22787.method_1507(parent);
			}
			onConfirm.run();
		}));
		method_37063(new ModrinthButtonWidget(centerX + 8, buttonsY, 108, 22, class_2561.method_43470("Cancel"), ModrinthButtonWidget.Variant.FILTER, button -> method_25419()));
	}

	/**
	 * Cancel also calls this. It returns to the parent without running the callback, and does
	 * nothing if no client is attached.
	 */
	@Override
	public void method_25419() {
		if (field_22787 != null) {
			field_22787.method_1507(parent);
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// The panel is at most 380 wide and keeps a 20-pixel margin on narrow windows. For
		// example, a 300-wide window gives width 260, left 20 and right 280.
		int panelWidth = Math.min(380, field_22789 - 40);
		int left = field_22789 / 2 - panelWidth / 2;
		int right = left + panelWidth;
		int top = field_22790 / 2 - 86;
		int bottom = top + 152;

		context.method_25294(0, 0, field_22789, field_22790, BG);
		context.method_25294(left, top, right, bottom, PANEL_BORDER);
		context.method_25294(left + 1, top + 1, right - 1, bottom - 1, PANEL_FILL);

		context.method_27534(field_22793, field_22785, field_22789 / 2, top + 18, 0xFFF1F5F9);
		context.method_27534(field_22793, class_2561.method_43470("Minecraft will need a restart afterwards."), field_22789 / 2, top + 38, WARNING);

		drawWrapped(context, body.getString(), left + 22, top + 60, panelWidth - 44, 3, MUTED);
		// Calling super last draws the buttons over the panel.
		super.method_25394(context, mouseX, mouseY, delta);
	}

	/**
	 * Each pass draws the longest prefix that fits maxWidth, moves down by the font height plus 2,
	 * and drops that prefix and the surrounding whitespace. Null or blank text draws nothing. An
	 * empty prefix ends the loop, so it cannot spin when not even one character fits.
	 */
	private void drawWrapped(class_332 context, String text, int x, int y, int maxWidth, int maxLines, int color) {
		int currentY = y;
		String remaining = text == null ? "" : text.trim();
		int lines = 0;
		while (!remaining.isEmpty() && lines < maxLines) {
			String line = field_22793.method_27523(remaining, maxWidth);
			if (line.isEmpty()) {
				break;
			}

			// This applies only on the last allowed line (the third when maxLines is 3) when text
			// remains beyond it. The line is cut shorter to fit "..." and drawing stops there.
			if (lines == maxLines - 1 && line.length() < remaining.length()) {
				// Leave room for the ellipsis on the last visible line
				line = field_22793.method_27523(line, maxWidth - field_22793.method_1727("...")) + "...";
				context.method_51433(field_22793, line, x, currentY, color, false);
				return;
			}

			context.method_51433(field_22793, line, x, currentY, color, false);
			currentY += field_22793.field_2000 + 2;
			// The prefix length is a valid cut point because the drawn line is a prefix of
			// remaining.
			remaining = remaining.substring(line.length()).trim();
			lines++;
		}
	}
}
