package com.fenmetix.libopensdk.api;

/**
 * Turns a server reply into its model; null when the reply can't be read.
 */
public interface ApiHandler {
    Object handle(String json);
}
