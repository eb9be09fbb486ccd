/*
 * Gson response shape for getTrainingVideo in Http: a video URL per exercise code and country.
 */
package com.bravimex.accl.bodykey.core.model;

import java.util.ArrayList;

public class TrainningVideoModel {
	public String ErrorMsg;
	public Boolean IsSuccess;
	public ArrayList<Data> Data;

	public static class Data {
		public String ExeCode;
		public String VideoURL;
		public String Country;
	}
}
