/*
 * Typed reply of the batch number request. fpqshm and fpzzhm are the start and end numbers, and
 * lysl repeats the count. fastjson fills the fields from the decrypted data through the setters.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 全电发票批量赋码响应
 */
public class InvoiceNoResponse {

    /**
     * 发票起始号码
     */
    private String fpqshm;

    /**
     * 发票终止号码
     */
    private String fpzzhm;

    /**
     * 领用数量
     */
    private int lysl;

    public String getFpqshm() {
        return fpqshm;
    }

    public void setFpqshm(String fpqshm) {
        this.fpqshm = fpqshm;
    }

    public String getFpzzhm() {
        return fpzzhm;
    }

    public void setFpzzhm(String fpzzhm) {
        this.fpzzhm = fpzzhm;
    }

    public int getLysl() {
        return lysl;
    }

    public void setLysl(int lysl) {
        this.lysl = lysl;
    }
}
