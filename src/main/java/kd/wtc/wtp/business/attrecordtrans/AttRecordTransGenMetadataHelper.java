/*
 * Turns an attendance-record transfer configuration into the parameters for generating entity
 * metadata, and spreads its fields across split tables. genMetadata calls getMetadataGenParam,
 * which picks the main entity from the transfer type, builds fields from the mainentry rows (read
 * from that entity's metadata) and from the itementry rows (decimal attendance-item columns),
 * gathers the item suffixes, and renumbers all fields from 1000. assignSplitTableSuffix runs
 * separately on the same configuration and writes a table suffix onto every unpublished mainentry
 * and itementry row. Published rows are never moved but are counted, so at most 500 fields land in
 * each of the 27 suffixes "" and a to z.
 */
package kd.wtc.wtp.business.attrecordtrans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.meta.MetadataGenerateService;
import kd.wtc.wtbs.business.meta.TransGenMetadataHelper;
import kd.wtc.wtbs.common.meta.MetadataGenParam;
import kd.wtc.wtbs.common.meta.MetadataGenResult;
import kd.wtc.wtbs.common.meta.enums.WtbsBosFieldTypeEnum;
import kd.wtc.wtbs.common.meta.vo.BaseParam;
import kd.wtc.wtbs.common.meta.vo.FieldParam;
import kd.wtc.wtbs.common.meta.vo.FieldRule;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WtcIsvHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 生成元数据帮助类
 *
 */
public class AttRecordTransGenMetadataHelper {

    private static final Log LOG = LogFactory.getLog(AttRecordTransGenMetadataHelper.class);

    /**
     * Both field lists are numbered from here; with 3 main fields and 2 item fields the indexes
     * come out as 1000, 1001, 1002, 1003, 1004.
     */
    private static final int FIELD_INDEX_START = 1000;
    /**
     * This cap is per suffix and shared by mainentry and itementry rows, so the 27 suffixes allow
     * at most 27 × 500 = 13500 fields in total.
     */
    private static final int SPLIT_TABLE_MAX_FIELDS = 500;

    public static MetadataGenResult genMetadata(DynamicObject transConf) {
        // 生成元数据所需参数
        Optional<MetadataGenParam> metadataGenParam = getMetadataGenParam(transConf);
        // The Optional is empty only when the transfer type is neither A nor B, so this message is
        // the only error produced before generation starts.
        if (!metadataGenParam.isPresent()) {
            MetadataGenResult metadataGenResult = MetadataGenResult.error();
            metadataGenResult.setMsgList(Lists.newArrayList(
                    ResManager.loadKDString("无法解析转存主信息字段。", "AttRecordTransGenMetadataHelper_0", "wtc-wtte-business", new Object[0])));
            return metadataGenResult;
        }
        MetadataGenerateService service = new MetadataGenerateService();
        // A new service is created on each call; whatever it returns, success or error, is passed
        // straight back to the caller.
        return service.generate(metadataGenParam.get());
    }

    /**
     * 获取界面参数
     *
     * @param transConf 配置数据
     * @return 元数据生成参数
     */
    public static Optional<MetadataGenParam> getMetadataGenParam(DynamicObject transConf) {
        // The base parameters are built before the type check, so a config with an unknown
        // transfer type still costs this builder call before returning empty.
        BaseParam baseParam = buildBaseParam(transConf);

        String mainEntityNumber = resolveMainEntityNumber(transConf);
        if (HRStringUtils.isBlank(mainEntityNumber)) {
            return Optional.empty();
        }

        // Item fields are built without any main entity lookup, so they are produced even when
        // every mainentry row is skipped.
        List<FieldParam> mainEntryFields = extractMainEntryFields(mainEntityNumber, transConf);
        List<FieldParam> itemFields = buildItemEntryFields(transConf);
        // Only itementry suffixes are collected here; mainsuffix values on mainentry rows are not
        // added to the suffix set.
        Set<String> suffixes = collectSuffixesFromItemEntry(transConf);
        if (!suffixes.isEmpty()) {
            baseParam.setSuffixes(suffixes);
        }

        // 统一编号顺序：mainEntry 字段先编号，itemEntry 字段后续递增，确保主实体字段在元数据中占最小（最靠前）的 index。
        List<FieldParam> allFields = reassignIndexesAndMerge(mainEntryFields, itemFields);

        MetadataGenParam metadataGenParam = new MetadataGenParam();
        metadataGenParam.setBaseParam(baseParam);
        metadataGenParam.setFieldParamList(allFields);

        return Optional.of(metadataGenParam);
    }

    /**
     * 构造基参
     *
     * @param transConf 配置数据
     * @return 生成元数据所需基参
     */
    private static BaseParam buildBaseParam(DynamicObject transConf) {
        // Number and name come from the config, while the app, parent and business-unit ids are
        // fixed for every generated metadata.
        BaseParam baseParam = BaseParam.builder()
                .metadataNumber(transConf.getString("number"))
                .metadataName(transConf.getString("name"))
                .appId("1C8H4/N38LCY")
                .parentId("5UJTYR5BW8V5")
                .bizUnitId("5SIU6IDN2HEB")
                .build();
        return baseParam;
    }

    /**
     * 从 mainentry 提取字段，若配置为空或主实体不存在则返回空列表
     */
    private static List<FieldParam> extractMainEntryFields(String mainEntityNumber, DynamicObject transConf) {
        if (WTCStringUtils.isEmpty(mainEntityNumber)) {
            return new ArrayList<>();
        }
        DynamicObjectCollection mainEntryRows = transConf.getDynamicObjectCollection("mainentry");
        // A config with no mainentry rows yields only item fields, which then take indexes from
        // 1000 in the merge.
        if (mainEntryRows == null || mainEntryRows.isEmpty()) {
            return new ArrayList<>();
        }
        return buildMainEntryFieldInfo(mainEntityNumber, mainEntryRows);
    }

    /**
     * 从 attitem 动态对象中解析计量单位名称。
     * attitem 的 unit 为下拉字段，getString("unit") 返回的是编码；
     * 从实体元数据上获取 ComboProp 的 ComboItem 名称展示给用户。
     *
     * @param attItemObj attitem 动态对象
     * @return 单位显示名称，获取失败时返回空字符串
     */
    private static String resolveUnitDisplayName(DynamicObject attItemObj) {
        // Every failure path returns the empty string, which makes the caller fall back to the
        // plain item name without a unit.
        if (attItemObj == null) return "";
        try {
            IDataEntityType dtType = attItemObj.getDataEntityType();
            if (dtType == null) return "";
            // The type is reloaded by name through MetadataServiceHelper, and the unit property is
            // read from that loaded type to reach its combo items.
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(dtType.getName());
            if (entityType == null) return "";
            DynamicProperty unitProp = entityType.getProperty("unit");
            if (!(unitProp instanceof ComboProp)) return "";
            String unitCode = attItemObj.getString("unit");
            if (WTCStringUtils.isEmpty(unitCode)) return "";
            List<ValueMapItem> items = ((ComboProp) unitProp).getComboItems();
            if (items == null) return "";
            for (ValueMapItem item : items) {
                // The stored code is matched exactly against each combo item value; the first
                // match's name is returned in the current locale.
                if (unitCode.equals(item.getValue())) {
                    return item.getName().getLocaleValue();
                }
            }
            return "";
        } catch (Exception e) {
            // Any lookup error is logged and swallowed, so a broken unit definition never stops
            // the field list from being built.
            LOG.warn("resolveUnitDisplayName failed: {}", e.getMessage());
            return "";
        }
    }

    private static List<FieldParam> buildItemEntryFields(DynamicObject transConf) {
        List<FieldParam> itemFields = new ArrayList<>();
        DynamicObjectCollection itemEntrys = transConf.getDynamicObjectCollection("itementry");
        // A missing itementry collection gives an empty list, and rows with no property or no
        // attitem are skipped and produce no field.
        if (itemEntrys == null) return itemFields;
        for (DynamicObject entry : itemEntrys) {
            String property = entry.getString("property");
            if (WTCStringUtils.isEmpty(property)) continue;
            FieldParam fp = new FieldParam();
            fp.setNumber(property);
            // 名称规则：只有单位字段有值则返回 {考勤项目名称}（{单位}）格式；单位为空只返回考勤项目名称。
            DynamicObject attItemObj = entry.getDynamicObject("attitem");
            if (attItemObj == null) {
                LOG.warn("attItemObj is null");
                continue;
            }
            String itemName = attItemObj.getString("name");
            // For example, an item named "加班" whose unit code maps to "小时" gets the name "加班（小时）";
            // with no unit it stays "加班".
            String unit = resolveUnitDisplayName(attItemObj);
            String name = HRStringUtils.isBlank(itemName) ? "" : itemName;
            if (WTCStringUtils.isNotEmpty(unit)) {
                name = ResManager.loadKDString("{0}（{1}）", "AttRecordTransGenMetadataHelper_1", "wtc-wtte-business", new Object[]{itemName, unit});
            }
            fp.setName(name);
            // Every item field is a decimal in the fs_baseinfo container, and its table column is
            // the ISV field prefix followed by the property name.
            fp.setType(WtbsBosFieldTypeEnum.DECIMAL.getValue());
            fp.setContainerNumber("fs_baseinfo");
            fp.setTableField(WtcIsvHelper.getFieldPrefix() + property);
            String suffix = entry.getString("suffix");
            // The row's own suffix goes into the field rule, tying each item column to the split
            // table chosen by assignSplitTableSuffix.
            FieldRule rule = TransGenMetadataHelper.addFieldRule(fp.getType(), 10, suffix, null);
            fp.setFieldRule(rule);
            itemFields.add(fp);
        }
        return itemFields;
    }

    /**
     * 统计所有 itementry 行的去重非空 suffix，供 getMetadataGenParam 设置 suffixes。
     */
    private static Set<String> collectSuffixesFromItemEntry(DynamicObject transConf) {
        DynamicObjectCollection itemEntrys = transConf.getDynamicObjectCollection("itementry");
        if (itemEntrys == null) return Collections.emptySet();
        // Collecting into a set drops duplicates, so rows sharing suffix "a" contribute it once;
        // the order of the resulting set is not defined.
        return itemEntrys.stream()
                .map(item -> item.getString("suffix"))
                .filter(s -> WTCStringUtils.isNotEmpty(s))
                .collect(Collectors.toSet());
    }

    /**
     * 统一重排字段 index：mainEntryFields 先编号（从 FIELD_INDEX_START 起），
     * itemFields 紧跟其后连续递增。
     */
    private static List<FieldParam> reassignIndexesAndMerge(
            List<FieldParam> mainEntryFields, List<FieldParam> itemFields) {
        // Any indexes the builders set earlier are overwritten here, so this numbering is the one
        // the metadata receives.
        int globalIndex = FIELD_INDEX_START;
        for (FieldParam fp : mainEntryFields) {
            fp.setIndex(globalIndex++);
        }
        for (FieldParam fp : itemFields) {
            fp.setIndex(globalIndex++);
        }
        // The merged list keeps main fields first, in row order, followed by item fields in row
        // order.
        List<FieldParam> merged = new ArrayList<>(mainEntryFields.size() + itemFields.size());
        merged.addAll(mainEntryFields);
        merged.addAll(itemFields);
        return merged;
    }

    /**
     * 根据转存类型解析主实体编码。
     *
     * @param transConf 转存配置动态对象
     * @return 主实体编码（wtte_attrecordbase/wtte_atttotalbase），无法解析时返回null
     */
    private static String resolveMainEntityNumber(DynamicObject transConf) {
        if (transConf == null) {
            return null;
        }
        // Any transfer type other than A or B, including null, resolves to null, which
        // getMetadataGenParam treats as unresolvable.
        String transType = transConf.getString("transtype");
        //出勤记录
        if ("A".equals(transType)) {
            return "wtte_attrecordbase";
        }
        //考勤汇总
        if ("B".equals(transType)) {
            return "wtte_atttotalbase";
        }
        return null;
    }

    /**
     * 构造主记录字段信息集合。
     * <p>
     * 字段类型与规则取自 {@link TransGenMetadataHelper#inferPropertyType} 的执行结果；
     * 基础资料字段的物理列名取主实体外键列，引用属性从基础资料实体中提取。</p>
     */
    private static List<FieldParam> buildMainEntryFieldInfo(String mainEntityNumber, DynamicObjectCollection mainEntryRows) {
        List<FieldParam> result = new ArrayList<>(mainEntryRows.size());
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(mainEntityNumber);
        // An unknown main entity gives an empty list rather than an error, leaving only item
        // fields.
        if (entityType == null) {
            return result;
        }
        int idx = FIELD_INDEX_START;
        for (DynamicObject row : mainEntryRows) {
            String mainProperty = row.getString("mainproperty");
            if (WTCStringUtils.isEmpty(mainProperty)) {
                continue;
            }

            // Rows naming a property that the main entity lacks are skipped without a log, and
            // such rows take no index.
            DynamicProperty dynProp = entityType.getProperty(mainProperty);
            if (dynProp == null) {
                // 属性在目标实体中不存在，跳过
                continue;
            }

            FieldParam fieldParam = new FieldParam();
            fieldParam.setNumber(mainProperty);

            // 中文展示名。
            String name = resolvePropertyDisplayName(dynProp);
            fieldParam.setName(name);

            fieldParam.setContainerNumber("fs_baseinfo");
            fieldParam.setIndex(idx++);

            // 使用 TransGenMetadataHelper 推断字段类型与规则
            TransGenMetadataHelper.PropertyTypeResolve ptr =
                    TransGenMetadataHelper.inferPropertyType(dynProp);
            fieldParam.setType(ptr.getType());
            // The row's main suffix goes into the rule, tying the main column to the split table
            // chosen by assignSplitTableSuffix.
            ptr.getFieldRule().setSuffix(row.getString("mainsuffix"));
            fieldParam.setFieldRule(ptr.getFieldRule());
            // basedatanumber 由 resolver 提供 BOS 实体编码。
            if (ptr.getBasedataNumber() != null) {
                // A base-data reference that cannot be resolved aborts the whole build with an
                // error naming the entity code, rather than skipping just that field.
                String resolved = TransGenMetadataHelper.resolveBaseEntityId(ptr.getBasedataNumber());
                if (WTCStringUtils.isEmpty(resolved)) {
                    // 基础资料实体无法解析，查看是否此字段存在基础资料实体丢失的情况
                    LOG.warn("[MetaGen] baseEntityId resolution failed for entity code: {}",
                            ptr.getBasedataNumber());
                    throw new KDBizException(ResManager.loadKDString("引用基础资料属性为空：{0}。",
                            "AttRecordTransGenMetadataHelper_5", "wtc-wtp-business",
                            new Object[] { ptr.getBasedataNumber() }));
                }
                fieldParam.setBasedataNumber(ptr.getBasedataNumber());
            }

            // 物理列名。
            // - 基础资料主字段：使用主实体外键列 property_id（如 transrule_id）的别名。
            String basedataNumber = fieldParam.getBasedataNumber();
            // Only base-data fields get a physical column here, the alias of the property named
            // mainProperty plus "_id"; if that property or its alias is missing, the table field
            // stays unset.
            if (WTCStringUtils.isNotEmpty(basedataNumber)) {
                DynamicProperty refIdProp = entityType.getProperty(mainProperty + "_id");
                if (refIdProp != null && WTCStringUtils.isNotEmpty(refIdProp.getAlias())) {
                    fieldParam.setTableField(refIdProp.getAlias());
                }
                // 引用属性：从目标实体的 complexType 自动提取已有属性名（排除 id/masterid，因为主字段自身已包含它们）。
                if (dynProp instanceof BasedataProp || dynProp instanceof MulBasedataProp) {
                    // The reference names are kept only when at least one property besides id and
                    // masterid exists.
                    List<String> refPropNames = extractRefProps(dynProp);
                    if (refPropNames != null && !refPropNames.isEmpty()) {
                        fieldParam.setBasedataRefProp(refPropNames);
                        LOG.info("[MetaGen] field={} refProps={}", mainProperty, refPropNames);
                    }
                }
            }

            result.add(fieldParam);
        }
        return result;
    }

    /**
     * 获取属性的中文展示名（优先国际化）。
     */
    private static String resolvePropertyDisplayName(DynamicProperty dynProp) {
        if (dynProp == null) {
            return null;
        }
        // A property without a display name yields null, so the field name is passed on as null.
        if (dynProp.getDisplayName() != null) {
            return dynProp.getDisplayName().getLocaleValue();
        }
        return null;
    }

    /**
     * 从已有的基础资料属性提取引用属性名列表。
     * <p>排除完全必要的属性（id、masterid），因为主字段自身已经包含这两个。</p>
     *
     * @param prop 已有的基础资料或多选基础资料属性
     * @return 属性名列表，如 ["name", "number"]；不支持的类型返回 null
     */
    private static List<String> extractRefProps(DynamicProperty prop) {
        // Only BasedataProp and MulBasedataProp are read; any other type, or a missing complex
        // type, returns null, which the caller treats as having no references.
        try {
            IDataEntityType complexType;
            if (prop instanceof BasedataProp) {
                complexType = ((BasedataProp) prop).getComplexType();
            } else if (prop instanceof MulBasedataProp) {
                complexType = ((MulBasedataProp) prop).getComplexType();
            } else {
                return null;
            }
            if (complexType == null) {
                return null;
            }
            List<String> refPropNames = new ArrayList<>();
            for (IDataEntityProperty p : complexType.getProperties()) {
                String propName = p.getName();
                // Blank names are dropped as well as id and masterid; the rest keep the order that
                // getProperties returns.
                if (WTCStringUtils.isNotEmpty(propName) && !"id".equals(propName) && !"masterid".equals(propName)) {
                    refPropNames.add(propName);
                }
            }
            return refPropNames;
        } catch (Exception ex) {
            // The failure is logged and rethrown as a business error, so it stops the metadata
            // build instead of dropping the references.
            LOG.warn("[MetaGen] extractRefProps failed for {}: {}", prop.getName(), ex.getMessage());
            throw new KDBizException(ResManager.loadKDString("提取基础资料属性引用属性时出错。", "AttRecordTransGenMetadataHelper_3", "wtp", new Object[0]));
        }
    }

    /**
     * 为转换对象按既定顺序（mainentry > itementry）分配分表后缀。
     * 先统计每个 suffix 已发布的字段数，从第一个未满 500 的 suffix 开始填充。
     */
    public static void assignSplitTableSuffix(DynamicObject transConf) {
        // A null config is rejected, but null entry collections are allowed and count as having no
        // rows.
        if (transConf == null) {
            throw new KDBizException(ResManager.loadKDString("转存对象不允许为空。", "AttRecordTransGenMetadataHelper_2", "wtp", new Object[0]));
        }
        DynamicObjectCollection mainEntrys = transConf.getDynamicObjectCollection("mainentry");
        DynamicObjectCollection itemEntrys = transConf.getDynamicObjectCollection("itementry");

        // 统计各 suffix 已发布字段数（不含新增分配）
        Map<String, Integer> publishedMain = countPublished(mainEntrys, "mainsuffix", "mainreleasestatus");
        Map<String, Integer> publishedItem = countPublished(itemEntrys, "suffix", "itemreleasestatus");
        Map<String, Integer> publishedCountBySuffix = new LinkedHashMap<>(publishedMain);
        publishedItem.forEach((k, v) -> publishedCountBySuffix.merge(k, v, Integer::sum));

        // Order is "", then a to z, so suffixes are used in this fixed sequence with the no-suffix
        // table first.
        List<String> suffixOrder = buildSuffixOrder();
        int[] state = findStartState(suffixOrder, publishedCountBySuffix);

        // The state returned by the mainentry pass seeds the itementry pass, so item rows continue
        // in the same suffix and fill count where the main rows stopped.
        if (mainEntrys != null) {
            state = fillEntries(mainEntrys, "mainsuffix", "mainreleasestatus", suffixOrder, publishedCountBySuffix, state);
        }
        if (itemEntrys != null) {
            fillEntries(itemEntrys, "suffix", "itemreleasestatus", suffixOrder, publishedCountBySuffix, state);
        }
    }

    /**
     * 统计每个 suffix 已发布字段数。
     *
     * @param entries         分录集合，可为 null
     * @param suffixField     后缀字段名
     * @param releaseStatusField 发布状态字段名（值 "B" 表示已发布）
     * @return LinkedHashMap，key=suffix（空串表示无后缀），value=已发布字段数
     */
    private static Map<String, Integer> countPublished(DynamicObjectCollection entries,
            String suffixField, String releaseStatusField) {
        Map<String, Integer> result = new LinkedHashMap<>();
        if (entries == null) {
            return result;
        }
        for (DynamicObject entry : entries) {
            // Only status "B" counts as published; a blank suffix is stored under "", matching the
            // first entry of the suffix order.
            if ("B".equals(entry.getString(releaseStatusField))) {
                String sfx = entry.getString(suffixField);
                String key = WTCStringUtils.isEmpty(sfx) ? "" : sfx;
                result.merge(key, 1, Integer::sum);
            }
        }
        return result;
    }

    /**
     * 遍历 suffixOrder，找到第一个已发布字段数 < {@value #SPLIT_TABLE_MAX_FIELDS} 的 suffix 作为起始状态。
     *
     * @param suffixOrder          有序 suffix 列表
     * @param publishedCountBySuffix 各 suffix 已发布字段数
     * @return int[]{startIdx, filledCount}
     */
    private static int[] findStartState(List<String> suffixOrder,
            Map<String, Integer> publishedCountBySuffix) {
        // For example, with "" at 500 and "a" at 120 published, the loop returns {1, 120}, so new
        // rows start in "a" with 380 places left.
        for (int i = 0; i < suffixOrder.size(); i++) {
            String sfx = suffixOrder.get(i);
            int published = publishedCountBySuffix.getOrDefault(sfx, 0);
            if (published < SPLIT_TABLE_MAX_FIELDS) {
                return new int[]{i, published};
            }
        }
        // 全部已满 → 指向最后一个 suffix
        int lastIdx = suffixOrder.size() - 1;
        // The returned count here is at least 500, so fillEntries throws on the first unpublished
        // row it meets.
        String lastSfx = suffixOrder.get(lastIdx);
        return new int[]{lastIdx, publishedCountBySuffix.getOrDefault(lastSfx, 0)};
    }

    /**
     * 填充未发布分录。
     * <ul>
     *   <li>容量检查前移：在分配 entry 之前就执行，确保不会突破 {@value #SPLIT_TABLE_MAX_FIELDS}</li>
     *   <li>已发布分录（status="B"）直接跳过，不计入已填充数，不影响后续分配</li>
     * </ul>
     *
     * @param entries          分录集合
     * @param suffixField      后缀字段名
     * @param releaseStatusField 发布状态字段名
     * @param suffixOrder      有序 suffix 列表
     * @param publishedCountBySuffix 各 suffix 已发布字段数（预填充用）
     * @param startState       {startIdx, initialFilled}
     * @return int[]{finalIdx, finalFilled}
     */
    private static int[] fillEntries(DynamicObjectCollection entries,
            String suffixField, String releaseStatusField,
            List<String> suffixOrder, Map<String, Integer> publishedCountBySuffix,
            int[] startState) {
        // The state is an index into suffixOrder plus the count already in that suffix, published
        // and newly assigned together.
        int suffixIdx = startState[0];
        int filled = startState[1];
        int lastIdx = suffixOrder.size() - 1;
        for (DynamicObject entry : entries) {
            // Published rows keep their stored suffix; unpublished rows are reassigned on every
            // call, so an earlier assignment is not kept.
            if ("B".equals(entry.getString(releaseStatusField))) {
                continue;
            }
            int capacity = SPLIT_TABLE_MAX_FIELDS;
            // 当前 suffix 已满但还有后续空间 → 换下一个 suffix
            while (filled >= capacity && suffixIdx < lastIdx) {
                // Moving on starts the next suffix at its published count, so published fields
                // already there still count against its cap.
                suffixIdx++;
                String nextSuffix = suffixOrder.get(suffixIdx);
                int nextPublished = publishedCountBySuffix.getOrDefault(nextSuffix, 0);
                filled = nextPublished;
            }
            // 当前 suffix 已满且无法再往后扩展 → 中断（不填写，已发布分录不受影响）
            if (filled >= capacity && suffixIdx >= lastIdx) {
                LOG.warn("[MetaGen] fillEntries: table full");
                throw new KDBizException(ResManager.loadKDString("分表已满，请减少转储字段。", "AttRecordTransGenMetadataHelper_4", "wtp", new Object[0]));
            }
            String suffix = suffixOrder.get(suffixIdx);
            // The no-suffix slot is written as an empty string so the row's suffix field is never
            // null.
            entry.set(suffixField, HRStringUtils.isBlank(suffix) ? "" : suffix);
            filled++;
        }
        // The final index and count let the caller continue into another collection; the itementry
        // pass result is not used.
        return new int[]{suffixIdx, filled};
    }

    /**
     * 构建分表后缀有序列表：第0个为空串（""=无后缀），1-26为a-z。
     *
     * @return ["", "a", "b", ..., "z"]
     */
    private static List<String> buildSuffixOrder() {
        // Capacity 27 holds the empty suffix plus the 26 letters a to z.
        List<String> order = new ArrayList<>(27);
        order.add("");
        for (char c = 'a'; c <= 'z'; c++) {
            order.add(String.valueOf(c));
        }
        return order;
    }

    /**
     * 获取编码前缀
     *
     * @return String
     */
    public static String getNumberPrefix() {
        // The prefix is the ISV id followed by "_wtte_".
        return WtcIsvHelper.getIsvId() + "_wtte_";
    }
}
