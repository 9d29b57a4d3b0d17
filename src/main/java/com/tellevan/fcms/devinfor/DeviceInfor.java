/*
 * Holds one registered device's address, port, protocol version, flags and block size as boxed
 * fields that read null until set; DeviceVar.deviceInforInit fills all of them before storing the
 * record in its shared map under the device ID.
 */
package com.tellevan.fcms.devinfor;

public class DeviceInfor {
    private String ipAddr;
    private Integer ipPort;
    private Integer fcmsVersion;
    /**
     * Registration starts it at 0.
     */
    private Integer controFlag;
    /**
     * Registration starts it at 1.
     */
    private Integer onlineFlag;
    /**
     * Registration only accepts values above 511.
     */
    private Integer blockSize;

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public Integer getIpPort() {
        return ipPort;
    }

    public void setIpPort(Integer ipPort) {
        this.ipPort = ipPort;
    }

    public Integer getControFlag() {
        return controFlag;
    }

    public void setControFlag(Integer controFlag) {
        this.controFlag = controFlag;
    }

    public Integer getOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(Integer onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public Integer getFcmsVersion() {
        return fcmsVersion;
    }

    public void setFcmsVersion(Integer fcmsVersion) {
        this.fcmsVersion = fcmsVersion;
    }

    public Integer getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(Integer blockSize) {
        this.blockSize = blockSize;
    }

}
