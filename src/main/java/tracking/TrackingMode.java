/*
 * Plain enum constants with no fields or methods of their own.
 */
package tracking;

/**
 * What a drag on a GL view does.
 */
public enum TrackingMode {
    TM_NONE,
    TM_SPIN,
    TM_PAN,
    TM_ZOOM
}
