package app.ranges;

/**
 * Base of the range helper classes.
 */
class RangeOps {
}
