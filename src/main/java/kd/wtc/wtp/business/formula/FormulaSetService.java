/*
 * Builds the calculation-element tree and the result-item list for the attendance formula setup,
 * reading scene, field, attendance item, constant parameter and retrieval configuration data.
 * buildCalItemByScene reads a scene rule's category and field rows and turns matching scene field
 * config rows into category and item nodes. It expands dynamic and array items from retrieval
 * configs, sorts the nodes, and for scene "1" then appends attendance items, constant parameters
 * and accumulation items. All groups share one node list, so each group's duplicate-name check
 * sees every name added before it. Result items become in-memory base data objects cached for the
 * model's "resultitem" field.
 */
package kd.wtc.wtp.business.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.service.formula.entity.item.CalItem;
import kd.hr.hbp.business.service.formula.entity.item.Item;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.CalItemTypeEnum;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.retrieval.DataReaderHelper;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtbd.common.enums.constparam.ConstParamTypeEnum;
import kd.wtc.wtp.constants.formula.FormulaConstants;

/**
 * FormulaConstants supplies the scene rule, category and preset item ids used unqualified
 * throughout this class.
 */
public class FormulaSetService implements FormulaConstants {

    /**
     * Resolved once from the application context when the class loads; the builder methods below
     * call getInstance() rather than this, so their queries go through this bean.
     */
    private static final FormulaSetService INSTANCE = WTCAppContextHelper.getBean(FormulaSetService.class);

    /**
     * 获取单例
     *
     * @return
     */
    public static FormulaSetService getInstance() {
        return INSTANCE;
    }

    /**
     * 加载考勤项目
     *
     * @param selectFields 需要查询的字段
     * @param otherFilters 附加的过滤条件
     * @return 查询出的动态对象集合
     */
    public DynamicObjectCollection getAttItemDyList(String selectFields, QFilter... otherFilters) {
        // Caller filters come first and the fixed status filter is appended last; a null or empty
        // varargs array leaves only the fixed filter.
        List<QFilter> filterList = Lists.newArrayListWithExpectedSize(4);
        if (otherFilters != null && otherFilters.length > 0) {
            filterList.addAll(Arrays.asList(otherFilters));
        }
        //仅查询已审核且为当前版本的数据
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        // Status and current-version are joined into one QFilter with and, so they count as a
        // single element in the array passed to the query.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        filterList.add(filter);
        return helper.queryOriginalCollection(selectFields, filterList.toArray(new QFilter[0]));
    }

    /**
     * 恒定参数加载
     *
     * @param selectFields 需要查询的字段
     * @param otherFilters 附加的过滤条件
     * @return 查询出的动态对象集合
     */
    public DynamicObjectCollection getConstParamDyList(String selectFields, QFilter... otherFilters) {
        // Same filter layout as getAttItemDyList, with the enable condition added to the fixed
        // filter.
        List<QFilter> filterList = Lists.newArrayListWithExpectedSize(4);
        if (otherFilters != null && otherFilters.length > 0) {
            filterList.addAll(Arrays.asList(otherFilters));
        }
        //仅查询已审核、当前版本且已启用的数据
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_constparam");
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        filter.and(new QFilter("enable", "=", "1"));
        filterList.add(filter);
        return helper.queryOriginalCollection(selectFields, filterList.toArray(new QFilter[0]));
    }

    /**
     * 根据业务场景获取计算要素
     *
     * @param scene 场景
     * @return 计算要素列表
     */
    public Optional<List<TreeNodeItem>> getCalItemList(String scene, DynamicObject dataEntity) {
        // A null or empty scene yields a present but empty list, so callers of this method never
        // get Optional.empty.
        if (HRStringUtils.isEmpty(scene)) {
            return Optional.of(new ArrayList<>(0));
        }
        List<TreeNodeItem> treeNodeItems = buildCalItemByScene(scene, dataEntity);
        return Optional.of(treeNodeItems);
    }

    /**
     * 初始化计算要素树
     * @param scene
     * @param dataEntity
     * @return
     */
    public List<TreeNodeItem> initItemTree(String scene,DynamicObject dataEntity) {
        // Unlike getCalItemList there is no empty-scene guard, so an empty scene takes the non-"1"
        // branch and loads the other scene rule.
        return buildCalItemByScene(scene, dataEntity);
    }

    private List<TreeNodeItem> buildCalItemByScene(String scene, DynamicObject dataEntity) {
        // Only the exact string "1" selects the first rule; every other value, including "2" or an
        // unknown scene, selects the second.
        Long sceneId = HRStringUtils.equals("1", scene) ? PRESET_RETRIEVALRULE_AE_1070_S : PRESET_RETRIEVALRULE_QE_1080_S;
        //根据业务场景查询出计算要素的卡片类别
        QFilter filter = new QFilter("id","=",sceneId);
        DynamicObject rule = new HRBaseServiceHelper("wtbd_scenerulecfg").loadDynamicObject(new QFilter[]{filter});
        DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
        // The top-level category ids come from each entry's input object; sub-entry fields are
        // gathered separately below.
        Set<Long> categoryIds = entries.stream().map(entryItem -> entryItem.getLong("inputobject.id")).collect(Collectors.toSet());
        // itemIds drops duplicate field ids, while sortedItemIds keeps every occurrence in rule
        // order so sortCalItem can follow the rule's field order.
        Set<Long> itemIds = new HashSet<>(16);
        List<Long> sortedItemIds = new ArrayList<>(16);
        Map<Long,String> idToDisplayNameMap = new HashMap<>(16);
        for(DynamicObject entryItem : entries){
            DynamicObjectCollection subEntryItems = entryItem.getDynamicObjectCollection("subentryentity");
            subEntryItems.forEach(subItem -> {
                long fieldId = subItem.getLong("fieldid.id");
                // A zero field id marks a sub-entry with no field chosen and is ignored entirely.
                if(fieldId != 0){
                    itemIds.add(fieldId);
                    sortedItemIds.add(fieldId);
                    // A blank display name keeps the config's own name; when one field has several
                    // non-blank display names, the last one read wins.
                    if(HRStringUtils.isNotEmpty(subItem.getString("fielddisplayname"))){
                        idToDisplayNameMap.put(fieldId, subItem.getString("fielddisplayname"));
                    }
                }
            });
        }
        // Every scene field config row is loaded with no filter, because categories, their parents
        // and the items are all looked up by id in this one array.
        DynamicObject[] allItems = new HRBaseServiceHelper("wtbd_scenefieldcfg").loadDynamicObjectArray(new QFilter[]{});
        List<TreeNodeItem> treeNodeItems = new LinkedList<>();
        // buildCalItem adds category and field nodes and sorts them; the groups appended below are
        // added after that sort, so they stay at the end in query order.
        buildCalItem(allItems, categoryIds, itemIds, treeNodeItems, scene, sortedItemIds,idToDisplayNameMap);
        if (HRStringUtils.equals("1", scene)) { // 组装考勤项目、恒定参数和累计项
            // Keys are string ids to match CalItem parent ids; on a duplicate id the first name is
            // kept, as the merge function returns the old value.
            Map<String, String> idToNameMap = Arrays.stream(allItems).collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy.getString("name"), (oldVal, newVal) -> oldVal));
            // The order attendance items, constant parameters, then accumulation items matters:
            // each group's repeat check is run against the names already in treeNodeItems.
            buildCalItemForAttItem(treeNodeItems, dataEntity, idToNameMap);
            buildCalItemForConstParam(treeNodeItems, dataEntity, idToNameMap);
            buildCalItemForAccumulateItem(treeNodeItems, dataEntity);
        }
        return treeNodeItems;
    }


    /**
     * 组装恒定参数
     *
     * @param treeNodeItems
     * @param dataEntity
     * @param idToNameMap
     */
    private void buildCalItemForConstParam(List<TreeNodeItem> treeNodeItems, DynamicObject dataEntity,
        Map<String, String> idToNameMap) {
        // Limits constant parameters to those the data entity's creating organisation may use.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_constparam", WTCDynamicObjectUtils.getBaseDataId(dataEntity, "createorg"));
        DynamicObjectCollection constParamList =
            FormulaSetService.getInstance().getConstParamDyList("id,name,number,type,description", baseDataFilter);
        // Duplicate detection uses the raw name, before the type label from getConstParamName is
        // added.
        List<Long> nameRepeatIdList = getNameRepeatAttItemIdList(treeNodeItems, constParamList);
        for (DynamicObject dy : constParamList) {
            CalItem calItem = new CalItem();
            calItem.setItemCategory("AE");
            calItem.setId(String.valueOf(dy.getLong("id")));
            // Every constant parameter hangs under the one constant-parameter category that
            // buildCalItem always adds for scene "1".
            calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_CONSTPARAM));
            String type = dy.getString("type");
            String name = getConstParamName(type, dy.getString("name"));
            String number = dy.getString("number");
            boolean hasParent =
                WTCStringUtils.isNotEmpty(calItem.getParentId()) && idToNameMap.containsKey(calItem.getParentId());
            // Only repeated names get a suffix: with two parameters named Rate of string type, the
            // second becomes the localized "Rate_text" form plus "_" and the category's name when
            // that category is in idToNameMap, otherwise plus "_" and its number.
            calItem.setName(nameRepeatIdList.contains(dy.getLong("id")) ? (
                hasParent ? name + "_" + idToNameMap.get(calItem.getParentId()) : name + "_" + number) : name);
            calItem.setUniqueCode("FM$B$wtbd_constparam$" + dy.getLong("id"));
            // A type of exactly "BOOLEAN" is shown as text; any other type is mapped through
            // DataTypeEnum.getDataType.
            calItem.setDataType(
                "BOOLEAN".equals(type) ? DataTypeEnum.TEXT : DataTypeEnum.getDataType(type));
            treeNodeItems.add(calItem);
        }
    }

    /**
     * 获取恒定参数名称
     *
     * @param type
     * @param name
     * @return String
     */
    private String getConstParamName(String type, String name) {
        // The type is matched case-insensitively against each enum code turned into a string; an
        // unmatched type returns the name unchanged.
        if (String.valueOf(ConstParamTypeEnum.STRING.getCode()).equalsIgnoreCase(type)) {
            // The localized pattern puts the parameter name into the %1$s slot, followed by the
            // type label.
            name = ResManager.loadKDString("%1$s_文本", "FormulaSetService_1", "wtc-wtp-business", new Object[] {name});
        } else if (String.valueOf(ConstParamTypeEnum.NUMBER.getCode()).equalsIgnoreCase(type)) {
            name = ResManager.loadKDString("%1$s_数值", "FormulaSetService_2", "wtc-wtp-business", new Object[] {name});
        } else if (String.valueOf(ConstParamTypeEnum.DATE.getCode()).equalsIgnoreCase(type)) {
            name = ResManager.loadKDString("%1$s_日期", "FormulaSetService_3", "wtc-wtp-business", new Object[] {name});
        } else if (String.valueOf(ConstParamTypeEnum.BOOLEAN.getCode()).equalsIgnoreCase(type)) {
            name = ResManager.loadKDString("%1$s_布尔", "FormulaSetService_4", "wtc-wtp-business", new Object[] {name});
        }
        return name;
    }

    /**
     * 组装考勤项目
     *
     * @param treeNodeItems
     * @param dataEntity
     * @param idToNameMap
     */
    private void buildCalItemForAttItem(List<TreeNodeItem> treeNodeItems, DynamicObject dataEntity,
        Map<String, String> idToNameMap) {
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_attitem",
            WTCDynamicObjectUtils.getBaseDataId(dataEntity, "createorg"));
        // Only non-accumulating items are read here; accumulating ones are read separately with
        // the opposite isaccumulation filter.
        DynamicObjectCollection attItemList = FormulaSetService.getInstance()
                .getAttItemDyList("id,name,number,isorginattitem,issyspreset,description,isaccumulation",
                    baseDataFilter, new QFilter("isaccumulation", "=", false));
        // The repeat list is computed over the whole result before the preset item is skipped, so
        // that item's name still counts when later items are checked.
        List<Long> nameRepeatIdList = getNameRepeatAttItemIdList(treeNodeItems, attItemList);
        for (DynamicObject dy : attItemList) {
            long id = dy.getLong("id");
            // 跳过预置的结果属性项
            if (id == PRESET_QT_RESULTITEM_ID) {
                continue;
            }
            CalItem calItem = new CalItem();
            calItem.setItemCategory("AE");
            calItem.setId(String.valueOf(dy.getLong("id")));
            // 通过各种判断来给组装计算要素的上级节点
            if (dy.getBoolean("issyspreset") && !dy.getBoolean("isorginattitem")) {   // 是系统预置项,且不是原生属性项
                calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_PRESET_ITEM));
            } else if (!dy.getBoolean("issyspreset")) {  //不是系统预置项
                calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_CUSTOM_ITEM));
            } else if (dy.getBoolean("isorginattitem")) {  //是原生属性项
                calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_ORIGINAL_ITEM));
            }
            String name = dy.getString("name");
            String number = dy.getString("number");
            boolean hasParent =
                WTCStringUtils.isNotEmpty(calItem.getParentId()) && idToNameMap.containsKey(calItem.getParentId());
            // 名称重复时，有上级分类则追加分类名称，否则追加编码
            calItem.setName(nameRepeatIdList.contains(dy.getLong("id")) ? (
                hasParent ? name + "_" + idToNameMap.get(calItem.getParentId()) : name + "_" + number) : name);
            // The unique code is a fixed prefix plus the attendance item id; accumulation items
            // use a different prefix so the same id cannot collide.
            calItem.setUniqueCode("FM$B$wtbd_attitem$" + dy.getLong("id"));
            calItem.setDataType(DataTypeEnum.NUM);
            treeNodeItems.add(calItem);
        }
    }

    /**
     * 组装累计项
     *
     * @param treeNodeItems 节点项
     * @param dataEntity  当前数据，用于获取创建组织
     */
    private void buildCalItemForAccumulateItem(List<TreeNodeItem> treeNodeItems, DynamicObject dataEntity) {
        // Same organisation scope as the other attendance item query, but only accumulating items
        // are read.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_attitem",
            WTCDynamicObjectUtils.getBaseDataId(dataEntity, "createorg"));
        DynamicObjectCollection attItemList = FormulaSetService.getInstance()
            .getAttItemDyList("id,name,number,isorginattitem,issyspreset,description,isaccumulation",
                baseDataFilter, new QFilter("isaccumulation", "=", true));
        // Checked against names already in the tree, including the attendance items and constant
        // parameters added before this call.
        List<Long> attItemIdList = getNameRepeatAttItemIdList(treeNodeItems, attItemList);
        for (DynamicObject dy : attItemList) {
            CalItem calItem = new CalItem();
            calItem.setItemCategory("AE");
            calItem.setId(String.valueOf(dy.getLong("id")));
            calItem.setParentId(String.valueOf(CALELEMENT_CATEGORY_OF_ACCUMULATION));
            String name = dy.getString("name");
            String number = dy.getString("number");
            // Unlike the other two groups, a repeated name here always takes the item number as
            // its suffix, never the category name.
            calItem.setName(attItemIdList.contains(dy.getLong("id")) ? (name + "_" + number) : name);
            calItem.setUniqueCode("FM$B$wtbd_attitem$accmt$" + dy.getLong("id"));
            // Accumulation items are typed OBJECT, while plain attendance items are NUM.
            calItem.setDataType(DataTypeEnum.OBJECT);
            treeNodeItems.add(calItem);
        }
    }


    /**
     * 封装计算要素
     *
     * @param allItems           allItems
     * @param categoryIds        categoryIds
     * @param itemIds            itemIds
     * @param treeNodeItems      treeNodeItems
     * @param scene              scene
     * @param sortedItemIds      sortedItemIds
     * @param idToDisplayNameMap idToDisplayNameMap
     */
    private void buildCalItem(DynamicObject[] allItems, Set<Long> categoryIds, Set<Long> itemIds,
        List<TreeNodeItem> treeNodeItems, String scene, List<Long> sortedItemIds,
        Map<Long, String> idToDisplayNameMap) {
        Map<Long, DynamicObject> idToDyMap = new HashMap<>();
        // put overwrites, so if two rows share an id the later one in the array is kept.
        Arrays.stream(allItems).forEach(item -> idToDyMap.put(item.getLong("id"), item));
        // For scene "1" the fixed categories are added so that the parents used by
        // buildCalItemForAttItem, buildCalItemForConstParam and buildCalItemForAccumulateItem
        // exist as tree nodes.
        if (HRStringUtils.equals("1", scene)) {
            // 追加属性项结果、考勤项目、恒定参数及累计项的要素分类
            categoryIds.add(CALELEMENT_OF_ATTRESULT);
            categoryIds.add(CALELEMENT_CATEGORY_OF_ORIGINAL_ITEM);
            categoryIds.add(CALELEMENT_CATEGORY_OF_PRESET_ITEM);
            categoryIds.add(CALELEMENT_CATEGORY_OF_CUSTOM_ITEM);
            categoryIds.add(CALELEMENT_CATEGORY_OF_CONSTPARAM);
            categoryIds.add(CALELEMENT_CATEGORY_OF_ACCUMULATION);
        }
        // A list copy rather than the set, because buildCalItemForCategory appends ancestor ids to
        // it during recursion and sortCalItem needs all of them.
        List<Long> categoryIdsWithParent = new ArrayList<>(categoryIds);
        // Categories are added first, then items with their dynamic sub-items, and only then is
        // the whole list sorted.
        buildCalItemForCategory(categoryIds, treeNodeItems, idToDyMap, categoryIdsWithParent);
        buildCalItem(itemIds, treeNodeItems, idToDyMap, idToDisplayNameMap);
        sortCalItem(categoryIdsWithParent, sortedItemIds, treeNodeItems, idToDyMap);
    }

    /**
     * 对计算要素项进行排序
     *
     * @param categoryIdsWithParent categoryIdsWithParent
     * @param sortedItemIds         sortedItemIds
     * @param treeNodeItems         treeNodeItems
     * @param idToDyMap             idToDyMap
     */
    private void sortCalItem(List<Long> categoryIdsWithParent, List<Long> sortedItemIds, List<TreeNodeItem> treeNodeItems,
        Map<Long, DynamicObject> idToDyMap) {
        List<Long> allSortIds = new ArrayList<>(10);
        // Categories are ordered by their config row's index field; an id with no row, or a null
        // row, sorts as index 0.
        List<Long> sortedCategoryIds = categoryIdsWithParent.stream().sorted(Comparator
            .comparingInt(categoryId -> idToDyMap.containsKey(categoryId) && idToDyMap.get(categoryId) != null
                ? idToDyMap.get(categoryId).getInt("index") : 0)).collect(Collectors.toList());
        allSortIds.addAll(sortedCategoryIds);
        allSortIds.addAll(sortedItemIds);
        Map<String, Integer> idToIndexMap = new HashMap<>(16);
        // Each id is mapped to its position; when an id occurs twice, its later position
        // overwrites the earlier one.
        for (int i = 0; i < allSortIds.size(); i++) {
            idToIndexMap.put(String.valueOf(allSortIds.get(i)), i);
        }
        // Nodes not in the map, such as array sub-items with composite ids, get key 0. List.sort
        // is stable, so with categories B (index 1) and A (index 2) and items x and y, the keys
        // are B=0, A=1, x=2, y=3. Sub-items tie with B and keep their list order after it, giving
        // B, sub-items, A, x, y.
        treeNodeItems
            .sort(Comparator.comparingInt(node -> idToIndexMap.getOrDefault(node.getId(), 0)));
    }

    /**
     * 封装计算要素分类
     *
     * @param categoryIds           categoryIds
     * @param treeNodeItems         treeNodeItems
     * @param idToDyMap             idToDyMap
     * @param categoryIdsWithParent categoryIdsWithParent
     */
    private void buildCalItemForCategory(Set<Long> categoryIds, List<TreeNodeItem> treeNodeItems,
        Map<Long, DynamicObject> idToDyMap, List<Long> categoryIdsWithParent) {
        // Parents found at this level are gathered in a set, so a parent shared by several
        // children is visited once in the next recursive call.
        Set<Long> parentCategoryIds = new HashSet<>();
        for (Long categoryId : categoryIds) {
            // Every category id, including the fixed ones added for scene "1", must exist in
            // idToDyMap, because dy is used without a null check.
            DynamicObject dy = idToDyMap.get(categoryId);
            long parentId = dy.getLong("parent.id");
            TreeNodeItem treeNodeItem = new TreeNodeItem();
            treeNodeItem.setId(String.valueOf(dy.getLong("id")));
            treeNodeItem.setName(dy.getString("name"));
            // Category nodes take their unique code from numberx; a child's item category is its
            // parent's numberx, or empty when the parent row is missing.
            treeNodeItem.setUniqueCode(dy.getString("numberx"));
            // A parent id of 0 marks a root category, which gets no parent id or item category.
            if (parentId != 0) {
                DynamicObject parent = idToDyMap.get(parentId);
                treeNodeItem.setItemCategory(parent != null ? parent.getString("numberx") : "");
                treeNodeItem.setParentId(String.valueOf(parentId));
                if (!categoryIdsWithParent.contains(parentId)) {
                    parentCategoryIds.add(parentId);
                }
            }
            treeNodeItems.add(treeNodeItem);
        }
        if (!parentCategoryIds.isEmpty()) {
            categoryIdsWithParent.addAll(parentCategoryIds);
            // Recursion climbs one level per call and stops when no category at the current level
            // has a parent.
            buildCalItemForCategory(parentCategoryIds, treeNodeItems, idToDyMap, categoryIdsWithParent);
        }
    }

    /**
     * 封装计算要素项
     *
     * @param itemIds            itemIds
     * @param treeNodeItems      treeNodeItems
     * @param idToDyMap          idToDyMap
     * @param idToDisplayNameMap idToDisplayNameMap
     */
    private void buildCalItem(Set<Long> itemIds, List<TreeNodeItem> treeNodeItems, Map<Long, DynamicObject> idToDyMap,
        Map<Long, String> idToDisplayNameMap) {
        Set<Long> dynamicItemIdS = new HashSet<>(16);
        Set<CalItem> arrayItemS = new HashSet<>(16);
        for (Long itemId : itemIds) {
            DynamicObject dy = idToDyMap.get(itemId);
            // As with categories, every item id collected from the rule must have a row in
            // idToDyMap.
            long parentId = dy.getLong("parent.id");
            CalItem calItem = new CalItem();

            if (parentId != 0) {
                DynamicObject parent = idToDyMap.get(parentId);
                // The item category is the first dot-separated segment of the parent's longnumber;
                // for example, "X.Y" gives "X".
                calItem.setItemCategory(parent.getString("longnumber").split("\\.")[0]);
            }
            long id = dy.getLong("id");
            calItem.setId(String.valueOf(id));
            // Items with no parent still get the parent id "0", unlike root category nodes, which
            // get none.
            calItem.setParentId(String.valueOf(parentId));
            calItem.setName(
                idToDisplayNameMap.containsKey(id) ? idToDisplayNameMap.get(id) : dy.getString("name"));
            calItem.setUniqueCode(dy.getString("uniquecode"));
            // The mapped data type decides below which items need extra handling: date items get
            // the hour-minute-second check, and dynamic items are kept for retrieval config
            // lookup.
            calItem.setDataType(retrievalItemTypeToCalItemType(dy.getString("type")));
            if (DataTypeEnum.DATE.equals(calItem.getDataType())) {
                calItem.setCheckHourMinSec(true);
            } else if (DataTypeEnum.DYNAMIC_OBJECT.equals(calItem.getDataType())) {
                // Single dynamic-object items are marked as base data; array dynamic items are
                // also kept as objects so sub-items can be built under them.
                calItem.setItemType(CalItemTypeEnum.BASE_DATA);
                dynamicItemIdS.add(id);
            } else if (DataTypeEnum.ARRAY_DYNAMIC.equals(calItem.getDataType())) {
                arrayItemS.add(calItem);
                dynamicItemIdS.add(id);
            }
            treeNodeItems.add(calItem);
        }
        // Runs after all item nodes exist, since it edits the dynamic-object nodes in
        // treeNodeItems and appends array sub-items to it.
        buildDynamicObjectItems(treeNodeItems, dynamicItemIdS, arrayItemS);
    }

    /**
     * 对数据类型为动态字段的计算要素项构建其数据结构
     *
     * @param treeNodeItems treeNodeItems
     * @param dynamicItemIdS    dynamicItemIdS
     * @param arrayItemS   arrayItemS
     */
    private void buildDynamicObjectItems(List<TreeNodeItem> treeNodeItems, Set<Long> dynamicItemIdS,
        Set<CalItem> arrayItemS) {
        // Without any dynamic or array item ids there is nothing to look up, so no retrieval
        // config query is made.
        if (CollectionUtils.isEmpty(treeNodeItems) || CollectionUtils.isEmpty(dynamicItemIdS)) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_retrievalconfig");
        DynamicObject[] configs = helper.load(
            "fetchsource.number,fetchfieldentry.seq,fetchfieldentry.fetchitem,fetchfieldentry.field,fetchfieldentry.fieldname,fetchfieldentry.datatype",
            new QFilter[] {new QFilter("fetchfieldentry.fetchitem.id", "in", dynamicItemIdS)});
        if (configs == null || configs.length == 0) {
            return;
        }
        Map<String, DynamicObject> retrievalConfigMap = new ConcurrentHashMap<>(configs.length);
        for (DynamicObject config : configs) {
            String fetchSource = config.getString("fetchsource.number");
            // Each config is keyed by the fetch item of its first field entry row; configs with a
            // blank fetch source are skipped, and for repeated fetch items the first config read
            // wins.
            String fetchItemId = config.getDynamicObjectCollection("fetchfieldentry").get(0)
                    .getString("fetchitem.id");
            if (StringUtils.isBlank(fetchSource) || retrievalConfigMap.containsKey(fetchItemId)) {
                continue;
            }
            retrievalConfigMap.put(fetchItemId, config);
        }
        // Single dynamic-object nodes only get the entity number of their fetch source; they get
        // no sub-items.
        treeNodeItems.forEach(treeNodeItem -> {
            if (DataTypeEnum.DYNAMIC_OBJECT.equals(treeNodeItem.getDataType()) && retrievalConfigMap
                    .get(treeNodeItem.getId()) != null) {
                DynamicObject fetchConfig = retrievalConfigMap.get(treeNodeItem.getId());
                treeNodeItem.setEntityNumber(fetchConfig.getString("fetchsource.number"));
            }
        });
        // Sub-items are added in this separate loop over arrayItemS, after the loop over
        // treeNodeItems has finished, so the list is never changed while it is being iterated.
        arrayItemS.forEach(item -> {
            if (DataTypeEnum.ARRAY_DYNAMIC.equals(item.getDataType()) && retrievalConfigMap.containsKey(item.getId())) {
                DynamicObject fetchConfig = retrievalConfigMap.get(item.getId());
                String fetchSourceNumber = fetchConfig.getString("fetchsource.number");
                DynamicObjectCollection fieldEntries = fetchConfig.getDynamicObjectCollection("fetchfieldentry");
                MainEntityType mainEntity = RetrievalUtil.getDataEntityType(fetchSourceNumber);
                // A query entity is resolved to the entity it names, so property names come from
                // the real entity's fields.
                if (mainEntity instanceof QueryEntityType) {
                    mainEntity = RetrievalUtil.getDataEntityType(((QueryEntityType)mainEntity).getEntityName());
                }
                Map<String, Map<String, String>> propertyMap = DataReaderHelper.getPropertyClassMap(mainEntity.getAllEntities());
                // The "nameMap" entry maps a field path to its display name, which is used to
                // label each sub-item.
                Map<String, String> propertyClassMap = propertyMap.get("nameMap");
                for (DynamicObject fieldEntry : fieldEntries) {
                    String fieldNumber = fieldEntry.getString("field");
                    // Field entries with no field chosen produce no sub-item.
                    if (StringUtils.isBlank(fieldNumber)) {
                        continue;
                    }
                    CalItem subCalItem = new CalItem();
                    subCalItem.setParentId(item.getId());
                    subCalItem.setParentDataType(item.getDataType());
                    subCalItem.setParentUniqueCode(item.getUniqueCode());
                    subCalItem.setItemCategory(item.getItemCategory());
                    // The entry's seq is kept as the array index, linking the sub-item to its
                    // position in the retrieval config.
                    subCalItem.setArrIndex(fieldEntry.getString("seq"));
                    subCalItem.setFieldNum(fieldNumber);
                    subCalItem.setName(propertyClassMap.get(fieldNumber) + "_" + item.getName());
                    subCalItem.setDataType(retrievalDatatypeToCal(fieldEntry.getString("datatype")));
                    if (DataTypeEnum.DATE.equals(subCalItem.getDataType())) {
                        subCalItem.setCheckHourMinSec(true);
                    }
                    // The id joins the config id, the fetch source number and the field path with
                    // dots turned into $; for example, config 100, source s and field a.b give
                    // "100$s$a$b".
                    fieldNumber = fetchConfig.getString("id") + "$" + fetchSourceNumber + "$" + fieldNumber.replaceAll("\\.", "\\$");
                    subCalItem.setId(fieldNumber);
                    subCalItem.setUniqueCode(fieldNumber);
                    treeNodeItems.add(subCalItem);
                }
            }
        });
    }

    /**
     * 取数配置的字段数据类型转化为计算要素数据类型
     *
     * @param type type
     * @return DataTypeEnum
     */
    private DataTypeEnum retrievalDatatypeToCal(String type) {
        // Matches the retrieval field type names case-sensitively; "Boolean", "String" and any
        // unknown type all become TEXT.
        switch (type) {
            case "BigDecimal":
            case "Id":
                return DataTypeEnum.NUM;
            case "Date":
                return DataTypeEnum.DATE;
            case "Boolean":
            case "String":
            default:
                return DataTypeEnum.TEXT;
        }
    }

    /**
     * 取数服务的取数项类型转化为计算要素数据类型
     *
     * @param type type
     * @return DataTypeEnum
     */
    private DataTypeEnum retrievalItemTypeToCalItemType(String type) {
        // Matching is case-sensitive: "dynamicObject" maps to NUM while "dynamic_object" maps to
        // DYNAMIC_OBJECT, and any unlisted type becomes OBJECT.
        switch (type) {
            case "string":
            case "enum":
            case "boolean":
                return DataTypeEnum.TEXT;
            case "dynamicObject":
            case "number":
                return DataTypeEnum.NUM;
            case "date":
                return DataTypeEnum.DATE;
            case "array":
                return DataTypeEnum.ARRAY_OBJECT;
            case "array_dynamic":
                return DataTypeEnum.ARRAY_DYNAMIC;
            case "dynamic_object":
                return DataTypeEnum.DYNAMIC_OBJECT;
            default:
                return DataTypeEnum.OBJECT;
        }
    }

    /**
     * Returns the ids of rows whose name already appeared, either as a node already in
     * treeNodeItems or as an earlier row in attItemList. If the tree holds Late and the rows are
     * Late(1), Early(2), Early(3), the result is [1, 3]. Ids come back in row order.
     */
    public List<Long> getNameRepeatAttItemIdList(List<TreeNodeItem> treeNodeItems,
        DynamicObjectCollection attItemList) {
        Set<String> nameSet = treeNodeItems.stream().map(Item::getName).collect(Collectors.toSet());
        List<Long> attItemIdList = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject attItem : attItemList) {
            String name = attItem.getString("name");
            if (nameSet.contains(name)) {
                attItemIdList.add(attItem.getLong("id"));
            }
            // Each name is added after its check, so the first in-list occurrence of a new name is
            // not flagged but every later one is.
            nameSet.add(name);
        }
        return attItemIdList;
    }

    /**
     * 获取结果属性项
     *
     * @param scene 场景
     * @return 结果属性项列表
     */
    public Optional<List<ResultItem>> getSlResultItemList(String scene) {
        // Scene "1" lists every enabled attendance item that also passes the approved,
        // current-version filter in getAttItemDyList.
        if (HRStringUtils.equals("1", scene)) {
            QFilter filter = new QFilter("enable", "=", "1");
            DynamicObjectCollection slDyList = FormulaSetService.getInstance().getAttItemDyList(
                    "id,name,number,isorginattitem,issyspreset,description,isaccumulation", filter);
            // If the query returns null, no list is built and the method falls through to
            // Optional.empty.
            if (Objects.nonNull(slDyList)) {
                List<ResultItem> resultItems = new ArrayList<>(slDyList.size());
                for (DynamicObject item : slDyList) {
                    ResultItem resultItem = new ResultItem();
                    resultItem.setItemCategory("wtbd_attitem");
                    resultItem.setId(String.valueOf(item.getLong("id")));
                    resultItem.setName(item.getString("name"));
                    boolean isAccumulation = item.getBoolean("isaccumulation");
                    // Uses the same unique code scheme as the calculation-element builders, so a
                    // result item lines up with the element built for the same attendance item.
                    String uniqueCode = isAccumulation ? "FM$B$wtbd_attitem$accmt$" + item.getLong("id")
                            : "FM$B$wtbd_attitem$" + item.getLong("id");
                    resultItem.setUniqueCode(uniqueCode);
                    resultItem.setDataType(isAccumulation ? DataTypeEnum.OBJECT : DataTypeEnum.NUM);
                    resultItem.setEntityNumber("wtbd_attitem");
                    // Every scene "1" result item gets length 19 and scale 6.
                    resultItem.setDataLength(19);
                    resultItem.setScale(6);
                    resultItems.add(resultItem);
                }
                return Optional.of(resultItems);
            }
        } else if (HRStringUtils.equals("2", scene)) {
            // Scene "2" looks for the single preset result item by boid; if it is missing, an
            // empty list is still returned inside the Optional.
            QFilter filter = new QFilter("boid", "in", Lists.newArrayList(PRESET_QT_RESULTITEM_ID));
            List<ResultItem> resultItems = new ArrayList<>(1);
            DynamicObjectCollection slDyList = FormulaSetService.getInstance().getAttItemDyList(
                    "id,name,number,isorginattitem,issyspreset,description,isaccumulation", filter);
            if (WTCCollections.isNotEmpty(slDyList)) {
                DynamicObject qtAttItem = slDyList.get(0);
                ResultItem resultItem = new ResultItem();
                resultItem.setItemCategory("wtbd_attitem");
                // The id is set from the preset constant, not from the row's own id, and the
                // unique code is fixed.
                resultItem.setId(String.valueOf(PRESET_QT_RESULTITEM_ID));
                resultItem.setName(qtAttItem.getString("name"));
                resultItem.setUniqueCode("FM$A$A$3101_S");
                resultItem.setDataType(DataTypeEnum.ARRAY_OBJECT);
                resultItems.add(resultItem);
            }
            return Optional.of(resultItems);
        }
        // Any scene other than "1" or "2" gives Optional.empty.
        return Optional.empty();
    }

    /**
     * 检查公式数据结果项要素，如果为空，则根据条件进行传入
     *
     * @param model 数据模型
     * @param attItemId 结果属性项id
     * @param scene 业务场景
     */
    public void checkAndFillResultItem(IDataModel model, long attItemId, String scene) {
        // A zero id means no result item, so the field is left untouched.
        if (attItemId == 0) {
            return;
        }
        // Set first so the model can try to resolve the base data normally; a non-null value means
        // it succeeded and nothing else is needed.
        model.setValue("resultitem", attItemId);
        DynamicObject resultItemDy = model.getDataEntity().getDynamicObject("resultitem");
        if (null != resultItemDy) {
            return;
        }
        // An unknown scene gives an empty map here, so the field stays unresolved.
        Map<String, DynamicObject> dyMap = getResultItemDyMap(model,
                getSlResultItemList(scene).orElseGet(Collections::emptyList));
        BasedataProp property = (BasedataProp) model.getProperty("resultitem");
        IDataEntityType dynamicObjectType = property.getComplexType();
        // Cached objects are built with the resultitem property's own type, so they match what the
        // field expects.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dynamicObjectType);
        if (dyMap.containsKey(String.valueOf(attItemId))) {
            cacheManager.put(new Object[] {dyMap.get(String.valueOf(attItemId))});
            // Set a second time after the cache holds the synthetic object, so the model can
            // resolve it now; if the id is not in dyMap, the first, unresolved value stays.
            model.setValue("resultitem", attItemId);
        }
    }

    /**
     * 结果属性项基础数据缓存
     *
     * @param resultItems 结果属性项
     * @return 基础数据dy缓存
     */
    private Map<String, DynamicObject> getResultItemDyMap(IDataModel model, List<ResultItem> resultItems) {
        // Empty or null input returns an empty map without reading the property metadata.
        if (WTCCollections.isEmpty(resultItems)) {
            return Collections.emptyMap();
        }
        BasedataProp property = (BasedataProp) model.getProperty("resultitem");
        IDataEntityType dynamicObjectType = property.getComplexType();
        Map<String, DynamicObject> dyMap = new HashMap<>(resultItems.size());
        resultItems.forEach(resultItem -> {
            String uniqueCode = resultItem.getUniqueCode();
            // Items with an empty unique code or the code "0" are left out, so they can never be
            // filled into the field.
            if (HRStringUtils.isNotEmpty(uniqueCode) && !"0".equals(uniqueCode)) {
                String id = resultItem.getId();
                // Each object copies the result item's fields into the base data type's properties
                // and is keyed by the result item id string, matching the lookup in
                // checkAndFillResultItem.
                DynamicObject data = new DynamicObject((DynamicObjectType) dynamicObjectType);
                data.set("id", id);
                data.set("name", resultItem.getName());
                data.set("itemcategory", resultItem.getItemCategory());
                data.set("number", uniqueCode);
                data.set("uniquecode", uniqueCode);
                data.set("datatype", resultItem.getDataType().name());
                data.set("datalength", resultItem.getDataLength());
                data.set("scale", resultItem.getScale());
                // The proportion flag is stored as the string "1" or "0".
                data.set("issubsectionitem", resultItem.isCalProportionItem() ? "1" : "0");
                data.set("entitynumber", resultItem.getEntityNumber());
                data.set("propertyfield", resultItem.getPropertyField());

                // Marking the object as loaded from the database lets it stand in for a stored
                // record once it is put in the cache.
                data.getDataEntityState().setFromDatabase(true);
                dyMap.put(id, data);
            }
        });
        return dyMap;
    }

}
