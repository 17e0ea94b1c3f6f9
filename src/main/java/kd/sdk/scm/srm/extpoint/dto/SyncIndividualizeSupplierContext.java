/*
 * Holds the state that a qualified-supplier sync passes from step to step: inputs such as custom
 * parameters, questionnaires and the supplier-to-org map, lookups built along the way and keyed by
 * id, and the archives to save. Every collection field starts empty, generateIndividual starts
 * false, and no getter copies, so each step sees what earlier steps added. Fields with setters can
 * be swapped for a caller's collection; the final ones can only be filled in place through their
 * getters.
 */
package kd.sdk.scm.srm.extpoint.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingSet;

/**
 * 合格供应商同步上下文：各步骤依次读写其中的数据，集合初始为空
 */
public class SyncIndividualizeSupplierContext {

    /**
     * Replaceable through setCustomMap, null included, which every later getCustomMap call then
     * returns.
     */
    private Map<String, Object> customMap = new HashMap<>();
    private List<DynamicObject> questionInfos = new ArrayList<>();
    private Map<Long, Set<Long>> srmSupplierToOrgMap = new HashMap<>();
    /**
     * Stays false until setGenerateIndividual receives Boolean.TRUE.
     */
    private boolean generateIndividual;
    /**
     * Created with the context and never replaced, so all steps share this one instance.
     */
    private final SrmMappingSet srmMappingSet = new SrmMappingSet();
    private final Set<Long> questionPublishOrgIds = new HashSet<>();
    private final Set<Long> srmSupplierIds = new HashSet<>();
    private final Set<Long> cuOrgIds = new HashSet<>();
    private Map<String, DynamicObject> qualifyHouseInfo = new HashMap<>();
    private Map<Long, DynamicObject> srmSupplierMap = new HashMap<>();
    private Map<Long, DynamicObject> bdSupplierMap = new HashMap<>();
    private Set<Long> bdMasterIds = new HashSet<>();
    private Map<Long, Long> bizOrgToCUMap = new HashMap<>();
    /**
     * A final list filled in place through its getter; nothing in this class saves it.
     */
    private final List<DynamicObject> qualifiedInfos = new ArrayList<>();
    private final Set<String> srmPanels = new HashSet<>();

    public Map<String, Object> getCustomMap() {
        return customMap;
    }

    public void setCustomMap(Map<String, Object> customMap) {
        this.customMap = customMap;
    }

    public List<DynamicObject> getQuestionInfos() {
        return questionInfos;
    }

    public void setQuestionInfos(List<DynamicObject> questionInfos) {
        this.questionInfos = questionInfos;
    }

    /** 供应商库id -> 业务组织id */
    public Map<Long, Set<Long>> getSrmSupplierToOrgMap() {
        return srmSupplierToOrgMap;
    }

    public void setSrmSupplierToOrgMap(Map<Long, Set<Long>> srmSupplierToOrgMap) {
        this.srmSupplierToOrgMap = srmSupplierToOrgMap;
    }

    /** 是否生成个性化主数据 */
    public boolean isGenerateIndividual() {
        return generateIndividual;
    }

    /** 参数未设置（null）时视为不生成 */
    public void setGenerateIndividual(Boolean generateIndividual) {
        this.generateIndividual = Boolean.TRUE.equals(generateIndividual);
    }

    public SrmMappingSet getSrmMappingSet() {
        return srmMappingSet;
    }

    public Set<Long> getQuestionPublishOrgIds() {
        return questionPublishOrgIds;
    }

    public Set<Long> getSrmSupplierIds() {
        return srmSupplierIds;
    }

    public Set<Long> getCuOrgIds() {
        return cuOrgIds;
    }

    /** "控制单元id-供应商库id" -> 合格供应商档案 */
    public Map<String, DynamicObject> getQualifyHouseInfo() {
        return qualifyHouseInfo;
    }

    public void setQualifyHouseInfo(Map<String, DynamicObject> qualifyHouseInfo) {
        this.qualifyHouseInfo = qualifyHouseInfo;
    }

    public Map<Long, DynamicObject> getSrmSupplierMap() {
        return srmSupplierMap;
    }

    public void setSrmSupplierMap(Map<Long, DynamicObject> srmSupplierMap) {
        this.srmSupplierMap = srmSupplierMap;
    }

    public Map<Long, DynamicObject> getBdSupplierMap() {
        return bdSupplierMap;
    }

    public void setBdSupplierMap(Map<Long, DynamicObject> bdSupplierMap) {
        this.bdSupplierMap = bdSupplierMap;
    }

    public Set<Long> getBdMasterIds() {
        return bdMasterIds;
    }

    public void setBdMasterIds(Set<Long> bdMasterIds) {
        this.bdMasterIds = bdMasterIds;
    }

    /** 业务组织id -> 控制单元id */
    public Map<Long, Long> getBizOrgToCUMap() {
        return bizOrgToCUMap;
    }

    public void setBizOrgToCUMap(Map<Long, Long> bizOrgToCUMap) {
        this.bizOrgToCUMap = bizOrgToCUMap;
    }

    /** 待保存的合格供应商档案 */
    public List<DynamicObject> getQualifiedInfos() {
        return qualifiedInfos;
    }

    /** 调查表上的附件面板标识 */
    public Set<String> getSrmPanels() {
        return srmPanels;
    }
}
