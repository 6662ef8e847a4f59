// Stand-in for Minecraft 1.21.11's NarrationMessageBuilder (class_6382): narrates nothing.
package net.minecraft;

public interface class_6382 {
}
