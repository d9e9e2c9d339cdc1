package com.melriza.prismatoids.social;

/**
 * Marker for the platform bridge handed to SnapshotManager.
 */
public interface ServicesBridge {
    
}
