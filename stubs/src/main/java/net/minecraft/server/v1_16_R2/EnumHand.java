// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EnumHand): only the constants this plug-in names.
package net.minecraft.server.v1_16_R2;

public enum EnumHand {
    MAIN_HAND, OFF_HAND
}
