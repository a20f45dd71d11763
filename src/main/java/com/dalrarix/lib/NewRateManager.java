/*
 * Shows a five-star rating dialog, then opens a second dialog chosen by the score: a store-review
 * prompt for 5 stars, or a feedback form for 1 to 4 stars. Each step is logged as an analytics
 * event through GAUtils, and the outcome is reported to a NewRateListener. showRate writes the
 * first dialog's views into fields, and the inner RateListener and updateRateResultView read those
 * fields along with rate_score. Each call to showRate overwrites those fields, so only the most
 * recently shown dialog is driven by them. Exceptions thrown while a dialog is built are sent to
 * GAUtils and printed, not rethrown.
 */
package com.dalrarix.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrarix.lib.dialog.ThemedAlertDialog;
import com.dalrarix.lib.listeners.NewRateListener;
import com.dalrarix.lib.utils.GAUtils;
import com.dalrarix.lib.utils.Utils;

public class NewRateManager {

	/**
	 * Views of the first dialog, set by showRate and null until it runs; the star listener and
	 * updateRateResultView touch them only after the dialog is shown.
	 */
	private TextView rate_tip, rate_result_tip;
	private Button btn_rate;
	private ImageButton rate_star_1, rate_star_2, rate_star_3, rate_star_4,
			rate_star_5;

	/**
	 * Number of lit stars, from 0 to 5, where 0 means nothing is chosen yet and the rate button
	 * must stay disabled.
	 */
	private int rate_score = 0;

	public NewRateManager(String gaId) {
		// The id goes to the object returned by GAUtils.getInstance(), which every GAUtils call in
		// this class also goes through.
		GAUtils.getInstance().setGaId(gaId);
	}

	/**
	 * Show a dialog with 5 rating stars, and them will be called later, ask for review or ask for feedback.
	 * @param listener NewRateListener The customized listener for Activity/Fragment to handle the status of the 2 more dialogs.
	 */
	public void showRate(final Context context, final NewRateListener listener) {

		try {
			// Each dialog starts with no stars lit.
			rate_score = 0;
			// A "Show" event is logged on every call, before any view is built.
			GAUtils.getInstance().sendEvent100(context, "AppRate_new", "Show",
					"", null);

			ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder(
					context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.lib_dialog_rate, null);

			builder.setView(view);

			// The dialog is created before the click handlers are attached, so each handler can
			// capture it as a final local and dismiss it.
			final Dialog dialog = builder.create();

			rate_tip = (TextView) view.findViewById(R.id.rate_tip);
			rate_result_tip = (TextView) view
					.findViewById(R.id.rate_result_tip);

			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setText(context
					.getString(R.string.lib_new_five_stars_close).toUpperCase());
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed first, then the listener is told that the user
					// closed the flow without rating.
					dialog.dismiss();
					listener.cancelDialog();
				}
			});

			btn_rate = (Button) view.findViewById(R.id.btn_rate);
			// The button starts disabled and grey, matching the rate_score == 0 branch of
			// updateRateResultView; it is enabled once a star is chosen.
			btn_rate.setEnabled(false);
			btn_rate.setTextColor(0xFFBDBDBD);
			btn_rate.setText(context.getString(R.string.lib_rate).toUpperCase());
			btn_rate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// Only a score of 5 passes this test; for example, 4 stars leads to the
					// feedback dialog rather than the review dialog.
					if (rate_score > 4) {
						askForReview(context, listener);
					} else {
						askForFeedback(context, listener);
					}
				}
			});

			rate_star_1 = (ImageButton) view.findViewById(R.id.rate_star_1);
			rate_star_2 = (ImageButton) view.findViewById(R.id.rate_star_2);
			rate_star_3 = (ImageButton) view.findViewById(R.id.rate_star_3);
			rate_star_4 = (ImageButton) view.findViewById(R.id.rate_star_4);
			rate_star_5 = (ImageButton) view.findViewById(R.id.rate_star_5);

			// A single listener serves all five stars and tells them apart by view id.
			RateListener rateListener = new RateListener();
			rate_star_1.setOnClickListener(rateListener);
			rate_star_2.setOnClickListener(rateListener);
			rate_star_3.setOnClickListener(rateListener);
			rate_star_4.setOnClickListener(rateListener);
			rate_star_5.setOnClickListener(rateListener);

			dialog.show();
		} catch (Exception e) {
			// If any step fails, no dialog is shown and the listener gets no callback.
			GAUtils.getInstance().sendException(context,
					"NewRateManager/showRate", e, false);
			e.printStackTrace();
		}
	}

	/**
	 * Tapping star n when the score is already n lowers it to n - 1 and un-lights only star n.
	 * Tapping any other star sets the score to n, lights stars 1 to n and un-lights the rest. For
	 * example, with score 3, tapping star 3 gives score 2 with stars 1 and 2 lit, while tapping
	 * star 5 gives score 5 with all five lit.
	 */
	private class RateListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The flag is set only when the score was 0 before this tap, so the slide plays on the
			// first selection and not when moving between non-zero scores.
			boolean animation = false;
			if (v.getId() == R.id.rate_star_1) {
				// Clearing star 1 brings the score back to 0, and updateRateResultView then
				// restores the prompt and disables the button.
				if (rate_score == 1) {
					rate_score = 0;
					rate_star_1.setImageResource(R.drawable.lib_rate_star);
				} else {
					if (rate_score == 0) {
						animation = true;
					}
					rate_score = 1;
					rate_star_1.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_2.setImageResource(R.drawable.lib_rate_star);
					rate_star_3.setImageResource(R.drawable.lib_rate_star);
					rate_star_4.setImageResource(R.drawable.lib_rate_star);
					rate_star_5.setImageResource(R.drawable.lib_rate_star);
				}
				updateRateResultView(v.getContext(), animation);
			} else if (v.getId() == R.id.rate_star_2) {
				if (rate_score == 2) {
					rate_score = 1;
					rate_star_2.setImageResource(R.drawable.lib_rate_star);
				} else {
					if (rate_score == 0) {
						animation = true;
					}
					rate_score = 2;
					rate_star_1.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_2.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_3.setImageResource(R.drawable.lib_rate_star);
					rate_star_4.setImageResource(R.drawable.lib_rate_star);
					rate_star_5.setImageResource(R.drawable.lib_rate_star);
				}
				updateRateResultView(v.getContext(), animation);
			} else if (v.getId() == R.id.rate_star_3) {
				if (rate_score == 3) {
					rate_score = 2;
					rate_star_3.setImageResource(R.drawable.lib_rate_star);
				} else {
					if (rate_score == 0) {
						animation = true;
					}
					rate_score = 3;
					rate_star_1.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_2.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_3.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_4.setImageResource(R.drawable.lib_rate_star);
					rate_star_5.setImageResource(R.drawable.lib_rate_star);
				}
				updateRateResultView(v.getContext(), animation);
			} else if (v.getId() == R.id.rate_star_4) {
				if (rate_score == 4) {
					rate_score = 3;
					rate_star_4.setImageResource(R.drawable.lib_rate_star);
				} else {
					if (rate_score == 0) {
						animation = true;
					}
					rate_score = 4;
					rate_star_1.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_2.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_3.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_4.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_5.setImageResource(R.drawable.lib_rate_star);
				}
				updateRateResultView(v.getContext(), animation);
			} else if (v.getId() == R.id.rate_star_5) {
				if (rate_score == 5) {
					rate_score = 4;
					rate_star_5.setImageResource(R.drawable.lib_rate_star);
				} else {
					if (rate_score == 0) {
						animation = true;
					}
					rate_score = 5;
					rate_star_1.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_2.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_3.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_4.setImageResource(R.drawable.lib_rate_star_on);
					rate_star_5.setImageResource(R.drawable.lib_rate_star_on);
				}
				updateRateResultView(v.getContext(), animation);
			}
		}

	}

	/**
	 * Change the text when clicking rate stars.
	 */
	private void updateRateResultView(Context context, boolean animation) {
		// A score of 0 skips straight to the else branch, which puts back the dialog's starting
		// view state.
		if (rate_score != 0) {
			String result_str = "";

			// Scores 1 and 2 share one text color, and scores 3 to 5 share another.
			switch (rate_score) {
			case 1:
				result_str = context.getString(R.string.lib_rate_hate_it);
				rate_result_tip.setTextColor(0xFFFD6376);
				break;
			case 2:
				result_str = context.getString(R.string.lib_rate_dislike);
				rate_result_tip.setTextColor(0xFFFD6376);
				break;
			case 3:
				result_str = context.getString(R.string.lib_rate_it_is_ok);
				rate_result_tip.setTextColor(0xFF009688);
				break;
			case 4:
				result_str = context.getString(R.string.lib_rate_like_it);
				rate_result_tip.setTextColor(0xFF009688);
				break;
			case 5:
				result_str = context.getString(R.string.lib_rate_love_it);
				rate_result_tip.setTextColor(0xFF009688);
				break;
			default:
				break;
			}

			rate_result_tip.setText(result_str);

			// The prompt slides left by its own width while the result text slides in from one
			// result-width to the right, both over 600 ms. A TranslateAnimation does not change
			// visibility itself, so the swap happens in onAnimationEnd.
			if (animation) {
				TranslateAnimation translateAnimationOldLeftToRight = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
						-rate_tip.getWidth(), Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0);
				translateAnimationOldLeftToRight.setDuration(600);
				rate_tip.startAnimation(translateAnimationOldLeftToRight);

				TranslateAnimation translateAnimationNewLeftToRight = new TranslateAnimation(
						Animation.ABSOLUTE, rate_result_tip.getWidth(),
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0);
				translateAnimationNewLeftToRight.setDuration(600);
				translateAnimationNewLeftToRight
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// A score cleared during the slide keeps the starting state.
								if (rate_score == 0) {
									return;
								}
								// The rate button stays disabled until this slide finishes, so a
								// rating cannot be submitted during the 600 ms.
								rate_tip.setVisibility(View.INVISIBLE);
								rate_result_tip.setVisibility(View.VISIBLE);
								btn_rate.setEnabled(true);
								btn_rate.setTextColor(0xFF009688);
							}
						});
				rate_result_tip.startAnimation(translateAnimationNewLeftToRight);
			} else {
				// When the score moves between non-zero values, the views swap at once with no
				// animation.
				rate_tip.setVisibility(View.INVISIBLE);
				rate_result_tip.setVisibility(View.VISIBLE);
				btn_rate.setEnabled(true);
				btn_rate.setTextColor(0xFF009688);
			}
		} else {
			rate_tip.setVisibility(View.VISIBLE);
			rate_result_tip.setVisibility(View.INVISIBLE);
			btn_rate.setEnabled(false);
			btn_rate.setTextColor(0xFFBDBDBD);
		}
	}
	
	/**
	 * The 2nd dialog to make people rate to Google Play, if they love the product.
	 */
	private void askForReview(final Context context, final NewRateListener listener) {
		// Second dialog for a 5-star score: cancel reports cancelDialog, and confirm opens the
		// store page and reports rateUs.
		try {
			// The "Like" event is logged when the dialog opens; a later event records which button
			// was pressed.
			GAUtils.getInstance().sendEvent100(context, "AppRate_new", "Like", "", null);
			ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder(
					context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.lib_dialog_rate_to_google_play, null);

			builder.setView(view);

			final Dialog dialog = builder.create();

			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setText(context.getString(R.string.lib_cancel).toUpperCase());
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.cancelDialog();
					// The "NoReview" event is sent after the listener has been notified.
					GAUtils.getInstance().sendEvent100(context, "AppRate_new", "Like", "NoReview", null);
				}
			});

			Button btn_rate = (Button) view.findViewById(R.id.btn_rate);
			btn_rate.setText(context.getString(
					R.string.lib_rate_on_google).toUpperCase());
			btn_rate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The order is: dismiss, log "Review", open the store through
					// Utils.toGooglePlay, then call listener.rateUs.
					dialog.dismiss();
					GAUtils.getInstance().sendEvent100(context, "AppRate_new", "Like", "Review", null);
					Utils.toGooglePlay(context);
					listener.rateUs();
				}
			});

			dialog.show();
		} catch (Exception e) {
			// A failure here comes after the first dialog was already dismissed, so the user sees
			// no dialog and the listener gets no callback.
			GAUtils.getInstance().sendException(context,
					"NewRateManager/asdForReview", e, false);
			e.printStackTrace();
		}
	}

	/**
	 * The 2nd dialog to let people give feedback, if they don't like the product.
	 */
	private void askForFeedback(final Context context, final NewRateListener listener) {
		// Second dialog for a score of 1 to 4: cancel reports cancelDialog, and submit logs each
		// checked reason before reporting haveSendFeedback or manualFeedback.
		try {
			// The "DoNotLike" event is logged when the dialog opens, before the user picks
			// anything.
			GAUtils.getInstance().sendEvent100(context, "AppRate_new", "DoNotLike", "", null);
			ThemedAlertDialog.Builder builder = new ThemedAlertDialog.Builder(
					context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.lib_dialog_rate_feedback, null);

			builder.setView(view);

			final Dialog dialog = builder.create();
			
			// The checkboxes are captured as final locals so the submit handler can read their
			// state when it is pressed, not when the dialog is built.
			final CheckBox option_1 = (CheckBox) view.findViewById(R.id.feedback_option_1);
			final CheckBox option_2 = (CheckBox) view.findViewById(R.id.feedback_option_2);
			final CheckBox option_3 = (CheckBox) view.findViewById(R.id.feedback_option_3);
			final CheckBox option_4 = (CheckBox) view.findViewById(R.id.feedback_option_4);
			final CheckBox option_5 = (CheckBox) view.findViewById(R.id.feedback_option_5);

			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setText(context.getString(R.string.lib_cancel).toUpperCase());
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.cancelDialog();
					// As in askForReview, the cancel event is logged after the listener callback.
					GAUtils.getInstance().sendEvent100(context, "AppRate_new", "DoNotLike", "NoFeedback", null);
				}
			});

			Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
			btn_submit.setText(context.getString(R.string.lib_five_stars_submit).toUpperCase());
			btn_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// A "Feedback" event is logged on every submit, whether or not any box is
					// checked.
					GAUtils.getInstance().sendEvent100(context, "AppRate_new", "DoNotLike", "Feedback", null);
					
					// Each checked option sends its own event, so one submit can log up to five
					// option events.
					if (option_1.isChecked()) {
						GAUtils.getInstance().sendEvent100(context, "AppRate_new", "feeback_option", "bad design", null);
					}
					
					if (option_2.isChecked()) {
						GAUtils.getInstance().sendEvent100(context, "AppRate_new", "feeback_option", "no function", null);
					}
					
					if (option_3.isChecked()) {
						GAUtils.getInstance().sendEvent100(context, "AppRate_new", "feeback_option", "not easy to use", null);
					}
					
					if (option_4.isChecked()) {
						GAUtils.getInstance().sendEvent100(context, "AppRate_new", "feeback_option", "too complicated", null);
					}
					
					if (option_5.isChecked()) {
						GAUtils.getInstance().sendEvent100(context, "AppRate_new", "feeback_option", "bad translation", null);
					}
					
					// If any option is checked, haveSendFeedback is called; for example, checking
					// only option 3 logs one option event and then that callback. With nothing
					// checked, a "nothing checked" event is logged and manualFeedback is called
					// instead.
					if (option_1.isChecked() || 
							option_2.isChecked() || 
							option_3.isChecked() ||
							option_4.isChecked() ||
							option_5.isChecked()) {						
						listener.haveSendFeedback();
					} else {
						GAUtils.getInstance().sendEvent100(context, "AppRate_new", "feeback_option", "nothing checked", null);
						listener.manualFeedback();
					}
				}

			});

			dialog.show();
		} catch (Exception e) {
			// As in askForReview, a failure leaves the user with no dialog and the listener with
			// no callback.
			GAUtils.getInstance().sendException(context,
					"NewRateManager/askForFeedback", e, false);
			e.printStackTrace();
		}
	}
}
