package invoice.alsfox.invoicefromphone.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Bottom sheet dialog. The constructor inflates the layout and runs initView at once, so
 * subclasses can use their views right after super(context). Subclasses must not give their view
 * fields initial values: those would run after initView and overwrite it.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(setLayoutId(), null);
        setContentView(view);
        initView(view);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content has no height before it is laid out, so the sheet height is set afterwards.
        window.getDecorView().post(() -> {
            int height = setDialogHeight();
            if (height > 0) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = height;
                window.setAttributes(params);
            }
        });
    }

    protected abstract int setLayoutId();

    // view为布局的根View，此时已经setContentView
    protected abstract void initView(View view);

    // 弹窗高度(px)，布局完成后调用
    protected abstract int setDialogHeight();
}
