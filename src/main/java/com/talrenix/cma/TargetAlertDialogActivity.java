package com.talrenix.cma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * Opening it starts a chooser for a feedback email. The activity sets no layout of its own and
 * closes once the chooser is up.
 */
public class TargetAlertDialogActivity extends Activity {


    AlertDialog.Builder mAlertDlgBuilder;
    AlertDialog mAlertDialog;
    Button mCancelBtn, mOKBtn;
    View mDialogView = null;
    private String TAG = "====AlertDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[]TO={"feedback@mail.example"};
        Intent emailIntent=new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,"跳養App使用者意見回報");
        emailIntent.setType("text/plain");
        // The chooser appears even when no app handles the intent, so this start does not fail for
        // lack of a handler.
        startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
        finish();
    }


}
