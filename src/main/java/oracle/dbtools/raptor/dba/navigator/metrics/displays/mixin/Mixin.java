package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

/**
 * Marker interface to group mixin hierarchy.
 */
public interface Mixin {
}
