// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.attribute.CraftAttributeInstance): an attribute's base
// value and modifiers; the value is computed as the server does and kept within the attribute's range.
package org.bukkit.craftbukkit.v1_16_R2.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class CraftAttributeInstance implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public CraftAttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        // The default is the first base value here, unlike CraftBukkit, which gives the
        // attribute's own default.
        this.defaultValue = baseValue;
        this.baseValue = baseValue;
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        baseValue = value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers.values());
    }

    /** One modifier per UUID: adding a second one with the same UUID fails, as on the server. */
    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifier == null) {
            throw new IllegalArgumentException("modifier");
        }
        if (modifiers.containsKey(modifier.getUniqueId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getUniqueId(), modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        if (modifier == null) {
            throw new IllegalArgumentException("modifier");
        }
        modifiers.remove(modifier.getUniqueId());
    }

    /** base + ADD_NUMBER amounts; then + that sum times each ADD_SCALAR; then times (1 + each MULTIPLY_SCALAR_1). */
    @Override
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                value += m.getAmount();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                result += value * m.getAmount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                result *= 1.0 + m.getAmount();
            }
        }
        return Math.min(Math.max(result, min()), max());
    }

    @Override
    public double getDefaultValue() {
        return defaultValue;
    }

    private double min() {
        switch (attribute) {
            case GENERIC_MAX_HEALTH:
                return 1;
            default:
                // Luck also gets 0 here, where the server's range for it starts at -1024.
                return 0;
        }
    }

    private double max() {
        switch (attribute) {
            case GENERIC_KNOCKBACK_RESISTANCE:
                return 1;
            case GENERIC_ARMOR:
                return 30;
            case GENERIC_ARMOR_TOUGHNESS:
                return 20;
            case GENERIC_FOLLOW_RANGE:
            case GENERIC_ATTACK_DAMAGE:
                return 2048;
            default:
                // Attack knockback, horse jump strength and zombie reinforcements also get 1024
                // here, while the server caps them at 5, 2 and 1.
                return 1024;
        }
    }
}
