/*
 * The progress dialog is built lazily on the first showProgressDialog and reused afterwards, with
 * only its message changing. hideProgressDialog does nothing before the first show or while the
 * dialog is hidden. onCancel is empty here.
 */
package authentication;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.peltemex.utilities.UtilitiesBaseActivity;

/**
 * Base of the app's screens: one cancellable progress dialog. Subclasses hear of a cancel through
 * onCancel.
 */
public class BaseActivity extends UtilitiesBaseActivity implements DialogInterface.OnCancelListener {
    private ProgressDialog mProgressDialog;

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setOnCancelListener(this);
        }
        // Set on every call, so a dialog that is already showing switches to the new text.
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
