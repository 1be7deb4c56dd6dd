/*
 * Event filter entry stored by OrmLite with a required id, a description, sign, direction, param,
 * a format name and a selection flag. getKey and getValue make id the lookup column. The nested
 * Format annotation holds the known format names as string constants and also tags the format
 * field.
 */
package com.selmetix.db.orm.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * 小精灵过滤事件
 */
public class ShortElfEventType extends BaseOrmModel {

  /**
   * 事件id
   */
  @DatabaseField(canBeNull = false)
  public String id;
  /**
   * 事件描述
   */
  @DatabaseField
  public String description;
  /**
   * 标志
   */
  @DatabaseField
  public int sign;
  /**
   * 方向
   */
  @DatabaseField
  public int direction;
  /**
   * 参数
   */
  @DatabaseField
  public int param;

  @Format
  @DatabaseField
  public String format;

  /**
   * 是否设置提醒
   */
  @DatabaseField
  public boolean isSelected = true;

  @Override
  public String toString() {
    return "ShortElfEventType{" +
        "id='" + id + '\'' +
        ", description='" + description + '\'' +
        ", sign=" + sign +
        ", direction=" + direction +
        ", param=" + param +
        ", format='" + format + '\'' +
        ", isSelected=" + isSelected +
        '}';
  }

  public ShortElfEventType() {

  }

  /**
   * Only id is set, so the instance can serve as a lookup key through getValue.
   */
  public ShortElfEventType(String id) {
    this.id = id;
  }

  public String getValue(){
    return id;
  }

  public String getKey(){
    return "id";//需要返回此key的s数据库对应的id字段的名称，需要跟数据库字段一致
  }

  public String getDescription() {
    return description;
  }

  public int getDirection() {
    return direction;
  }

  public String getFormat() {
    return format;
  }

  public String getId() {
    return id;
  }

  public int getParam() {
    return param;
  }

  public int getSign() {
    return sign;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setParam(int param) {
    this.param = param;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void setSign(int sign) {
    this.sign = sign;
  }

/**
 * The constants serve as allowed values for the format field.
 */
public @interface Format {
    String NewPrice = "NewPrice";
    String ChangeRangePercent = "ChangeRangePercent";
    String Amount = "Amount";
    String Volume = "Volume";
  }
}
