/*
 * Holds one ad SDK's code, rate, simultaneous flag and failover value; the constructor normalises
 * its input, while the setters store values unchecked.
 */
package net.prinevan.ad.bean;

public class SDKBean {
	private int sdkCode = 1;
	private int sdkRate = 0;
	private boolean simultaneous = false;
	private int failover = -1;
	
	public SDKBean(int sdkCode,int sdkRate,boolean simultaneous,int failover){
		// Codes outside 1-15 and 1001-1007 become 1, e.g. 20 -> 1; a negative rate becomes 0.
		if ((sdkCode >= 1 && sdkCode <= 15) || (sdkCode >= 1001 && sdkCode <= 1007)) {
			this.sdkCode = sdkCode;
		}else {
			this.sdkCode = 1;
		}
		
		this.sdkRate = sdkRate < 0 ? 0 : sdkRate;
		this.simultaneous = simultaneous;
		// Checks the parameter, not the normalised field: a bad code with failover 0 keeps -1, and
		// any other failover becomes 1.
		if ((sdkCode >= 1 && sdkCode <= 15) || (sdkCode >= 1001 && sdkCode <= 1007)) {
			this.failover = failover;
		}else{
			if(failover != 0){
				this.failover = 1;
			}
		}
	}
	
	public int getSdkCode(){
		return sdkCode;
	}

	public void setSdkCode(int sdkCode) {
			this.sdkCode = sdkCode;
	}
	
	public int getSdkRate() {
		return sdkRate;
	}

	public void setSdkRate(int sdkRate) {
		this.sdkRate = sdkRate;
	}

	public boolean isSimultaneous() {
		return simultaneous;
	}
	public void setSimultaneous(boolean simultaneous) {
		this.simultaneous = simultaneous;
	}

	public int getFailover() {
		return failover;
	}

	public void setFailover(int failover) {
		this.failover = failover;
	}
	
}
