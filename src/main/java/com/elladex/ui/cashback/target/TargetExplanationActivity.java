/*
 * Shows what the user's cashback bonus challenge involves, and every way out goes through
 * onBackPressed, which plays a slide-down exit. initViews reads the bonus from the data manager.
 * When there is no bonus or it has no challenge, the screen runs in teaser mode with a placeholder
 * Challenge named CashbackTeaser, and that flag sets both the subtitle and the keep-trading
 * button. The title, subtitle and three explainer lines come from the resource manager for the
 * chosen challenge.
 */
package com.elladex.ui.cashback.target;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.managers.NotificationsManager;
import com.elladex.models.Bonus;
import com.elladex.models.Challenge;
import com.elladex.ui.base.BaseActivity;
import com.elladex.utils.ResourceUtils;

import java.util.Date;

public class TargetExplanationActivity extends BaseActivity {

	private final static String CASHBACK_TEASER_NAME = "CashbackTeaser";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.target_explanation);
		initViews();
	}

	private void initViews() {
		Bonus bonus = getDataManager().getCashbackBonus();
		Challenge challenge;
		// Teaser mode covers a null bonus, so later steps may read bonus only when this is false.
		boolean isCashbackTeaser = (bonus == null) || (bonus.getChallenge() == null);
        if (isCashbackTeaser) {
            challenge = new Challenge(CASHBACK_TEASER_NAME);
        } else {
            challenge = bonus.getChallenge();
        }
		Button btnCollapse = (Button) findViewById(R.id.btnCollapse);
		btnCollapse.setOnClickListener(closeActivityListener);
		TextView txtExplanationTitle = (TextView) findViewById(R.id.txtExplanationTitle);
		TextView txtExplanationSubtitle = (TextView) findViewById(R.id.txtExplanationSubtitle);
		TextView txtLineOne = (TextView) findViewById(R.id.txtLineOne);
		TextView txtLineTwo = (TextView) findViewById(R.id.txtLineTwo);
		TextView txtLineThree = (TextView) findViewById(R.id.txtLineThree);
		Button btnTutorial = (Button) findViewById(R.id.btnSeeTutorial);
        String subtitleKey ; //subtitle labels
        if(isCashbackTeaser) {
            subtitleKey = getResourceManager().getCashbackRemainingDays(this, challenge, 0);
        } else {
            // Whole hours left, from integer division of the millisecond gap by 3,600,000; the
            // fraction is dropped, so 50.5 hours gives 50, and an expiry already passed gives zero
            // or less.
            long hoursUntilBonusExpire = (bonus.getExpirationDate().getTime() - new Date().getTime())/3600000;
            // Up to 48 hours the time left is shown in hours; above that in whole days, so 50
            // hours becomes 50 / 24 = 2 days.
            if(hoursUntilBonusExpire <= 48) {
                subtitleKey = getResourceManager().getCashbackRemainingHours(this, challenge, (int) hoursUntilBonusExpire);
            } else {
                long daysUntilBonusExpire = hoursUntilBonusExpire/24;
                subtitleKey = getResourceManager().getCashbackRemainingDays(this, challenge, (int)daysUntilBonusExpire);
            }
        }
        txtExplanationSubtitle.setText(ResourceUtils.getHtmlResource(subtitleKey));
		txtExplanationTitle.setText(getResourceManager().getCashbackChallengeName(challenge.getType()).toUpperCase());
		txtLineOne.setText(getResourceManager().getCashbackExplainerLine(this, challenge, 1));
		txtLineTwo.setText(getResourceManager().getCashbackExplainerLine(this, challenge, 2));
		txtLineThree.setText(getResourceManager().getCashbackExplainerLine(this, challenge, 3));
		btnTutorial.setText(ResourceUtils.getHtmlResource(btnTutorial.getText().toString()));
		btnTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only marks the activity to close, so it can still serve as the context
				// for the tutorial dialog on the next line.
				finish();
				getDialogManager().showCashbackTutorial(TargetExplanationActivity.this, true, false);
			}
		});
		setKeepTradingButton(isCashbackTeaser);
    }

	private void setKeepTradingButton(boolean isCashBackTeaser) {
		Button btnKeepTrading = (Button) findViewById(R.id.btnKeepTrading);
		String keepTradingText = getResourceManager().getResource(this, R.string.mo_keep_trading);
		View.OnClickListener onClickListener = this.closeActivityListener;

		if (isCashBackTeaser) {
			// Read once and captured by the listener, so the result code reflects the guest state
			// at the time the screen was built.
			final boolean isGuest = getStateManager().getIsGuest();
			// Key is CashbackTeaser_teaser_button_register for guests and
			// CashbackTeaser_teaser_button_deposit otherwise, with the keep-trading text passed as
			// the second argument.
			keepTradingText = getResourceManager().getResource(CASHBACK_TEASER_NAME + (isGuest ? "_teaser_button_register" : "_teaser_button_deposit"), keepTradingText);

			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent();
					// result codes: 1007 = register, 1008 = deposit
					int resultCode = isGuest ? 1007 : 1008;
					// The result must be set before onBackPressed finishes the activity, or the
					// caller would not receive it.
					setResult(resultCode, resultIntent);
					onBackPressed();
				}
			};
		}

		btnKeepTrading.setText(keepTradingText);
		btnKeepTrading.setOnClickListener(onClickListener);
	}

	private final View.OnClickListener closeActivityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after finishing so the exit uses the slide-down animation.
		overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
	}
	
	@Override
	public void onNotificationReceived(NotificationsManager.NotificationType type) {
		super.onNotificationReceived(type);
		// Each of these three types closes the screen so it stops showing bonus details that have
		// changed; other types get only the base handling.
		switch(type) {
		case CashbackBonusAchieved:
		case CashbackBonusAmountChanged:
		case CashbackBonusExpired: {
			onBackPressed();
			break;
		}
		default: {
			//do nothing
		}
		}
	}

}
