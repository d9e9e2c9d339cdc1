/*
 * Four quality settings ordered from NONE up to HIGH.
 */
package app.core;

public enum QualityLevel {
    NONE,
    LOW,
    MIDDLE,
    HIGH
}
