// Stand-in for Minecraft 1.21.11's SoundManager (class_1144): plays nothing.
package net.minecraft;

public class class_1144 {
}
