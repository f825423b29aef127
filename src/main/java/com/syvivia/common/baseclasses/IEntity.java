/*
 * An empty marker type; IBaseFragmentInteractionListener passes items of this type.
 */
package com.syvivia.common.baseclasses;

public interface IEntity {
}
