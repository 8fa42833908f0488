/*
 * Shows the date a termination takes effect, formatted from AppState.paymentEndDate, with an OK
 * text that closes the screen through finishActivities.
 */
package com.TelsaTo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.TelsaTo.utility.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ViewTerminateSuccess extends BaseActivity {

	DateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");

	private TextView dateText;
	private TextView okText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_terminate_success);

		dateText = (TextView) findViewById(R.id.tv_terminate_2);
		okText = (TextView) findViewById(R.id.tv_terminate_OK);

		// The end date is converted from dashes to dots and followed by the terminate_13 string; a
		// parse failure is printed and leaves the layout text as it is.
		try {
			dateText.setText(dotDateFormat.format(dashDateFormat.parse(AppState.paymentEndDate)) + " " + getString(R.string.terminate_13));
		} catch (Exception e) {
			e.printStackTrace();
		}

		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivities(RESULT_OK);
			}
		});
	}
}
