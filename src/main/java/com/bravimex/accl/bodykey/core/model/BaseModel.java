/*
 * Gson response shape whose field names match the JSON keys, with Data holding a nested Message
 * and Type.
 */
package com.bravimex.accl.bodykey.core.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public Data Data;
	public String ErrorMsg;
	public Boolean IsSuccess;

	public class Data {
		public String Message;
		public String Type;
	}
}
