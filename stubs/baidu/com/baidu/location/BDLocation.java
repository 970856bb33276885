// Stand-in for the Baidu location SDK's BDLocation: one location fix handed out by the
// LocationClient stand-in.
package com.baidu.location;

public class BDLocation {
	/** Fix found through the network. */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be made from the settings. */
	public static final int TypeCriteriaException = 62;

	private int locType = TypeCriteriaException;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String city;
	private String addrStr;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** Sets the address parts, as asked for with LocationClientOption.setIsNeedAddress(true). */
	public void setAddress(String city, String addrStr) {
		this.city = city;
		this.addrStr = addrStr;
	}

	@Override
	public String toString() {
		return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", city=" + city + ", addr=" + addrStr + "}";
	}
}
