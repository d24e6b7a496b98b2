/*
 * Holds one taxpayer's connection settings for the platform. These are the two platform numbers
 * sent as request headers, the key that encrypts the outgoing body and decrypts the returned Data,
 * the base address, an optional proxy, two timeouts and the sandbox flag.
 * LqptAbilityService.newInstance rejects a config whose nsrsbh, jrdwptbh, sydwptbh, lqSecret or
 * baseUrl is blank, so all five must be set before a request can be sent. The remaining fields may
 * stay unset.
 */
package kd.imc.bdm.lqpt.model;

/**
 * 乐企企业配置：纳税人的平台编号、密钥、地址及超时
 */
public class LqEpConfig {

    /**
     * 纳税人识别号
     */
    private String nsrsbh;

    /**
     * 使用单位平台编号
     */
    private String sydwptbh;

    /**
     * 接入单位平台编号
     */
    private String jrdwptbh;

    /**
     * 接入单位的乐企密钥
     */
    private String lqSecret;

    /**
     * 开票通道
     */
    private String issueChannel;

    /**
     * 乐企地址
     */
    private String baseUrl;

    /**
     * 代理 host:port
     */
    private String proxy;

    /**
     * 连接超时(毫秒)
     */
    private int connectTimeout = 15000;

    /**
     * 读取超时(毫秒)
     */
    private int socketTimeout = 30000;

    /**
     * 沙箱测试标志
     */
    private String sxcsbz;

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getSydwptbh() {
        return sydwptbh;
    }

    public void setSydwptbh(String sydwptbh) {
        this.sydwptbh = sydwptbh;
    }

    public String getJrdwptbh() {
        return jrdwptbh;
    }

    public void setJrdwptbh(String jrdwptbh) {
        this.jrdwptbh = jrdwptbh;
    }

    public String getLqSecret() {
        return lqSecret;
    }

    public void setLqSecret(String lqSecret) {
        this.lqSecret = lqSecret;
    }

    public String getIssueChannel() {
        return issueChannel;
    }

    public void setIssueChannel(String issueChannel) {
        this.issueChannel = issueChannel;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Passed unchanged to HttpUtil.doPost as its proxy argument, together with both timeouts.
     */
    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /**
     * Defaults are 15000 ms to connect and 30000 ms to read; a setter value replaces the default
     * in the HttpUtil.doPost call.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Sent as the sxcsbz header only when it is not empty; otherwise no such header is added.
     */
    public String getSxcsbz() {
        return sxcsbz;
    }

    public void setSxcsbz(String sxcsbz) {
        this.sxcsbz = sxcsbz;
    }
}
