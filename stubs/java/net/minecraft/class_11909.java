// Stand-in for Minecraft 1.21.11's Click (class_11909): position and mouse button.
package net.minecraft;

public record class_11909(double x, double y, int button) {
}
