/*
 * Decodes a 2048-entry memory image of a blood-glucose meter handed in as an int array, instead of
 * querying a device, so the superclass gets no connection. The constructor reads the header in the
 * first 64 bytes: clock, flag words, volume, language, alarms, range bytes, checksum, serial,
 * customer and model numbers, newest index and record total. Records sit in 8-byte slots from
 * offset 64. getRecord unpacks one slot into a positional list, which getStorageDataRecord turns
 * into a record class chosen by its type code. getStorageNumberAndNewestIndex reports the count
 * and newest index from the header, and every method reads the array kept by the constructor.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.velveria.pclinklibrary.meter.record.CHOLRecord;
import com.velveria.pclinklibrary.meter.record.HBRecord;
import com.velveria.pclinklibrary.meter.record.HCTRecord;
import com.velveria.pclinklibrary.meter.record.KTRecord;
import com.velveria.pclinklibrary.meter.record.LACRecord;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.record.UARecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TD4206 extends GeneralBgmMeter {
    /**
     * Byte offsets into the 2048-byte image; they name the same positions that the constructor and
     * fillChecksum index with literal numbers, and records begin at IDX_MEMORY_START.
     */
    private final int IDX_DIRECTION = 2;
    private final int IDX_CLOCK_STATE = 4;
    private final int IDX_CLOCK_YEAR = 5;
    private final int IDX_SYS_FLAG = 10;
    private final int IDX_VOLUME = 12;
    private final int IDX_LANGUAGE = 13;
    private final int IDX_FLAG_ALARM = 14;
    private final int IDX_1ST_ALARM_HOUR = 16;
    private final int IDX_IND_AC_LOW = 24;
    private final int IDX_CHKSUM = 46;
    private final int IDX_SERIAL_NO_1 = 48;
    private final int IDX_CUSTOMER_NO = 56;
    private final int IDX_MODEL_NO = 58;
    private final int IDX_RECORD_NEWEST_IDX = 60;
    private final int IDX_RECORD_TOTAL = 62;
    private final int IDX_MEMORY_START = 64;
    /**
     * The caller's array itself is kept, not a copy, so later changes the caller makes to it show
     * through here.
     */
    private int[] rdata;
    private int rlen;
    /**
     * Four alarm times, with an hour and its minute kept at the same list index.
     */
    private List<Integer> alarm_hours;
    private List<Integer> alarm_mins;
    private int chksum;
    private int clock_state;
    private long clock_millis;
    private int custom_no;
    private int direction;
    private int flag_alarm;
    private List<Integer> ind_ranges;
    private int language;
    private int model_no;
    private int record_newest_idx;
    private int record_total;
    private String serial_no;
    private int sys_flag;
    private int volume;

    /**
     * Sums bytes 0..45 and writes the 16-bit total low byte first into 46 and 47, the layout the
     * constructor reads chksum from; e.g. a sum of 0x1234 stores 0x34 then 0x12.
     */
    private void fillChecksum() {
        int sum = 0;
        for (int i = 0; i < 46; i++) {
            sum += this.rdata[i];
        }
        int[] data = this.rdata;
        data[46] = (byte) (sum & 255);
        data[47] = (byte) ((sum >> 8) & 255);
    }

    public TD4206(int[] rdata, int rlen) {
        super(null, PCLinkLibraryEnum.MeterUsers.SingleUserTypeOne);
        // Only a 2048-entry image is parsed; any other length leaves every field at its default,
        // rdata included.
        if (rlen == 2048) {
            this.rdata = rdata;
            this.rlen = rlen;
            this.direction = rdata[2];
            this.clock_state = rdata[4];
            Calendar currentDate = Calendar.getInstance();
            // Calendar field 1 is YEAR, 2 is MONTH (zero-based, hence the minus one), 5 is
            // DAY_OF_MONTH, 11 is HOUR_OF_DAY, 12 is MINUTE and 13 is SECOND; the year byte counts
            // from 2000.
            currentDate.set(1, rdata[5] + 2000);
            currentDate.set(2, rdata[6] - 1);
            currentDate.set(5, rdata[7]);
            currentDate.set(11, rdata[8]);
            currentDate.set(12, rdata[9]);
            currentDate.set(13, 0);
            this.clock_millis = currentDate.getTimeInMillis();
            // 16-bit header values are little-endian, low byte first; e.g. byte 10 = 0x34 and byte
            // 11 = 0x12 give 0x1234.
            this.sys_flag = (rdata[11] << 8) + rdata[10];
            this.volume = rdata[12];
            this.language = rdata[13];
            this.flag_alarm = (rdata[15] << 8) + rdata[14];
            this.alarm_hours = new ArrayList();
            this.alarm_mins = new ArrayList();
            for (int i = 0; i < 4; i++) {
                // Alarm i uses byte 16+2i for the hour and 17+2i for the minute, so alarm 3 sits
                // at 22 and 23.
                int idx = i * 2;
                this.alarm_hours.add(Integer.valueOf(rdata[16 + idx]));
                this.alarm_mins.add(Integer.valueOf(rdata[17 + idx]));
            }
            this.ind_ranges = new ArrayList();
            for (int i2 = 0; i2 < 6; i2++) {
                this.ind_ranges.add(Integer.valueOf(rdata[i2 + 24]));
            }
            this.chksum = (rdata[47] << 8) + rdata[46];
            StringBuilder sb = new StringBuilder();
            for (int i3 = 0; i3 < 8; i3++) {
                // Each serial byte becomes at least two decimal digits, e.g. 7 gives "07", so
                // eight bytes below 100 make a 16-character string.
                sb.append(String.format("%02d", Integer.valueOf(rdata[i3 + 48])));
            }
            this.serial_no = sb.toString();
            this.custom_no = (rdata[57] << 8) + rdata[56];
            this.model_no = (rdata[59] << 8) + rdata[58];
            this.record_newest_idx = (rdata[61] << 8) + rdata[60];
            this.record_total = (rdata[63] << 8) + rdata[62];
        }
    }

    /**
     * Returns null for an empty slot and an empty list when idx is beyond record_total. Otherwise
     * it returns eight entries in a fixed order, which getStorageDataRecord reads by position: raw
     * halves, Calendar, high flag, low flag, value, value serial, mode and type.
     */
    private List<Object> getRecord(int idx) {
        int offset;
        int empty = 0;
        int pos = 0;
        // A slot whose bytes are all 0xFF holds no record
        while (true) {
            // The emptiness scan covers 16 bytes from the slot start, this slot and the next,
            // stopping at the image end; for idx 3 that is offsets 88..103.
            if (pos < 16 && (offset = (idx * 8) + 64 + pos) < 2048) {
                if (this.rdata[offset] != 255) {
                    break;
                }
                pos++;
            } else {
                empty = 1;
                break;
            }
        }
        if (empty != 0) {
            return null;
        }
        List<Object> rec = new ArrayList<>();
        // idx may equal record_total; with a stored total of 9, slots 0..9 decode, matching the
        // ten records getStorageNumberAndNewestIndex reports.
        if (idx <= this.record_total) {
            List<Object> rdaList = new ArrayList<>();
            int[] rda1 = new int[4];
            int[] rda2 = new int[4];
            // The first half holds the packed date and flags, the second half the value and the
            // codes.
            System.arraycopy(this.rdata, (idx * 8) + 64, rda1, 0, 4);
            System.arraycopy(this.rdata, (idx * 8) + 64 + 4, rda2, 0, 4);
            rdaList.add(rda1);
            rdaList.add(rda2);
            Calendar txt_date = convertToDate(rda1);
            // Bits 6 and 7 of the hour byte carry the high and low flags; convertToDate keeps only
            // that byte's low five bits for the hour.
            boolean flag_hi = ((rda1[3] >> 6) & 1) == 1;
            boolean flag_lo = ((rda1[3] >> 7) & 1) == 1;
            int bg = (rda2[1] << 8) + rda2[0];
            // bg_sn is 10 bits: the low two bits of byte 3 placed above byte 2. Byte 3 also holds
            // the mode in bits 6-7 and the type in bits 2-5 (mask 60); e.g. 0x5C gives mode 1,
            // type 7 and no extra sn bits.
            int bg_sn = ((rda2[3] & 3) << 8) + rda2[2];
            int val_mode = rda2[3] >> 6;
            int record_type = (rda2[3] & 60) >> 2;
            rec.add(rdaList);
            rec.add(txt_date);
            rec.add(Boolean.valueOf(flag_hi));
            rec.add(Boolean.valueOf(flag_lo));
            rec.add(Integer.valueOf(bg));
            rec.add(Integer.valueOf(bg_sn));
            rec.add(Integer.valueOf(val_mode));
            rec.add(Integer.valueOf(record_type));
            return rec;
        }
        return rec;
    }

    /**
     * Day is bits 0-4 of byte 0, and the month is bits 5-7 of byte 0 with bit 0 of byte 1 as its
     * fourth bit. Year is byte 1 shifted right once plus 2000, the minute is bits 0-5 of byte 2
     * and the hour bits 0-4 of byte 3. E.g. byte 0 = 0x6F with an odd byte 1 gives day 15 and
     * month 3+8=11.
     */
    private Calendar convertToDate(int[] rdata) {
        int d = rdata[0] & 31;
        int m = (rdata[0] >> 5) + ((rdata[1] & 1) << 3);
        int y = (rdata[1] >> 1) + 2000;
        int n = rdata[2] & 63;
        int h = rdata[3] & 31;
        Calendar cal = Calendar.getInstance();
        cal.set(1, y);
        cal.set(2, m - 1);
        cal.set(5, d);
        cal.set(11, h);
        cal.set(12, n);
        // Seconds and milliseconds are cleared so the result carries none of the current time that
        // getInstance started from.
        cal.set(13, 0);
        cal.set(14, 0);
        return cal;
    }

    public long getClockMillis() {
        return this.clock_millis;
    }

    public String getSN() {
        return this.serial_no;
    }

    public int getCustomNo() {
        return this.custom_no;
    }

    public int getModelNo() {
        return this.model_no;
    }

    public int getNewestidx() {
        return this.record_newest_idx;
    }

    public int getRecordTotal() {
        return this.record_total;
    }

    @Override
    public AbstractRecord getStorageDataRecord(int number) {
        List<Object> rec = getRecord(number);
        if (rec == null) {
            return null;
        }
        PCLinkLibraryEnum.User user = PCLinkLibraryEnum.User.CurrentUser;
        List<int[]> ary_rda = (List) rec.get(0);
        Date meas_time = ((Calendar) rec.get(1)).getTime();
        boolean flag_hi = Boolean.valueOf(rec.get(2).toString()).booleanValue();
        boolean flag_lo = Boolean.valueOf(rec.get(3).toString()).booleanValue();
        int bgValue = Integer.valueOf(rec.get(4).toString()).intValue();
        int bg_sn = Integer.valueOf(rec.get(5).toString()).intValue();
        int val_mode = Integer.valueOf(rec.get(6).toString()).intValue();
        int record_type = Integer.valueOf(rec.get(7).toString()).intValue();
        PCLinkLibraryEnum.BloodGlucoseType type = PCLinkLibraryEnum.BloodGlucoseType.General;
        // Mode 1 maps to AC, 2 to PC, 3 to QC and anything else to General; only the plain glucose
        // record below receives this type.
        if (val_mode != 1) {
            if (val_mode != 2) {
                type = val_mode != 3 ? PCLinkLibraryEnum.BloodGlucoseType.General : PCLinkLibraryEnum.BloodGlucoseType.QC;
            } else {
                type = PCLinkLibraryEnum.BloodGlucoseType.PC;
            }
        } else {
            type = PCLinkLibraryEnum.BloodGlucoseType.AC;
        }
        PCLinkLibraryEnum.BloodGlucoseType beforeAfterMealType = PCLinkLibraryEnum.BloodGlucoseType.General;
        // Type codes 6, 7, 8, 9, 11 and 12 pick HCT, KT, UA, CHOL, HB and LAC records; every other
        // code, 10 and 0..5 included, yields a BloodGlucoseRecord.
        if (record_type == 6) {
            return new HCTRecord(ary_rda, meas_time, user, flag_lo, bgValue, bg_sn, 0);
        }
        if (record_type == 7) {
            return new KTRecord(ary_rda, meas_time, user, flag_lo, bgValue, bg_sn, 0);
        }
        switch (record_type) {
            case 11:
                return new HBRecord(ary_rda, meas_time, user, flag_lo, bgValue, bg_sn, 0);
            case 12:
                return new LACRecord(ary_rda, meas_time, user, flag_lo, bgValue, bg_sn, 0);
            default:
                switch (record_type) {
                    case 8:
                        return new UARecord(ary_rda, meas_time, user, flag_lo, bgValue, bg_sn, 0);
                    case 9:
                        return new CHOLRecord(ary_rda, meas_time, user, flag_lo, bgValue, bg_sn, 0);
                    default:
                        return new BloodGlucoseRecord(ary_rda, meas_time, user, flag_lo, bgValue, bg_sn, type, beforeAfterMealType, 0);
                }
        }
    }

    /**
     * A stored total of 65535 stands for no records and gives a count and index of 0. Otherwise
     * one is added to each, e.g. a stored total of 9 and newest of 4 report 10 and 5.
     */
    public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex() {
        int total;
        PCLinkLibraryEnum.User user = PCLinkLibraryEnum.User.CurrentUser;
        int count = this.record_total;
        int newest = this.record_newest_idx;
        if (count == 65535) {
            total = 0;
            newest = 0;
        } else {
            total = count + 1;
            newest++;
        }
        List<int[]> ary_rda = new ArrayList<>();
        // The raw array lists the total bytes first and the newest-index bytes second, each low
        // byte first.
        int[] newestIdx = {this.rdata[62], this.rdata[63], this.rdata[60], this.rdata[61]};
        ary_rda.add(newestIdx);
        StorageNumberAndNewestIndexRecord result = new StorageNumberAndNewestIndexRecord(ary_rda, user, total, newest);
        return result;
    }
}
