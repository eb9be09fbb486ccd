/*
 * Holds one measurement row as strings: timestamp, weight, device code and a data type that is
 * empty for rows the list lets the user delete.
 */
package jalveno.inbody.main.result;

public class InBodyData {

	public String strDatetime;
	public String strWeight;
	public String strEquip;
	public String DataType;

	public InBodyData(String strDatetime, String strWeight, String strEquip, String DataType ) {
		this.strDatetime = strDatetime;
		this.strWeight = strWeight;
		this.strEquip = strEquip;
		this.DataType = DataType;
	}

}
