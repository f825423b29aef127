/*
 * Receives an IEntity item picked from a list fragment.
 */
package com.syvivia.common.baseclasses;

public interface IBaseFragmentInteractionListener {
    void onListFragmentInteraction(IEntity item);
}
