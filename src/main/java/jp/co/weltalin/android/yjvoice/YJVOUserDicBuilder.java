package jp.co.weltalin.android.yjvoice;

import android.content.Context;
import android.util.Log;

/**
 * The <code>YJVOUserDicBuilder</code> is the class for registering multiple audio words to dictation.<br>
 *
 */
public class YJVOUserDicBuilder implements UDMonitorListener {
	private final static String TAG = "YJVOICE:YJVOUserDicBuilder";
	//listner for user dictionary
	private YJVOUserDicBuilderListener mListener;
	private UDWrap mUDW;
	private UDMonitor mMonitor;
	private final static int DIC_NAME_STRMAX = 32;


    /**
     * Runs destroy on collection so the wrapper is released even when the caller never calls
     * destroy.
     */
    @Override
    protected final void finalize(){
            destroy();
    }


	/**
     * Constructor of YJVOUserDicBuilder<br>
     */
    public YJVOUserDicBuilder(){
        mUDW = null;
        mListener = null;
        mMonitor = null;
        mUDW = new UDWrap();
        mMonitor = new UDMonitor(this);
    }

	/**
     * To initialize the UserDicBuilder.<br>
     * @param listener A listener UserDicBuilder.
     * @param context The context used to resolve the local storage path of the library data.
     * @return zero: succeeded with no error.A value is 0 or less: error has occurred.
     */
	public int init(YJVOUserDicBuilderListener listener, Context context){
		// The listener is kept even if the wrapper init below fails.
		mListener = listener;
		String path = LocalData.getLocalpath(context);
		return mUDW.init(path);
	}

	public void destroy(){
		// A nonzero result is only logged; callers cannot see it.
		int ret = mUDW.destroy();
		if(ret != 0){
			Log.e(TAG, "error: call mUDW.destroy()"+"return:"+ret);
		}
	}

    /**
     * To set an application data for UserDicBuilder.<br>
     * @param key The key of the application of the recognition server data
     * @param value The value of the application of the recognition server data
     * @return zero: succeeded with no error.A value is 0 or less: error has occurred.
     */
    public int setApplicationData(String key, String value){
        return mUDW.setApplicationData(key, value);
    }


    /**
     * To start the processing of a plurality of voice registration.<br>
     * Collects the words registered in YJVOUserDicData into dictionary data and starts building the user dictionary asynchronously.<br>
     * On success, the state monitor is started.<br>
     * @param name The name of the audio registration
     * @param data An object to store the voice data
     * @return zero: succeeded with no error.A value is 0 or less: error has occurred.
     */
    public int buildUserDic(String name, YJVOUserDicData data){
        // Length is in UTF-16 chars; exactly 32 is accepted, longer returns -102. A null name
        // throws.
        if(name.length() > DIC_NAME_STRMAX){
            return YJVO.YJVO_ERROR_LENGTH;
        }
        int num = data.getRegistNum();
        // An empty word list returns -110 without contacting the wrapper.
        if(num == 0){
            return YJVO.YJVO_ERROR_PARAM;
        }
        StringBuilder builder = new StringBuilder();
        // Each word becomes one line "transcription TAB pronunciation", e.g. "New York" with "p"
        // gives "New_York\tp\n".
        for(int i = 0; i < num; i++){
        	// space to '_' conversion in the transcription
        	String transcribe = data.getTranscribe(i).replace(" ", "_");
            builder.append(transcribe);
            builder.append("\t");
            builder.append(data.getPronounce(i));
            builder.append("\n");
        }
        String reading = builder.toString();
        int ret = -1;
        // The build runs asynchronously, so the monitor is started only when the request was
        // accepted (0); on failure no state callbacks follow.
        ret = mUDW.buildUserDicAsync(name, reading);
        if( 0 == ret ){
        	mMonitor.start();
        }
        return ret;
    }

    /**
     * To delete dictionary.<br>
     * Deletes the user registered dictionary specified by the name.<br>
     * @param dic_name Dictionary name of the file to be deleted
     * @return zero: succeeded with no error.A value is 0 or less: error has occurred.
     */
    public int deleteUserDic(String dic_name){
        if(dic_name.length() > DIC_NAME_STRMAX){
            return YJVO.YJVO_ERROR_LENGTH;
        }
        return mUDW.deleteUserDic(dic_name);
    }

    /**
     * To get the error code of recognition at the time of UserDic creation.<br>
     * @return the error code reported by the last state check.
     */
    public int getBuildError(){
    	return mUDW.getGetStateError();
    }
    
	/**
     * To set the server for UserDicBuilder.<br>
     * @param ypid The value of YPID from an application
     * @param host The hostname of UDS
     * @param port The port of UDS
     * @param ssl The flag value of SSL connection
     * @return zero: succeeded with no error.A value is 0 or less: error has occurred.
     */
	public int setServer(String ypid, String host, short port, boolean ssl){
		return mUDW.setServer(ypid,host,port,ssl);
	}
    
    /**
     * To cancel the building user dictionary.<br>
     * cancel the request which was set from buildUserDic().<br>
     * @return zero: succeeded with no error.A value is 0 or less: error has occurred.
     */
    public int buildCancel(){
    	return mUDW.buildCancel();
    }

    // Notify stateChanged to Activity
	private synchronized void notifyStateToListener(int st){
        if(null != mListener){
            YJVO_USERDIC_STATE stenumerate = null;
            switch (st) {
             case 0:
            	 stenumerate = YJVO_USERDIC_STATE.USERDIC_BUILD_START;
            	 break;
             case 1:
                 stenumerate = YJVO_USERDIC_STATE.USERDIC_BUILD_FINISH;
                 break;
             case 2:
                 stenumerate = YJVO_USERDIC_STATE.USERDIC_BUILD_CANCEL;
                 break;
             case 3:
                 stenumerate = YJVO_USERDIC_STATE.USERDIC_BUILD_ERROR;
                 break;
             default:
                 return;
            }
            mListener.onUserDicState(stenumerate);
        }
	}

	//stateChanged
	@Override
	public final void stateChanged(int state){
		// 1, 2 and 3 end the build, so the monitor is stopped before the listener hears of it; 0
		// is passed on while monitoring continues. Unknown states are dropped without
		// notification.
		switch(state)
		{
		case 0:
			break;
		case 1:
		case 2:
		case 3:
			// build has ended: stop monitoring
			mMonitor.stop();
			break;
		default:
			return;
		}
		notifyStateToListener(state);
	}

	@Override
	public UDWrap getUserDicWrapper(){
		return mUDW;
	}
}
