/*
 * Reads and writes memory blocks of an NFC-V (ISO 15693) tag through Android's NfcV, building raw
 * request bytes and resending them until the tag answers. m24LRReadBasicOp and m24LRWriteBasicOp
 * first ping the tag and then pick a sender. Reads of one block go block by block, counts under 32
 * use one read-multiple request, and larger counts use whole 32-block requests; writes go through
 * SendWriteSingleBlockCommand. Each sender closes and reconnects the NfcV before every transceive
 * and treats answer byte 0 as the status, with 0 meaning success and 1 an error whose code is in
 * byte 1. Read data is left in the public field ReadMultipleBlockAnswer, while the int return is
 * only a status. Address arrays hold the high byte at index 0.
 */
package com.velveria.pclinklibrary.nfcv;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.util.Log;

import com.velveria.pclinklibrary.util.Helper;
import com.velveria.pclinklibrary.util.NFCUtil;

public class stnfcm24LRBasicOperation {

	/**
	 * Used by the Log.d calls in the two entry points; reportactionstatus logs under a literal
	 * string instead.
	 */
	private String TAG ="stnfcm24LRBasicOperation";
	Context mContext;
	/**
	 * Holds the result of the last m24LRReadBasicOp: a status byte at index 0, then 4 data bytes
	 * per block. It is reset to null only after the tag answers the ping, so a call that finds no
	 * tag leaves the previous contents in place.
	 */
	public byte[] ReadMultipleBlockAnswer = null;

	public stnfcm24LRBasicOperation(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Pings the tag up to 12 times, 10 ms apart, because the exit test allows loopNo values 0
	 * through 11. It then reads ByteNbBlock blocks starting at ByteBlockAddr into
	 * ReadMultipleBlockAnswer. Returns 0 whenever some answer array came back, even one whose
	 * status byte is not 0, so callers must check ReadMultipleBlockAnswer[0]; returns -1 when
	 * there is no tag or no answer. PassWd is used only for counts of 32 or more.
	 */
	public int m24LRReadBasicOp(Tag tag, byte[] ByteBlockAddr, byte[] ByteNbBlock, String PassWd) {
		int result = -99;
		long loopNo = 0;
		boolean tagExist = false;

		while (!tagExist) {

			tagExist = NFCUtil.pingTag(tag);

			if (tagExist || loopNo > 10) {
				break;
			}

			try {
				Thread.sleep(10);
				loopNo++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (tagExist) {
			Log.d(TAG, " m24LRReadBasicOp Action");

			ReadMultipleBlockAnswer = null;

			// Choose the read command depending on the number of blocks
			if (Helper.Convert2bytesHexaFormatToInt(ByteNbBlock) <= 1) {
				// Single block, so use SendReadSingleBlockCommand.
				loopNo = 0;
				// Each branch resends up to 11 times (loopNo 0 to 10) while there is no answer or
				// the status byte is 1. Any other status, such as 0xAF from the multi-block
				// helpers, stops the loop at once.
				while ((ReadMultipleBlockAnswer == null || ReadMultipleBlockAnswer[0] == 1) && loopNo <= 10) {
					ReadMultipleBlockAnswer = this.Send_several_ReadSingleBlockCommands_NbBlocks(tag, ByteBlockAddr, ByteNbBlock, true, false);
					loopNo++;
				}
			} else {
				if (Helper.Convert2bytesHexaFormatToInt(ByteNbBlock) < 32) {
					loopNo = 0;
					while ((ReadMultipleBlockAnswer == null || ReadMultipleBlockAnswer[0] == 1) && loopNo <= 10) {
						// Only ByteNbBlock[1] is passed, and it goes unchanged into the count
						// field of a single read-multiple request.
						ReadMultipleBlockAnswer = SendReadMultipleBlockCommandCustom(tag, ByteBlockAddr, ByteNbBlock[1], true, false);
						loopNo++;
					}
				}else{
					loopNo = 0;
					while ((ReadMultipleBlockAnswer == null || ReadMultipleBlockAnswer[0] == 1) && loopNo <= 10) {
						// Counts of 32 or more are read in whole 32-block requests and trimmed by
						// SendReadMultipleBlockCommandCustom2, which also uses PassWd to skip
						// bunches.
						ReadMultipleBlockAnswer = SendReadMultipleBlockCommandCustom2(tag, ByteBlockAddr, ByteNbBlock, true, false, PassWd);
						loopNo++;
					}
				}
			}

			if (ReadMultipleBlockAnswer == null) {
				result = reportactionstatus("ERROR Read Basic Op (No tag answer) ", -1);
			} else {
				result = reportactionstatus("Read Basic Op Sucessfull ", 0);
			}
		} else {
			result = reportactionstatus("Tag not on the field...", -1);
		}

		return result;

	}

	/**
	 * Writes one 4-byte block, so ByteValue needs at least 4 bytes. Returns 0 on success, -1 with
	 * no tag or no answer, and 15, 16, 18 or 19 for those tag error codes.
	 */
	public int m24LRWriteBasicOp(Tag tag, byte[] ByteBlockAddr, byte[] ByteValue) {
		int result = -99;
		long loopNo = 0;
		boolean tagExists = false;

		// Same ping loop as the read, with at most 12 pings and 10 ms sleeps between them.
		while (!tagExists) {
			tagExists = NFCUtil.pingTag(tag);

			if (tagExists || loopNo > 10) {
				break;
			}

			try {
				Thread.sleep(10);
				loopNo++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (tagExists) {

			Log.d(TAG, " m24LRWriteBasicOp Action");

			byte[] WriteSingleBlockAnswer = null;

			loopNo = 0;
			// Resends the whole write up to 11 times while there is no answer or the status is 1.
			// A tag that keeps reporting an error still leaves here with status 1, and its error
			// code is mapped below.
			while ((WriteSingleBlockAnswer == null || WriteSingleBlockAnswer[0] == 1) && loopNo <= 10) {
				WriteSingleBlockAnswer = SendWriteSingleBlockCommand(tag, ByteBlockAddr, ByteValue, true, false);
				loopNo++;
			}

			// Byte 0 of 0xFF is the initial value SendWriteSingleBlockCommand returns when
			// transceive threw, so it counts as no answer. Status 1 answers must carry a second
			// byte holding the error code.
			if (WriteSingleBlockAnswer == null || WriteSingleBlockAnswer[0] == -1) {
				result = reportactionstatus("ERROR Write (No tag answer) ", -1);
			} else
			if (WriteSingleBlockAnswer[0] == 1 && WriteSingleBlockAnswer[1] == (byte) 0x0F) {
				result = reportactionstatus("ERROR Write:error with no information given ", 15);
			} else if (WriteSingleBlockAnswer[0] == 1 && WriteSingleBlockAnswer[1] == (byte) 0x10) {
				result = reportactionstatus("ERROR Write:the specified block is not available ", 16);
			} else if (WriteSingleBlockAnswer[0] == 1 && WriteSingleBlockAnswer[1] == (byte) 0x12) {
				result = reportactionstatus("ERROR Write:the specified block is locked and its contents cannot be changed ", 18);
			} else if (WriteSingleBlockAnswer[0] == 1 && WriteSingleBlockAnswer[1] == (byte) 0x13) {
				result = reportactionstatus("ERROR Write:the specified block was not successfully programmed ", 19);
			} else if (WriteSingleBlockAnswer[0] == 0) {
				result = reportactionstatus("Write Sucessfull ", 0);
			} else {
				// Any other error code under status 1, or any other status byte, ends up here as
				// -1.
				result = reportactionstatus("Write ERROR ", -1);
			}
		} else {
			result = reportactionstatus("Tag not on the field...", -1);
		}

		return result;
	}

	/**
	 * Builds one write request: a flag byte, a command byte, an optional 8-byte UID, the address,
	 * then the 4 data bytes mByteValue[0..3]. With Data_Rate_Flag both address bytes are sent, low
	 * byte (index 1) first; without it only the low byte is sent. Resends while the answer's
	 * status is neither 0 nor 1.
	 */
	public byte[] SendWriteSingleBlockCommand(Tag tag, byte[] mByteBlockAddr, byte[] mByteValue, boolean Data_Rate_Flag, boolean Selected_Mode) {
		byte[] ReadSingleBlockCommandArray;

		byte[] WriteSingleBlockAnswer = {(byte) 0xff,};// Init WriteSingleBlockAnswer
		boolean ReSendWriteSingleBlock = true;
		// Starts at 1, so the first exception brings it to 2 and stops resending. The method then
		// returns the initial {0xFF} unless an earlier try stored an answer.
		int Error_counter =1; // Inititalise Error_Counter
		while (ReSendWriteSingleBlock)
		{
			if (Selected_Mode)
			{ // Send Write_single_block Command in Selected Mode
				if (Data_Rate_Flag)
				{
					ReadSingleBlockCommandArray = new byte[]{0x2A, 0x21, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1],(byte) mByteBlockAddr[0],(byte) mByteValue[0],(byte) mByteValue[1],(byte) mByteValue[2], (byte) mByteValue[3	]};
				}
				else{
					ReadSingleBlockCommandArray = new byte[]{0x22, 0x21, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1],(byte) mByteValue[0],(byte) mByteValue[1],(byte) mByteValue[2], (byte) mByteValue[3	]};
				}
			}
			else{
				if (Data_Rate_Flag)
				{
					ReadSingleBlockCommandArray = new byte[]{0x0A, 0x21,(byte) mByteBlockAddr[1],(byte) mByteBlockAddr[0],(byte) mByteValue[0],(byte) mByteValue[1],(byte) mByteValue[2], (byte) mByteValue[3	]};
				}
				else{
					ReadSingleBlockCommandArray = new byte[]{0x02, 0x21,(byte)mByteBlockAddr[1],(byte) mByteValue[0],(byte)mByteValue[1],(byte) mByteValue[2], (byte) mByteValue[3	]};
				}
			}

			try {
				NfcV TagCommand = NfcV.get(tag);

				// Overwrites the eight zero placeholders at indexes 2 to 9 with the first eight
				// bytes of tag.getId(), so the id must be at least 8 bytes long.
				if(Selected_Mode){
					ReadSingleBlockCommandArray[2] = tag.getId()[0];
					ReadSingleBlockCommandArray[3] = tag.getId()[1];
					ReadSingleBlockCommandArray[4] = tag.getId()[2];
					ReadSingleBlockCommandArray[5] = tag.getId()[3];
					ReadSingleBlockCommandArray[6] = tag.getId()[4];
					ReadSingleBlockCommandArray[7] = tag.getId()[5];
					ReadSingleBlockCommandArray[8] = tag.getId()[6];
					ReadSingleBlockCommandArray[9] = tag.getId()[7];
				}

				// Closing and reconnecting before each transceive gives every attempt a fresh
				// connection, even if an earlier call left one open.
				TagCommand.close();
				TagCommand.connect();
				WriteSingleBlockAnswer = TagCommand.transceive(ReadSingleBlockCommandArray);

				if ((ReadSingleBlockCommandArray[4] == (byte)0xFF) && (ReadSingleBlockCommandArray[5] == (byte)0xFF) &&
						(ReadSingleBlockCommandArray[6] == (byte)0xC1) && (ReadSingleBlockCommandArray[7] == (byte)0x31)) {
					// no special handling for this value
				}

				if ((WriteSingleBlockAnswer[0] == 0) || (WriteSingleBlockAnswer[0] == 1)) {
					ReSendWriteSingleBlock = false;
				}

			} catch (Exception e) {
				if (++Error_counter == 2){
					ReSendWriteSingleBlock = false;
				}
			}
		}

		return WriteSingleBlockAnswer;
	} // Send Write_Single_Block Command

	/**
	 * Writes mByteValues block by block from mByteBlockAddr, 4 bytes per block, and returns the
	 * answer of the last block tried. It stops after the first block whose status is still 1 after
	 * 3 tries. An empty array writes nothing and returns {0x01}.
	 */
	public byte[] SendWriteMultipleBlockCommand(Tag tag, byte[] mByteBlockAddr, byte[] mByteValues, boolean Data_Rate_Flag, boolean Selected_Mode) {
		byte[] WriteSingleBlockAnswer = {(byte) 0x01,};

		int i, NbBlock, NbBytes;

		// Pad the data to a multiple of 4 bytes
		NbBytes = mByteValues.length;
		// Pads up to the next multiple of 4 with 0xFF. For example, 6 bytes become 8, with bytes 6
		// and 7 set to 0xFF, giving two blocks.
		while ((NbBytes % 4) != 0) {
			NbBytes++;
		}
		byte[] CompleteByteValue = new byte[NbBytes];

		for (i = 0; i < NbBytes; i++) {
			if (i < mByteValues.length) {
				CompleteByteValue[i] = mByteValues[i];
			} else {
				CompleteByteValue[i] = (byte) 0xFF;
			}
		}

		NbBlock = Helper.Convert2bytesHexaFormatToInt(mByteBlockAddr);

		boolean terminate_Write_Block = false;

		i = 0;
		// iBlockAddrTemp always holds the address of the block about to be written. NbBlock
		// advances right after those bytes are taken, so block k goes to the start address + k.
		byte[] iBlockAddrTemp = Helper.ConvertIntTo2bytesHexaFormat(NbBlock);
		while ((i < NbBytes) && (!terminate_Write_Block)) {
			byte iBlockAddr = (byte) iBlockAddrTemp[0];
			byte iBlockAddr2 = (byte) iBlockAddrTemp[1];
			NbBlock++;
			iBlockAddrTemp = Helper.ConvertIntTo2bytesHexaFormat(NbBlock);

			byte[] valueToWrite = {CompleteByteValue[i], CompleteByteValue[i + 1], CompleteByteValue[i + 2], CompleteByteValue[i + 3]};
			// Puts status 1 into the previous answer array so the retry loop below runs at least
			// once for this block.
			WriteSingleBlockAnswer[0] = 1;
			long loop=0;
			// Up to 3 tries (loop 0 to 2) while the status is 1. A 0xFF answer from a thrown
			// exception ends the tries without ending the outer loop, which moves on to the next
			// block.
			while (WriteSingleBlockAnswer[0] == 1 && loop<= 2) {
				WriteSingleBlockAnswer = SendWriteSingleBlockCommand(tag, new byte[]{iBlockAddr, iBlockAddr2}, valueToWrite, Data_Rate_Flag, Selected_Mode);
				loop++;
			}

			if(WriteSingleBlockAnswer[0] == 0x01) {
				terminate_Write_Block = true;
			}

			i = i + 4;
		}

		return WriteSingleBlockAnswer;
	} // Send Write_Multiple_Block Command

	/**
	 * Reads NbBlockTotal blocks one request at a time into 4 * count + 1 bytes, with the status at
	 * index 0 and block k's data at indexes 4k+1 to 4k+4. For example, reading blocks 5 and 6 puts
	 * block 6's data at indexes 5 to 8. A failed block is filled with 0xFF, and any failure turns
	 * the final status into 0xAF.
	 */
	private byte[] Send_several_ReadSingleBlockCommands_NbBlocks(Tag tag, byte[] ByteBlockAddr, byte[] ByteNbBlock, boolean Data_Rate_Flag, boolean Selected_Mode) {
		// Function to send several times the command ReadSingleBlockCommands
		// depending on the ByteNbBlock value --> ByteNbBlock = 02 =>
		// 2*SendReadSingleBlockCommand
		byte ReadSingleBlockAnswer[] = null;

		boolean AllTagsAnswerStatusFlag = true;

		int NbBlockTotal = Helper.Convert2bytesHexaFormatToInt(ByteNbBlock);
		byte[] ReadMultipleBlockAnswer = new byte[(4 * NbBlockTotal + 1)];

		int NbBlock = Helper.Convert2bytesHexaFormatToInt(ByteBlockAddr);
		// first block adress is
		// 00 00 (NbBlock = 0), second 00 01 (NbBlock = 1) ...

		int NbBlockCounter = 0;
		do {
			// NbBlock value updated
			byte[] NbBlockArray = Helper.ConvertIntTo2bytesHexaFormat(NbBlock);

			long loop = 0;
			ReadSingleBlockAnswer = null;

			// Resend while the tag reports an error status, at most 6 times
			while (ReadSingleBlockAnswer == null || (ReadSingleBlockAnswer[0] == 1 && loop <= 5)) {
				ReadSingleBlockAnswer = SendReadSingleBlockCommand(tag, new byte[]{NbBlockArray[0], NbBlockArray[1]}, Data_Rate_Flag, Selected_Mode);
				loop++;
			}

			// An exception in SendReadSingleBlockCommand can leave its one-byte initial {0x0A}.
			// Since that is not 0, it takes the fill branch, which never reads the answer past
			// index 0.
			if (ReadSingleBlockAnswer[0] != 0)
				AllTagsAnswerStatusFlag = false;

			// Only the first block's status byte is copied; later status bytes are dropped, and
			// the overall status is fixed after the loop.
			if (ReadSingleBlockAnswer[0] == 0) { //Status flag at 0 --> no error
				if (NbBlockCounter == 0) {
					for (int i = 0; i <= 4; i++) { // Copy status and 4 data bytes
						ReadMultipleBlockAnswer[i] = ReadSingleBlockAnswer[i];
					}
				} else {
					for (int i = 1; i <= 4; i++) { // Copy 4 data bytes
						ReadMultipleBlockAnswer[((NbBlockCounter * 4) + i)] = ReadSingleBlockAnswer[i];
					}
				}
			} else {
				if (NbBlockCounter == 0) {
					for (int i = 0; i <= 4; i++) { // Fill status and 4 data bytes
						ReadMultipleBlockAnswer[i] = (byte) 0xFF;
					}
				} else {
					for (int i = 1; i <= 4; i++) { // Fill 4 data bytes
						ReadMultipleBlockAnswer[((NbBlockCounter * 4) + i)] = (byte) 0xFF;
					}
				}
			}

			NbBlock++;
		} while (++NbBlockCounter < NbBlockTotal);

		if (!AllTagsAnswerStatusFlag) { // ERROR on the tags
			// Status flag at 0xAF
			ReadMultipleBlockAnswer[0] = (byte) 0xAF;
		}
		return ReadMultipleBlockAnswer;
	}// ReadSeveralSingleBlockCommands_NbBlocks

	/**
	 * Builds a read request the same way as the write: flag, command, optional UID, then one or
	 * two address bytes, low byte first. One exception ends the loop and returns the initial
	 * {0x0A} unless a previous try stored an answer. Other statuses besides 0 and 1 are resent
	 * until a 0 or 1 status or an exception arrives.
	 */
	private byte[] SendReadSingleBlockCommand(Tag tag, byte[] mByteBlockAddr, boolean Data_Rate_Flag, boolean Selected_Mode) {
		byte[] ReadSingleBlockCommandArray;
		NfcV tagcomm;

		byte[] ReadSingleBlockAnswer = {(byte) 0x0A,};
		boolean ReSendReadSingleBlock = true;
		int Error_counter = 1; // Inititalise Error_Counter

		while (ReSendReadSingleBlock) {
			if (Selected_Mode) {
				//Send Read_Single_Block Command in selected mode
				if (Data_Rate_Flag) {
					ReadSingleBlockCommandArray = new byte[]{0x2A, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1],(byte) mByteBlockAddr[0]};
				} else {
					ReadSingleBlockCommandArray = new byte[]{0x22, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1]};
				}
			} else {
				//Send Read_Single_Block Command not in selected mode
				if (Data_Rate_Flag) {
					ReadSingleBlockCommandArray = new byte[]{0x0A, 0x20,(byte)mByteBlockAddr[1],(byte)mByteBlockAddr[0]			};
				}
				else {
					ReadSingleBlockCommandArray = new byte[]{0x02, 0x20,(byte)mByteBlockAddr[1]			};
				}
			}

			try {
				tagcomm = NfcV.get(tag);

				if (Selected_Mode) {
					ReadSingleBlockCommandArray[2] = tag.getId()[0];
					ReadSingleBlockCommandArray[3] = tag.getId()[1];
					ReadSingleBlockCommandArray[4] = tag.getId()[2];
					ReadSingleBlockCommandArray[5] = tag.getId()[3];
					ReadSingleBlockCommandArray[6] = tag.getId()[4];
					ReadSingleBlockCommandArray[7] = tag.getId()[5];
					ReadSingleBlockCommandArray[8] = tag.getId()[6];
					ReadSingleBlockCommandArray[9] = tag.getId()[7];
				}

				tagcomm.close();
				tagcomm.connect();
				ReadSingleBlockAnswer = tagcomm.transceive(ReadSingleBlockCommandArray);

				if ((ReadSingleBlockAnswer[0] == 0) || (ReadSingleBlockAnswer[0] == 1))
					ReSendReadSingleBlock = false;
			} catch (Exception e) {
				if (++Error_counter == 2) {
					ReSendReadSingleBlock = false;
				}
			}
		} // ReSend_Read_Single_Block:

		return ReadSingleBlockAnswer;
	} // SendReadSingleBlockCommand()

	/**
	 * Sends one read-multiple request whose count field is mByteNbBlock as given. It allows two
	 * exceptions before giving up, then returns the initial {0x01}, which the caller's loop treats
	 * as an error and resends.
	 */
	public byte[] SendReadMultipleBlockCommandCustom(Tag tag, byte[] mByteBlockAddr, byte mByteNbBlock, boolean Data_Rate_Flag, boolean Selected_Mode) {
		byte[] ReadMultipleBlockCommandArray;
		NfcV tagcomm;

		byte[] ReadMultipleBlockAnswer = {(byte) 0x01,};

		int Error_counter = 1; // Inititalise Error_Counter
		boolean ReSendReadMultipleBlock = true;

		while (ReSendReadMultipleBlock) {
			if (Selected_Mode)
			{ // Send Read_Multiple_Block Command in selected mode
				if (Data_Rate_Flag)
				{ // DataRateFlag UID GivenNbBytes
					ReadMultipleBlockCommandArray = new byte[]{0x2A, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1],(byte) mByteBlockAddr[0], mByteNbBlock};
				}
				else{
					ReadMultipleBlockCommandArray = new byte[]{0x22, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1], mByteNbBlock};
				}
			}
			else
			{ // Send Read_Multiple_Block Command NOT in selected mode
				if (Data_Rate_Flag)
				{
					ReadMultipleBlockCommandArray = new byte[]{0x0A, 0x23,(byte) mByteBlockAddr[1],(byte)mByteBlockAddr[0], mByteNbBlock};
				}
				else{
					ReadMultipleBlockCommandArray = new byte[]{0x02, 0x23,(byte)mByteBlockAddr[1], mByteNbBlock};
				}
			}

			try {
				tagcomm = NfcV.get(tag);

				if (Selected_Mode)
				{ // If in Selected mode, send request Read Multiple block
					// Then send on the UID
					ReadMultipleBlockCommandArray[2] = tag.getId()[0];
					ReadMultipleBlockCommandArray[3] = tag.getId()[1];
					ReadMultipleBlockCommandArray[4] = tag.getId()[2];
					ReadMultipleBlockCommandArray[5] = tag.getId()[3];
					ReadMultipleBlockCommandArray[6] = tag.getId()[4];
					ReadMultipleBlockCommandArray[7] = tag.getId()[5];
					ReadMultipleBlockCommandArray[8] = tag.getId()[6];
					ReadMultipleBlockCommandArray[9] = tag.getId()[7];
				}

				tagcomm.close();
				tagcomm.connect();
				ReadMultipleBlockAnswer = tagcomm.transceive(ReadMultipleBlockCommandArray);

				if ((ReadMultipleBlockAnswer[0] == 0) || (ReadMultipleBlockAnswer[0] == 1))
					ReSendReadMultipleBlock = false;
			} catch (Exception e) {
				if (++Error_counter == 3) {
					ReSendReadMultipleBlock = false;
				}
			}
		} // ReSend Read_Multiple_Block

		return ReadMultipleBlockAnswer;
	} // SendReadMultipleBlockCommandCustom

	/**
	 * Reads whole 32-block bunches (128 bytes each), starting at the bunch that holds
	 * ByteBlockAddr, and cuts out the requested blocks. Example: address 40 with 40 blocks starts
	 * at 32 and reads 2 bunches (blocks 32 to 95). The data offset is 8 * 4 = 32 bytes and the
	 * result is 1 + 160 bytes. The bunch count covers the start offset plus the count.
	 */
	public byte[] SendReadMultipleBlockCommandCustom2(Tag tag, byte[] ByteBlockAddr, byte[] ByteNbBlock, boolean Data_Rate_Flag, boolean Selected_Mode, String mPassWd) {

		int NbBlock = Helper.Convert2bytesHexaFormatToInt(ByteNbBlock);

		// Reading starts at the beginning of the 32-block bunch holding the address
		int blockaddtemp = Helper.Convert2bytesHexaFormatToInt(ByteBlockAddr) / 32 * 32;

		// Bunches to read, rounded up from the start offset within the first bunch plus the count
		int LoopNbBunch = (Helper.Convert2bytesHexaFormatToInt(ByteBlockAddr) % 32 + NbBlock + 31) / 32;

		byte[] BunchBlockAddr = Helper.ConvertIntTo2bytesHexaFormat(blockaddtemp);

		// Create temporary storage array
		byte[] ReadMultipleBlockAnswer = new byte[(128 * LoopNbBunch + 1)];
		byte[] OnyBlockData = new byte[(4 * NbBlock + 1)];

		boolean AllTagsAnswerStatusFlag = true;
		boolean ReturnCmd = false;

		byte[] ReadMultipleBlockAnswerLow = {(byte) 0x01};

		// Helper forces the password string to 4 digits and turns it into bytes. tmpb[0] and
		// tmpb[1] are then compared with each bunch's high and low address bytes.
		byte[] tmpb = Helper.ConvertStringToHexBytes(Helper.StringForceDigit(mPassWd, 4));

		for (int i = 0; i < LoopNbBunch; i++) {
			// High and low byte of the bunch address, taken as unsigned
			int NbBlock_High = BunchBlockAddr[0] + ((BunchBlockAddr[1] & 0xFF) + 32 * i) / 256;
			int NbBlock_Low = BunchBlockAddr[1] + 32 * i - NbBlock_High * 256;
			if (BunchBlockAddr[0] < 0) {
				NbBlock_High = BunchBlockAddr[0] + 256 + ((BunchBlockAddr[1] & 0xFF) + 32 * i) / 256;
			}
			if (BunchBlockAddr[1] < 0) {
				NbBlock_Low = BunchBlockAddr[1] + 256 + 32 * i - NbBlock_High * 256;
			}

			// Skip bunches past the limit given by mPassWd
			if (NbBlock_Low > tmpb[1] && NbBlock_High > tmpb[0]) {
				// A skipped bunch leaves its 128 bytes at zero and does not change the status
				// flag. The test compares signed values and needs both bytes to be greater.
				continue;
			}

			// Count field 0x1F asks for one full bunch, and the copy below expects a status byte
			// plus 128 data bytes.
			ReadMultipleBlockAnswerLow = SendReadMultipleBlockCommand(tag, new byte[]{(byte) NbBlock_High,(byte) NbBlock_Low}, (byte) 0x1F, Data_Rate_Flag, Selected_Mode);

			if (ReadMultipleBlockAnswerLow[0] != 0) { // ERROR on the tags
				AllTagsAnswerStatusFlag = false;
			}

			// A status 1 answer aborts the whole read and is returned as is, so m24LRReadBasicOp
			// resends the full request.
			if (ReadMultipleBlockAnswerLow[0] == 1) {
				ReturnCmd = true;
				break;
			}

			// An answer shorter than 129 bytes makes the copy throw, and the catch turns that into
			// a status 1 return.
			try {
				// Only the first bunch supplies the status byte. For example, bunch i = 1 fills
				// buffer indexes 129 to 256.
				if (i == 0) {
					for (int j = 0; j <= 128; j++) { // Copy status and block data
						ReadMultipleBlockAnswer[j] = ReadMultipleBlockAnswerLow[j];
					}
				} else {
					for (int j = 1; j <= 128; j++) { // Copy block data
						ReadMultipleBlockAnswer[i * 128 + j] = ReadMultipleBlockAnswerLow[j];
					}
				}
			} catch (Exception e) {
				// Answer shorter than expected: report an error status
				ReadMultipleBlockAnswerLow[0] = 1;
				ReturnCmd = true;
				break;
			}

		}

		if (ReturnCmd == false) {
			// Copy ReadMultipleBlockAnswer to OnyBlockData
			int tmpi = Helper.Convert2bytesHexaFormatToInt(ByteBlockAddr) % 32;
			tmpi = tmpi * 4;

			// Byte i of the result comes from buffer index i + 4 * (address % 32). In the example
			// above, result index 1 reads buffer index 33, the first byte of block 40.
			for (int i = 1; i <= 4 * NbBlock; i++) {
				OnyBlockData[i] = ReadMultipleBlockAnswer[i + tmpi];
			}

			// Any bunch whose status was not 0 makes the result status 0xAF; otherwise the first
			// bunch's status is kept, which is 0 even when that bunch was skipped.
			if (AllTagsAnswerStatusFlag) { //Status flag at 0 --> no error
				OnyBlockData[0] = ReadMultipleBlockAnswer[0];
			} else {
				OnyBlockData[0] = (byte) 0xAF;
			}
		} else {
			return ReadMultipleBlockAnswerLow;
		}

		return OnyBlockData;

	}

	/**
	 * Same request layout and retry rules as SendReadMultipleBlockCommandCustom.
	 * SendReadMultipleBlockCommandCustom2 calls it once per 32-block bunch.
	 */
	public byte[] SendReadMultipleBlockCommand(Tag tag, byte[] mByteBlockAddr, byte mByteNbBlock, boolean Data_Rate_Flag, boolean Selected_Mode) {
		byte[] ReadMultipleBlockCommandArray;
		NfcV tagcomm;

		byte[] ReadMultipleBlockAnswer = {(byte) 0x01,};

		int Error_counter = 1; // Inititalise Error_Counter
		boolean ReSendReadMultipleBlock = true;

		while (ReSendReadMultipleBlock) {
			if (Selected_Mode) { // Send Read_Multiple_Block Command in selected mode
				if (Data_Rate_Flag) { // DataRateFlag UID GivenNbBytes
					ReadMultipleBlockCommandArray = new byte[]{0x2A, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1],(byte) mByteBlockAddr[0], mByteNbBlock};
				} else {
					ReadMultipleBlockCommandArray = new byte[]{0x22, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,(byte) mByteBlockAddr[1], mByteNbBlock};
				}
			} else { // Send Read_Multiple_Block Command NOT in selected mode
				if (Data_Rate_Flag) {
					ReadMultipleBlockCommandArray = new byte[]{0x0A, 0x23,(byte) mByteBlockAddr[1],(byte)mByteBlockAddr[0], mByteNbBlock};
				} else {
					ReadMultipleBlockCommandArray = new byte[]{0x02, 0x23,(byte)mByteBlockAddr[1], mByteNbBlock};
				}
			}

			try {
				tagcomm = NfcV.get(tag);

				if (Selected_Mode) { // If in Selected mode, send request Read Multiple block Then send on the UID
					ReadMultipleBlockCommandArray[2] = tag.getId()[0];
					ReadMultipleBlockCommandArray[3] = tag.getId()[1];
					ReadMultipleBlockCommandArray[4] = tag.getId()[2];
					ReadMultipleBlockCommandArray[5] = tag.getId()[3];
					ReadMultipleBlockCommandArray[6] = tag.getId()[4];
					ReadMultipleBlockCommandArray[7] = tag.getId()[5];
					ReadMultipleBlockCommandArray[8] = tag.getId()[6];
					ReadMultipleBlockCommandArray[9] = tag.getId()[7];
				}

				tagcomm.close();
				tagcomm.connect();
				ReadMultipleBlockAnswer = tagcomm.transceive(ReadMultipleBlockCommandArray);

				if ((ReadMultipleBlockAnswer[0] == 0) || (ReadMultipleBlockAnswer[0] == 1))
					ReSendReadMultipleBlock = false;
			} catch (Exception e) {
				if (++Error_counter == 3) {
					ReSendReadMultipleBlock = false;
				}
			}
		} // ReSend Read_Multiple_Block

		return ReadMultipleBlockAnswer;
	} // SendReadMultipleBlockCommand

	/**
	 * Logs Message under the literal tag "TAG", not the TAG field, and returns StatusToReturn
	 * unchanged, so each caller sets its result code at the call site.
	 */
	private int reportactionstatus(String Message, int StatusToReturn) {
		Log.d("TAG",Message);

		return StatusToReturn;
	}

}
