/*
 * Gson response shape returned by the two Set calls in Http, where Data is a plain string.
 */
package com.bravimex.accl.bodykey.core.model;

import java.io.Serializable;

public class BaseModel2 implements Serializable {
	public String Data;
	public String ErrorMsg;
	public Boolean IsSuccess;	
}
