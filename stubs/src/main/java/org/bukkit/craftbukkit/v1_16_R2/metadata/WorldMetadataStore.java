// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.metadata.WorldMetadataStore): metadata of every world, kept by the server.
package org.bukkit.craftbukkit.v1_16_R2.metadata;

import org.bukkit.World;
import org.bukkit.metadata.MetadataStoreBase;

public class WorldMetadataStore extends MetadataStoreBase<World> {
    @Override
    protected String disambiguate(World subject, String metadataKey) {
        return subject.getUID().toString() + ":" + metadataKey;
    }
}
