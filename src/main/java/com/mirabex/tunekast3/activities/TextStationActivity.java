/*
 * Runs a screen where the user writes a message and an email address and sends them to the URL
 * passed in the intent. The send button is enabled only while validateInputData finds no problem,
 * and that check runs again after every edit of either field. Views are looked up lazily by getter
 * methods, and each getter attaches its listeners the first time it is called. Sending dispatches
 * the request, records a share through omnitureHelper and closes the screen without waiting for
 * the reply. Key and touch events reset autoCloseController, which is started again on each
 * resume.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.TextStation;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class TextStationActivity extends BaseAdActivity {
	
	public static final String CONTENT_URL_PARAMETER = "contentUrl";
	public static final String STATION_NAME_PARAMETER = "stationName";
	
	private Button sendText;
	private TextView charsLeft;
	private EditText smsText;
	/**
	 * Set by the first tap on the close image, so later taps return early and finish is called
	 * once.
	 */
	private boolean viewClosing;
	private ImageView imgTextClose;
	/**
	 * Compiled on the first validation that gets past the empty-message check, then reused.
	 */
	private Pattern emailPattern;
	private String url;
	@InjectView(R.id.text_station)
	private View background;
	@InjectView(R.id.email_address)
	private EditText email;
	
	@Inject
	private MirabexHttpUtils mirabexHttpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.text_station);


		url = getIntent().getStringExtra(CONTENT_URL_PARAMETER);
		final String stationName = getIntent().getStringExtra(STATION_NAME_PARAMETER);
		
		TextView title = findViewById(R.id.title);
		
		title.setText(getString(R.string.text_station_title, stationName));
		
		// Called only for its side effect of wiring the close listener.
		getTxtClose();
		// Both fields start empty, so the button stays off until the first successful validation.
		getSendTextStation().setEnabled(false);
		viewClosing = false;
		
		getCharsLeft().setText(String.format(getString(R.string.text_characters), 240));
		// Focus is requested now and again after 500 ms, when the soft keyboard is also asked to
		// show.
		handlerWrapper.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getSmsText().requestFocus();
				toggleKbd(true);
			}
		}, 500);
		
		// The first call to getSmsText runs here, before the delayed runnable, and attaches the
		// watcher that updates the counter.
		getSmsText().requestFocus();
		
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkupAndEnableSendButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private ImageView getTxtClose() {
		if (imgTextClose == null) {
			imgTextClose = findViewById(R.id.closeText);
			imgTextClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (viewClosing) {
						return;
					}
					viewClosing = true;
					
					finish();
				}
			});
		}
		
		return imgTextClose;
	}
	
	private void toggleKbd(boolean show) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (show) {
			mgr.showSoftInput(getSmsText(), 0);
		} else {
			mgr.hideSoftInputFromWindow(getSmsText().getWindowToken(), 0);
		}
	}
	
	public String validateInputData() {
		String message = null;
		
		String messageString = getSmsText().getText().toString();
		
		if (StringUtils.isEmpty(messageString)) {
			message = getString(R.string.text_message_text_required);
		} else {
			if (emailPattern == null) {
				emailPattern = Pattern.compile("^[-!#$%&'*+/0-9=?A-Z^_a-z{|}~](\\.?[-!#$%&'*+/0-9=?A-Z^_a-z{|}~])*@[a-zA-Z](-?[a-zA-Z0-9])*(\\.[a-zA-Z](-?[a-zA-Z0-9])*)+$", Pattern.CASE_INSENSITIVE);
			}
			// The email is checked only when the message is non-empty, so with both fields bad
			// only the message error is returned.
			if(!emailPattern.matcher(email.getText().toString()).matches()) {
				message = getString(R.string.text_email_required);
			}
		}
		
		return message;
	}
	
	private void onTextSend() {
		
		String message = validateInputData();
		
		// A non-empty result is the first failure found; the dialog only dismisses, leaving the
		// user on the screen.
		if (StringUtils.isNotEmpty(message)) {
			new AlertDialog.Builder(TextStationActivity.this)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(R.string.sms_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
		} else
		{
			LogFactory.get().i(TextStationActivity.class, new Date().toString());
			LogFactory.get().i(TextStationActivity.class, getSmsText().getText().toString());
			
			// The message goes to the stored URL; the answer is only logged, as the screen closes
			// at once.
			mirabexHttpUtils.sendText(url, getSmsText().getText().toString(), email.getText().toString(),
					null, null, null, handlerWrapper, new DataCallback<TextStation>() {
						@Override
						public void onReady(TextStation data) {
							LogFactory.get().i(TextStationActivity.class, "text message answer: " + (data == null ? null : data.getCode()));
						}
						
						@Override
						public void onError(Exception e) {
							LogFactory.get().e(TextStationActivity.class, "text message not sent", e);
						}
						
						@Override
						public void onTimeout(SocketTimeoutException e) {
							// A timeout is logged the same way as any other error.
							onError(e);
						}
					});
			// These run right after the request is dispatched, so the callbacks above fire after
			// the activity has begun finishing.
			omnitureHelper.onShared(this);
			finish();
		}
	}
	
	private Button getSendTextStation() {
		if (sendText == null) {
			sendText = findViewById(R.id.sms_send);
			sendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTextSend();
				}
			});
		}
		
		return sendText;
	}
	
	private EditText getSmsText() {
		if (smsText == null) {
			smsText = findViewById(R.id.sms_text);
			
			smsText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The length is read now, so the posted runnable shows the count from this
					// edit; with 15 characters the counter reads 225.
					final int length = s.length();
					handlerWrapper.post(new Runnable() {
						@Override
						public void run() {
							getCharsLeft().setText(String.format(getString(R.string.text_characters), 240 - length));
						}
					});
					// Runs at once, while the counter update waits for the handler.
					checkupAndEnableSendButton();
				}
			});
		}
		
		return smsText;
	}
	
	/**
	 * Enables the button exactly when validateInputData returns null or an empty string.
	 */
	protected void checkupAndEnableSendButton() {
		if(StringUtils.isEmpty(validateInputData())) {
			getSendTextStation().setEnabled(true);
		} else {
			getSendTextStation().setEnabled(false);
		}
	}
	
	private TextView getCharsLeft() {
		if (charsLeft == null) {
			charsLeft = findViewById(R.id.chars_left);
		}
		
		return charsLeft;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the timer again on every resume, including a return from another screen.
		autoCloseController.startTimer();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Resets before normal dispatch, whether or not a view consumes the event.
		autoCloseController.reset();
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are handled like key events, so any screen contact resets the controller.
		autoCloseController.reset();
		return super.dispatchTouchEvent(ev);
	}
	
}
