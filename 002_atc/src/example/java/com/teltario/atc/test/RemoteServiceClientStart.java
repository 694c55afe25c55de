/*
 * Runs the RemoteServiceClient activity by hand. It registers the dialog service, sets up the
 * activity, types -Dtyped and clicks Submit, TTS and CSR, idling after each click. Finally it
 * prints the status view's accumulated text. The recognizer text from -Dheard is set just before
 * the CSR click.
 */
package com.teltario.atc.test;

import android.widget.EditText;
import android.widget.TextView;

import com.teltario.atc.dialogservice.DialogRemoteService;
import com.teltario.atc.stubs.ServiceHost;
import com.teltario.ctc.speech.recognizer.DaVinciRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the test app under Robolectric with the dialog service stand-in bound, types -Dtyped,
 * presses Submit, TTS and CSR (the microphone hears -Dheard) and prints the status view:
 * mvn -B -q test -pl 002_atc -am -Dtest=RemoteServiceClientStart -Dtyped="hello" -Dheard="a cup of tea"
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceClientStart {

	@Test
	public void run() {
		ServiceHost.serve(DialogRemoteService.class, "com.teltario.atc.dialogservice");
		RemoteServiceClient activity = Robolectric.setupActivity(RemoteServiceClient.class);
		// setupActivity creates and resumes the activity; idling here puts its service connection
		// in place before the first click.
		ServiceHost.idle();
		((EditText) activity.findViewById(R.id.editText1)).setText(System.getProperty("typed", "hello"));
		activity.findViewById(R.id.buttonSubmit).performClick();
		ServiceHost.idle();
		activity.findViewById(R.id.btnStartTTS).performClick();
		ServiceHost.idle();
		DaVinciRecognizer.heard(System.getProperty("heard", "a cup of tea"));
		activity.findViewById(R.id.btnStartCSR).performClick();
		ServiceHost.idle();
		// print, not println, so the output is exactly the status text, which already ends in a
		// newline.
		System.out.print(((TextView) activity.findViewById(R.id.edtStatus)).getText());
	}
}
