// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EnumItemSlot): only the constants this plug-in names.
package net.minecraft.server.v1_16_R2;

public enum EnumItemSlot {
    MAINHAND, OFFHAND
}
