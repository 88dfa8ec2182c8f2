// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PlayerConnection): keeps the packets sent to a player, in order.
package net.minecraft.server.v1_16_R2;

import java.util.ArrayList;
import java.util.List;

public class PlayerConnection {
    public final EntityPlayer player;
    public final List<Packet<?>> sent = new ArrayList<>();

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet<?> packet) {
        sent.add(packet);
    }
}
