/*
 * Connects an app to a dialog-management service over a Messenger binding and to a local
 * SpeechService, and routes user input between them. Text typed or recognized by speech is sent as
 * EXECUTE_FULL_DM_FLOW; the asynchronous reply comes back through IncomingHandler, is passed
 * through the local scenario rules, and is then handed to the registered DMListener. The speech
 * service and both listeners are static, so every connector instance shares them.
 * setSpeechListener should run before bindService, because bindSpeechService installs whatever CSR
 * listener exists at that moment. Every remote send needs mService, which is set only once
 * onServiceConnected has run.
 */
package com.teltario.atc.dialogservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.teltario.atc.speechservice.CSRSpeechListener;
import com.teltario.atc.speechservice.SpeechService;
import com.teltario.ctc.speech.recognizer.DaVinciNBestList;
import com.teltario.ctc.speech.recognizer.DaVinciResult;

import core.ckip.datastructure.Sentence;

import java.io.Serializable;

import nlgmodule.NaturalLanguageGenerator;

import org.xml.sax.InputSource;

public class DialogServiceConnector{
    
    /**
     * Request codes 300 to 310 go in Message.what for calls to the dialog service. The service
     * answers with what set to CMD_RESULT, and the Bundle's "result" int holds CMD_SUCCESS or
     * CMD_FAIL.
     */
    public static final int REGISTER_CLIENT  = 300;
    public static final int START_TTS        = 301;
    public static final int START_CSR        = 302;
    public static final int STOP_TTS         = 303;
    public static final int STOP_CSR         = 304;
    public static final int EXTRACT_INFORMATION = 305;
    public static final int EXECUTE_FULL_DM_FLOW   = 306;
    public static final int SET_VARIABLE   = 307;
    public static final int SAVE_DIALOG_HISTORY   = 308;
    public static final int SET_CONTENT = 309;
    public static final int SET_DIRECT_SERVICE = 310;
    public static final int CMD_RESULT   = 400;
    public static final int CMD_SUCCESS  = 401;
    public static final int CMD_FAIL     = 402;
    private Context myContext = null;
    private RemoteServiceConnection conn = null;
    /**
     * Static, so a SpeechService created by one connector is reused by the others until it reports
     * not ready.
     */
    private static SpeechService speechService=null;
    private static DMListener myDMSpeechListener=null;
    private static CSRSpeechListener myCSRSpeechListener=null;
    
    public DialogServiceConnector(Context context) {
        myContext=context;
        scenarioHandler=new ScenarioHandler();
    }
    
    /**
     * Receives the binding result from bindDMService; the callback arrives after bindService has
     * returned, not during it.
     */
    class RemoteServiceConnection implements ServiceConnection  {
        public void onServiceConnected(ComponentName className,
                IBinder boundService) {
            mService = new Messenger(boundService);
            // Registering first hands the service mMessenger as replyTo, so later CMD_RESULT
            // replies have somewhere to go.
            registerToServer();
            Log.d(getClass().getSimpleName(), "onServiceConnected()");
            // The listener hears onConnected here only when speech is also ready; otherwise
            // connection is reported elsewhere, such as by bindService or by the speech listener
            // itself.
            if (myDMSpeechListener != null && speechService.isServiceReady()) {
                myDMSpeechListener.onConnected();
            }
        }
        
        public void onServiceDisconnected(ComponentName className) {
            Log.d(getClass().getSimpleName(), "onServiceDisconnected");
        }
    }
    private void registerToServer(){
        Message msg = Message.obtain(null,REGISTER_CLIENT);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }    
    
    private Messenger mService = null;
    /**
     * Every request sets this as replyTo, so all service replies are handled by IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    
    public void addDialogRule(InputSource rule){
        scenarioHandler.addRule(rule);
    }
    
    public void clearDialogRule(){
        scenarioHandler.clearRules();
    }
    
    private boolean autoCommitSuggestedResponse = true;
    /**
     * <p>設定是否下達滿足規則時的回應</p>
     * @param setting 是否自動下達建議的回應
     */
    public void setAutoCommitSuggestedResponse(boolean setting){
        autoCommitSuggestedResponse = setting;
    }
    
    /**
     * Created in the constructor and holds the local dialog rules, scenario state and variables
     * used by handleDialogRule, startScenario and setVariable(String, String).
     */
    ScenarioHandler scenarioHandler = null;
    /**
     * <p>理解對話規則並且產生合適的回應。</p>
     * @param dmResult 自然語言理解結果
     */
    private void handleDialogRule(DMResult dmResult){
        String input = dmResult.getText();
        String suggestedResponse = scenarioHandler.prepareResponseDialog(input);
        if(autoCommitSuggestedResponse){
            dmResult.setLocalResponse(suggestedResponse);
        }
    }
    /**
     * <p> 下達對話規則認為最適合的回應。</p>
     */
    public void useSuggestedResponse(){
        // responseToUser ignores null, so nothing is spoken or recorded when the scenario handler
        // has no response.
        responseToUser(scenarioHandler.getResponseDialog());
    }
    
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only CMD_RESULT is handled. Within it, only the EXTRACT_INFORMATION and
            // EXECUTE_FULL_DM_FLOW command codes reach the listener, and replies to the other
            // commands are dropped.
            switch (msg.what) {
   
            case CMD_RESULT:
                Bundle b = msg.getData();
                int cmdCode=b.getInt("cmd");
                switch(cmdCode){
                case EXTRACT_INFORMATION:
                    Log.d("TomTest", "got EXTRACT_INFORMATION");
                    int result=b.getInt("result");
                    // On failure the listener still gets a callback, with null, so a caller
                    // waiting for the answer from extractInformation is not left hanging.
                    if(result==CMD_SUCCESS){
                        Sentence retStc = (Sentence) b.getSerializable("IEResult");
                        myDMSpeechListener.onIEResult(retStc);
                    } else {
                        String errMsg=b.getString("errMsg");
                        Log.d("TomTest", "errMsg="+errMsg);
                        myDMSpeechListener.onIEResult(null);
                    }
                    break;
                case EXECUTE_FULL_DM_FLOW:
                    result=b.getInt("result");
                    Log.d("TomTest", "got EXECUTE_FULL_DM_FLOW, result="+result);
                    if(result==CMD_SUCCESS){
                        DMResult dmResult = (DMResult) b.getSerializable("DMResult");
                        handleDialogRule(dmResult);
                        myDMSpeechListener.onResult(dmResult);
                    } else {
                        String errMsg=b.getString("errMsg");
                        Log.d("TomTest", "errMsg="+errMsg);
                        myDMSpeechListener.onResult(null);
                    }
                    break;
                }
                
                break;
                               
            default:
                super.handleMessage(msg);
            }
        }
    }
    /**
     * Returns 1 when recognition started and 0 when there is no speech service or it is not ready.
     * Unlike the no-argument overload, this one keeps whatever speech listener is currently
     * installed.
     */
    public int startCSR(String domain){
        if(speechService==null) return 0;
        if(!speechService.isServiceReady()) return 0;
        speechService.startCSR();
        return 1;
    }
    public int startCSR(){
        if(speechService==null) return 0;
        if(!speechService.isServiceReady()) return 0;
        // Reinstalls the wrapper listener so that recognition results flow into sendToDMService.
        speechService.setSpeechListener(myCSRSpeechListener);
        speechService.startCSR();
        return 1;
    }
    public int startTTS(String text){
        if(speechService==null) return 0;
        if(!speechService.isServiceReady()) return 0;
        speechService.startTTS(text);
        return 1;
    }
    /**
     * History is saved even when startTTS returns 0 because speech is unavailable, so the record
     * can include replies that were never spoken.
     */
    public void responseToUser(String response){
        if(response==null) return;
        startTTS(response);
        saveDialogHistory(response);
    }
    
    /**
     * 處理使用者輸入 (語音, 按鍵或其他)<br>
     *
     * @param userInputText  使用者所輸入的文字內容
     */
    public void handleUserInput(String userInputText){
        // Resets the speech listener just as startCSR() does. The dialog reply arrives later
        // through IncomingHandler and reaches onResult on the DMListener.
        speechService.setSpeechListener(myCSRSpeechListener);
        sendToDMService(userInputText);
    }
    private void saveDialogHistory(String text){
        Message msg = Message.obtain(null,SAVE_DIALOG_HISTORY);
        Bundle b = new Bundle();
        b.putString("text", text);
        msg.setData(b);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes the first entry of the n-best list as the top hypothesis. For an empty list it returns
     * null, and that null is still forwarded as the dialog input.
     */
    private String getBestResult(DaVinciResult rs) {
        DaVinciNBestList n = rs.getChoiceList();
        if(n.size()>0){
            DaVinciNBestList.Entry bestResult= n.get(0);
            return bestResult.toString();
        } else {
            return null;
        }
    }
    
    /**
     * The reply is matched in IncomingHandler by the "cmd" value EXECUTE_FULL_DM_FLOW; the text
     * travels under the Bundle key "input".
     */
    private void sendToDMService(String text){
        Message msg = Message.obtain(null,EXECUTE_FULL_DM_FLOW);
        msg.replyTo = mMessenger;
        Bundle b = new Bundle();
        b.putString("input", text);
        msg.setData(b);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed send is a failure, as a CMD_FAIL reply is.
            if(myDMSpeechListener!=null) myDMSpeechListener.onResult(null);
        }
    }
    
    /**
     * Wraps the DMListener in a CSR listener. Recognition results are reduced to their best
     * hypothesis and sent for dialog processing, while TTS end, connect and disconnect events are
     * passed straight through to the DMListener.
     */
    public void setSpeechListener(final DMListener listener){
        myDMSpeechListener = listener;
        myCSRSpeechListener = new CSRSpeechListener(){
            @Override
            public void onResult(DaVinciResult daVinciResult) {
                String input = getBestResult(daVinciResult);
                sendToDMService(input);
            }

            @Override
            public void onTtsEnd(String text) {
                listener.onTtsEnd(text);
            }

            @Override
            public void onConnected(){
                listener.onConnected();
            }
            
            @Override
            public void onDisconnected(){
                listener.onDisconnected();
            }
        };
    }
    
    /**
     * Uses the same 1 or 0 return convention as startCSR.
     */
    public int stopCSR(){
        if(speechService==null) return 0;
        if(!speechService.isServiceReady()) return 0;
        speechService.stopCSR();
        return 1;
    }    
    public int stopTTS(){
        if(speechService==null) return 0;
        if(!speechService.isServiceReady()) return 0;
        speechService.stopTTS();
        return 1;
    }
    /**
     * 將文字送至對話服務做語意分析，結果由 DMListener 的 onIEResult 傳回<br>
     * 
     * @param InputText  使用者所輸入的文字內容
     * @return null
     */
    public Sentence extractInformation(String InputText){
        Message msg = Message.obtain(null,EXTRACT_INFORMATION);
        Bundle b = new Bundle();
        b.putString("text", InputText);
        msg.setData(b);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 尚未實作，一律回傳 null<br>
     * 
     * @param key  變數的關鍵字
     * @return null
     */
    public Serializable getVariable(String key){
        return null;
    }    
    /**
     * 將輸入的 <Key,Value> 對傳送至對話服務儲存<br>
     * 
     * @param key  儲存變數的關鍵字
     * @param value  變數的值
     */
    public void setVariable(String key, Serializable value){
        Message msg = Message.obtain(null,SET_VARIABLE);
        Bundle b = new Bundle();
        b.putString("key", key);
        b.putSerializable("value", value);
        msg.setData(b);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } 
    }    
    /**
     * The conn field guards against a second binding. The service is addressed by an explicit
     * package and class, and BIND_AUTO_CREATE starts it if it is not running.
     */
    private void bindDMService(){
        Log.d(this.getClass().getSimpleName(), "bindService()");
        if (conn==null){
            conn = new RemoteServiceConnection();
            Intent i = new Intent();
            i.setClassName("com.teltario.atc.dialogservice", "com.teltario.atc.dialogservice.DialogRemoteService");
            myContext.bindService(i, conn, Context.BIND_AUTO_CREATE);
        }else{
            Toast.makeText(myContext,
                    "Cannot bind - service already bound",
                    Toast.LENGTH_SHORT).show();
        }
    }
    private void bindSpeechService(){
        // A new SpeechService is built when none exists or when the existing one reports not
        // ready. It takes the CSR listener current at this moment, which is null if
        // setSpeechListener has not run yet.
        if(speechService==null||(speechService!=null&&!speechService.isServiceReady())){
            speechService = new SpeechService();
            speechService.setSpeechListener(myCSRSpeechListener);
            speechService.setContext(myContext);
            speechService.init();
        } 
    }
    public void bindService(){
        bindDMService();
        bindSpeechService();
        // Right after a first bind, mService is usually still null, so onConnected comes from
        // onServiceConnected instead. mService keeps its old value after releaseService, so a
        // rebind reports onConnected here at once.
        if(myDMSpeechListener!=null&&mService!=null){
            myDMSpeechListener.onConnected();
        }
    }
    public void releaseService(){
        Log.d(this.getClass().getSimpleName(), "releaseService()");
        if (conn!=null) {
            // Clearing conn lets bindDMService bind again later. The shared speech service is left
            // untouched.
            myContext.unbindService(conn);
            conn = null;
            if(myDMSpeechListener!=null){
                myDMSpeechListener.onDisconnected();
            }
        }else{
            Toast.makeText(myContext,
                    "Cannot unbind - service not bound",
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * True once a bind has been requested, even before onServiceConnected has run.
     */
    private boolean isServiceConnected(){
        if(conn!=null) return true;
        else return false;
    }
    
    /**
     * 根據 packageName 啟動對應的應用程式 App <br>
     * 
     * @param packageName  欲啟動的應用程式 App 套件名稱 
     */
    public void launchApp(final String packageName){
        // 取得packageName對應 APP 的 LaunchIntent
        if(packageName != null){
            // A null package name, or a package with no launchable activity, does nothing.
            Intent LaunchIntent = myContext.getPackageManager()
                .getLaunchIntentForPackage(packageName);
            // 啟動APP
            if(LaunchIntent != null)
                myContext.startActivity(LaunchIntent);
        } 
    }
    
    /**
     * 開始進入情境對話<br>
     * 
     * @param initPlanID  初始狀態 ID 
     * @return  回應此使用者的文字
     */
    public String startScenario(String initPlanID){
        // Delegates to the scenario handler, which returns the opening text for the plan ID and
        // does not speak it.
        return scenarioHandler.startScenario(initPlanID);
    }
    
    /**
     * 顯示一個畫面<BR>
     * @param resID 畫面的資源 ID
     */    
    public void setContent(int resID){
        // The screen's resource ID travels under "content_id"; no reply is processed for this
        // command.
        Message msg = Message.obtain(null,SET_CONTENT);
        Bundle b = new Bundle();
        b.putInt("content_id", resID);
        msg.setData(b);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } 
    }
    
    
    /**
     * <p>在啟用對話規則之前將關鍵參數與其值設定完整。</p>
     * @param key  變數名稱
     * @param value  變數數值
     */
    public void setVariable(String key, String value){
        scenarioHandler.addVariableValue(key, value);
    }
    
    
    /**
     * 指定直接接收資料的服務<BR>
     * @param servicePackageName  服務的套件名稱
     * @param serviceClassName  服務的類別名稱
     */
    public void setStrictDataChannel(String servicePackageName, String serviceClassName){
    	// The package and class names travel under "servicePackage" and "serviceClass" in a
    	// SET_DIRECT_SERVICE request.
    	Message msg = Message.obtain(null,SET_DIRECT_SERVICE);
        Bundle b = new Bundle();
        b.putString("servicePackage", servicePackageName);
        b.putString("serviceClass", serviceClassName);
        msg.setData(b);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        } 
    	
    }
    
    /**
     * One generator per connector, created along with the object and handed out as-is by getNLG.
     */
    NaturalLanguageGenerator nlg = new NaturalLanguageGenerator();
    public NaturalLanguageGenerator getNLG(){
        return nlg;
    }
}
