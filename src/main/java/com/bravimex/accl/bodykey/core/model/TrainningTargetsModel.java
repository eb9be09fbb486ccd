/*
 * Gson response shape for getTrainingTargets in Http: a target value per UID and exercise code.
 */
package com.bravimex.accl.bodykey.core.model;

import java.util.ArrayList;

public class TrainningTargetsModel {
	public String ErrorMsg;
	public Boolean IsSuccess;
	public ArrayList<Data> Data;

	public static class Data {
		public String UID;
		public String ExeCode;
		public String ExeTargetsValue;
	}
}
