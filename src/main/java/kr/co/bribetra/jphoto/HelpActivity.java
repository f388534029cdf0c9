package kr.co.bribetra.jphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The help screen. Opened from the intro (extra "intro" true) its button goes on to the main
 * screen; opened from the menu it just closes.
 */
public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		final boolean intro = getIntent().getBooleanExtra("intro", false);
		findViewById(R.id.help_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intro) {
					Intent intent = new Intent(HelpActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
