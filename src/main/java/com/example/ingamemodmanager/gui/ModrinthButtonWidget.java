/*
 * Draws a flat two-tone button whose border, fill and text colors depend on its Variant and
 * current state, and runs a callback when clicked. Each frame the render method asks the three
 * color helpers for colors, paints the border color over the full bounds and the fill color just
 * inside it, then draws the message centered. The selected flag is only changed from outside,
 * through setSelected.
 */
package com.example.ingamemodmanager.gui;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class ModrinthButtonWidget extends class_339 {
    /**
     * May be null; a click then does nothing at all, not even the sound.
     */
    private final Consumer<ModrinthButtonWidget> onPress;
    private final Variant variant;
    /**
     * Affects only which colors are chosen; a selected button still fires its callback.
     */
    private boolean selected;

    public ModrinthButtonWidget(int x, int y, int width, int height, class_2561 message, Variant variant, Consumer<ModrinthButtonWidget> onPress) {
        super(x, y, width, height, message);
        this.variant = variant;
        this.onPress = onPress;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectedState() {
        return selected;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = this.method_46426();
        int y = this.method_46427();
        int border = this.borderColor();
        int fill = this.fillColor();
        int text = this.textColor();

        // The second rectangle is inset by one pixel on every side, so only a one-pixel frame of
        // the border color stays visible.
        context.method_25294(x, y, x + this.field_22758, y + this.field_22759, border);
        context.method_25294(x + 1, y + 1, x + this.field_22758 - 1, y + this.field_22759 - 1, fill);

        // The x passed is the horizontal midpoint, and y is offset by (height - 8) / 2, so a
        // 20-pixel-tall button starts its text 6 pixels down.
        context.method_27534(
                class_310.method_1551().field_1772,
                this.method_25369(),
                x + this.field_22758 / 2,
                y + (this.field_22759 - 8) / 2,
                text
        );
    }

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        if (this.field_22763 && this.onPress != null) {
            this.method_25354(class_310.method_1551().method_1483());
            this.onPress.accept(this);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
        this.method_37021(builder);
    }

    /**
     * The checks run in priority order, and the first match wins: field_22763 false, then
     * method_25370 (PRIMARY only), then selected, then field_22762, then the variant default.
     */
    private int borderColor() {
        if (!this.field_22763) {
            return 0xFF252D36;
        }
        if (this.method_25370() && this.variant == Variant.PRIMARY) {
            return 0xFF1AB85E;
        }
        if (this.selected) {
            return this.variant == Variant.PRIMARY ? 0xFF18B65C : 0xFF3A4653;
        }
        if (this.field_22762) {
            return this.variant == Variant.PRIMARY ? 0xFF1CC362 : 0xFF424D5A;
        }
        return switch (this.variant) {
            case PRIMARY -> 0xFF189F53;
            case TAB, FILTER, GHOST -> 0xFF2D3742;
        };
    }

    private int fillColor() {
        if (!this.field_22763) {
            return 0xFF131920;
        }
        if (this.selected) {
            return switch (this.variant) {
                case PRIMARY -> 0xFF127641;
                case TAB -> 0xFF17202A;
                case FILTER -> 0xFF161E27;
                case GHOST -> 0xFF151D25;
            };
        }
        return switch (this.variant) {
            case PRIMARY -> this.field_22762 ? 0xFF19964E : 0xFF157E43;
            case TAB -> this.field_22762 ? 0xFF1A222B : 0xFF141B23;
            case FILTER -> this.field_22762 ? 0xFF171F28 : 0xFF121920;
            // Only this resting GHOST fill has alpha 0x30 instead of 0xFF, so the background shows
            // through until field_22762 is set.
            case GHOST -> this.field_22762 ? 0xFF151D25 : 0x30151D25;
        };
    }

    private int textColor() {
        if (!this.field_22763) {
            return 0xFF6F7885;
        }
        if (this.variant == Variant.PRIMARY) {
            return 0xFFF5FFF8;
        }
        if (this.selected) {
            return 0xFFF1F5F9;
        }
        // PRIMARY text returned above keeps one color in every enabled state, while the other
        // variants brighten here.
        return this.field_22762 || this.method_25370() ? 0xFFF2F6FA : 0xFFD5DDE8;
    }

    @Environment(EnvType.CLIENT)
    public enum Variant {
        PRIMARY,
        TAB,
        FILTER,
        GHOST
    }
}
