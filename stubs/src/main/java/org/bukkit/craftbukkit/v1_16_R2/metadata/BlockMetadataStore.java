// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.metadata.BlockMetadataStore): metadata of every block, kept by the server.
package org.bukkit.craftbukkit.v1_16_R2.metadata;

import org.bukkit.block.Block;
import org.bukkit.metadata.MetadataStoreBase;

public class BlockMetadataStore extends MetadataStoreBase<Block> {
    @Override
    protected String disambiguate(Block subject, String metadataKey) {
        return subject.getWorld().getUID() + ":" + subject.getX() + ":" + subject.getY() + ":" + subject.getZ() + ":" + metadataKey;
    }
}
