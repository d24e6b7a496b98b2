/*
 * Builds one download-center record per call, stamps it with the current user and saves it at
 * once.
 */
package kd.imc.bdm.common.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 下载中心记录 bdm_download_center
 */
public class DownLoadCenterHelper {

    /**
     * Status is stored as text, so 2 becomes "2". createTime is stored as given rather than read
     * from the clock.
     */
    public static void saveDownLoadCenter(IFormView view, String fileName, int status, Date createTime) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bdm_download_center");
        record.set("filename", fileName);
        record.set("status", String.valueOf(status));
        record.set("createtime", createTime);
        // The creator always comes from the request context and cannot be passed in.
        record.set("creator", RequestContext.get().getCurrUserId());
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}
