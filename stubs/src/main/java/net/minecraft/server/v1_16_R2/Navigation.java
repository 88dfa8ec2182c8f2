// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.Navigation): a ground mob's navigation.
package net.minecraft.server.v1_16_R2;

public class Navigation extends NavigationAbstract {
    public Navigation(EntityInsentient mob) {
        super(mob);
    }
}
