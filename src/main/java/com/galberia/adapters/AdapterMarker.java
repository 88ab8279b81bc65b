package com.galberia.adapters;

/**
 * Purely marker interface. Intentionally left blank.
 *
 */

public interface AdapterMarker {

}
