/*
 * Holds what a formula needs to fetch and reshape data: the entity, the selected fields, a filter
 * and an ordering for the query, and the names of the columns that hold supplier, material,
 * category and value. SrmDataSetTranFormUtils reads only the dimension and the four column names.
 * Those names must match columns of the data set passed to it, and the value column must be
 * numeric, since it is summed and read as BigDecimal.
 */
package kd.scm.srm.common.formula.model;

import java.io.Serializable;

import kd.bos.orm.query.QFilter;

/**
 * 取数计算上下文：查询的实体、字段、前置过滤和排序，以及转换所需的供应商、物料、品类、取值字段
 */
public class SrmAutoCalCtxModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metadataCode;
    private String queryFields;
    private QFilter beforeQFilter;
    private String orderby;
    /**
     * Compared with equals, so any value other than B or D, null included, groups by supplier
     * alone.
     */
    private String evaDimension;
    private String supplierField;
    private String materialField;
    private String categoryField;
    /**
     * After transFormDataSet the summed column keeps this name, so readResults reads the total
     * under the same field.
     */
    private String valueField;

    public String getMetadataCode() {
        return metadataCode;
    }

    public void setMetadataCode(String metadataCode) {
        this.metadataCode = metadataCode;
    }

    public String getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(String queryFields) {
        this.queryFields = queryFields;
    }

    public QFilter getBeforeQFilter() {
        return beforeQFilter;
    }

    public void setBeforeQFilter(QFilter beforeQFilter) {
        this.beforeQFilter = beforeQFilter;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    /** A 按供应商，B 按供应商+物料，D 按供应商+品类 */
    public String getEvaDimension() {
        return evaDimension;
    }

    public void setEvaDimension(String evaDimension) {
        this.evaDimension = evaDimension;
    }

    public String getSupplierField() {
        return supplierField;
    }

    public void setSupplierField(String supplierField) {
        this.supplierField = supplierField;
    }

    public String getMaterialField() {
        return materialField;
    }

    public void setMaterialField(String materialField) {
        this.materialField = materialField;
    }

    public String getCategoryField() {
        return categoryField;
    }

    public void setCategoryField(String categoryField) {
        this.categoryField = categoryField;
    }

    public String getValueField() {
        return valueField;
    }

    public void setValueField(String valueField) {
        this.valueField = valueField;
    }
}
