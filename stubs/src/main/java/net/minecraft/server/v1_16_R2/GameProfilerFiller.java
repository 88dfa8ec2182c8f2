// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.GameProfilerFiller): the profiler type goal selectors take.
package net.minecraft.server.v1_16_R2;

public interface GameProfilerFiller {
}
