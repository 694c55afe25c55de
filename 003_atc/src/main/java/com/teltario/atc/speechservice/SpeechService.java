/*
 * Runs speech recognition and text-to-speech through a recognizer, a vocalizer and a grammar
 * depot. setContext must come before init, because the recognizer and the scenario adapter are
 * built with the context, and init sets the ready flag only after all three setups return. The
 * public start and stop methods only post messages to mHandler, which does the work later on its
 * own thread. Recognition results and the end of each spoken text go to the CSRSpeechListener
 * passed to setSpeechListener, which must be set before either arrives.
 */
package com.teltario.atc.speechservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.teltario.ctc.speech.SpeechSemephore;
import com.teltario.ctc.speech.SpeechTK;
import com.teltario.ctc.speech.application.UserNameInput;
import com.teltario.ctc.speech.grammar.GrammarDepot;
import com.teltario.ctc.speech.grammar.Scenario;
import com.teltario.ctc.speech.grammar.WordSlot;
import com.teltario.ctc.speech.grammar.content.ContentManager;
import com.teltario.ctc.speech.recognizer.DaVinciError;
import com.teltario.ctc.speech.recognizer.DaVinciRecognizer;
import com.teltario.ctc.speech.recognizer.DaVinciResult;
import com.teltario.ctc.speech.recognizer.SpeakerRecognizer;
import com.teltario.ctc.speech.vocalizer.Vocalizer;
import com.teltario.ctc.speech.vocalizer.VocalizerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpeechService {
	
/** Global control flag */
private static String LOG_TAG="DavinciSpeechDemo";
/**
 * Set only at the end of init; while it is false, startCSR, startTTS, stopTTS and stopCSR just log
 * and do nothing.
 */
private boolean isSpeechServiceReady = false;
private boolean isServiceReady = false;
private Context context;

public void init() {
	Log.d(this.getClass().getSimpleName(), "initializing Speech Service");
	initVocalizer();
	initRecognizer();
	initlizeGrammar();
	isSpeechServiceReady = true;
	}

public void setContext( Context context){
	this.context = context;
}

protected class VadListener implements DaVinciRecognizer.SpeechDetectionListener {

	@Override
	public void onStartOfSpeech() {
		Log.v(LOG_TAG, "Begining of speech !!!");		
	}

	@Override
	public void onEndOfSpeech(float EOScores) {
		Log.v(LOG_TAG, "End of speech !!! gain=" + EOScores);	
	}

	@Override
	public void onVolumeFeedback(float vol) {
		Log.v(LOG_TAG, "volume=" + vol);	
	}
}


// register listener to take CSR Speech result
private CSRSpeechListener myCSRlistener;
public void setSpeechListener(CSRSpeechListener listener) { myCSRlistener = listener; }

/**
 * Final and partial results both go to the same onResult of the registered listener.
 */
protected class AsrListener implements DaVinciRecognizer.ResultListener {

	public void onResult(DaVinciResult result) {
		Log.v(LOG_TAG, "We got ASR result from scenario[" + result.getScenario() + "] Speaker[" + result.getSpeaker() + "]" + "spkConfidence[" +
				result.getSpeakerConfidence() + "]\n");
		myCSRlistener.onResult(result);
	}

	public void onPartialResult(DaVinciResult partial_result) {
		myCSRlistener.onResult(partial_result);
	}
	
	
	@Override
	public void onError(DaVinciError error) {
		
	}
}

/**
 * onResult posts the semaphore that waitForResult pends on, so a caller of waitForResult blocks
 * until a result arrives.
 */
protected class SidCollectListener implements DaVinciRecognizer.ResultListener {
	
	public SidCollectListener(){
	}

	@Override
	public void onError(DaVinciError error) {
		
	}

	@Override
	public void onResult(DaVinciResult result) {
		System.out.println("RecogTime=" + result.getRecognitionTime());
		_semephore.post();
	}

	@Override
	public void onPartialResult(DaVinciResult result) {
		
	}
	public void waitForResult(){
		_semephore.pend();
	}
	
	private SpeechSemephore _semephore = new SpeechSemephore(); 
}

protected class NameListener implements UserNameInput.NameResultListener{

	@Override
	public void onPartialNameResult(String result) {
		Log.d(getClass().getSimpleName(),"Partial Name Result: " + result);
	}

	@Override
	public void onCompleteNameResult(UserNameInput.UserName Name) {
		Log.d(getClass().getSimpleName(),"FirstName:" + Name.getFirstName() + "MiddleName:" + Name.getMiddleName() + " LastName:" + Name.getLastName());
	}
}

public boolean isServiceReady() {
	return isSpeechServiceReady;
}

public void startCSR(){
	if(isSpeechServiceReady){
		// Posted instead of run directly, so recognition starts only when the handler's thread
		// processes its queue.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ASR, 0, 0));
	}
	else {
		Log.d(this.getClass().getSimpleName(), "CSR not ready");
	}
}

public void startTTS(String text) {
	if(isSpeechServiceReady){
		// The text travels in the message object and is read back by the MSG_SET_TTS case.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TTS, text));
	}
	else {
		Log.d(this.getClass().getSimpleName(), "CSR not ready");
	}
}


public void stopTTS() {
	if(isSpeechServiceReady){
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TTS_STOP, 0, 0));
	}
	else {
		Log.d(this.getClass().getSimpleName(), "CSR not ready");
	}
}

public void stopCSR() {
	if(isSpeechServiceReady){
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ASR_STOP, 0, 0));
	}
	else {
		Log.d(this.getClass().getSimpleName(), "CSR not ready");
	}
}

protected void initVocalizer()
{
	VocalizerConfig cfg;
	cfg = new VocalizerConfig(Vocalizer.Voices.FEMALE);		
	vocalizer = new Vocalizer();
	vocalizer.load(cfg);
	vocalizer.setVolume(127);
}

/**
 * Uses context, so setContext must have been called first. The speaker listing only writes each
 * enrolled speaker's name and enabled flag to the log.
 */
protected void initRecognizer()
{		
	recognizer = new DaVinciRecognizer(context);
	
	recognizer.setEnableSpeakerId(true);
	recognizer.setupLog();
	// Initialize speaker recognizer and list all speakers
	spkId = new SpeakerRecognizer();
	List<SpeakerRecognizer.Speaker> speakers = spkId.listSpeaker();
	Iterator<SpeakerRecognizer.Speaker> it = speakers.iterator();
	Log.v(LOG_TAG, "We have following speakers");
	while(it.hasNext()){
		SpeakerRecognizer.Speaker spk = it.next();
		Log.v(LOG_TAG, "[" + spk.getName() + " " + spk.isEnable() + "] ");
	}
	Log.v(LOG_TAG, "");
}

/**
 * Builds the depot from an empty content manager list, then appends two scenario names to the list
 * it returns and shows that list through scenarioAdapter, which also needs the context.
 */
protected void initlizeGrammar(){	
	List<ContentManager> cmList = new ArrayList<ContentManager>();
	grammarDepot = new GrammarDepot(cmList);
	
	// Add extra scenario names to the list of known scenarios
	List<String> scenarios = grammarDepot.getScenarioNames();	
	scenarios.add("CHN_60k8k");
	scenarios.add("google");
	scenarioAdapter = new ArrayAdapter<String> (context,
			android.R.layout.simple_list_item_1, scenarios);
	
	WordSlot ws = new WordSlot("plane");
	ws.addWord("\ufffd\ufffd\ufffd\ufffd");
	ws.addWord("\ufffd\u0530\ufffd\ufffd\ufffd");
	ws.addWord("\ufffd\ufffd\ufffd\u027e\ufffd");
	// The slot is refreshed with all three words, then refreshed again after the first word is
	// removed, so the depot receives both versions.
	grammarDepot.refreshWordSlot(ws);
	ws.removeWord("\ufffd\ufffd\ufffd\ufffd");
	grammarDepot.refreshWordSlot(ws);
	Log.i("davincispeech","Finish Initilaize Grammar!");
}

/**
 * Runs recognition over 100 PCM files with one grammar and fixed weights; i from 0 to 99 gives
 * paths from ./DataSet/RecogTest/0_8k.pcm to ./DataSet/RecogTest/99_8k.pcm.
 */
protected void recogTest() {	
		SpeechTK speechtk = SpeechTK.getInstance();	
		String gid = "20k8k/composite_no_t";
		String filePrefix = "./DataSet/RecogTest/";
		String filePostfix = "_8k.pcm";
		float lmWeight = 35;
		float wip = 0;
		for(int i=0;i<100;i++) {
			speechtk.doPCM(gid, filePrefix + i + filePostfix, lmWeight, wip);
		}
	}

/**
 * Scenario name looked up by the MSG_SET_ASR case; if the depot has no scenario under this name, a
 * new Scenario with this name is used.
 */
String scenarioName = "google";
GrammarDepot grammarDepot;
DaVinciRecognizer recognizer;
Vocalizer vocalizer;
SpeakerRecognizer spkId;
UserNameInput nameInput = new UserNameInput();

float CONFIDENCE_THRESHOLD = (float) 0.5;
int vadLvl = 1;
ArrayAdapter<String> scenarioAdapter;
ArrayAdapter<Integer> vadAdapter;

AsrListener asrListener = new AsrListener();
VadListener vadListener = new VadListener();
SidCollectListener sidListener = new SidCollectListener();
NameListener nameListener = new NameListener();

/**
 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread that
 * creates this SpeechService, and every case below runs on that thread.
 */
Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {		
	
		String data="";
		Log.i("test", "Handling message...");
		switch (msg.what) {
		
		case MSG_SET_ASR:	
		
			{
				// Falls back to a freshly built Scenario when the depot has none by that name. The
				// scenario and VAD level are both applied to the recognizer before
				// startRecognition is called.
				Scenario scenario = grammarDepot.getScenario(scenarioName);
				if (scenario == null) {
					scenario = new Scenario(scenarioName);
					}		
				if (scenario == null) {
						Log.e("davincispeech","Scenario is NULL!!!");
					}
				recognizer.setActiveScenario(scenario);
				recognizer.setVadMode(vadLvl);
	
				recognizer.startRecognition(vadListener, asrListener);
			}
			break;
			
		case MSG_SET_ASR_STOP:
			
				recognizer.cancelRecognition();
				break; 
				
		case MSG_SET_TTS_STOP:
			
				vocalizer.stopTTS();
				break;
				
		case MSG_SET_TTS :
			
		{
				// The shared TTS listener gets the text before speaking starts, so that onFinished
				// can report which text ended.
				data = (String)msg.obj;
				ttsListenr.setText(data);
				vocalizer.startTTS(data, ttsListenr);
		}
		
			break;
		
		case MSG_SET_NAME_INPUT:
			nameInput.setNameResultListener(nameListener);
			nameInput.startWithName("who", 3);
			break;
		
		default:
			super.handleMessage(msg);
			}
		}
};

/**
 * onFinished hands the last text given to setText to the registered CSRSpeechListener; onStarted
 * and onError report nothing.
 */
class MyTtsListener implements Vocalizer.TtsListener
{
	@Override
	public void onStarted()
	{	
	}

	@Override
	public void onFinished()
	{	myCSRlistener.onTtsEnd(text);
	}

	@Override
	public void onError() {
	}
	
	public void setText(String str) {
		text = str;
	}
	
	private String text;
}

MyTtsListener ttsListenr = new MyTtsListener();


/**
 * handler message codes
 * */
	static final int MSG_SET_ASR = 101; 
	static final int MSG_SET_ASR_STOP = 102;
	static final int MSG_SET_TTS = 103;
	static final int MSG_SET_TTS_STOP = 104;
	static final int MSG_SET_SID_TRAIN = 105;
	static final int MSG_SET_SID_COLLECT_WITH_ASR = 106;
	static final int MSG_SET_SID_MOVE = 107;
	static final int MSG_SET_SID_OFFLINE_TRAIN = 108;
	static final int MSG_SET_NAME_INPUT = 109;
}
