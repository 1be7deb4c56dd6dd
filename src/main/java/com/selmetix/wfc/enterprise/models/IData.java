/*
 * Marker interface with no methods; any model that implements it becomes Serializable.
 */
package com.selmetix.wfc.enterprise.models;

import java.io.Serializable;

public interface IData extends Serializable {

}
