/*
 * Activity that hosts a dialog-style flow as an ordinary fragment, chosen by the DIALOG_NAME
 * intent extra. On first creation it puts the matching fragment into frameFragmentContainer and
 * onto the back stack. Back presses go to that fragment if it implements IOnBackPressedListener.
 * When told a dialog was dismissed, it sets result code 1012 and finishes.
 */
package com.elladex.ui.base.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elladex.R;
import com.elladex.listeners.DialogDismissedListener;
import com.elladex.ui.base.BaseActivity;
import com.elladex.ui.referafriend.ReferAFriendInviteFriendsFragment;

public class DialogContainerActivity extends BaseActivity implements DialogDismissedListener
{
    private String mDialogName;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        registerLoadingPanel();
        Intent intent = getIntent();
        // The extra must be present on first creation, because switching on a null String throws
        // NullPointerException.
        mDialogName = intent.getStringExtra("DIALOG_NAME");

        // A recreated container keeps its restored fragment and back stack.
        if (savedInstanceState != null)
        {
            return;
        }

        // Any unrecognised name adds no fragment and leaves the container empty.
        switch (mDialogName)
        {
             case "REFER_A_FRIEND_DIALOG":
                 // DIALOG_FROM_LEFT_MENU defaults to false when the extra is absent.
                 switchToNewFragment(ReferAFriendInviteFriendsFragment.newInstance(true, intent.getBooleanExtra("DIALOG_FROM_LEFT_MENU", false)), true);
                 break;
        }
    }


    @Override
    public void onBackPressed()
    {
        // The first fragment is added to the back stack, so the count is already 1 and a listener
        // fragment receives the very first back press.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportFragmentManager().findFragmentById(R.id.frameFragmentContainer) instanceof IOnBackPressedListener)
        {
            ((IOnBackPressedListener) getSupportFragmentManager().findFragmentById(R.id.frameFragmentContainer)).onBackButtonPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogDismissed(Dialog dialog)
    {
        // The caller receives result code 1012 before the activity closes.
        setResult(1012);
        finish();
    }



    /**
     * Replaces the fragment in the container
     *
     * @param nextFragment fragment to be switched to
     */
    private void switchToNewFragment(Fragment nextFragment, boolean isOnTop)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameFragmentContainer, nextFragment);

        if (isOnTop)
        {
            // replace was given no tag, so the back-stack entry name is null.
            fragmentTransaction.addToBackStack(nextFragment.getTag());
        }

        fragmentTransaction.commit();

        // Running the transaction at once puts the fragment in place before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }


    public interface IOnBackPressedListener
    {
        void onBackButtonPressed();
    }

}
