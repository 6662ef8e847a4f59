// Stand-in for Minecraft 1.21.11's AbstractTexture (class_1044).
package net.minecraft;

public abstract class class_1044 {
}
