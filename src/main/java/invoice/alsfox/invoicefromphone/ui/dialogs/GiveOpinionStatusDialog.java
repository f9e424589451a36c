/*
 * Shows a star-rating prompt whose message and face icon change as the user picks stars. Once a
 * rating above zero is chosen, the rate button opens the app's Play Store page. show builds a new
 * dialog on each call, stores its views in static fields, sets the starting state, then attaches
 * the close, rate and rating-change listeners. The listeners read those static fields, which each
 * later show call replaces.
 */
package invoice.alsfox.invoicefromphone.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import invoice.alsfox.invoicefromphone.R;

public class GiveOpinionStatusDialog {
    private static TextView mTvOpinionInitial;
    private static TextView mTvRatignedTip1;
    private static TextView mTvRatignedTip2;
    private static ScaleRatingBar mSrbRating;
    private static TextView mTvRatingUs;
    private static ImageView mIvDialogHighOpinionIcon;
    private static ImageView mIvDialogClose;

    public static void show(Context context) {

        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_high_opinion_status, null);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();

        mTvOpinionInitial = view.findViewById(R.id.tv_opinion_initial);
        mTvRatignedTip1 = view.findViewById(R.id.tv_ratigned_tip1);
        mTvRatignedTip2 = view.findViewById(R.id.tv_ratigned_tip2);
        mSrbRating = view.findViewById(R.id.srb_rating);
        mTvRatingUs = view.findViewById(R.id.tv_rating_us);
        mIvDialogHighOpinionIcon = view.findViewById(R.id.iv_dialog_high_opinion_icon);
        mIvDialogClose = view.findViewById(R.id.iv_dialog_close);

        // The starting state shows the initial prompt and hides both tips. The rate button's
        // enabled state and background come from the layout until the rating first changes.
        mTvOpinionInitial.setVisibility(View.VISIBLE);
        mTvRatignedTip1.setVisibility(View.INVISIBLE);
        mTvRatignedTip2.setVisibility(View.INVISIBLE);

        mIvDialogClose.setOnClickListener(view1 -> dialog.dismiss());

        mTvRatingUs.setOnClickListener(view1 -> {
            try {
                // ACTION_VIEW with the package set to com.android.vending opens the listing only
                // in the Play Store app. If that app is missing, startActivity throws, the
                // exception is printed and the dialog stays open because dismiss is skipped.
                // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=invoice.invoicemakerfree.invoicegenerator.invoices.estimatemaker"));
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mSrbRating.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of exactly 0 resets to the starting state, sets the one-star icon and
                // disables the rate button with the unselected background.
                if (rating == 0) {
                    mTvOpinionInitial.setVisibility(View.VISIBLE);
                    mTvRatignedTip1.setVisibility(View.INVISIBLE);
                    mTvRatignedTip2.setVisibility(View.INVISIBLE);
                    mIvDialogHighOpinionIcon.setImageResource(R.mipmap.icon_1_star);
                    mTvRatingUs.setBackgroundResource(R.drawable.bg_high_opinion_button_unselected);
                    mTvRatingUs.setEnabled(false);
                } else {
                    // Any non-zero rating shows the tips and enables the rate button before the
                    // switch picks the text by the whole-star part.
                    mTvOpinionInitial.setVisibility(View.INVISIBLE);
                    mTvRatignedTip1.setVisibility(View.VISIBLE);
                    mTvRatignedTip2.setVisibility(View.VISIBLE);
                    mTvRatingUs.setBackgroundResource(R.drawable.bg_high_opinion_button_selected);
                    mTvRatingUs.setEnabled(true);
                    // The cast truncates, so 3.5 gives case 3, "NOT GOOD" and icon_4_star; the
                    // icon number is always one above the case. Ratings 1 to 3 ask for feedback,
                    // while 4 and 5 say thanks. A rating below 1, such as 0.5, lands in case 0, so
                    // the tips show whatever text they held before.
                    switch ((int) rating) {
                        case 0:
                            break;
                        case 1:
                            mTvRatignedTip1.setText("NOT  GOOD");
                            mTvRatignedTip2.setText("Please  give  us  some  feedback");
                            mIvDialogHighOpinionIcon.setImageResource(R.mipmap.icon_2_star);
                            break;
                        case 2:
                            mTvRatignedTip1.setText("NOT  GOOD");
                            mTvRatignedTip2.setText("Please  give  us  some  feedback");
                            mIvDialogHighOpinionIcon.setImageResource(R.mipmap.icon_3_star);
                            break;
                        case 3:
                            mTvRatignedTip1.setText("NOT  GOOD");
                            mTvRatignedTip2.setText("Please  give  us  some  feedback");
                            mIvDialogHighOpinionIcon.setImageResource(R.mipmap.icon_4_star);
                            break;
                        case 4:
                            mTvRatignedTip1.setText("I  LIKE  IT");
                            mTvRatignedTip2.setText("Thanks  for  your  feedback");
                            mIvDialogHighOpinionIcon.setImageResource(R.mipmap.icon_5_star);
                            break;
                        case 5:
                            mTvRatignedTip1.setText("I  LIKE  IT");
                            mTvRatignedTip2.setText("Thanks  for  your  feedback");
                            mIvDialogHighOpinionIcon.setImageResource(R.mipmap.icon_6_star);
                            break;
                    }
                }
            }
        });

    }
}
