/*
 * Gson response shape for getRawData in Http, one Data entry per exercise code. Only the entries
 * are Serializable, so they can be passed on alone.
 */
package com.bravimex.accl.bodykey.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainningRawDataModel {
	public String ErrorMsg;
	public Boolean IsSuccess;
	public ArrayList<Data> Data;

	public class Data implements Serializable {
		public String ExeCode;
		public String ExeCategory;
		public String ExeName;
		public String ExeKcalFactor;
		public String ExeOrder;
		public String ExeFactorUnit;
		public String ExeDefaultValue;
		public String ExeRecordType;
	}


}
