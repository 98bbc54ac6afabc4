/*
 * Sets up NFC for one Activity and turns tag intents into NFCUtil read or write calls whose
 * results go to the onResult handler. init checks for the NFC feature, gets the adapter from
 * NFCUtil and builds the PendingIntent. startListen and stopListen then turn foreground dispatch
 * for the three tag-discovery actions on and off through that PendingIntent. The Activity passes
 * the intents or tags it receives to one of the onNewIntent overloads. init must succeed before
 * the listen calls do anything.
 */
package com.velveria.pclinklibrary.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.velveria.pclinklibrary.util.NFCUtil;

public class NFCTool{
    /** Default offset */
    public static final int READ_OFFSET = 0;
    /** Default size , 2k */
    public static final int READ_SIZE = 2048;

    private Activity mActivity;
    private NFCUtil.onResult mHandler;

    private NfcAdapter mAdapter;

    /**
     * Allocated with three empty slots by init and passed to NFCUtil.initNFC with the Activity.
     */
    private IntentFilter[] mNDefExchangeFilters;
    /**
     * Produced by NFCUtil.initNFC and used as the foreground dispatch target, so it must exist
     * before enableTagWriteMode runs.
     */
    private PendingIntent mPIntent;

    private IntentFilter[] mWriteTagFilters;
    private boolean mNfcWriteMode;
    private String mPayloadStr;



    public NFCTool(Activity activity, NFCUtil.onResult onResult){
        mActivity =activity;
        mHandler = onResult;
    }

    /**
     * initial nfc function
     * @return true if nfc is enabled and initialized, otherwise false.
     */
    public boolean init(){
        boolean result = false;

        // Without the NFC feature nothing is set up: result stays false and mAdapter stays null,
        // so the listen methods do nothing.
        if(mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
            if(NFCUtil.needOpenNFCFunction(mActivity)){
                // In this branch init returns false at once. The adapter and PendingIntent are set
                // up only later, and only if the user taps OK on the dialog. A false result
                // therefore does not mean setup will never happen.
                new AlertDialog.Builder(mActivity).setMessage("Open NFC function")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //check NFC
                                        mAdapter = NFCUtil.checkNFCFunction(mActivity);
                                        if(null!=mAdapter){
                                            mNDefExchangeFilters = new IntentFilter[3];
                                            mPIntent = NFCUtil.initNFC(mActivity,mNDefExchangeFilters);
                                        }
                                    }
                                }).show();
            }else{
                mAdapter = NFCUtil.checkNFCFunction(mActivity);
                if(null!=mAdapter){
                    mNDefExchangeFilters = new IntentFilter[3];
                    mPIntent = NFCUtil.initNFC(mActivity,mNDefExchangeFilters);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Does nothing until init has produced an adapter, or while NFC is switched off. Any exception
     * from enabling dispatch is caught and dropped.
     */
    public void startListen(){
        if(null!=mAdapter){
            if(mAdapter.isEnabled()){
                try{
                    enableTagWriteMode();
                }catch (Exception e){

                }
            }
        }
    }

    public void stopListen(){
        if(null!=mAdapter){
            if(mAdapter.isEnabled()){
                try{
                    disableTagWriteMode();
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Writes writeData to an already obtained tag at READ_OFFSET, together with the payload and
     * extraData. The outcome is reported through mHandler.
     */
    public void onNewIntent(Tag tag, String payload, byte[] writeData, byte[] extraData){
        NFCUtil.techWrite(mActivity,tag,payload,writeData,READ_OFFSET, extraData,mHandler);
    }

    public void onNewIntent(Intent intent, int opType, byte[] extraData){
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())){
            // Only opType 1 starts a read of READ_SIZE bytes from READ_OFFSET; any other value is
            // ignored, as is extraData.
            if(1==opType)
                NFCUtil.techDiscovered(mActivity,intent,NFCTool.READ_OFFSET, NFCTool.READ_SIZE, mHandler);

        }
    }

    public void enableTagWriteMode() {

        mNfcWriteMode = true;
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter discovery=new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter techDetected=new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        // Null tech lists are passed, so the activity takes any NDEF, tag or tech discovery while
        // it is in the foreground.
        mWriteTagFilters = new IntentFilter[] {tagDetected,discovery,techDetected};

        // Gives the foreground activity priority for NFC intents
        mAdapter.enableForegroundDispatch(mActivity, mPIntent, mWriteTagFilters, null);
    }

    /**
     * Disables the tag write mode
     */
    public void disableTagWriteMode() {
        mNfcWriteMode = false;
        mAdapter.disableForegroundDispatch(mActivity);
    }

    /**
     * True when NFCUtil reports that the NFC function does not need to be opened.
     */
    public boolean NFCReady(){
        return !NFCUtil.needOpenNFCFunction(mActivity);
    }
}
