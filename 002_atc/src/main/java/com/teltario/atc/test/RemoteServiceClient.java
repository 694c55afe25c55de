/*
 * A test screen for a dialog service, reached through a DialogServiceConnector. Its buttons start
 * speech recognition, speak the typed text, or submit that text as user input. Results come back
 * through a listener, which logs the user's text to the status view and then answers. It speaks
 * the local response if there is one, otherwise launches the suggested app, otherwise speaks the
 * suggested response. The connector is created in onCreate, bound in each onResume and released in
 * onDestroy.
 */
package com.teltario.atc.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.atc.dialogservice.DMListener;
import com.teltario.atc.dialogservice.DMResult;
import com.teltario.atc.dialogservice.DialogServiceConnector;

public class RemoteServiceClient extends Activity {
	
	/**
	 * Shared by the result listener and all three click handlers, so it must exist before onResume
	 * binds it.
	 */
	private DialogServiceConnector dsc ;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        final Button buttonStartTTS = (Button) findViewById(R.id.btnStartTTS);
        final Button buttonStartCSR = (Button) findViewById(R.id.btnStartCSR);
        final Button buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        final EditText edtTextInput = (EditText) findViewById(R.id.editText1);
        final TextView textStatus = (TextView) findViewById(R.id.edtStatus);
        textStatus.setBackgroundColor(Color.WHITE);
        textStatus.setTextSize(18);
        textStatus.setTextColor(Color.BLACK);
        textStatus.setScrollbarFadingEnabled(true);
        // Lets the status view scroll once appended lines grow past its height.
        textStatus.setMovementMethod(new ScrollingMovementMethod());
        dsc = new DialogServiceConnector(RemoteServiceClient.this);

        
        // Registered on the connector below, before any button can send a request, so no result
        // arrives without a handler.
        DMListener spl = new DMListener(){

			@Override
			public void onConnected() {
			}

			@Override
			public void onResult(DMResult dmr) {
				if(null!=dmr){
					dmr.getIEResult();
					String strText = dmr.getText();
					textStatus.append("User:"+strText+"...\n");
					// Prefer the local response, then a suggested app, then a suggested response
					strText = dmr.getLocalResponse();
					if(null!=strText){
						textStatus.append(strText+"\n");
						dsc.responseToUser(strText);
					}else{
						strText = dmr.getSuggestedApp();
						// A suggested app is launched without being logged or spoken.
						if(null!=strText){
							dsc.launchApp(strText);
						}else{
							strText = dmr.getSuggestedResponse();
							if(null!=strText){
								textStatus.append(strText+"\n");
								dsc.responseToUser(strText);
							}
						}
					}
				}else{
					// A null result is still shown, so missing replies appear in the log.
					textStatus.append("null"+"\n");
				}
				
			}
			@Override
			public void onTtsEnd(String s) {
			}
        	
        };
        
		dsc.setSpeechListener(spl);
        
        buttonStartCSR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textStatus.append("CSR clicked\n");
				dsc.startCSR();
			}
        });
        
        buttonStartTTS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				textStatus.append("TTS clicked\n");
				// Whatever the field holds, including an empty string, is passed to the speech
				// engine.
				String strTTS = edtTextInput.getText().toString();
				dsc.startTTS(strTTS);
			}
        });
        
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strText = edtTextInput.getText().toString();
				dsc.handleUserInput(strText);
			}
        });
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dsc.releaseService();
        Log.d(this.getClass().getSimpleName(),"onDestroy()");
    }
    
    @Override
	protected void onResume() {
    	Log.d(this.getClass().getSimpleName(),"onResume()");
		// onCreate always runs before the first onResume, so dsc is set here.
		dsc.bindService();
		super.onResume();
	}
    
    
}
