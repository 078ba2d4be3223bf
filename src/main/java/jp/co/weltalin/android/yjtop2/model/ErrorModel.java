/*
 * Holds an error's numeric id and its message, and can be serialized as that pair.
 */
package jp.co.weltalin.android.yjtop2.model;

import java.io.Serializable;

public class ErrorModel implements Serializable {

	private static final long serialVersionUID = -8381614084655856409L;
	
	public int id;
	public String message;
	
}
