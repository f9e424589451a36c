/*
 * Gives fragments a fixed view setup and forwards bar and photo requests to the host activity.
 * onCreateView inflates the layout and then calls findViewById and setClickEvent on the same root
 * before returning it. The helpers cast requireActivity() to BaseActivity, so they need the
 * fragment to be attached to such a host. The photo result therefore goes to the host's callback
 * field, which is shared with the host's own requests.
 */
package invoice.alsfox.invoicefromphone.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import invoice.alsfox.invoicefromphone.callback.PhotoCallback;

/**
 * Base of every fragment. All hosts are BaseActivity screens, so the bar and photo helpers go to
 * the host.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Read once per onCreateView.
     */
    public abstract int setLayoutId();

    // 绑定控件，root为inflate出来的根布局
    public abstract void findViewById(View root);

    // 设置点击事件，在findViewById之后调用
    public abstract void setClickEvent(View root);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The container is only used for layout params.
        View view = inflater.inflate(setLayoutId(), container, false);
        findViewById(view);
        setClickEvent(view);
        return view;
    }

    /**
     * requireActivity() throws if the fragment is not attached, so these helpers are for use while
     * the fragment is attached.
     */
    protected void enableDarkBar(boolean darkStatusBar, boolean darkNavigationBar) {
        ((BaseActivity) requireActivity()).enableDarkBar(darkStatusBar, darkNavigationBar);
    }

    protected void photograph() {
        ((BaseActivity) requireActivity()).photograph();
    }

    protected void selectPhoto() {
        ((BaseActivity) requireActivity()).selectPhoto();
    }

    protected void transPhotoPathCallback(PhotoCallback callback) {
        ((BaseActivity) requireActivity()).transPhotoPathCallback(callback);
    }
}
