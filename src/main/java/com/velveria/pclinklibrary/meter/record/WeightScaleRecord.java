/*
 * Holds one weight-scale reading whose bmi, bmr and bf figures come from the caller; nothing is
 * computed here. The first constructor records a stable time and leaves user, moisture content,
 * muscle ratio and skeleton weight at 0, with mIsKnv false. The second constructor fills those
 * four fields, sets the stable time to 0 and sets mIsKnv to true. IsKnv therefore tells which
 * constructor built the record.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class WeightScaleRecord extends AbstractRecord {
    private int mStableTime;
    private Date mMeasureTime;

    private int mCode;
    private PCLinkLibraryEnum.GenderType mGender;

    private int mHeight;
    private double mWeight;
    private int mAge;

    private double mBmi;
    private int mBmr;
    private double mBf;

    /**
     * Defaults to false, and only the second constructor sets it to true.
     */
    private boolean mIsKnv = false;
    /**
     * An int here rather than an enum; it stays 0 for records built by the first constructor.
     */
    private int mUser;
    private double mMoistureContent;
    private double mMuscleRatio;
    private double mSkeletonWeight;

    /**
     * The mGender parameter shadows the field of the same name, so the assignment needs "this.";
     * without it the parameter would be assigned to itself and the field would stay null. gptCode
     * is stored as mCode and read back through getCode.
     */
    public WeightScaleRecord(List<int[]> measureData, int stableTime, Date measureTime, int gptCode, PCLinkLibraryEnum.GenderType mGender, int height, double weight, int age, double mBMI, int mBMR, double mBF) {
        super(measureData);
        this.mStableTime = stableTime;
        this.mMeasureTime = measureTime;
        this.mCode = gptCode;
        this.mGender = mGender;
        this.mHeight = height;
        this.mWeight = weight;
        this.mAge = age;
        this.mBmi = mBMI;
        this.mBmr = mBMR;
        this.mBf = mBF;

    }

    /**
     * No stable time is passed in, so it is set to 0, and the Knv-only fields are filled from the
     * last four arguments.
     */
    public WeightScaleRecord(List<int[]> measureData, Date measureTime, int code, PCLinkLibraryEnum.GenderType gender, int height, double weight, int age, double bmi, int bmr, double bf, int user, double moistureContent, double muscleRatio, double skeletonWeight) {
        super(measureData);
        this.mMeasureTime = measureTime;
        this.mStableTime = 0;// for Knv is no mStableTime.
        this.mCode = code;
        this.mGender = gender;
        this.mHeight = height;
        this.mWeight = weight;
        this.mAge = age;
        this.mBmi = bmi;
        this.mBmr = bmr;
        this.mBf = bf;
        this.mIsKnv = true;
        this.mUser = user;
        this.mMoistureContent = moistureContent;
        this.mMuscleRatio = muscleRatio;
        this.mSkeletonWeight = skeletonWeight;
    }

    public int getAge() {
        return mAge;
    }

    public double getBf() {
        return mBf;
    }

    public double getBmi() {
        return mBmi;
    }

    public int getBmr() {
        return mBmr;
    }

    public int getCode() {
        return mCode;
    }

    public PCLinkLibraryEnum.GenderType getGender() {
        return mGender;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getStableTime() {
        return mStableTime;
    }

    public Date getMeasureTime() {
        return mMeasureTime;
    }

    public double getWeight() {
        return mWeight;
    }

    public int getUser() {
        return mUser;
    }

    public double getMoistureContent() {
        return mMoistureContent;
    }

    public double getMuscleRatio() {
        return mMuscleRatio;
    }

    public double getSkeletonWeight() {
        return mSkeletonWeight;
    }

    /**
     * True only for records built by the second constructor, so callers can tell whether getUser,
     * getMoistureContent, getMuscleRatio and getSkeletonWeight hold given values or the default 0.
     */
    public boolean IsKnv() { return mIsKnv; }
}
