// Stand-in for LoopView's OnItemSelectedListener (LoopView is not served by the registries): the
// callback the app's wheel dialogs implement, written for this project.
package com.weigan.loopview;

/**
 * Told when a user's drag or tap on a {@link LoopView} has come to rest.
 */
public interface OnItemSelectedListener {

    /**
     * @param index the position, in the wheel's items, of the item now in the centre
     */
    void onItemSelected(int index);
}
