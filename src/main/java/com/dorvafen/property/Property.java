package com.dorvafen.property;

/**
 * A named accessor for a value of type V held by objects of type T. Read-only unless
 * {@link #set(Object, Object)} is overridden.
 */
public abstract class Property<T, V> {

    private final String mName;

    private final Class<V> valueType;

    /**
     * A constructor for this property.
     *
     * @param valueType Type of the property value
     * @param mName Name of the property
     */
    public Property(Class<V> valueType, String mName) {
        this.mName = mName;
        this.valueType = valueType;
    }

    /**
     * Writes are rejected by default, so a subclass that only implements get stays read-only.
     * Override this method to make the property writable.
     */
    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }


    public abstract V get(T object);

    public String getName() {
        return mName;
    }
}
