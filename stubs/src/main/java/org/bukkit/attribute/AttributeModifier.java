// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeModifier): a named amount applied by an operation.
package org.bukkit.attribute;

import java.util.UUID;

/**
 * Has no equipment slot, unlike Bukkit's modifier, which can be bound to one and also compares it
 * in equals.
 */
public class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        if (uuid == null || name == null || operation == null) {
            throw new IllegalArgumentException("UUID, name and operation cannot be null");
        }
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AttributeModifier)) {
            return false;
        }
        AttributeModifier mod = (AttributeModifier) other;
        return uuid.equals(mod.uuid) && name.equals(mod.name) && amount == mod.amount && operation == mod.operation;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(uuid, name, amount, operation);
    }

    @Override
    public String toString() {
        return "AttributeModifier{uuid=" + uuid + ", name=" + name + ", operation=" + operation + ", amount=" + amount + "}";
    }

    public enum Operation {
        ADD_NUMBER,
        ADD_SCALAR,
        MULTIPLY_SCALAR_1
    }
}
