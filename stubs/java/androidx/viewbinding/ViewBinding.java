// Stand-in for androidx.viewbinding's ViewBinding (not served by the registries): the one member
// that PermissionX 1.7.1's generated binding classes implement, written for this project.
package androidx.viewbinding;

import android.view.View;

/**
 * A generated binding class: it holds the views of one inflated layout.
 */
public interface ViewBinding {

    /**
     * The outermost view of the bound layout.
     */
    View getRoot();
}
