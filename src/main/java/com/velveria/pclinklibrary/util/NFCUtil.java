/*
 * Provides Android NFC helpers for checking the adapter, building foreground-dispatch filters,
 * reading and writing 4-byte blocks on NfcV tags, writing NDEF messages, classifying tags and
 * testing whether a tag is still reachable. Discovery intents go through techDiscovered or
 * techWrite, which confirm the tag lists NfcV and then hand off to readBlock or writeBlock. Those
 * run the blocking tag I/O on an AsyncTask, so every onResult callback is invoked from that
 * background thread. pingTag relies on decodeTagType to pick which technology to reconnect with.
 * The two instance methods build raw Read Multiple Block frames, split long reads into 32-block
 * chunks and retry failed sends.
 */
package com.velveria.pclinklibrary.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.velveria.pclinklibrary.nfcv.stnfcm24LRBasicOperation;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class NFCUtil {
	/**
	 * When true, subReadBlock logs a hex dump of each successful read and pingTag logs I/O
	 * failures.
	 */
	private static final boolean DEBUG = true ;
	private static final String TAG = NFCUtil.class.getSimpleName() ;
	
	/**
	 * NFC Tag Type (per NFC Forum specification)
	 */
	public enum NfcTagTypes 
	{
	    /**
	     * Returned by decodeTagType whenever none of its rules match.
	     */
	    NFC_TAG_TYPE_UNKNOWN,
	    NFC_TAG_TYPE_1,
	    NFC_TAG_TYPE_2,
	    NFC_TAG_TYPE_3,
	    /**
	     * 4A and 4B are told apart by whether NfcA or NfcB appears in the tech list of an IsoDep
	     * tag or an NDEF type4 tag.
	     */
	    NFC_TAG_TYPE_4A,
	    NFC_TAG_TYPE_4B,
	    /**
	     * The plain letter types apply to tags with neither Ndef nor IsoDep; V is also used for an
	     * NDEF tag of an unrecognised type that lists NfcV.
	     */
	    NFC_TAG_TYPE_A,
	    NFC_TAG_TYPE_B,
	    NFC_TAG_TYPE_F,
	    NFC_TAG_TYPE_V;
	}
	
	/**
	 * getData receives the read bytes widened to 0..255 plus their count. setData and
	 * setDataFailed receive the zero-based index of the block just written, and setDataFinished
	 * ends every write run, including one stopped by a failure.
	 */
	public interface onResult {
		public void getData(int[] buff, int length) ;
		public void setData(int count);
		public void setDataFailed(int count);
		public void setDataFinished();
	}
	
	/**
	 * Returns null when the device has no NFC. If the adapter exists but is off, it opens the
	 * wireless settings screen and still returns the adapter, so callers must check isEnabled
	 * themselves to know whether NFC can be used right now.
	 */
	public static NfcAdapter checkNFCFunction(Activity activity) {
		NfcAdapter nfcA = NfcAdapter.getDefaultAdapter(activity);
		if(null == nfcA ){
			// NFC not supported
			return null;
		}
		if(false == nfcA.isEnabled()){
			//Open NFC function in system setting.
			activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
		return nfcA;
	}
	
	/**
	 * True only when NFC hardware exists but is off. It is false both for enabled NFC and for
	 * devices with no NFC, so it cannot tell on its own whether NFC is supported.
	 */
	public static boolean needOpenNFCFunction(Activity activity) {
		NfcAdapter nfcA = NfcAdapter.getDefaultAdapter(activity);
		if(null == nfcA ){
			// NFC not supported
			return false;
		}
		if(false == nfcA.isEnabled()){
			//Open NFC function in system setting.
			return true ;
		}
		return false ;
	}
	
	/**
	 * Fills slots 0 to 2 of the caller's array, which must have length 3 or more, and returns a
	 * PendingIntent that reopens this same activity with SINGLE_TOP. When the activity is on top,
	 * a discovered tag therefore reaches the existing instance instead of starting a new one.
	 */
	public static PendingIntent initNFC(Activity activity,IntentFilter[] intentFilters) {
	    PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);    
	    IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
	    IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
	    IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
	    try {
			// If the MIME type is rejected, the exception is swallowed and the NDEF filter is
			// stored with no data type.
			ndef.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
	    
	    intentFilters[0]= ndef;
	    intentFilters[1]= tag;
	    intentFilters[2]= tech;
	    return pendingIntent ;
	}
	
	/**
	 * Reads length bytes starting at block from, but only for TAG or TECH intents whose tag lists
	 * NfcV. NDEF_DISCOVERED intents, tags without NfcV, a negative from or a length of zero or
	 * less all return silently. The read is asynchronous, so data arrives later through
	 * onResult.getData.
	 */
	public static void techDiscovered(Context context, Intent intent, int from, int length, onResult onResult) {
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
			byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (tag != null){
				String[] techList = tag.getTechList();
				// getTechList reports full class names such as android.nfc.tech.NfcV, so the full
				// name is compared.
				String Nfcv = NfcV.class.getName();
				boolean haveNfcV = false;
				for (String techs : techList) {
					if (Nfcv.equals(techs)){ haveNfcV = true; break; }
				}
				if(haveNfcV){
					if((from >= 0) && (length > 0)){
						readBlock(context, tag, from, length, onResult);
					}
				}
			}else{
				//No Tag
			}
		}
	}
	
	/**
	 * Write counterpart of techDiscovered, with the tag and action passed in directly. buff must
	 * not be null because its length is read. Writing starts at block from and happens only for an
	 * NfcV tag with from >= 0 and a non-empty buffer.
	 */
	public static void techWrite(Context context, Tag tag, String action, byte[] id, int from, byte[] buff, onResult onResult) {
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
			if (tag != null){
				String[] techList = tag.getTechList();
				String Nfcv = NfcV.class.getName();
				boolean haveNfcV = false;
				for (String techs : techList) {
					if (Nfcv.equals(techs)){ haveNfcV = true; break; }
				}
				if(haveNfcV){
					if((from >= 0) && (buff.length > 0)){
						writeBlock(context, tag, from, buff, onResult);
					}
				}
			}else{
				//No Tag
			}
		}
	}

	/**
	 * Moves the blocking read off the caller's thread by using AsyncTask's default executor
	 * through execute().
	 */
	private static void readBlock(final Context context, final Tag tag, final int from, final int length, final onResult handler) {
		new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                subReadBlock(context, tag, from, length, handler);
                return null;
            }
        }.execute();
	}
	
	/**
	 * The byte length becomes whole 4-byte blocks and any remainder is dropped: length 10 reads 2
	 * blocks (8 bytes), and length 3 asks for 0 blocks. The answer's first byte is left out and
	 * each remaining byte is masked to unsigned, so byte 0xF0 becomes 240. Nothing reaches
	 * onResult when the operation returns nonzero.
	 */
	private static void subReadBlock(Context context, Tag tag, int from, int length, onResult onResult) {
		int blockSize = 4 ;
		int blockCount = length / blockSize ;
		byte[] startPosBytes = Helper.ConvertIntTo2bytesHexaFormat(from);
		byte[] blockCountBytes = Helper.ConvertIntTo2bytesHexaFormat(blockCount);
		byte[] passwordHex = {0x07, (byte) 0xFF};
		String password = Helper.ConvertHexBytesToString(passwordHex, 2);
		stnfcm24LRBasicOperation nfcOperation = new stnfcm24LRBasicOperation(context);
		int result = nfcOperation.m24LRReadBasicOp(tag, startPosBytes, blockCountBytes, password);
		if (result == 0) {
			int valueLength = nfcOperation.ReadMultipleBlockAnswer.length - 1;
			int[] value = new int[valueLength];
			for (int i = 1; i < nfcOperation.ReadMultipleBlockAnswer.length; i++) {
				value[i - 1] = nfcOperation.ReadMultipleBlockAnswer[i] & 0x00FF;
			}
			onResult.getData(value, valueLength);
			if (DEBUG && (valueLength > 0)) {
				StringBuilder builder = new StringBuilder();
				// Prints eight bytes per line, each line prefixed with its hex offset. For 20
				// bytes, lines start at 0000, 0008 and 0010, and the last line holds four bytes.
				for (int i = 0; i < valueLength; i+= 8) {
					builder.append(String.format("Addr %s %04x:", "", i + 0)) ;
					for (int j = 0; j < 8; j++) {
						// Ends the last, partial line at the data's end so value is not indexed
						// past valueLength.
						if ((i + j) >= (valueLength + 0)) break ;
						builder.append(String.format(" %s %02x", "", value[i + j])) ;
					}
					builder.append(System.getProperty("line.separator")) ;
				}
				if (DEBUG)
					Log.i(TAG, builder.toString());
			}
		}
	}
	
	private static void writeBlock(final Context context, final Tag tag, final int from, final byte[] buff, final onResult handler) {
		new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                subWriteBlock(context, tag, from, buff, handler);
                return null;
            }
        }.execute();
	}
	
	/**
	 * Sends one write command per 4-byte block, starting at block from. Trailing bytes past a
	 * multiple of 4 are not written, so a 10-byte buffer writes only blocks from and from+1. On
	 * the first nonzero result it reports that index through setDataFailed and stops, leaving
	 * later blocks untouched. A buffer under 4 bytes writes nothing but still gets
	 * setDataFinished.
	 */
	private static void subWriteBlock(Context context, Tag tag, int from, byte[] buff, onResult onResult) {
		int blockSize = 4 ;
		int blockCount = buff.length / blockSize ;
		stnfcm24LRBasicOperation nfcOperation = new stnfcm24LRBasicOperation(context);
		for(int i = 0 ; i < blockCount ; i++){
			byte[] startPosBytes = Helper.ConvertIntTo2bytesHexaFormat(from + i);
			// Block i takes bytes 4*i to 4*i+3 of buff, so i = 2 copies bytes 8..11 into block
			// from+2.
			int result =  nfcOperation.m24LRWriteBasicOp(tag, startPosBytes, Arrays.copyOfRange(buff, blockSize*i, blockSize*i+blockSize));
			if(0 != result){onResult.setDataFailed(i); break ;}else{onResult.setData(i);}
		}
		onResult.setDataFinished();
	}

	/**
	 * Writes an NDEF message to a tag, formatting the tag first if it is not yet NDEF formatted.
	 * 
	 * @param activity: UI app activity
	 * @param message: NdefMessage with mime type info in however many NdefRecords
	 * @param myTag: Tag from NFC framework received information
	 * @param showMsg: whether to show the result as a toast
	 */
	public static boolean writeTag(Activity activity, NdefMessage message, Tag myTag, boolean showMsg) {
	    // Stays -1 unless the Ndef branch reads the tag's maximum size.
	    int size = -1 ;
	    // Comparing the serialized length with getMaxSize rejects an oversized message before
	    // anything is written to the tag.
	    int size2 = message.toByteArray().length ;
	    try {
	        Ndef ndef = Ndef.get(myTag);
	        if (ndef != null) {
	            ndef.connect();
	            if (!ndef.isWritable()) {
	            	if (showMsg) 
	            		toast(activity, "Tag is read-only.");
	                return false;
	            }
	            size = ndef.getMaxSize();
	            if (size < size2) {
	            	if (showMsg) 
	            		toast(activity, "Tag capacity is " + size + " bytes, message is " + size2 + " bytes.");
	                return false;
	            }
	            ndef.writeNdefMessage(message);
	            if (showMsg)
	            	toast(activity, "Wrote message to pre-formatted tag.");
	            return true;
	        } else {
	            // A tag without Ndef but with NdefFormatable is formatted with the message as its
	            // first content, in one call.
	            NdefFormatable format = NdefFormatable.get(myTag);
	            if (format != null) {
	                try {
	                    format.connect();
	                    format.format(message);
	                    if (showMsg)
	                    	toast(activity, "Formatted tag and wrote message");
	                    return true;
	                } catch (IOException e) {
	                	if(showMsg)
				toast(activity, "Failed to format tag.");
	                    return false;
	                }
	            } else {
	            	if (showMsg)
	            		toast(activity, "Tag doesn't support NDEF.");
	            	return false;
	            }
	        }
	    } catch (Exception e) {
	    	// Reached by I/O or format errors from the Ndef branch and by non-IOException errors
	    	// from formatting; control then falls through to return false.
	    	if (showMsg)
	    		toast(activity, "Failed to write tag");
	    }
	    
	    return false;
	}
	
	/**
	 * Wraps a string in a single text/plain MIME record.
	 */
	public static NdefMessage getStringAsNdef(String payload) {
        // getBytes uses the platform default charset, which is UTF-8 on Android, and the record is
        // given an empty ID.
        byte[] textBytes = payload.getBytes();
        NdefRecord textRecord = new NdefRecord(
            NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes(), new byte[]{}, textBytes);
        return new NdefMessage(new NdefRecord[] { textRecord });
	}
	
	/**
	 * Toast needs a thread with a Looper, normally the UI thread, and writeTag calls this on
	 * whatever thread invoked writeTag.
	 */
	public static void toast(Activity activity, String message) {
	    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
	
	/*==================================================================*/
	
    private static NfcTagTypes decodeTagType(Tag tag)
    {           
        // Changes only when a rule matches, so an NDEF type4 tag that lists neither NfcA nor NfcB
        // stays UNKNOWN.
        NfcTagTypes TagType = NfcTagTypes.NFC_TAG_TYPE_UNKNOWN;
        /* Available Tag Class (List of string describing the supported technology of the current tag):    
           - android.nfc.tech.NfcA
           - android.nfc.tech.NfcB
           - android.nfc.tech.NfcF
           - android.nfc.tech.NfcV
           - android.nfc.tech.IsoDep
           - android.nfc.tech.Ndef
           - android.nfc.tech.NdefFormatable
           - android.nfc.tech.MifareClassic
           - android.nfc.tech.MifareUltralight */
        
        // List of NFC techonologies detected: 
        List techList = Arrays.asList(tag.getTechList());
        
        // Check if Ndef is supported
        Ndef ndefTag = Ndef.get(tag);
        // Ndef takes precedence over IsoDep: the NFC Forum type string decides the result, and
        // only type4 needs the tech list to split A from B.
        if (ndefTag != null)
        {            
            // NDEF tag: type given by the NFC Forum type string
        	if(ndefTag.getType().equals("org.nfcforum.ndef.type1")){
        		TagType = NfcTagTypes.NFC_TAG_TYPE_1;
        	}else if(ndefTag.getType().equals("org.nfcforum.ndef.type2")){
        		TagType = NfcTagTypes.NFC_TAG_TYPE_2;
        	}else if(ndefTag.getType().equals("org.nfcforum.ndef.type3")){
        		TagType = NfcTagTypes.NFC_TAG_TYPE_3;
        	}else if(ndefTag.getType().equals("org.nfcforum.ndef.type4")){
        		// Rebuilds the full name that getTechList uses, android.nfc.tech.NfcA.
        		if (techList.contains("android.nfc.tech." + NfcA.class.getSimpleName())) {
        			TagType = NfcTagTypes.NFC_TAG_TYPE_4A;
        		}
        		else if (techList.contains("android.nfc.tech." + NfcB.class.getSimpleName())) {
        			TagType = NfcTagTypes.NFC_TAG_TYPE_4B;
        		}
        	}else{
        		if (techList.contains("android.nfc.tech." + NfcV.class.getSimpleName())) {
        			TagType = NfcTagTypes.NFC_TAG_TYPE_V;
        		}
        	}
        }
        else if (IsoDep.get(tag) != null) 
        {
            if (techList.contains("android.nfc.tech." + NfcA.class.getSimpleName())) 
            {
                TagType = NfcTagTypes.NFC_TAG_TYPE_4A;
            }          
            else if (techList.contains("android.nfc.tech." + NfcB.class.getSimpleName())) 
            {
                TagType = NfcTagTypes.NFC_TAG_TYPE_4B;
            }            
        }
        else
        {
        	// Checked in the order A, B, F, V, so a tag listing both NfcA and NfcV is classed as
        	// A.
        	if (techList.contains("android.nfc.tech." + NfcA.class.getSimpleName())) {
    			TagType = NfcTagTypes.NFC_TAG_TYPE_A;
    		}
    		else if (techList.contains("android.nfc.tech." + NfcB.class.getSimpleName())) {
    			TagType = NfcTagTypes.NFC_TAG_TYPE_B;
    		}
    		else if (techList.contains("android.nfc.tech." + NfcF.class.getSimpleName())) {
    			TagType = NfcTagTypes.NFC_TAG_TYPE_F;
    		}
    		else if (techList.contains("android.nfc.tech." + NfcV.class.getSimpleName())) {
    			TagType = NfcTagTypes.NFC_TAG_TYPE_V;
    		}
        }
        return TagType;
    }
    
    /**
     * Checks whether the tag is still reachable by reconnecting to it.
     */
    public static boolean pingTag(Tag tag)
    {        
        // Only 4A and V get a technology-specific reconnect. Every other type, and any 4A or V tag
        // whose technology object is null, falls through to the Ndef or NdefFormatable check
        // below.
        NfcTagTypes tagType = decodeTagType(tag);
                 
        if (tagType == NfcTagTypes.NFC_TAG_TYPE_4A) 
        {
            IsoDep tagIsoDep = IsoDep.get(tag);
            if (tagIsoDep != null)
            {
                try
                {
                    // Closing before connecting makes the test start from a new connection, and
                    // the connection is closed again on both outcomes.
                    tagIsoDep.close();
                    tagIsoDep.connect();
                    if (tagIsoDep.isConnected())
                    {                        
                        tagIsoDep.close();
                        return true;
                    }
                    else
                    {                    
                        tagIsoDep.close();
                        return false;
                    }
                }
                catch (IOException ioException)
                {
                	if(DEBUG)Log.d(TAG, "IOException while Tag Ping !");
                    return false;
                }
            }
        }
        else if (tagType == NfcTagTypes.NFC_TAG_TYPE_V) 
        {
            NfcV tagNfcV = NfcV.get(tag);
            if (tagNfcV != null)
            {
                try
                {
                    tagNfcV.close();
                    tagNfcV.connect();
                    if (tagNfcV.isConnected())
                    {                        
                        tagNfcV.close();
                        return true;
                    }
                    else
                    {                    
                        tagNfcV.close();
                        return false;
                    }
                }
                catch (IOException ioException)
                {
                	if(DEBUG)Log.d(TAG, "IOException while Tag Ping !");
                    return false;
                }
            }
        }
        
        // Mifare Classic/Mifare Ultralight?
        Ndef ndefTag = Ndef.get(tag);
        // NdefFormatable is tried only when Ndef is absent, and a tag with neither reaches the
        // final return false.
        if (ndefTag == null)
        {
            NdefFormatable memoryTag = NdefFormatable.get(tag);
            if (memoryTag != null)
            {          
                try
                {
                    memoryTag.close();
                    memoryTag.connect();
                    if (memoryTag.isConnected())
                    {                        
                        memoryTag.close();
                        return true;
                    }
                    else
                    {                    
                        memoryTag.close();
                        return false;
                    }
                }
                catch (IOException ioException)
                {
                	if(DEBUG)Log.d(TAG, "IOException while Tag Ping !");
                    return false;
                }
            }
        }
        else
        {
            try
            {
                ndefTag.close();
                ndefTag.connect();
                if (ndefTag.isConnected())
                {                    
                    ndefTag.close();
                    return true;
                }
                else
                {                    
                    ndefTag.close();
                    return false;
                }
            }
            catch (IOException ioException)
            {
            	if(DEBUG)Log.d(TAG, "IOException while Tag Ping !");
                return false;
            }
        }    
        
        return false;        
    }
    
    /**
     * Reads NumberOfBlock blocks from FirstBlockNumber by reading aligned 32-block chunks into
     * buff and cutting the requested span out of it. The result is a status byte followed by 4
     * bytes per block. A chunk answering status 1 is returned raw at once. If any chunk's status
     * was nonzero, the first byte becomes 0xAF but the data is still copied.
     */
    public byte[] SendReadMultipleBlockCommandCustom2(Tag tag, byte[] FirstBlockNumber, byte[] NumberOfBlock, boolean LibError, boolean Recup, String Password)
    {
        byte[] ReadMultipleBlockCommand;
        int Recc;
        int Cp;
        int k;
        boolean Suce = true;
        int high_Block, starting_Block;
        int FirstBlockNumberInt = Helper.Convert2bytesHexaFormatToInt(FirstBlockNumber);
        // Rounds the first block down to a multiple of 32, so block 40 gives a chunk start of 32.
        int start_address = FirstBlockNumberInt / 32 * 32;
        int NumberOfBlockInt = Helper.Convert2bytesHexaFormatToInt(NumberOfBlock); 
        // Number of 32-block chunks, rounded up from the first block's position within its chunk
        // plus the block count: 10 blocks from block 0 give 1 chunk, 30 blocks from block 40 give 2.
        int kk = ((FirstBlockNumberInt % 32) + NumberOfBlockInt + 31) / 32 ;
        byte[] BlckEd = Helper.ConvertIntTo2bytesHexaFormat(start_address);
        // Room for one status byte plus 128 bytes (32 blocks of 4) per chunk.
        byte[] buff = new byte[0x01+(0x80*kk)];
        byte[] ReadMultipleBlockAnswer = new byte[0x01+(NumberOfBlockInt * 4)];
        byte[] UserPassword = Helper.ConvertStringToHexBytes(Helper.StringForceDigit(Password,4));
        // Read in chunks of 32 blocks
        for(Recc=0;Recc<kk;Recc++)
        {  
            // The high address byte is the chunk's block address divided by 256.
            high_Block = (start_address + 32 * Recc) / 256;
            // For a chunk start of 0 and Recc = 9, high_Block is 288 / 256 = 1 and starting_Block
            // is 288 - 256 = 32.
            starting_Block = BlckEd[1] + 32 * Recc - 256 * high_Block;
            // Negative bytes are taken as unsigned values
            if (BlckEd[1] < 0)
                starting_Block = BlckEd[1] + 256 + 32 * Recc - 256 * high_Block;
            // A chunk is read only when its address passes this comparison with the password
            // bytes; skipped chunks leave zeros in buff.
            if((starting_Block <= UserPassword[1])||(high_Block <= UserPassword[0]))
            {
               // Every chunk command asks with 0x1F as the block-count byte, and the copy below
               // takes the status byte plus 128 data bytes from the answer.
               ReadMultipleBlockCommand =   SendReadMultipleBlockCommand(tag, new byte[] {(byte) high_Block, (byte) starting_Block }, (byte) (0x1F), LibError, Recup);
               if (ReadMultipleBlockCommand[0]!=0) {Suce = false; }
               if (ReadMultipleBlockCommand[0] == 1) 
               { 
                    return ReadMultipleBlockCommand;
               }
               try
               {
                   // Chunk 0 supplies buff[0], the status byte, along with its data; each later
                   // chunk adds only data at 128*Recc+1, so chunk 1 fills buff[129..256].
                   if(Recc == 0)
                   {
                       for(k = 0; k <= 0x80; k++) 
                            buff[0x00+k] = ReadMultipleBlockCommand[0x00+k];
                   }
                   else
                   {
                       for(Cp = 1; Cp <=0x80; Cp++) 
                           buff[0x00+((0x80*Recc)+Cp)] = ReadMultipleBlockCommand[Cp];
                   }
               }
               catch (Exception e)
               {
                   // Answer shorter than expected
                   ReadMultipleBlockCommand[0] = 0x01;
                   return ReadMultipleBlockCommand;
               }
            }
        } 
        // Starting at block 40, the offset is (40 % 32) * 4 = 32, so answer byte 1 comes from
        // buff[33].
        int si = (NumberOfBlockInt *4);
        int offset = (FirstBlockNumberInt % 32) * 4;
        for(starting_Block = 1; starting_Block <= si; starting_Block++)
        {
            ReadMultipleBlockAnswer[starting_Block] = buff[starting_Block+offset];					
        }
        if(Suce)
            ReadMultipleBlockAnswer[0] = buff[0x00];
        else
            ReadMultipleBlockAnswer[0] = (byte) 0xAF;
        return ReadMultipleBlockAnswer;
    }
 
    /**
     * Sends a Read Multiple Block command (0x23) to an NfcV tag, retrying on failure.
     *
     * @param tag
     * @param blockNumber
     * @param numberOfBlocks
     * @param version
     * @param lib_error
     * @return the tag's answer
     */
    public byte[] SendReadMultipleBlockCommand(Tag tag, byte[] blockNumber, byte numberOfBlocks,  boolean version, boolean lib_error )
    {
        // Returned unchanged if every attempt throws, which Custom2 then sees as status 1.
        byte[] Command_byte = {(byte) 1,};
        byte[] ReadMultipleBlockCommand;
        boolean tryC;
        int count = 1;
        
        
        // lib_error selects the frame that carries the 8-byte tag ID after the command byte, and
        // version adds a second block-number byte after the first.
        if(lib_error)
        {
            // Addressed mode: bytes 2..9 receive the tag ID before sending
            if(version)
            {
                ReadMultipleBlockCommand = new byte[] { (byte) 0x2A, (byte) 0x23, 0, 0, 0, 0, 0, 0, 0, 0, blockNumber[1], blockNumber[0], numberOfBlocks };
            }
            else
                ReadMultipleBlockCommand = new byte[] { (byte) 0x22, (byte) 0x23, 0, 0, 0, 0, 0, 0, 0, 0, blockNumber[1], numberOfBlocks };
        }
        else
        {
            if(version)
            {
                ReadMultipleBlockCommand = new byte[] { (byte) 0x0A, (byte) 0x23, blockNumber[1], blockNumber[0], numberOfBlocks};
            }
            else
               ReadMultipleBlockCommand = new byte[] { (byte) 0x02, (byte) 0x23, blockNumber[1], numberOfBlocks};
        }
        tryC = true;
        
        // An answer whose first byte is neither 0 nor 1 is sent again without advancing count,
        // while a thrown exception advances count and the loop stops when count reaches 3, on the
        // second exception.
        while(tryC)
        {
            try
            {   
                NfcV v = NfcV.get(tag);
                if(lib_error)
                {
                    // Requires getId to return at least 8 bytes.
                    ReadMultipleBlockCommand[2] = tag.getId()[0];
                    ReadMultipleBlockCommand[3] = tag.getId()[1];
                    ReadMultipleBlockCommand[4] = tag.getId()[2];
                    ReadMultipleBlockCommand[5] = tag.getId()[3];
                    ReadMultipleBlockCommand[6] = tag.getId()[4];
                    ReadMultipleBlockCommand[7] = tag.getId()[5];
                    ReadMultipleBlockCommand[8] = tag.getId()[6];
                    ReadMultipleBlockCommand[9] = tag.getId()[7];
                }
                // Each attempt closes and reconnects, so a retry starts from a new connection.
                v.close();
                v.connect();
                Command_byte = v.transceive(ReadMultipleBlockCommand); 
                tryC = false;
                if((Command_byte[0] != 0x00) && (Command_byte[0] !=0x01)) tryC = true;
            }
            catch (Exception e)
            {
                count++;
                if(count == 3 ) 
                    tryC = false;
            } 
        }  
        return(Command_byte);
    }

}
