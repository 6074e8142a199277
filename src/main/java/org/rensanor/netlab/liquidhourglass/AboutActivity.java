package org.rensanor.netlab.liquidhourglass;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app name and the version read from the package info.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		String version = "unknown";
		try {
			version = new MyUtils(this).getVersion();
		} catch (Exception e) {}
		((TextView) findViewById(R.id.textViewVersion)).setText(getString(R.string.version, version));
	}
}
