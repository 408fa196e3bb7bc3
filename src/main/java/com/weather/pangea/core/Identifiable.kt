package com.weather.pangea.core

/**
 * Something with a unique [id].
 */
public interface Identifiable {
    /**
     * Stack keys items by this; an item added with the same id replaces the other.
     */
    public val id: String
}
