/*
 * Holds an exercise's name, type, code and video URL; the three-argument constructor sets the URL
 * to an empty string, while the no-argument constructor leaves every field null.
 */
package com.bravimex.accl.bodykey.ui.easytraining.dao;

public class EasyInfoVO {
    public String exerciseName; // 운동 명
    public String exerciseType; // 운동 타입
    public String exceciseCode; // 운동 코드
    public String videoURL;     // 운동 영상 URL

    public EasyInfoVO() {}

    public EasyInfoVO(String exerciseName, String exerciseType, String exceciseCode) {
        this.exerciseName = exerciseName;
        this.exerciseType = exerciseType;
        this.exceciseCode = exceciseCode;
        this.videoURL = "";
    }
}
