/*
 * Activity result contract that starts AddClientActivity with no input and turns its reply into a
 * Client; launching through an ActivityResultLauncher calls createIntent, and parseResult runs
 * when that activity finishes.
 */
package invoice.alsfox.invoicefromphone.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import invoice.alsfox.invoicefromphone.db.Client;
import invoice.alsfox.invoicefromphone.ui.activities.clients.AddClientActivity;

public class SaveClientContract extends ActivityResultContract<Void, Client> {

    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return new Intent(context, AddClientActivity.class);
    }

    @Override
    public Client parseResult(int resultCode, @Nullable Intent intent) {
        // Only RESULT_OK reads and casts the serializable "client" extra; a cancelled or any other
        // result code returns null, so callers must check for null.
        if (resultCode == Activity.RESULT_OK) {
            return (Client) intent.getSerializableExtra("client");
        }
        return null;
    }

}
