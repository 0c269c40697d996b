/*
 * Secret-question setup and check, plus an error dialog and notifications.
 * showSecretQuestionDialog stores a question index and an answer on CatchThiefApp;
 * secretQuestionView later reads both back from the same app object and reports the result to a
 * KeyguardScreenCallback. Both use the secret_question layout, each hiding the part it does not
 * need.
 */
package com.telvedex.pegaladraofree.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvedex.pegaladraofree.app.CatchThiefApp;
import com.telvedex.pegaladraofree.lock.KeyguardScreenCallback;
import com.telvedex2.pegaladrao.R;

/**
 * Dialogs and views shared by the settings and lock screens, and the charger notification.
 */
public class DialogUtils {

	/** Wrong secret answers allowed before the question is locked out. */
	public static final int MAX_SECRET_ANSWER_ATTEMPTS = 5;

	/**
	 * An error dialog whose only button runs the listener.
	 */
	public static void showIOErrorDialog(Activity activity, DialogInterface.OnClickListener listener) {
		// Because the dialog cannot be cancelled, back or an outside touch cannot close it; the
		// button's listener is the only way out.
		new AlertDialog.Builder(activity).setTitle(R.string.dialog_io_error_title)
				.setMessage(R.string.dialog_io_error_body).setCancelable(false)
				.setPositiveButton(R.string.label_ok, listener).show();
	}

	/**
	 * Lets the user pick a question and type its answer. An empty answer is refused and the dialog
	 * stays open.
	 */
	public static void showSecretQuestionDialog(final Activity activity, final CatchThiefApp app) {
		View view = LayoutInflater.from(activity).inflate(R.layout.secret_question, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinnerSecretQuestion);
		final EditText editAnswer = (EditText) view.findViewById(R.id.editSecretAnswer);
		// Here the spinner chooses the question, so the fixed question label is hidden;
		// secretQuestionView does the reverse.
		view.findViewById(R.id.txtSecretQuestion).setVisibility(View.GONE);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
				R.array.secret_questions, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Starts on the question stored before.
		spinner.setSelection(app.getSecretQuestion());

		// The dialog is created rather than shown so the layout's own button can close it. An
		// AlertDialog button would close the dialog even on an empty answer.
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.label_secret_question).setView(view).create();
		Button btnSave = (Button) view.findViewById(R.id.btnSecretAnswer);
		btnSave.setText(R.string.label_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is trimmed, so an answer of only spaces counts as empty and the
				// dialog stays open.
				String answer = editAnswer.getText().toString().trim();
				if (answer.length() == 0) {
					Toast.makeText(activity, activity.getString(R.string.toast_secret_answer_empty),
							Toast.LENGTH_LONG).show();
					return;
				}
				// The position is stored as an index into secret_questions, which
				// secretQuestionView uses to look up the text.
				app.setSecretQuestion(spinner.getSelectedItemPosition());
				app.setSecretAnswer(answer);
				Toast.makeText(activity, activity.getString(R.string.toast_secret_answer_saved),
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A view that asks the stored question. The stored answer reports a reset; every fifth wrong
	 * answer reports that the attempts are exceeded.
	 */
	public static View secretQuestionView(final Activity activity, final CatchThiefApp app,
			final KeyguardScreenCallback callback) {
		View view = LayoutInflater.from(activity).inflate(R.layout.secret_question, null);
		view.findViewById(R.id.spinnerSecretQuestion).setVisibility(View.GONE);
		// The stored index must lie inside this array, or the lookup throws.
		String[] questions = activity.getResources().getStringArray(R.array.secret_questions);
		((TextView) view.findViewById(R.id.txtSecretQuestion)).setText(questions[app.getSecretQuestion()]);

		final EditText editAnswer = (EditText) view.findViewById(R.id.editSecretAnswer);
		view.findViewById(R.id.btnSecretAnswer).setOnClickListener(new View.OnClickListener() {
			// The counter belongs to this listener, so each new view starts again at zero.
			private int mWrongAnswers = 0;

			@Override
			public void onClick(View v) {
				String answer = editAnswer.getText().toString().trim();
				editAnswer.getText().clear();
				// Comparison is trimmed and ignores case: "Rex " matches a stored "rex". An empty
				// entry never matches, even if the stored answer is empty.
				if (answer.length() > 0 && answer.equalsIgnoreCase(app.getSecretAnswer().trim())) {
					mWrongAnswers = 0;
					callback.reportResetPasswordSucess();
				} else if (++mWrongAnswers >= MAX_SECRET_ANSWER_ATTEMPTS) {
					mWrongAnswers = 0;
					callback.reportExceedSecretQuestionAttempts();
				} else {
					Toast.makeText(activity, activity.getString(R.string.toast_secret_answer_wrong),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	/**
	 * Posts notification id; touching it opens the intent.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, Intent intent, String ticker, String title,
			String text, int id) {
		// Using id as the request code gives each notification its own PendingIntent.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent, 0);
		// Auto-cancel removes the notification when touched; posting again with the same id
		// replaces it.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_screen_lock).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setContentIntent(pending).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
				notification);
	}
}
