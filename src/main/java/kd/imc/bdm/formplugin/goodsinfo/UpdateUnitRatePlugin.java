/*
 * Updates unit data on goods-info records when the btnok control is clicked. It loads the records
 * of the selected orgs and, for each item sourced from a selected material, sets the base unit and
 * the modelnum_rate. Both values come from the material's source unit at the 1-based position held
 * in the row field. It saves only the records that changed, then shows a message with success and
 * failure counts and a line for each failure.
 */
package kd.imc.bdm.formplugin.goodsinfo;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.util.MaterialInfoUtil;

@Deprecated
public class UpdateUnitRatePlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        // Both an item-click and a plain click listener are registered for btnok, but only click
        // is overridden here, so the plain click drives the update.
        this.addItemClickListeners("btnok");
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if ("btnok".equals(control.getKey())) {
            updateRate();
        }
    }

    /**
     * Reads the org, material and row fields, validates them, rewrites the matching items in
     * memory, then saves once and reports.
     */
    private void updateRate() {
        //选择的组织
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue("bdmorg");
        //选择的物料
        DynamicObjectCollection selectMaterials = (DynamicObjectCollection) this.getModel().getValue("material");
        List<Object> selectMaterialsPks = Lists.newArrayList();
        List<String> selectMaterialNames = Lists.newArrayList();
        // Each selected entry holds the referenced record under fbasedataid, and its primary key
        // is what the org filter and the material match use.
        List<Object> selectOrgPks = orgs.stream().map(e -> e.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        // row is a 1-based position in the material's source unit list, and unboxing fails if the
        // field is empty.
        int row = (Integer) this.getModel().getValue("row");
        for (DynamicObject selectMaterial : selectMaterials) {
            selectMaterialsPks.add(selectMaterial.getDynamicObject("fbasedataid").getPkValue());
            selectMaterialNames.add(selectMaterial.getDynamicObject("fbasedataid").getString("name"));
        }
        QFilter qFilter = new QFilter("org", "in", selectOrgPks);
        // Loads every goods-info record whose org is one of the selected orgs, with the properties
        // listed in GoodsInfoConstant.SELECT_PROPERTIES.
        DynamicObject[] goodsInfos = BusinessDataServiceHelper.load("bdm_goods_info", GoodsInfoConstant.SELECT_PROPERTIES, qFilter.toArray());

        // An empty org selection stops here with a tip, so nothing is saved or reported.
        if (CollectionUtils.isEmpty(selectOrgPks)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择组织进行修改", "UpdateUnitRatePlugin_0", "imc-bdm-formplugin"));
            return;
        }
        if (CollectionUtils.isEmpty(selectMaterialsPks)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择物料进行修改", "UpdateUnitRatePlugin_1", "imc-bdm-formplugin"));
            return;
        }

        if (goodsInfos.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("没有查询到可修改信息", "UpdateUnitRatePlugin_2", "imc-bdm-formplugin"));
            return;
        }
        List<DynamicObject> updateList = Lists.newArrayListWithCapacity(goodsInfos.length);
        StringBuilder sb = new StringBuilder();
        // Collects the names of every material-sourced item in the loaded records, selected or
        // not, for the later check on selected materials that have no item.
        Set<String> materialSet = Sets.newHashSet();
        int failCount = 0;
        for (DynamicObject goodsInfo : goodsInfos) {
            // Set once any item of this record is changed, so records with no change are left out
            // of the save.
            boolean isUpdate = false;
            DynamicObjectCollection items = goodsInfo.getDynamicObjectCollection("bdm_goods_info_item");
            for (DynamicObject item : items) {
                if (GoodsInfoConstant.SourceTypeEnum.MATERIAL.getCode().equals(item.getString("sourcetype"))) {
                    materialSet.add(item.getDynamicObject("material_no").getString("name"));
                    Object pkValue = item.getDynamicObject("material_no").getPkValue();

                    if (!selectMaterialsPks.contains(pkValue)) {
                        continue;
                    }
                    DynamicObject[] units = MaterialInfoUtil.querySourceUnitByMater(pkValue, null);
                    // A row outside 1..units.length counts as a failure for this item. For
                    // example, row 2 with one unit fails, and so does row 0.
                    if (row < 1 || units.length < row) {
                        failCount++;
                        sb.append(String.format(ResManager.loadKDString("[%1$s]组织下的物料:%2$s 未找到单位信息，请核实", "UpdateUnitRatePlugin_6", "imc-bdm-formplugin"), goodsInfo.getString("org.name"), item.getString("material_no.name"))).append(System.lineSeparator());
                        continue;
                    }
                    // Converts the 1-based row to an array index, so row 2 takes units[1].
                    DynamicObject unit = units[row - 1];
                    item.set("baseunit", unit.get("measureunitid"));
                    String modelNumRate = MaterialInfoUtil.getModelNumRate(unit);
                    item.set("modelnum_rate", modelNumRate);
                    isUpdate = true;
                }

            }
            if (isUpdate) {
                updateList.add(goodsInfo);
            }
        }

        // Compares by name. A selected material whose name appears on no material item in the
        // selected orgs is reported as having no invoicing item and adds one failure.
        for (String name : selectMaterialNames) {
            if (!materialSet.contains(name)) {
                sb.append(String.format(ResManager.loadKDString("物料编码：%s 未配置开票项，请核实", "UpdateUnitRatePlugin_4", "imc-bdm-formplugin"), name)).append(System.lineSeparator());
                failCount++;
            }
        }

        // Saves only the changed goods-info records, in one update call.
        if (!CollectionUtils.isEmpty(updateList)) {
            SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
        }
        // The success count is the number of records saved, not items, while failCount adds item
        // failures to missing-item materials. The detail text in sb is passed as the message body.
        this.getView().showMessage(String.format(ResManager.loadKDString("成功更新%1$s条数据,失败%2$s条", "UpdateUnitRatePlugin_7", "imc-bdm-formplugin"), updateList.size(), failCount), sb.toString(), MessageTypes.Commit);
    }
}
