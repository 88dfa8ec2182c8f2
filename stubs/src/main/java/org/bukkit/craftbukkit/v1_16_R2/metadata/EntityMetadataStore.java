// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.metadata.EntityMetadataStore): metadata of every entity, kept by the server.
package org.bukkit.craftbukkit.v1_16_R2.metadata;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataStoreBase;

public class EntityMetadataStore extends MetadataStoreBase<Entity> {
    @Override
    protected String disambiguate(Entity subject, String metadataKey) {
        return subject.getUniqueId().toString() + ":" + metadataKey;
    }
}
