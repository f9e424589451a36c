/*
 * Activity result contract that starts AddItemActivity with no input and turns its reply into an
 * Item; createIntent runs at launch and parseResult when that activity finishes.
 */
package invoice.alsfox.invoicefromphone.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import invoice.alsfox.invoicefromphone.db.Item;
import invoice.alsfox.invoicefromphone.ui.activities.items.AddItemActivity;

public class SaveItemContract extends ActivityResultContract<Void, Item> {

    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return new Intent(context, AddItemActivity.class);
    }

    @Override
    public Item parseResult(int resultCode, @Nullable Intent intent) {
        // Only RESULT_OK reads and casts the serializable "item" extra; a cancelled or any other
        // result code returns null, so callers must check for null.
        if (resultCode == Activity.RESULT_OK) {
            return (Item) intent.getSerializableExtra("item");
        }
        return null;
    }

}
