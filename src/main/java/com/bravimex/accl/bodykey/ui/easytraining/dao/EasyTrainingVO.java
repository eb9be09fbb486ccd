package com.bravimex.accl.bodykey.ui.easytraining.dao;

import java.io.Serializable;

/**
 * Serializable so it can be put in a Bundle or Intent extra.
 */
public class EasyTrainingVO implements Serializable {
    public String headerTitle = "";
    public boolean isSelect = false;
    public boolean isHeader = false;
    public boolean isEnd = false;
    public boolean isComplete = false;
    public boolean isPast = false;
    public boolean isDivide = true;
    public boolean isSetting = false;

    /**
     * 1-based selection order used to look up motions in sequence.
     */
    public int selectNumber = 0;
    public int selectLastNumber = 0;

    public String ExeName;              // 운동명
    public String ExeCategory;          // 운동카테고리
    public String ExeRecordType;        // 운동기록타입
    public int ExeTargetsValue;
    public String ExeCode;              // 운동코드
    /**
     * "Count" selects the per-repetition calorie formula, and anything else uses minutes.
     */
    public String ExeFactorUnit;        // 운동단위
    public int ExeDefaultValue;
    public float ExeWeight50;           // 50Kg시 Factor
    public float ExeWeight100;
    public float ExeWeight150;          // 150Kg시 Factor
    public String ExeKcalFactor;
    /**
     * Parsed as an int divisor in the count formula, so it must be numeric and nonzero.
     */
    public String UnitFactor;
    public int ExeOrder;
    public String Language;
    public String UID;                  // 사용자 UID
    public String ExeDate;              // 운동 일자
    public int ExeTime;                 // 운동시간
    public int ExeCount;                // 운동횟수
    public String ExeCalorie;           // 총 소모 칼로리
    public int ExeSet;                  // 세트 수
    public int IsDeleted;               // 삭제 플래그

    /**
     * Temp and Now values are added together when a record is saved.
     */
    public int ExeTempValue;            // 운동 임시 값
    public int ExeTempTime;             // 운동 임시 시간
    public int ExeTempCount;            // 운동 임시 횟수
    public int ExeTempSet;              // 운동 임시 세트수

    public int NowExeTime;              // 운동 현재 시간
    public int NowExeCount;             // 운동 현재 횟수
    public String NowExeCalorie;        // 운동 현재 칼로리
    public int NowExeSet;               // 운동 현재 세트
}
